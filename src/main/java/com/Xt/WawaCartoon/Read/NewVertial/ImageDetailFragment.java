/*
 * One page of the vertical page-by-page reader: newInstance puts an ImageLink into the arguments,
 * onCreate reads it back, onCreateView finds the ImageView, and onActivityCreated loads the
 * picture through the host ImageDetailActivity's image fetcher.
 */
package com.Xt.WawaCartoon.Read.NewVertial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.ImageLink;
import com.Xt.WawaCartoon.util.CommonUtil;

import java.io.File;

/**
 * 竖屏阅读中的一页：已下载的图片显示本地文件，否则显示网络图片
 */
public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "image_link";
	private ImageLink mImageLink;
	private ImageView mImageView;

	public static ImageDetailFragment newInstance(ImageLink imageLink) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putSerializable(IMAGE_DATA_EXTRA, imageLink);
		f.setArguments(args);
		return f;
	}

	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the arguments so the page survives recreation by the framework; with no
		// arguments the page stays blank.
		mImageLink = getArguments() != null ? (ImageLink) getArguments().getSerializable(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fetcher belongs to ImageDetailActivity, so with any other host, or no link, nothing
		// is loaded.
		if (mImageLink == null || !(getActivity() instanceof ImageDetailActivity)) {
			return;
		}
		// Same directory layout as ImageListFragmentBase.getImageData:
		// root/indexId/briefId/detailId/localName.
		String sLocalPath = CommonUtil.getSuitableDir(getActivity()) + "/"
				+ mImageLink.m_DetailItem.m_iIndexId + "/"
				+ mImageLink.m_DetailItem.m_iBriefId + "/"
				+ mImageLink.m_DetailItem.m_iDetailId + "/"
				+ mImageLink.m_pic.m_sLocalName;
		// 已下载的章节显示本地文件，否则显示网络图片
		Object data = new File(sLocalPath).isFile() ? sLocalPath : mImageLink.m_pic.m_sUrl;
		((ImageDetailActivity) getActivity()).getImageFetcher().loadImage(data, mImageView);
	}
}
