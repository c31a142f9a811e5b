/*
 * Builds and controls the favorites page hosted by MainActivity: an inflated view with two tabs,
 * saved items and history, whose pages swap inside bodyLayout, plus a search box. The constructor
 * runs initPage, which fetches the two page managers, before initUI, which inflates the view and
 * adds the saved-items page as the first page. A search runs on a background thread, and the
 * handler on the main thread closes the progress dialog and opens SearchActivity with the result
 * and keyword.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.CustomToast;

public class FavoriteLayout implements View.OnClickListener, View.OnTouchListener {
	private View favorite;
	
	public LinearLayout bodyLayout;
	public Button collectBtn;
	public Button historyBtn;
	public MyFavorityCollect collectLayout;
	public MyHistoryCollect historyLayout;
	/**
	 * Tab now shown in bodyLayout: 0 for saved items, 1 for history.
	 */
	private int layoutID;
	private MainActivity context;
	private EditText inputEdit;
	private Button searchBtn;
	private ImageView img1,img2;
	private MyProgressDialog newsdialog;
	/**
	 * One instance per MainActivity: a call with another activity than the one kept builds a new
	 * instance for it.
	 */
	public static FavoriteLayout getFavoriteManager(MainActivity context) {
		if (favoriteSelf == null || favoriteSelf.context != context)
			favoriteSelf = new FavoriteLayout(context);
		return favoriteSelf;
	}

	private FavoriteLayout(MainActivity context) {
		this.context = context;
		initPage();
		initUI();
	}

	public View toView() {
		return favorite;
	}

	public void initPage() {
		layoutID = 0;
		collectLayout = MyFavorityCollect.getFavoriteCollectManager(context);
		historyLayout = MyHistoryCollect.getFavoriteHistoryManager(context);
	}

	public void initUI() {
		favorite = LayoutInflater.from(context).inflate(R.layout.favorite, null);
		bodyLayout = (LinearLayout) favorite.findViewById(R.id.favorite_body);
		collectBtn = (Button) favorite.findViewById(R.id.collect_btn);
		historyBtn = (Button) favorite.findViewById(R.id.history_btn);
		inputEdit=(EditText)favorite.findViewById(R.id.input_edit);
		searchBtn=(Button)favorite.findViewById(R.id.serch_btn);
		img1=(ImageView)favorite.findViewById(R.id.linebtn1);
		img2=(ImageView)favorite.findViewById(R.id.linebtn2);
		ViewGroup.LayoutParams para1;
		para1 = collectBtn.getLayoutParams();
		ViewGroup.LayoutParams para2;
		para2 = historyBtn.getLayoutParams();
		ViewGroup.LayoutParams para3;
		para3 = img1.getLayoutParams();
		ViewGroup.LayoutParams para4;
		para4 = img2.getLayoutParams();
		// 计算宽高
		para1.width = MainActivity.screenWidth/2;
		// Each tab button takes half the screen width and 56/800 of the screen height, e.g. 1280 ×
		// 56 / 800 = 89 pixels after integer division; the two underline images get three sevenths
		// of the width.
		para1.height =MainActivity.screenHeight*56/800;
		para2.width = MainActivity.screenWidth/2;
		para2.height = MainActivity.screenHeight*56/800;
		para3.width=MainActivity.screenWidth*3/7;
		para4.width=MainActivity.screenWidth*3/7;
		// Starts in the saved-items state, matching layoutID 0 set in initPage.
		collectBtn.setBackgroundResource(R.drawable.tab_favorite_pressed);
		bodyLayout.addView(collectLayout.toView());
		collectBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		inputEdit.setOnTouchListener(this);
	}
	
	/**
	 * Refreshes both pages through their managers, whichever tab is showing.
	 */
	public void upDateUI(){
		MyFavorityCollect.getFavoriteCollectManager(context).upDateUI();
		MyHistoryCollect.getFavoriteHistoryManager(context).upDateUI();
		
	}

	private static FavoriteLayout favoriteSelf = null;
	
	

	@Override
	public void onClick(View v) {
		if (collectBtn == v) {
			// A click on the tab already shown does nothing. Otherwise the body is emptied before
			// the other page is added, so only one page is attached, and the button backgrounds
			// and underlines follow the new state.
			if (layoutID != 0) {
				bodyLayout.removeAllViews();
				bodyLayout.addView(collectLayout.toView());
				layoutID = 0;
				collectBtn.setBackgroundResource(R.drawable.tab_favorite_pressed);
				historyBtn.setBackgroundResource(R.drawable.tab_history_normal);
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.INVISIBLE);
			}
		} else if(historyBtn==v){
			if(layoutID!=1){
				bodyLayout.removeAllViews();
				bodyLayout.addView(historyLayout.toView());
				layoutID = 1;
				collectBtn.setBackgroundResource(R.drawable.tab_favorite_normal);
				historyBtn.setBackgroundResource(R.drawable.tab_history_pressed);
				img1.setVisibility(View.INVISIBLE);
				img2.setVisibility(View.VISIBLE);
			}
		}else if(searchBtn==v){
			if(inputEdit.getText().toString().equals("")||inputEdit.getText().toString()==null){
				CustomToast.showToast(context, "内容不能为空！", 1000);
			}else{
				newsdialog = new MyProgressDialog(context);
				 newsdialog.initDialog(CommonUtil.GetTips());
				// The keyword is captured on the main thread and sent in the message's data
				// bundle, so the handler uses the text that was searched, not what the box holds
				// later.
				final String sKeyword = inputEdit.getText().toString();
				new Thread(new Runnable() {
		            public void run() {
		            	SearchResult data=DataManager.getInstance(context).GetSearchData(sKeyword, "1");
		                Message msg = new Message();
		                msg.what = 0;
		                msg.obj = data;
		                msg.getData().putString("keyword", sKeyword);
		                handler.sendMessage(msg);
		            }
		        }).start();
			}
		}
	}

	// 点击输入框右侧区域时清空内容
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int curX = (int) event.getX();
		// A touch whose x lies in the last 36 pixels of the box clears it and consumes the event;
		// e.g. a width of 400 gives a limit of 364, so x = 380 clears. Other touches return false
		// and reach the edit box as usual.
		int righticon = inputEdit.getWidth() - 36;
		if (curX > righticon) {
			inputEdit.setText("");
			return true;
		}
		return false;
	}
	
	
	/**
	 * Bound to the main thread where the instance was created, so it can close the dialog and
	 * start SearchActivity through the stored MainActivity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SearchResult dataTemp = (SearchResult) msg.obj;
			newsdialog.colseDialog();// 销毁转圈
			Intent intent=new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", dataTemp);
			bundle.putString("keyword", msg.getData().getString("keyword"));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

}
