/*
 * Builds the game page by stacking one SurroundGameAdapter_new view per template from
 * GameDataManager in layout_body. A Timer fires every GAME_SWITCH_SPEED milliseconds, and on each
 * tick the handler flips one randomly chosen ViewSwitcher with a random animation pair.
 */
package com.Xt.WawaCartoon;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.Xt.WawaCartoon.Ad.GameDataManager;
import com.Xt.WawaCartoon.Ad.Model.TemplateItem;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏页面
 * 
 */
public class SurroundGameLayout extends View {
	private MainActivity context;
	private View view;
	private LinearLayout gameLayout;// 小广告布局
	private ListView gameList;// 游戏列表
	private final int MSG_CHANGE_IMG = 1;// 线程句柄值
	/**
	 * count is a fixed base of 100. num starts there, and after initUI it equals 100 plus the
	 * number of game items across all templates.
	 */
	private int count = 100;
	private int num = count;// 记录入口的数量
	private int[][] anim = { { R.anim.push_bottom_in, R.anim.push_top_out },
			{ R.anim.push_top_in, R.anim.push_bottom_out },
			{ R.anim.push_left_in, R.anim.push_right_out },
			{ R.anim.push_right_in, R.anim.push_left_out } };

	public SurroundGameLayout(MainActivity context) {
		super(context);
		this.context = context;
		initUI();
	}

	public View toView() {
		return view;
	}

	/**
	 * 初始化UI
	 */
	public void initUI() {
		view = LayoutInflater.from(context).inflate(R.layout.surr_game_layout,
				null);
		gameLayout = (LinearLayout) view.findViewById(R.id.layout_body);
		List<TemplateItem> list = GameDataManager.getInstance(context)
				.GetTemplateData();
		for (int i = 0; (list != null) && (i < list.size()); i++) {
			TemplateItem item = list.get(i);
			// Each adapter gets the running offset: with templates of 3 and 2 items, they receive
			// 100 and 103, and num ends at 105.
			SurroundGameAdapter_new adapter = new SurroundGameAdapter_new(context,
					item, num);
			gameLayout.addView(adapter.toView());
			num += list.get(i).m_lGameItem.size();
		}

		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so it only posts a message and the
				// view change happens in the handler.
				handler.sendEmptyMessage(MSG_CHANGE_IMG);
			}
		};
		timer.schedule(timerTask, new Date(), ConstantsUtil.GAME_SWITCH_SPEED);

	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_IMG:
				int index = 0;
				int anum = 0;
				// The random index lies in count+1 .. num. With num 105, (int)(Math.random()*100)
				// gives 0..99, mod 5 gives 0..4, so the index is 101..105. With no game items,
				// index stays 0 and animation row 0 is used.
				if (num > count) {
					// 生成随机数 选择要切换的视图
					index = 1
							+ count
							+ ((int) (Math.random() * 100) % (num - count));
					// 生成随机数 更新动画效果
					anum = (int) (Math.random() * 100) % 4;
				}
				// Only a ViewSwitcher whose id equals index is flipped. It uses showNext while a
				// next view exists, otherwise showPrevious.
				ViewSwitcher vs = (ViewSwitcher) gameLayout.findViewById(index);
				if (vs != null) {
					vs.setInAnimation(context, anim[anum][0]);
					vs.setOutAnimation(context, anim[anum][1]);
					if (vs.getNextView() != null) {
						vs.showNext();
					} else {
						vs.showPrevious();
					}
				}
				break;
			}
		}
	};

}
