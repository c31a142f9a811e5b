/*
 * Horizontal reader: a ViewPager with one ImageView per picture, built by an inner PagerAdapter.
 * Page changes write the 1-based pageNo back to the base class and refresh the status bar, and a
 * tap on any page toggles the menu. The extra list button loads the chapter list on a worker
 * thread and opens the catalog in place of this reader.
 */
package com.Xt.WawaCartoon.Read.NewHorizontal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.Xt.WawaCartoon.CategoryDetailActivity;
import com.Xt.WawaCartoon.LoadingActivity;
import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.ImageListFragmentBase;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.CommonUtil;

/**
 * 左右翻页阅读：章节的图片在ViewPager中左右排列，从firstPage(从1开始)开始显示；点击图片显示/隐藏菜单
 */
public class ImageListFragment extends ImageListFragmentBase {
	private ViewPager mPager;
	private Button listBtn;
	private MyProgressDialog newsdialog;

	public ImageListFragment() {
	}

	public ImageListFragment(BriefItem briefItem, DetailItem detailItem, int firstPage) {
		super(briefItem, detailItem, firstPage);
	}

	@Override
	protected int GetLayoutId() {
		return R.layout.image_list_fragment;
	}

	@Override
	protected void InitPageView(View v) {
		mPager = (ViewPager) v.findViewById(R.id.list);
		listBtn = (Button) v.findViewById(R.id.golist);
		listBtn.setOnClickListener(this);

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is 0-based and pageNo 1-based, so position 4 shows as page 5.
				pageNo = position + 1;
				updateState();
			}
		});
	}

	@Override
	protected void ShowPageView(int index) {
		// A fresh adapter each time, so getCount reflects the picture list as loaded by then.
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setCurrentItem(index);
	}

	@Override
	protected void JumpPage(int index) {
		// false jumps without the scroll animation; onPageSelected still updates pageNo when the
		// page changes.
		mPager.setCurrentItem(index, false);
	}

	@Override
	protected Class<?> GetReadClass() {
		return ImageDetailActivity2.class;
	}

	/**
	 * 切换阅读方式：false 上下滑动(ImageDetailActivity3)，true 上下翻页(ImageDetailActivity)
	 */
	@Override
	protected Class<?> GetChangeClass() {
		return ImageDetailActivity3.class;
	}

	@Override
	public void onClick(View v) {
		// Checked before the base class, since listBtn is not one of the base buttons.
		if (v == listBtn) {
			DemissMenu();
			final Context ctx = getActivity();
			newsdialog = new MyProgressDialog(ctx);
			newsdialog.initDialog(CommonUtil.GetTips());
			new Thread(new Runnable() {
				public void run() {
					// The chapter list, first page in ascending order, is stored in the static
					// LoadingActivity.third before the catalog activity is started.
					LoadingActivity.third = DataManager.getInstance(ctx).GetDetailData(m_BriefItem, 1, "asc");
					mHandler.post(new Runnable() {
						public void run() {
							//关闭加载框并跳转到目录页，返回时回到左右翻页
							newsdialog.colseDialog();
							// The dialog is already closed at this point, so it goes away even
							// when the fragment has been detached.
							if (getActivity() == null) {
								return;
							}
							Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("briefdate", m_BriefItem);
							bundle.putSerializable("detail_item", m_DetailItem);
							bundle.putInt("flag", 2);
							bundle.putInt("nowpage", pageNo);
							intent.putExtras(bundle);
							startActivity(intent);
							getActivity().finish();
						}
					});
				}
			}).start();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Makes a new ImageView for every page the ViewPager asks for and removes it when the page is
	 * dropped; views are not reused.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return m_DetailItem.m_lPictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The placeholder drawable shows until the fetcher delivers the picture.
			imageView.setImageResource(R.drawable.wawa_read_bg);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ToggleMenu();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// getImageData picks the downloaded file over the URL when the file exists.
			mImageFetcher.loadImage(getImageData(m_DetailItem.m_lPictures.get(position)), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match test.
			return view == object;
		}
	}
}
