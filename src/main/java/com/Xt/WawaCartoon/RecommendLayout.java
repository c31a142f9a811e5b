/*
 * Builds the recommend page once per MainActivity: the view is inflated and filled at
 * construction, toView returns it, and upDataUI rebuilds the blocks from DataManager's recommend
 * list.
 */
package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.RecommendItem;

import java.util.List;

/**
 * 推荐页，单例。每个RecommendItem由RecommendAdapter做成一块，依次放入body。
 */
public class RecommendLayout {

	private static RecommendLayout recommendSelf;
	private MainActivity context;
	private View recommend;
	private LinearLayout bodyLayout;

	public static RecommendLayout getRecommendManager(MainActivity mCox) {
		// A different MainActivity instance replaces the singleton, so the view is not kept from
		// an earlier activity.
		if (recommendSelf == null || recommendSelf.context != mCox)
			recommendSelf = new RecommendLayout(mCox);
		return recommendSelf;
	}

	private RecommendLayout(MainActivity cont) {
		context = cont;
		initUI();
	}

	public View toView() {
		return recommend;
	}

	private void initUI() {
		recommend = LayoutInflater.from(context).inflate(R.layout.recommend, null);
		bodyLayout = (LinearLayout) recommend.findViewById(R.id.layout_body);
		upDataUI();
	}

	/** 按DataManager中的推荐数据重建各块 */
	public void upDataUI() {
		// Cleared first so repeated calls do not stack duplicate blocks; a null list leaves the
		// body empty.
		bodyLayout.removeAllViews();
		List<RecommendItem> list = DataManager.getInstance(context).GetRecommend();
		if (list == null)
			return;
		for (RecommendItem item : list) {
			RecommendAdapter adapter = new RecommendAdapter(context, item);
			// 版式不在1..8时RecommendAdapter不生成view
			if (adapter.toView() != null)
				bodyLayout.addView(adapter.toView());
		}
	}
}
