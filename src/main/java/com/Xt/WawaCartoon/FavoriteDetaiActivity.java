/*
 * Shows the detail page of one saved comic record passed in through the intent extras: cover
 * image, title, update time, serial state, category and a five-star popularity row, above a list
 * of its items backed by MChileListAdapter. onCreate runs initDate, which reads the record and
 * works out sizes, before initUI, which binds the views and fills them from those fields. The
 * search box runs the keyword query on a background thread and hands the result to the handler on
 * the main thread, which closes the progress dialog and opens SearchActivity. The static context
 * field exposes the newest created instance to other classes through getIntents.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.CustomToast;

public class FavoriteDetaiActivity extends Activity implements View.OnClickListener {
	
	private ImageView img;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private TextView title;
	private TextView state;
	private TextView categoryTitle;
	private TextView popularity;
	private TextView upTime;
	private Button searchBtn;
	private Button returnBtn;
	/**
	 * Cover image size in pixels, set in initDate from the screen height; height also sets the
	 * height of the title area.
	 */
	private int width;
	private int height;
	private ListView listView;
	private EditText inputEdit;
	private RelativeLayout titleLayout;
	/**
	 * Record received under the "favoritedate" extra; its m_BriefItem supplies the title, update
	 * time, search text, popularity and logo location.
	 */
	public DetailRecord item;
	private MChileListAdapter adapter;
	/**
	 * Set to the newest instance in onCreate and not cleared in this class; getIntents returns it.
	 */
	public static FavoriteDetaiActivity context;
	private MyProgressDialog newsdialog;
	private int type;
	private int postion;
	/**
	 * Search text of the record, stripped of its serial-state word in initUI and then shown as the
	 * category.
	 */
	private String strState;
	
	public static FavoriteDetaiActivity getIntents(){
		return context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No-title and fullscreen must be requested before setContentView, which would otherwise
		// make requestWindowFeature throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_detail);
		// Stored before initUI so that context is usable there for the image cache path, and later
		// for dialogs, toasts and intents.
		context=this;
		initDate();
		initUI();
	}
	
	public void initDate(){
		// A quarter of the screen height, with a 4:5 width: an 800-pixel-high screen gives height
		// 200 and width 160.
		height=MainActivity.screenHeight/4;
		width=height*4/5;
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Expects the extras "favoritedate", "type" and "index"; an int extra that is absent reads
		// as 0.
		item=(DetailRecord)bundle.getSerializable("favoritedate");
		type=bundle.getInt("type");
		postion=bundle.getInt("index");
		// The adapter gets the record together with type and position; it is built here so initUI
		// can attach it to the list.
		adapter=new MChileListAdapter(this, item, type, postion);
		strState=item.m_BriefItem.m_sSearch;
	}
	
	/**
	 * Redraws the list rows through the adapter; other classes can call it on the instance
	 * returned by getIntents.
	 */
	public void updateUI(){
		adapter.notifyDataSetChanged();
	}
	
	
	public void initUI() {
		titleLayout=(RelativeLayout)findViewById(R.id.title_layout);
		img =(ImageView)findViewById(R.id.img_logo);
		star1=(ImageView)findViewById(R.id.star1);
		star2=(ImageView)findViewById(R.id.star2);
		star3=(ImageView)findViewById(R.id.star3);
		star4=(ImageView)findViewById(R.id.star4);
		star5=(ImageView)findViewById(R.id.star5);
		
		title=(TextView)findViewById(R.id.title);
		upTime=(TextView)findViewById(R.id.uptime);
		searchBtn=(Button)findViewById(R.id.search_btn);
		returnBtn=(Button)findViewById(R.id.return_btn);
		listView=(ListView)findViewById(R.id.collect_list);
		searchBtn=(Button)findViewById(R.id.search_btn);
		inputEdit=(EditText)findViewById(R.id.input_edit);
		state=(TextView)findViewById(R.id.state);
		categoryTitle=(TextView)findViewById(R.id.category_title);
		popularity=(TextView)findViewById(R.id.popularity);
		ViewGroup.LayoutParams para_layout;
		para_layout =titleLayout.getLayoutParams();
		ViewGroup.LayoutParams para_img;
		para_img = img.getLayoutParams();
		//计算出控件的高与宽
		para_layout.width = MainActivity.screenWidth;
		para_layout.height = height;
		para_img.width = width;
		para_img.height = height;
		// If the search text contains the serial word, every occurrence is removed and the state
		// reads as ongoing. Otherwise any finished word is removed and the state reads as
		// finished, even if that word was absent. For example "热血连载中" leaves the category "热血".
		if(strState.indexOf("连载中")!=-1)
		{
			strState=strState.replaceAll("连载中", "");
		state.setText("状态："+"连载中");
		}
		else
		{
		strState=strState.replaceAll("已完结", "");
		state.setText("状态："+"已完结");
		}
		categoryTitle.setText("类别："+strState);
		//判断流行度
		switch(Integer.valueOf(item.m_BriefItem.m_sPopular)){
		case 0:
			star1.setBackgroundResource(R.drawable.star_null);
			star2.setBackgroundResource(R.drawable.star_null);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
		    break;
		case 1:
			star1.setBackgroundResource(R.drawable.star_half);
			star2.setBackgroundResource(R.drawable.star_null);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 2:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_null);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 3:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_half);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 4:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 5:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_half);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 6:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 7:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_half);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 8:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_full);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 9:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_full);
			star5.setBackgroundResource(R.drawable.star_half);
			break;
		case 10:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_full);
			star5.setBackgroundResource(R.drawable.star_full);
			break;
		}
		// Heights below 950 get sizes 16/14, and heights strictly between 950 and 1024 get 17/15;
		// a height of exactly 950, or of 1024 or more, keeps the sizes from the layout.
		if(MainActivity.screenHeight<950){
		title.setTextSize(16);
		upTime.setTextSize(14);
		state.setTextSize(14);
		popularity.setTextSize(14);
		}else if(950<MainActivity.screenHeight&&MainActivity.screenHeight<1024){
			title.setTextSize(17);
			upTime.setTextSize(15);
			state.setTextSize(15);
			popularity.setTextSize(15);
		}
			title.setText(item.m_BriefItem.m_sTitle);
			upTime.setText("更新:"+item.m_BriefItem.m_sUpdateTime);
			searchBtn.setOnClickListener(this);
			returnBtn.setOnClickListener(this);
			listView.setAdapter(adapter);
			// The default icon is set first; the loader is then given the remote URL, a local path
			// of the form dir/indexId/briefId/logo.dm and the target view.
			img.setBackgroundResource(R.drawable.icon_default);
			String sLocalImage = CommonUtil.getSuitableDir(context)+ "/"+ item.m_BriefItem.m_iIndexId +"/"+item.m_BriefItem.m_iBriefId
					+ "/logo.dm";
			AsyncImageLoader.getInstance().loadDrawable(
					item.m_BriefItem.m_sLogoUrl, sLocalImage, img);
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
		else {
			int nScreenOrientation = getResources().getConfiguration().orientation;

		}
		}catch(Exception e){
			
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The return button only closes this screen; the search button needs a non-empty input
		// before it starts a query.
		if(returnBtn==v){
			this.finish();
		}else if(v==searchBtn){
			if(inputEdit.getText().toString().equals("")||inputEdit.getText().toString()==null){
				CustomToast.showToast(context, "内容不能为空！", 1000);
			}else{
				// The progress dialog is created before the thread starts and is closed by the
				// handler once the result is posted.
				newsdialog = new MyProgressDialog(context);
				 newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
		            public void run() {
		            	// Runs off the main thread, reading the keyword from the edit box at this
		            	// point, with "1" as the second argument.
		            	SearchResult data=DataManager.getInstance(context).GetSearchData(inputEdit.getText().toString(), "1");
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
	protected void onDestroy() {
		// Refreshes the recommend page of MainActivity before super.onDestroy; this needs
		// MainActivity.getInstance() to return a live instance.
		MainActivity.getInstance().recommend.upDataUI();
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views and start
	 * activities. It reads the keyword from the edit box again when the result arrives, so text
	 * typed during the search is what SearchActivity receives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SearchResult dataTemp = (SearchResult) msg.obj;
			newsdialog.colseDialog();// 销毁转圈
			Intent intent=new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", dataTemp);
			bundle.putString("keyword", inputEdit.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

		
}
