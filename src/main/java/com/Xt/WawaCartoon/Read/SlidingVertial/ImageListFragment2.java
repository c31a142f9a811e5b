/*
 * Continuous vertical reader: a ListView whose adapter returns one full-width ImageView per
 * picture. Scrolling sets the 1-based pageNo from the top visible row, and a row click toggles the
 * menu. Chapter switches reopen this same reader, while a mode change opens the horizontal one.
 */
package com.Xt.WawaCartoon.Read.SlidingVertial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.ImageListFragmentBase;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;

/**
 * 上下滑动阅读：章节的图片在ListView中上下连成一条，从firstPage(从1开始)开始显示；点击图片显示/隐藏菜单
 */
public class ImageListFragment2 extends ImageListFragmentBase {
	private ListView mListView;

	public ImageListFragment2() {
	}

	public ImageListFragment2(BriefItem briefItem, DetailItem detailItem, int firstPage) {
		super(briefItem, detailItem, firstPage);
	}

	@Override
	protected int GetLayoutId() {
		return R.layout.image_list_fragment2;
	}

	@Override
	protected void InitPageView(View v) {
		mListView = (ListView) v.findViewById(R.id.list);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 当前页为屏幕顶端的那一页
				if (totalItemCount > 0 && firstVisibleItem + 1 != pageNo) {
					pageNo = firstVisibleItem + 1;
					updateState();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToggleMenu();
			}
		});
	}

	@Override
	protected void ShowPageView(int index) {
		mListView.setAdapter(new ImageListAdapter());
		// setSelection puts the start row at the top, which onScroll reports as the current page.
		mListView.setSelection(index);
	}

	@Override
	protected void JumpPage(int index) {
		// Jumps directly without smooth scrolling.
		mListView.setSelection(index);
	}

	@Override
	protected Class<?> GetReadClass() {
		return ImageDetailActivity3.class;
	}

	/**
	 * 切换阅读方式：false 左右翻页(ImageDetailActivity2)，true 上下翻页(ImageDetailActivity)
	 */
	@Override
	protected Class<?> GetChangeClass() {
		return ImageDetailActivity2.class;
	}

	private class ImageListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_DetailItem.m_lPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return m_DetailItem.m_lPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when the list offers one; layout settings are applied only
			// when a new view is made.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getActivity());
				// Full width with the height left to the image: with adjustViewBounds the row
				// height follows the picture's aspect ratio.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// Reset to the placeholder on every bind, so a recycled row does not show the previous
			// picture while the new one loads.
			imageView.setImageResource(R.drawable.wawa_read_bg);
			mImageFetcher.loadImage(getImageData(m_DetailItem.m_lPictures.get(position)), imageView);
			return imageView;
		}
	}
}
