/*
 * Keeps a master list of download records and splits it into an unfinished group and a finished
 * group for a two-group expandable list. When setDownloadInfos updates or removes a record, both
 * groups are rebuilt and the views refresh. Each child row shows progress and a button whose label
 * and action depend on the record's state. Row and button touches only act once a
 * DownloadControlListener has been set. Touching a finished row looks up its brief and detail
 * items in the collection and opens the reader.
 */
package com.Xt.WawaCartoon.download;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseExpandableListAdapter implements
		View.OnLongClickListener {

	/**
	 * Group titles: index 0 is the unfinished group and index 1 the finished group, matching the
	 * switch cases in getChild and getChildrenCount.
	 */
	public static String[] groups = { "正在下载", "已下载" };
	/**
	 * Master list. downloading and downloadover are rebuilt from it by initData and hold the same
	 * record objects.
	 */
	private List<DownLoadInfo> downloas = new ArrayList<DownLoadInfo>();
	private List<DownLoadInfo> downloading = new ArrayList<DownLoadInfo>();
	private List<DownLoadInfo> downloadover = new ArrayList<DownLoadInfo>();
	private DownloadControlListener controlListener;
	private LayoutInflater inflater;
	private DownLoadActivity mContext;
	private int pos;
	private PopupWindow pop_download = null;
	private ListView pop_download_list = null;
	private String pageStr;
	private MyProgressDialog newsdialog;
	/**
	 * Bound to the Looper of the thread that constructs the adapter. Expects msg.obj to be a
	 * DownLoadInfo, removes it through the activity, then closes the dialog and finishes the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DownLoadInfo info = (DownLoadInfo) msg.obj;
			DownLoadActivity.mContext.removeInfo(info);
			newsdialog.colseDialog();
			DownLoadActivity.mContext.finish();
		};
	};

	public DownloadAdapter(DownLoadActivity context, List<DownLoadInfo> infos) {
		mContext = context;
		inflater = LayoutInflater.from(context);

		// Copies the caller's list, so later changes to that list do not reach the adapter. The
		// record objects themselves are shared.
		downloas.addAll(infos);
		initData(downloas);
		LayoutInflater inflater = LayoutInflater
				.from(mContext);
		pop_download_list = (ListView) inflater.inflate(R.layout.pop_listview,
				null).findViewById(R.id.pop_list_view);
		// Focusable popup, 200 px wide and as tall as its list content.
		pop_download = new PopupWindow(pop_download_list, 200,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_download.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Matches records with equals through remove and indexOf. A record that is neither deleted nor
	 * already present is ignored rather than added.
	 */
	public void setDownloadInfos(DownLoadInfo info) {
		if (info.isDelete) {
			downloas.remove(info);
		} else if (downloas.indexOf(info) != -1) {
			downloas.set(downloas.indexOf(info), info);
		}
		initData(new ArrayList<DownLoadInfo>(downloas));
		notifyDataSetChanged();
	}

	/**
	 * Clears both groups before refilling them, so repeated calls never duplicate rows. Records
	 * keep their order from the master list.
	 */
	void initData(List<DownLoadInfo> infos) {
		downloading.clear();
		downloadover.clear();
		for (DownLoadInfo info : infos) {
			if (isFinish(info))
				downloadover.add(info);
			else
				downloading.add(info);
		}
	}

	/**
	 * A record counts as finished only when both sizes are non-zero and the current size has
	 * reached the total. For example, 0/0 is unfinished, 100/100 and 120/100 are finished, and
	 * 50/100 is unfinished.
	 */
	public static boolean isFinish(DownLoadInfo info) {
		return info.getCurSize() >= info.getSize() && info.getCurSize() != 0
				&& info.getSize() != 0;
	}

	public void setDownloadControlListener(
			DownloadControlListener controlListener) {
		this.controlListener = controlListener;
	}

	/**
	 * Group positions other than 0 and 1 yield null. A childPosition past the group's size throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		switch (groupPosition) {
		case 0:
			obj = downloading.get(childPosition);
			break;
		case 1:
			obj = downloadover.get(childPosition);
			break;
		}
		return obj;
	}

	/**
	 * The id is just the position, consistent with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Holds the views of one child row. A new holder is built for every row.
	 */
	class DownloadItem {
		ImageView down_image;
		TextView down_name;
		Button down_pause;
		TextView down_precent;
		TextView down_size;

		ProgressBar down_pd;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the tags and
		// listeners below are always set on a fresh view.
		View view = inflater.inflate(R.layout.down_child_item, null);
		DownloadItem item = new DownloadItem();
		item.down_image = (ImageView) view.findViewById(R.id.down_image);
		item.down_name = (TextView) view.findViewById(R.id.down_name);
		item.down_pause = (Button) view.findViewById(R.id.down_pause);
		item.down_precent = (TextView) view.findViewById(R.id.down_precent);
		item.down_pd = (ProgressBar) view.findViewById(R.id.down_pd);
		item.down_size = (TextView) view.findViewById(R.id.down_size);
		item.down_name.setTextColor(mContext.getResources().getColor(
				R.color.normal_color));
		item.down_precent.setTextColor(mContext.getResources().getColor(
				R.color.normal_color));
		item.down_size.setTextColor(mContext.getResources().getColor(
				R.color.normal_color));
		item.down_pause.setBackgroundResource(R.drawable.btn);
		DownLoadInfo info = (DownLoadInfo) getChild(groupPosition,
				childPosition);

		// The untagged-key tag is the one the row's touch listener reads back.
		view.setTag(R.id.tag_id, groupPosition);
		view.setTag(R.id.tag_second, info);
		view.setTag(info);
		// Tapping a finished download opens it in the reader chosen by READ_MOAD
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DownLoadInfo info = (DownLoadInfo) v.getTag();
				// Acts only on ACTION_UP and only when a listener is set. Unfinished rows do
				// nothing here.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& controlListener != null) {
					if (isFinish(info)) {
						// Finds the detail item by the record id, then finds its index in the
						// collection to reach the matching brief item. Both must be found before
						// the reader is started.
						List<DetailRecord> lCollection = DataManager
								.getInstance(mContext).GetCollection();
						DetailItem item = DataManager
								.getInstance(mContext)
								.FindDetailItem(lCollection, info.getId());
						int index = DataManager.getInstance(mContext)
								.FindDetailItem(lCollection, item);
						BriefItem briefIitem = null;
						if (index != -1)
							briefIitem = lCollection.get(index).m_BriefItem;
						if (item != null && briefIitem != null) {
							Class<?> cls;
							// Any READ_MOAD value other than vertical or sliding falls back to
							// ImageDetailActivity.
							if (ConstantsUtil.READ_MOAD == ConstantsUtil.READ_VERTICAL) {
								cls = ImageDetailActivity.class;
							} else if (ConstantsUtil.READ_MOAD == ConstantsUtil.READ_SILIDING) {
								cls = ImageDetailActivity3.class;
							} else {
								cls = ImageDetailActivity.class;
							}
							Intent intent = new Intent(mContext, cls);
							intent.putExtra("brief_item", briefIitem);
							intent.putExtra("detail_item", item);
							mContext.startActivity(intent);
						} else
							Toast.makeText(mContext, "漫画有误，请删除重新下载！",
									Toast.LENGTH_LONG).show();

					}
				}
				// Returning false leaves the touch unconsumed, so the view's own click and
				// long-click handling still run.
				return false;
			}

		});

		item.down_pause.setTag(info);
		item.down_name.setText(info.getDescription());
		item.down_precent.setText(info.getPrecent());
		// The bar's maximum is the total size and its progress is the bytes done so far, so 2560
		// of 10240 fills a quarter of it.
		item.down_pd.setMax(info.getSize());
		item.down_pd.setProgress(info.getCurSize());
		item.down_size.setText(info.getDown_size());
		// Label by state: finished shows delete, running (flag true) shows pause, stopped shows
		// continue.
		if (isFinish(info)) {
			item.down_pause.setText("删除");
		} else {
			if (info.isFlag()) {
				item.down_pause.setText("暂停");
			} else {
				item.down_pause.setText("继续");
			}
		}

		view.setOnLongClickListener(this);

		item.down_pause.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& controlListener != null) {
					// Reads the record from the button's tag and repeats the same state test used
					// for the label, so the action always matches the text shown.
					DownLoadInfo info = (DownLoadInfo) v.getTag();
					if (isFinish(info)) {
						controlListener.removeDownload(info);
					} else {
						if (info.isFlag()) {
							Log.i("download", "pause");
							controlListener.pause(info);
						} else {
							Log.i("download", "continue");
							controlListener.going(info);
						}
					}
				}
				return false;
			}

		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An unknown group position gives a count of 0.
		int size = 0;
		switch (groupPosition) {
		case 0:
			size = downloading.size();
			break;
		case 1:
			size = downloadover.size();
			break;
		}
		return size;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Unlike child rows, group headers reuse convertView when one is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.down_title_item, null);
		}
		String group = (String) getGroup(groupPosition);
		ImageView group_view = (ImageView) convertView
				.findViewById(R.id.down_left_image);
		ImageView iv_dao = (ImageView) convertView
				.findViewById(R.id.down_title_dao);
		TextView tv_name = (TextView) convertView
				.findViewById(R.id.down_title_name);
		TextView tv_size = (TextView) convertView
				.findViewById(R.id.down_title_size);
		tv_name.setTextColor(mContext.getResources().getColor(
				R.color.normal_color));
		tv_size.setTextColor(mContext.getResources().getColor(
				R.color.normal_color));
		if (isExpanded) {
			iv_dao.setBackgroundResource(R.drawable.navi_title_zkai);
		} else {
			iv_dao.setBackgroundResource(R.drawable.navi_title_shouqi);
		}

		if (groupPosition == 1) {
			group_view.setBackgroundResource(R.drawable.download_over);
		} else
			group_view.setBackgroundResource(R.drawable.downloading);

		tv_name.setText(group);
		// The header shows the current number of children in that group.
		tv_size.setText(getChildrenCount(groupPosition) + "");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Consumes every long press and does nothing else, so no further long-press handling runs.
	 */
	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	/**
	 * In this adapter, only pause, going and removeDownload are called: from the row button,
	 * depending on the record's state.
	 */
	public interface DownloadControlListener {
		public void pause(DownLoadInfo info);

		public void going(DownLoadInfo info);

		public void removeDownload(DownLoadInfo info);

		public void showDownloadInfo(DownLoadInfo info);

		public void reDownload(DownLoadInfo info);
	}

}
