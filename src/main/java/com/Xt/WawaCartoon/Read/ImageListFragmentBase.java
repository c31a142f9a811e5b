/*
 * Shared reader fragment: it restores the chapter and start page, builds an image fetcher with a
 * disk and memory cache, records history, loads the chapter's picture list when it is empty, then
 * asks the subclass to show the clamped start page. The shared state is pageNo, which is 1-based.
 * Subclasses update it as the user pages or scrolls, and updateState, jumps, mode changes and the
 * jump dialog all read it. Menu buttons hide the overlay first, then act; chapter switches and
 * mode changes start a new activity and finish the current one. Background work returns to the UI
 * through mHandler.
 */
package com.Xt.WawaCartoon.Read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Xt.WawaCartoon.BrightnessManager;
import com.Xt.WawaCartoon.Cache.ImageCache;
import com.Xt.WawaCartoon.Cache.ImageFetcher;
import com.Xt.WawaCartoon.Jump_Activity;
import com.Xt.WawaCartoon.MainActivity;
import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.Model.PictureItem;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.download.DownLoadService;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 左右翻页(ImageListFragment)和上下滑动(ImageListFragment2)阅读共用的部分：菜单、状态栏、图片缓存、
 * 历史记录、收藏、下载、跳页、上一话/下一话和切换阅读方式；子类只给出布局、翻页控件和各自的阅读界面
 */
public abstract class ImageListFragmentBase extends Fragment implements View.OnClickListener {
	protected BriefItem m_BriefItem;
	protected DetailItem m_DetailItem;
	/**
	 * 1-based page to open first; showPages turns it into a 0-based index and clamps it to the
	 * picture list.
	 */
	private int firstPage;
	/**
	 * Current page, 1-based; kept in step with the visible page by subclass listeners, showPages
	 * and SetJumpViewData.
	 */
	protected int pageNo = 1;

	protected ImageFetcher mImageFetcher;
	private LinearLayout top_menu_layout, state_layout;
	private TextView stateView;
	private Button returnBtn, pBtn, nBtn, downloadBtn, collectBtn, jumpBtn, changeHV, brightnessBtn;
	private BrightnessManager brightnessManager;
	/**
	 * Bound to the looper of the thread that builds the fragment, normally the main thread, so
	 * posted runnables may touch views.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * 恢复时由FragmentManager调用，章节和起始页在onCreate中从arguments取回
	 */
	public ImageListFragmentBase() {
	}

	/**
	 * Stores the values both in fields and in the arguments bundle, so a fragment recreated
	 * through the no-argument constructor can rebuild the same state in onCreate.
	 */
	public ImageListFragmentBase(BriefItem briefItem, DetailItem detailItem, int firstPage) {
		m_BriefItem = briefItem;
		m_DetailItem = detailItem;
		this.firstPage = firstPage;
		Bundle args = new Bundle();
		args.putSerializable("brief_item", briefItem);
		args.putSerializable("detail_item", detailItem);
		args.putInt("set_page", firstPage);
		setArguments(args);
	}

	/**
	 * 布局id
	 */
	protected abstract int GetLayoutId();

	/**
	 * 取得显示图片的控件(R.id.list)并设置它的监听
	 */
	protected abstract void InitPageView(View v);

	/**
	 * 设置适配器并显示第index页(从0开始)
	 */
	protected abstract void ShowPageView(int index);

	/**
	 * 跳到第index页(从0开始)
	 */
	protected abstract void JumpPage(int index);

	/**
	 * 本阅读界面，上一话/下一话在这里打开
	 */
	protected abstract Class<?> GetReadClass();

