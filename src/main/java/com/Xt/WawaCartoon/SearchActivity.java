/*
 * Shows a grid of search results handed over by the launching intent and lets the user run a new
 * search or move between result pages. Every fetch takes the same path. A click opens a progress
 * dialog, and a worker thread calls DataManager.GetSearchData with a keyword and page number. The
 * returned SearchResult is posted to the handler, which runs on the UI thread, installs a new
 * SearchGridAdapter and closes the dialog. gridData and searchWord hold the page on screen and the
 * keyword that paging reuses.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.CustomToast;

public class SearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Result page now on screen; its m_iPageNo and m_iPageCount decide whether the paging buttons
	 * do anything.
	 */
	private SearchResult gridData;
	
	private GridView gridView;
	
	private SearchGridAdapter adapter;
	
	private Button returnBtn;
	
	private Button searchBtn;
	
	private EditText inputEdit;
	
	private Button nBtn;
	
	private Button pBtn;
	
	private MyProgressDialog newsdialog;
	
	/**
	 * Keyword behind gridData, first from the intent and then from each new search; paging
	 * requests reuse it rather than reading the edit box.
	 */
	private String searchWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.search_layout);
		
		gridView = (GridView)findViewById(R.id.search_grid);
		returnBtn = (Button)findViewById(R.id.return_btn);
		searchBtn = (Button)findViewById(R.id.serch_btn);
		inputEdit = (EditText)findViewById(R.id.input_edit);
		
		nBtn = (Button)findViewById(R.id.next_btn);
		pBtn = (Button)findViewById(R.id.prior_btn);
		
		// The launching intent must carry extras with a SearchResult under "data", because its
		// m_lResultItem list is read straight away for the adapter.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		gridData = (SearchResult) bundle.getSerializable("data");
		searchWord = bundle.getString("keyword");
		adapter = new SearchGridAdapter(this, gridData.m_lResultItem, gridView);
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		
		returnBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		inputEdit.setOnTouchListener(this);
		nBtn.setOnClickListener(this);
		pBtn.setOnClickListener(this);
	}
	
	/**
	 * Built while the activity is constructed, so it is bound to the UI thread's looper. Every
	 * worker thread posts its SearchResult here, the grid is rebound on the UI thread, and the
	 * dialog that newsdialog last pointed at is closed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) { 
			gridData = (SearchResult) msg.obj;
			adapter = new SearchGridAdapter(SearchActivity.this, gridData.m_lResultItem, gridView);
			gridView.setAdapter(adapter);	
			newsdialog.colseDialog();
		}
	};

	@Override
	public void onClick(View v) {
		if(v == returnBtn) {
			finish();
		} else if(v == searchBtn) {
			if(inputEdit.getText().toString().equals("") || inputEdit.getText().toString() == null) {
				CustomToast.showToast(this, "内容不能为空！", 1000);
			} else {
				// The dialog is assigned before the thread starts, so the handler always has it to
				// close.
				newsdialog = new MyProgressDialog(this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Storing the keyword here makes later paging walk through this search; a
						// new search always asks for page "1".
						searchWord = inputEdit.getText().toString();
						SearchResult data = DataManager.getInstance(SearchActivity.this).GetSearchData(inputEdit.getText().toString(), "1");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}).start();
			}
		} else if(v == nBtn){
			// Steps back one page, so it acts only with more than one page and a current page past
			// the first; e.g. page 3 of 5 requests "2", while page 1 does nothing.
			if(gridData.m_iPageCount  > 1 && gridData.m_iPageNo > 1) {
				newsdialog = new MyProgressDialog(SearchActivity.this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
					@Override
					public void run() {
						SearchResult data = DataManager.getInstance(SearchActivity.this).GetSearchData(searchWord, (gridData.m_iPageNo - 1)+"");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}).start();
			}
		} else if(v == pBtn){
			if(gridData == null) {
			} else if(gridData.m_iPageCount > 1 && gridData.m_iPageCount > gridData.m_iPageNo) {
				newsdialog = new MyProgressDialog(SearchActivity.this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
					@Override
					public void run() {
						SearchResult data = DataManager.getInstance(SearchActivity.this).GetSearchData(searchWord, (gridData.m_iPageNo + 1)+"");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}  
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isTouch =  false;

		// event.getX is relative to the edit box, so the test is against its width. right - 36 -
		// left + 4 equals width - 32; e.g. left 20 and right 420 give 368. A touch past that point
		// clears the text and consumes the event. Other touches return false, so the box still
		// takes focus and input.
		int curX = (int) event.getX();
		
	    int leftion = inputEdit.getLeft();
	    int righticon = inputEdit.getRight()-36-leftion + 4;
		
	    if(curX>righticon){
			inputEdit.setText("");			
			isTouch=true;
		}
		
		return isTouch;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int i = this.getResources().getConfiguration().orientation;
			}
		}catch(Exception ex){
		}
	}
}
