/*
 * Builds the surround screen from a keyword box with a search button, two tab buttons (navigation
 * grid and games) and a content area that holds one page at a time. The constructor inflates the
 * views, then creates both pages once, so tab clicks swap the page in contentLayout without
 * rebuilding it. A search runs DataManager.GetSearchData on a worker thread while a progress
 * dialog shows. The handler then closes the dialog and opens SearchActivity with the result and
 * keyword.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.CustomToast;

/**
 * Single shared instance holding the search bar and the nav/game tabs. A MainActivity other than
 * the one kept gets a new instance.
 */
public class SurroundLayout implements View.OnClickListener, View.OnTouchListener {

	private static SurroundLayout surrSelf;
	private MainActivity context;
	private View surr;
	private EditText inputEdit;
	private Button searchBtn;
	private Button navBtn;
	private Button gameBtn;
	public SurroundNaviLayout naviLayout;// 九宫格布局
	public SurroundSurrLayout surrLayout;
	private SurroundGameLayout gameLayout;// 游戏布局
	private LinearLayout contentLayout;// 内容布局
	private ImageView imgLine1;
	private ImageView imgLine2;
	private ImageView imgLine3;
	/**
	 * 1 means the navigation page is shown and 2 the game page. It starts at 2 to match initPage
	 * and the pressed game button set in initUI, and clicking the tab that is already active does
	 * nothing.
	 */
	private int layoutID = 2;// 展示页面的id
	private LinearLayout leftMenuBg;
	private LinearLayout midMenuBg;
	private MyProgressDialog newsdialog;

	/**
	 * initUI must run before initPage, because initPage adds pages to the contentLayout that
	 * initUI finds.
	 */
	private SurroundLayout(MainActivity context) {
		this.context = context;
		initUI();
		initPage();
	}

	/**
	 * 获得单例对象
	 * 
	 * @param mCox
	 * @return
	 */
	public static SurroundLayout getSurroundManager(MainActivity mCox) {
		// Compared by identity, so any different MainActivity object rebuilds the whole layout,
		// including both pages.
		if (surrSelf == null || surrSelf.context != mCox) {
			surrSelf = new SurroundLayout(mCox);
		}
		return surrSelf;
	}

	/**
	 * 获取view
	 * 
	 * @return
	 */
	public View toView() {
		return surr;
	}

	/**
	 * Adding the navigation page and then clearing contentLayout leaves only the game page shown.
	 * Both pages stay referenced for later tab switches.
	 */
	private void initPage() {
		naviLayout = new SurroundNaviLayout(context);
		gameLayout = new SurroundGameLayout(context);
		contentLayout.addView(naviLayout.toView());
		contentLayout.removeAllViews();
		contentLayout.addView(gameLayout.toView());// 首次默认显示游戏页面
	}

	/**
	 * 初始化布局UI
	 */
	public void initUI() {
		surr = LayoutInflater.from(context).inflate(R.layout.surr_layout, null);
		contentLayout = (LinearLayout) surr.findViewById(R.id.content_layout);
		inputEdit = (EditText) surr.findViewById(R.id.input_edit);
		searchBtn = (Button) surr.findViewById(R.id.serch_btn);
		leftMenuBg = (LinearLayout) surr.findViewById(R.id.left);
		midMenuBg = (LinearLayout) surr.findViewById(R.id.mid);
		navBtn = (Button) surr.findViewById(R.id.nav_btn);
		gameBtn = (Button) surr.findViewById(R.id.game_btn);
		imgLine1 = (ImageView) surr.findViewById(R.id.linebtn1);
		imgLine2 = (ImageView) surr.findViewById(R.id.linebtn2);
		imgLine3 = (ImageView) surr.findViewById(R.id.linebtn3);

		navBtn.setOnClickListener(this);
		gameBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		inputEdit.setOnTouchListener(this);

		android.view.ViewGroup.LayoutParams para1 = navBtn.getLayoutParams();
		android.view.ViewGroup.LayoutParams para2 = gameBtn.getLayoutParams();
		// Each tab is half the screen width, truncated (481 gives 240), and 56/800 of its height,
		// e.g. 89 on a 1280-pixel-high screen.
		para1.width = MainActivity.screenWidth / 2 * 1;
		para1.height = MainActivity.screenHeight * 56 / 800;
		para2.width = MainActivity.screenWidth / 2 * 1;
		para2.height = MainActivity.screenHeight * 56 / 800;
		android.view.ViewGroup.LayoutParams para3 = imgLine1.getLayoutParams();
		android.view.ViewGroup.LayoutParams para4 = imgLine2.getLayoutParams();
		// The underline images span 3/7 of the width, e.g. 308 on a 720-pixel screen.
		para3.width = MainActivity.screenWidth * 3 / 7;
		para4.width = MainActivity.screenWidth * 3 / 7;

		gameBtn.setBackgroundResource(R.drawable.surr_game_pressed);
		imgLine2.setVisibility(View.VISIBLE);
	}

	/**
	 * Built with the no-argument constructor in a field initializer, so messages run on the Looper
	 * of the thread that constructed this object. That is where the dialog is closed and the
	 * activity is started.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SearchResult dataTemp = (SearchResult) msg.obj;
			newsdialog.colseDialog();
			Intent intent = new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", dataTemp);
			// The keyword is the one the search ran with, even if the input was edited meanwhile.
			bundle.putString("keyword", msg.getData().getString("keyword"));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// 搜索
		if (searchBtn == v) {
			// Only non-empty text starts a search; empty input shows a toast instead.
			if (!inputEdit.getText().toString().equals("")
					&& inputEdit.getText().toString() != null) {
				// Each search stores a new dialog in newsdialog, and the handler closes whichever
				// dialog the field holds when a result arrives.
				newsdialog = new MyProgressDialog(context);
				newsdialog.initDialog(CommonUtil.GetTips());
				// The keyword is captured before the thread starts. It travels in the message's
				// data Bundle, separate from the result in obj.
				final String sKeyword = inputEdit.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						SearchResult data = DataManager.getInstance(context)
								.GetSearchData(sKeyword,
										"1");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						msg.getData().putString("keyword", sKeyword);
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				CustomToast.showToast(context, "内容不能为空！", 1000);
			}
		} else if (v == navBtn) {
			if (layoutID != 1) {
				layoutID = 1;
				navBtn.setBackgroundResource(R.drawable.surr_nav_pressed);
				gameBtn.setBackgroundResource(R.drawable.surr_game);
				imgLine1.setVisibility(View.VISIBLE);
				imgLine2.setVisibility(View.INVISIBLE);
				imgLine3.setVisibility(View.INVISIBLE);
				contentLayout.removeAllViews();
				contentLayout.addView(naviLayout.toView());
			}

		} else if (v == gameBtn) {
			if (layoutID != 2) {
				layoutID = 2;
				navBtn.setBackgroundResource(R.drawable.surr_nav);
				gameBtn.setBackgroundResource(R.drawable.surr_game_pressed);
				imgLine1.setVisibility(View.INVISIBLE);
				imgLine2.setVisibility(View.VISIBLE);
				imgLine3.setVisibility(View.INVISIBLE);
				contentLayout.removeAllViews();
				contentLayout.addView(gameLayout.toView());
			}
		}
	}

	/**
	 * A touch whose x exceeds getWidth() - 36 clears the input and consumes the event. Other
	 * touches are passed on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		int curX = (int) event.getX();
		int righticon = inputEdit.getWidth() - 36;
		if (curX > righticon) {
			inputEdit.setText("");
			flag = true;
		}
		return flag;
	}

}