	/**
	 * 切换阅读方式时(ChangePage(false))打开的另一个阅读界面
	 */
	protected abstract Class<?> GetChangeClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null chapter means the no-argument constructor was used, so the state is read back
		// from the arguments the other constructor wrote.
		if (m_DetailItem == null) {
			m_BriefItem = (BriefItem) getArguments().getSerializable("brief_item");
			m_DetailItem = (DetailItem) getArguments().getSerializable("detail_item");
			firstPage = getArguments().getInt("set_page");
		}
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				CommonUtil.getSuitableDir(getActivity()));
		// The memory cache share is set to 0.25; the cache directory is the same root that
		// getImageData searches for downloaded pages.
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), ConstantsUtil.RESOLUTION);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(GetLayoutId(), container, false);
		top_menu_layout = (LinearLayout) v.findViewById(R.id.top_menu_layout);
		state_layout = (LinearLayout) v.findViewById(R.id.state_layout);
		stateView = (TextView) v.findViewById(R.id.state_text);
		returnBtn = (Button) v.findViewById(R.id.tran_return_btn);
		pBtn = (Button) v.findViewById(R.id.tran_p);
		nBtn = (Button) v.findViewById(R.id.tran_n);
		downloadBtn = (Button) v.findViewById(R.id.tran_download_btn);
		collectBtn = (Button) v.findViewById(R.id.tran_collect_btn);
		jumpBtn = (Button) v.findViewById(R.id.jump);
		changeHV = (Button) v.findViewById(R.id.tran_h_v);
		brightnessBtn = (Button) v.findViewById(R.id.brighness_manager);

		returnBtn.setOnClickListener(this);
		pBtn.setOnClickListener(this);
		nBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		jumpBtn.setOnClickListener(this);
		changeHV.setOnClickListener(this);
		brightnessBtn.setOnClickListener(this);

		brightnessManager = new BrightnessManager(getActivity());

		// InitPageView must run before showPages, because ShowPageView and the page/scroll
		// listeners use the control it finds.
		InitPageView(v);

		//历史记录
		DataManager.getInstance(getActivity()).UpdateHistoryRecord(m_BriefItem, m_DetailItem);
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().favorite.upDateUI();
		}

		// An empty picture list is filled on a worker thread, and showPages runs only after the
		// fetch, through mHandler, so the adapter is built on the filled list.
		if (m_DetailItem.m_lPictures.size() == 0) {
			final Context ctx = getActivity();
			new Thread() {
				public void run() {
					DataManager.getInstance(ctx).GetPictureData(m_DetailItem);
					mHandler.post(new Runnable() {
						public void run() {
							showPages();
						}
					});
				}
			}.start();
		} else {
			showPages();
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, which clears this flag again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	/**
	 * 显示章节的图片，从firstPage开始
	 */
	private void showPages() {
		// Example: firstPage 50 with 20 pictures gives index 49, clamped to 19, so pageNo is 20;
		// firstPage 0 gives -1, clamped to 0. With no pictures the index becomes -1 and then 0.
		int index = firstPage - 1;
		if (index >= m_DetailItem.m_lPictures.size()) {
			index = m_DetailItem.m_lPictures.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		ShowPageView(index);
		pageNo = index + 1;
		updateState();
	}

	/**
	 * 跳到第index页(从0开始)
	 */
	public void SetJumpViewData(int index) {
		// index is 0-based and is not range-checked here, so callers must pass a value inside the
		// picture list; pageNo becomes index + 1 for the status bar.
		DemissMenu();
		JumpPage(index);
		pageNo = index + 1;
		updateState();
	}

	/**
	 * 切换阅读方式：false 另一种阅读方式(GetChangeClass())，true 上下翻页(ImageDetailActivity)
	 */
	public void ChangePage(boolean type) {
		DemissMenu();
		Intent intent;
		// pageNo is passed as set_page so the new reader opens at the same page; the current
		// activity is finished so Back does not return to the old reader.
		if (type)
			intent = new Intent(getActivity(), ImageDetailActivity.class);
		else
			intent = new Intent(getActivity(), GetChangeClass());
		intent.putExtra("brief_item", m_BriefItem);
		intent.putExtra("detail_item", m_DetailItem);
		intent.putExtra("set_page", pageNo);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Hides both the top menu and the status bar; ToggleMenu reads only the top menu's visibility
	 * as the state of both.
	 */
	public void DemissMenu() {
		top_menu_layout.setVisibility(View.GONE);
		state_layout.setVisibility(View.GONE);
	}

	protected void ToggleMenu() {
		if (top_menu_layout.getVisibility() == View.VISIBLE) {
			DemissMenu();
		} else {
			top_menu_layout.setVisibility(View.VISIBLE);
			state_layout.setVisibility(View.VISIBLE);
		}
	}

	protected void updateState() {
		Calendar c = Calendar.getInstance();
		int minute = c.get(Calendar.MINUTE);
		// Minutes are zero-padded, hours are not: 9:05 gives "9:05  ".
		String time = c.get(Calendar.HOUR_OF_DAY) + ":" + (minute < 10 ? "0" : "") + minute + "  ";
		int size = m_DetailItem.m_lPictures.size();
		// Page and total get a leading zero only below 10: page 3 of 25 gives "03/25", page 120 of
		// 130 gives "120/130".
		stateView.setText("   " + m_DetailItem.m_sTitle + "    " + (pageNo < 10 ? "0" : "") + pageNo
				+ "/" + (size < 10 ? "0" : "") + size + "    " + time);
	}

	/**
	 * 已下载的图片用本地文件，否则用网络地址
	 */
	protected Object getImageData(PictureItem pic) {
		// The path is made from the chapter's three ids and the picture's local name under
		// getSuitableDir. When that file exists the path string is returned, otherwise the URL;
		// ImageFetcher.loadImage takes either as an Object.
		String sLocalPath = CommonUtil.getSuitableDir(getActivity()) + "/"
				+ m_DetailItem.m_iIndexId + "/"
				+ m_DetailItem.m_iBriefId + "/"
				+ m_DetailItem.m_iDetailId + "/"
				+ pic.m_sLocalName;
		if (new File(sLocalPath).isFile()) {
			return sLocalPath;
		}
		return pic.m_sUrl;
	}

	@Override
	public void onClick(View v) {
		if (v == returnBtn) {
			DemissMenu();
			getActivity().finish();
		} else if (v == nBtn) {
			DemissMenu();
			// A null or empty next id means there is no next chapter; the menu is still hidden.
			if (m_DetailItem.m_sNextId == null || m_DetailItem.m_sNextId.equals("")) {
				return;
			}
			OpenChapter(m_DetailItem.m_sNextId);
		} else if (v == pBtn) {
			DemissMenu();
			if (m_DetailItem.m_sBeforeId == null || m_DetailItem.m_sBeforeId.equals("")) {
				return;
			}
			OpenChapter(m_DetailItem.m_sBeforeId);
		} else if (v == downloadBtn) {
			DemissMenu();
			DownLoadService.AddDownloadTask(getActivity(), m_BriefItem, m_DetailItem);
		} else if (v == collectBtn) {
			// The collection flag is set and saved off the main thread; the favorite list refresh,
			// toast and menu hiding wait until the save has finished.
			final Context ctx = getActivity();
			new Thread(new Runnable() {
				public void run() {
					m_DetailItem.m_bCollectionStatus = true;
					DataManager.getInstance(ctx).UpdateCollectionRecord(m_BriefItem, m_DetailItem);
					mHandler.post(new Runnable() {
						public void run() {
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().favorite.collectLayout.upDateUI();
							}
							CustomToast.showToast(ctx, "已加入收藏", 1000);
							DemissMenu();
						}
					});
				}
			}).start();
		} else if (v == jumpBtn) {
			DemissMenu();
			Intent intent = new Intent(getActivity(), Jump_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("brief_item", m_BriefItem);
			bundle.putSerializable("detail_item", m_DetailItem);
			bundle.putInt("totalpage", m_DetailItem.m_lPictures.size());
			bundle.putInt("nowpage", pageNo);
			intent.putExtras(bundle);
			// Started from the host activity, so the result for request code 1 goes to the
			// activity's onActivityResult, not to this fragment's.
			getActivity().startActivityForResult(intent, 1);
		} else if (v == changeHV) {
			DemissMenu();
			Intent intent = new Intent(getActivity(), ReadModeDialog.class);
			// Type "1" tells ReadModeDialog it was opened from a reader, so it answers with result
			// codes 10 to 12 under request code 10.
			intent.setType("1");
			getActivity().startActivityForResult(intent, 10);
		} else if (v == brightnessBtn) {
			DemissMenu();
			//设置屏幕亮度
			brightnessManager.setBrightness();
		}
	}

	/**
	 * 上一话/下一话：先在收藏、历史记录中找，找不到再从服务器取，然后在本阅读界面打开
	 */
	private void OpenChapter(final String sDetailId) {
		final Context ctx = getActivity();
		new Thread() {
			public void run() {
				DataManager dm = DataManager.getInstance(ctx);
				List<DetailRecord> lCollection = dm.GetCollection();
				List<DetailRecord> lHistory = dm.GetHistory();
				// History is searched before the collection; only when neither holds the chapter
				// is it fetched by id from the server, and that map may be null.
				DetailItem item = dm.FindDetailItem(lHistory, sDetailId);
				if (item == null) {
					item = dm.FindDetailItem(lCollection, sDetailId);
				}
				if (item == null) {
					Map<String, Object> map = dm.GetRecommendPictureData(sDetailId);
					if (map != null) {
						item = (DetailItem) map.get("detail_item");
					}
				}
				final DetailItem detailItem = item;
				mHandler.post(new Runnable() {
					public void run() {
						// The fragment may have been detached while the lookup ran; nothing is
						// opened then.
						if (getActivity() == null) {
							return;
						}
						if (detailItem == null) {
							CustomToast.showToast(ctx, "网络错误，未找到动漫！", 1000);
							return;
						}
						Intent intent = new Intent(getActivity(), GetReadClass());
						intent.putExtra("brief_item", m_BriefItem);
						intent.putExtra("detail_item", detailItem);
						// A switched chapter always opens at its first page, in this same reading
						// mode (GetReadClass).
						intent.putExtra("set_page", 1);
						startActivity(intent);
						getActivity().finish();
					}
				});
			}
		}.start();
	}
}
