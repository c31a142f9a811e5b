/*
 * Drives the category tab: a three-column grid of category names and a search box. A non-empty
 * search fetches page "1" of results on a worker thread. Handler message 0 then closes the
 * progress dialog and opens SearchActivity with the result and the keyword. Choosing a category
 * through showchil fetches its second-level data into the static field second. Message 1 then
 * fills CategoryChild with that data and replaces the contents of the category layout with the
 * child view. Each path opens its dialog before starting the thread, and the handler closes it.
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
import android.widget.GridView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.Model.SecondClassify;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance per MainActivity, holding the category grid and search box. Network calls
 * run on worker threads, and their results come back through the handler.
 */
public class CategoryMain implements View.OnClickListener,View.OnTouchListener{

	private CategoryGridViewAdapter gridviewadapter;
	private List<String> categorylist=new ArrayList<String>();
	                                
    private MainActivity context;
	private static CategoryMain categoryMainSelf;
	private View categoryMain;
	private GridView  gridview;
	private CategoryChild  child;
	private Button  searchBtn;
	private EditText  inputEdit;
	/**
	 * Written by the worker thread in showchil and read by the handler for message 1. No message
	 * carries the value.
	 */
	public  static SecondClassify  second;
	private MyProgressDialog  newsdialog;
	/**
	 * Holds the category last passed to showchil. The worker uses it as the search key, and the
	 * handler passes it to CategoryChild.
	 */
	private String   keyWord;
	
	public static CategoryMain getCategoryMainManager(MainActivity mCox)
	{
		// A call with a different activity builds a new instance, so views are never attached to
		// an old activity.
		if(categoryMainSelf==null||categoryMainSelf.context!=mCox)
			categoryMainSelf=new CategoryMain(mCox);
		return categoryMainSelf;
	}
	
	private CategoryMain(MainActivity cont)
	{
		this.context=cont;
		child=CategoryChild.getCategoryChildManager(cont);
		initUI();
	}
	
	public  View toView()
	{
		return categoryMain;
	}
	
	public  void  initUI()
	{
		// The grid uses LoadingActivity.categoryList by reference, so it shows whatever that list
		// holds.
		categorylist=LoadingActivity.categoryList;
		categoryMain=LayoutInflater.from(context).inflate(R.layout.category_main, null);
		
		gridview=(GridView)categoryMain.findViewById(R.id.category_grid);
		searchBtn=(Button)categoryMain.findViewById(R.id.serch_btn);
		inputEdit=(EditText)categoryMain.findViewById(R.id.input_edit);
		
		gridviewadapter=new CategoryGridViewAdapter(context, categorylist);
		gridview.setNumColumns(3);                     //设置reidview的列数
		gridview.setAdapter(gridviewadapter);

		inputEdit.setOnTouchListener(this);
		searchBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View  btn) {
		if(btn==searchBtn)
		{
			// Empty text is rejected with a toast shown for 1000 ms, and no request is made.
			if (
					!inputEdit.getText().toString().equals("")&&inputEdit.getText().toString()!=null)
			{
				newsdialog=new MyProgressDialog(context);
				newsdialog.initDialog(CommonUtil.GetTips());
			new Thread(new Runnable() {  //请求数据
				
				@Override
				public void run() {
					// The text is read again here on the worker thread, and again in the handler
					// at delivery time. Edits made during the request change the keyword sent to
					// SearchActivity.
					SearchResult data=DataManager.getInstance(context).GetSearchData(inputEdit.getText().toString(), "1");
					Message  msg=new Message();
					msg.what=0;
					msg.obj=data;
					handler.sendMessage(msg);
				}
			}).start();
			}
			else
			{
				CustomToast.showToast (context, "内容不能为空！", 1000);
			}
		}
		
	}
	
    /**对删除按钮设置监听事件，当点击delete后，内容置空*/
	@Override
	public boolean onTouch(View v, MotionEvent event) {

	
		boolean flag=false;
		// A touch whose x exceeds the box's width minus 36 clears the text and consumes the event. For
		// example, with a width of 400 any x above 364 clears it.
		int curX=(int)event.getX();//获得点击的位置
		int righticon=inputEdit.getWidth();
		int locon=righticon-36;
		if(curX>locon)
		{
				inputEdit.setText("");
				flag=true;
		}
		return flag;

	}
   
  
	/**
	 * Built as a field, this handler binds to the looper of the thread that constructs the object.
	 * handleMessage therefore runs there, not on the worker threads.
	 */
	private Handler  handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
			case 0:
				SearchResult  dataTemp=(SearchResult)msg.obj;
				newsdialog.colseDialog();
				Intent  intent=new Intent(context,SearchActivity.class);
				Bundle  bundle=new Bundle();
				bundle.putSerializable("data", dataTemp);
				bundle.putString("keyword", inputEdit.getText().toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
            case 1:
            	newsdialog.colseDialog();
            	// CALL_BACK_TYPE is set to the category value before the child page is shown.
            	ConstantsUtil.CALL_BACK_TYPE=ConstantsUtil.CALL_BACK_CATEGORY;
				child.upDataUI(keyWord, second);
				// Clearing category_body removes this grid's view. The child view then takes its
				// place in the shared CategoryLayout.
				MainActivity.getInstance().category.categoryLayout.removeAllViews();
				MainActivity.getInstance().category.categoryLayout.addView(child.toView());
				break;
		    default:
		    	break;
			}
		};
	};

	 //显示二级分类界面
		public  void showchil(final   String date)
		{
			newsdialog=new MyProgressDialog(context);
		    newsdialog.initDialog(CommonUtil.GetTips());
			// keyWord is set before the thread starts, so the worker and the later handler call
			// both use this category.
			keyWord=date;
		
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					second= DataManager.
							getInstance(context).GetClassify2SearchData(keyWord, "1");
					Message  msg=new Message();
					msg.what=1;
					// The result is not put in msg.obj. Case 1 reads it from the static field
					// second.
					handler.sendMessage(msg);
				}
			}).start();
			
		}
}
