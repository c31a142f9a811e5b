/*
 * Shows one comic's detail screen: a header with cover, status, genre, update time and a star
 * rating, then three tabs for the synopsis, the chapter list fetched from the server, and the
 * chapters stored in the local collection. Intent extras read in initDate seed the screen, and
 * initUI then builds every view from them. It also draws on the shared LoadingActivity.third page
 * and on DataManager's collection records. Clicks on the online sort and paging buttons fetch a
 * new page on a worker thread, replace the shared page, and post to the handler, which rebuilds
 * the online grid on the UI thread. The offline list is sorted locally by chapter title and is
 * rebuilt by updateUI1 and updateUI2 when chapters are removed or added.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.download.DownLoadActivity;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**显示目录列表*/
public class CategoryDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Header text views; content holds the synopsis whose visible height moreBtn toggles.
	 */
	private TextView title, upTime, state, popularity,categoryTitle,content;
	private ImageView star1, star2, star3, star4, star5, img,imgX;
	private ImageView moreBtn;
	/**
	 * Two four-column grids, one per chapter tab; each is given a fresh adapter whenever its data
	 * or order changes.
	 */
	private GridView categoryGrid_online,categoryGrid_offline;
	private CategoryGridAdapter  adapter_online;
	private CategoryGridAdapter_C adapter_offline;
	private RelativeLayout titleLayout;
	private Button returnBtn, priorBtn, nextBtn, sortOnlineBtn,sortOfflineBtn,downBtn,collectBtn,readBtn,downloadMangerBtn;
	/**
	 * Chapter data behind the online and offline tabs; the online record is normally the one held
	 * by LoadingActivity.third, and the offline one is the collection record with the same brief
	 * id.
	 */
	public DetailRecord gridDate_online,gridDate_offline;
	private BriefItem brieitem;
	/**
	 * sortIsUp is the server sort order ("asc" or "desc") sent with each page request, and
	 * Sort_offline_flag picks the next local sort of the offline list; strState is the
	 * search/status string being trimmed for display.
	 */
	private String sortIsUp,Sort_offline_flag,strState;
	private TabHost tabhost;
	/**
	 * Progress dialog shown while a page loads; the handler closes whichever dialog was stored
	 * here last.
	 */
	private MyProgressDialog newsdialog;
	private DetailItem detailitem = new DetailItem();
	/**
	 * pageno and flag come from the launching reader and are only used to reopen it on Back; width
	 * and height size the cover image.
	 */
	private int pageno = 1, flag = 0,width,height;
	private boolean moreFlag=false;
	/**
	 * Set when the collection already holds a record for this comic, so the read button resumes at
	 * readingDetail instead of starting at the first listed chapter.
	 */
	private boolean isReading = false;
	private BriefItem readingBrief;
	private DetailItem readingDetail;
	
	
	/**
	 * Holds the most recently created instance and is assigned in onCreate; it is not cleared in
	 * onDestroy.
	 */
	public static CategoryDetailActivity categorydetilactivity;

	public static CategoryDetailActivity getInstance() {
		return categorydetilactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.category_detail_new);
		
		// The instance is published before initDate and initUI run, so it is visible while views
		// are still unset.
		this.categorydetilactivity = this;
		initDate();
		initUI();
	}

	/**初始化数据*/
	public void initDate() {
		// The cover area is a quarter of the screen height at a 4:5 aspect ratio, e.g.
		// screenHeight 800 gives height 200 and width 160.
		height=MainActivity.screenHeight/4;
		width = height * 4 / 5;
		final Intent intent = getIntent();
		// Expects extras "briefdate", "detail_item", "nowpage" and "flag"; a missing int extra
		// reads as 0.
		final Bundle bundle = intent.getExtras();
		brieitem = (BriefItem) bundle.getSerializable("briefdate");
		detailitem = (DetailItem) bundle.getSerializable("detail_item");
		pageno = bundle.getInt("nowpage");
		flag = bundle.getInt("flag");
		strState = brieitem.m_sSearch;
		// Both lists start in ascending order, which matches the sortasc applied to the offline
		// list in initUI.
		sortIsUp="asc";
		Sort_offline_flag="asc";
	}
	/**初始化UI*/
	private void initUI() {
		
		titleLayout=(RelativeLayout)this.findViewById(R.id.title_layout_new);
		img = (ImageView) this.findViewById(R.id.img_logo_new);
		imgX = (ImageView) this.findViewById(R.id.img_logo_bg_new);
		downloadMangerBtn=(Button)this.findViewById(R.id.tab_online_download_manger);
		star1 = (ImageView) this.findViewById(R.id.star1_new);
		star2 = (ImageView) this.findViewById(R.id.star2_new);
		star3 = (ImageView) this.findViewById(R.id.star3_new);
		star4 = (ImageView) this.findViewById(R.id.star4_new);
		star5 = (ImageView) this.findViewById(R.id.star5_new);
		title = (TextView) this.findViewById(R.id.title_new);
		upTime = (TextView) this.findViewById(R.id.uptime_new);
		state = (TextView) this.findViewById(R.id.state_new);
		popularity = (TextView) this.findViewById(R.id.popularity_new);
		categoryTitle = (TextView) this.findViewById(R.id.category_title_new);
		content=(TextView)this.findViewById(R.id.tab_content);
		moreBtn=(ImageView)this.findViewById(R.id.more_btn);
		moreBtn.setOnClickListener(this);
		downBtn=(Button)this.findViewById(R.id.download_btn_new);
		sortOnlineBtn=(Button)this.findViewById(R.id.tab_online_sort_btn);
		sortOfflineBtn=(Button)this.findViewById(R.id.tab_offline_sort_btn);
		collectBtn=(Button)this.findViewById(R.id.collect_btn_new);
		returnBtn = (Button) this.findViewById(R.id.return_btn_new);
		priorBtn = (Button) this.findViewById(R.id.tab_online_prior_btn);
		nextBtn = (Button) this.findViewById(R.id.tab_online_next_btn);
		readBtn = (Button) this.findViewById(R.id.read_btn_new);
		tabhost = (TabHost) findViewById(R.id.tabhost);
		categoryGrid_online=(GridView)this.findViewById(R.id.tab_online_category_grid);	
		categoryGrid_offline=(GridView)this.findViewById(R.id.tab_offline_category_grid);
		categoryGrid_online.setNumColumns(4);
		categoryGrid_offline.setNumColumns(4);
		
		// Looks for a collection record of this comic; the first match marks the comic as being
		// read and resumes at the last DetailItem stored in that record.
		List<DetailRecord> HisTempData = DataManager.getInstance(this).GetCollection();
		for (int i = 0; i < HisTempData.size(); i++) {
			int briefid = HisTempData.get(i).m_BriefItem.m_iBriefId;
			if (this.brieitem.m_iBriefId != briefid) {
				continue;
			} else {
				readBtn.setBackgroundResource(R.drawable.reading_btn_press);
				readingBrief = HisTempData.get(i).m_BriefItem;
				readingDetail = HisTempData.get(i).m_lDetailItem.get(HisTempData.get(i).m_lDetailItem.size()-1);//得到正在阅读的详细信息
				isReading = true;//当前brief item为正在阅读中的漫画
				break;
			}
		}
		
		
		//处理父界面传过来的参数
		int find=strState.indexOf("连载中");
		if(find!=-1){
			strState=strState.replaceAll("连载中", "");
			state.setText("状态:连载中");
		}
		else{
			strState=strState.replaceAll("已完结", "");
			state.setText("状态:已完结");
		}
		// replaceAll runs a single pass, so three spaces shrink to two rather than one.
		strState=strState.replaceAll("  ", " ");
		categoryTitle.setText("类别:"+strState);
		// m_sPopular must parse as an integer; 0 to 10 maps to half-star steps, so n gives n/2
		// full stars plus a half star when n is odd, e.g. 7 gives three full and one half. Values
		// outside that range leave the layout's own star drawables.
		switch (Integer.valueOf(brieitem.m_sPopular)) {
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
		default:
			break;
		}
		// Below 950 px the smaller sizes apply, between 950 and 1024 (both exclusive) the medium
		// ones; exactly 950 or 1024 and above keep the sizes from the layout.
		if (MainActivity.screenHeight < 950) {
			title.setTextSize(16);
			upTime.setTextSize(14);
			state.setTextSize(14);
			popularity.setTextSize(14);
		} else if (950 < MainActivity.screenHeight && MainActivity.screenHeight < 1024) {
			title.setTextSize(17);
			upTime.setTextSize(15);
			state.setTextSize(15);
			popularity.setTextSize(15);
		}
		// Uses the page already fetched elsewhere; when it is absent the grid starts from an empty
		// record and a network-failure toast is shown.
		if(LoadingActivity.third!=null){
			this.gridDate_online = LoadingActivity.third.m_DetailRecord;		
		}
		else{
			CustomToast.showToast(this, "当前网络异常，获取最新章节失败", 1000);
			gridDate_online=new DetailRecord();
		}
		adapter_online=new CategoryGridAdapter(this, gridDate_online);
		categoryGrid_online.setAdapter(adapter_online);
		// Cover sizes derived from height, e.g. height 200 and width 160 give the image 160x187
		// (200*15/16) and its frame 170x200 (160*16/15).
		final ViewGroup.LayoutParams para_layout = titleLayout.getLayoutParams();
		final ViewGroup.LayoutParams para_img = img.getLayoutParams();
		final ViewGroup.LayoutParams para_imgX = imgX.getLayoutParams();
		para_layout.width = MainActivity.screenWidth;
		para_layout.height = height;
		para_img.width = width;
		para_img.height = height * 15 / 16;
		para_imgX.width = width * 16 / 15;
		para_imgX.height = height;
		View niTab1 = LayoutInflater.from(this).inflate(R.layout.tabspecitem, null);
		ImageView img1 = (ImageView) niTab1.findViewById(R.id.tabspec_item);
		img1.setImageResource(R.drawable.tabhost_content_press);
		img1.setScaleType(ScaleType.FIT_XY);
		View niTab2 = LayoutInflater.from(this).inflate(R.layout.tabspecitem, null);
		ImageView img2 = (ImageView) niTab2.findViewById(R.id.tabspec_item);
		img2.setImageResource(R.drawable.tabhost_onlineread_press);
		img2.setScaleType(ScaleType.FIT_XY);
		View niTab3 = LayoutInflater.from(this).inflate(R.layout.tabspecitem, null);
		ImageView img3 = (ImageView) niTab3.findViewById(R.id.tabspec_item);
		img3.setImageResource(R.drawable.tabhost_offlineread_press);
		img3.setScaleType(ScaleType.FIT_XY);
		final ViewGroup.LayoutParams para1 = img1.getLayoutParams();
		final ViewGroup.LayoutParams para2 = img2.getLayoutParams();
		final ViewGroup.LayoutParams para3 = img3.getLayoutParams();
		// Each tab indicator is a third of the screen width plus one pixel, and its height scales
		// 48 px per 800 px of screen, e.g. 480x800 gives 161x48.
		para1.width = MainActivity.screenWidth/3+1;
		para1.height = MainActivity.screenHeight*48/800;
		para2.width = MainActivity.screenWidth/3+1;
		para2.height = MainActivity.screenHeight*48/800;
		para3.width = MainActivity.screenWidth/3+1;
		para3.height = MainActivity.screenHeight*48/800;
		// setup() must run before addTab because the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabhost.setup();
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator(niTab1).setContent(R.id.tab_edit));
		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator(niTab2).setContent(R.id.tab_online_list));
		tabhost.addTab(tabhost.newTabSpec("tab3").setIndicator(niTab3).setContent(R.id.tab_offline_list));
		// Opens on the online chapter tab (index 1) instead of the synopsis.
		tabhost.setCurrentTab(1);
		gridDate_offline=new DetailRecord();
		
		// Unlike the loop above, this one does not break, so the last matching collection record
		// supplies the offline list; with no match the list stays an empty record.
		for(int i=0;i<HisTempData.size();i++){
			int briefid = HisTempData.get(i).m_BriefItem.m_iBriefId;//正在阅读的漫画ID
			if (this.brieitem.m_iBriefId == briefid) {
				this.gridDate_offline= HisTempData.get(i);//正在阅读的漫画的详细信息
			}
		}
		if(gridDate_offline==null){
			CustomToast.showToast(this, "你还没有下载任何章节 快去下载吧", 1000);
		}
		else{
			// The offline list is shown shortest-title-first; Sort_offline_flag is "asc" to match.
			gridDate_offline=sortasc(gridDate_offline);
			adapter_offline=new CategoryGridAdapter_C(this, gridDate_offline);
			adapter_offline.notifyDataSetChanged();
			categoryGrid_offline.setAdapter(adapter_offline);
		}
		// Leading carriage returns pad the title and synopsis inside their views.
		title.setText("\r\r" + brieitem.m_sTitle);
		content.setText("\r\r\r\r  " + brieitem.m_sContent);
		this.upTime.setText("更新:" + brieitem.m_sUpdateTime);
		downBtn.setOnClickListener(this);
		sortOnlineBtn.setOnClickListener(this);
		sortOfflineBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		priorBtn.setOnClickListener(this);
		readBtn.setOnClickListener(this);
		downloadMangerBtn.setOnClickListener(this);
		//设置logo图片
		img.setBackgroundResource(R.drawable.icon_default);
		// Cached cover path is the suitable storage dir plus index id and brief id; the default
		// icon stays visible until the async loader fills img.
		String sLocalImage = CommonUtil.getSuitableDir(this) + "/" + brieitem.m_iIndexId + "/" + brieitem.m_iBriefId + "/logo.dm";
		AsyncImageLoader.getInstance().loadDrawable(brieitem.m_sLogoUrl, sLocalImage, img);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int orientation = getResources().getConfiguration().orientation;// 获取屏幕当前方向
			}
		} catch (Exception ex) {

		}
	}
	@Override
	public void onClick(View v) {
		
		if (v == sortOnlineBtn) {
			// The order is flipped before the thread starts, so the request already uses the new
			// order, and the icon changes at once, before the data arrives.
			if(sortIsUp.equals("asc")){
				sortIsUp="desc";
				newsdialog=new MyProgressDialog(CategoryDetailActivity.this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Re-requests the current page number in the new order; if the request
						// returns null, the shared page becomes null and gridDate_online keeps its
						// old chapters.
						if(LoadingActivity.third!=null){
							LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(brieitem,LoadingActivity.third.m_iPageNo,sortIsUp);
							if (LoadingActivity.third != null)
								gridDate_online = LoadingActivity.third.m_DetailRecord;
						}
						// The message is sent even when nothing was fetched, so the handler always
						// closes the dialog.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
				
				sortOnlineBtn.setBackgroundResource(R.drawable.sort_down_press);
			}else{
				sortIsUp="asc";
				newsdialog=new MyProgressDialog(CategoryDetailActivity.this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(LoadingActivity.third!=null){
							LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(brieitem,LoadingActivity.third.m_iPageNo,sortIsUp);
							if (LoadingActivity.third != null)
								gridDate_online = LoadingActivity.third.m_DetailRecord;
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
				sortOnlineBtn.setBackgroundResource(R.drawable.sort_up_press);
			}			
		}
		
		else if(v == downBtn){
			// Passes the online page's record, serialized, so the next screen lists the same
			// chapters.
			Intent intent = new Intent(this,CategoryDownActivity.class);
			Bundle bundle = new Bundle();   
		    bundle.putSerializable("gridDate", this.gridDate_online);
		    intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(v==collectBtn){
			Intent intent = new Intent(this,CategoryCollectActivity.class);
			Bundle bundle = new Bundle();   
		    bundle.putSerializable("gridDate", gridDate_online);
		    intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(v==returnBtn){
			finish();
		}
		else if(v==priorBtn){
			// Loads page m_iPageNo + 1 only while there are more pages, e.g. page 2 of 5 fetches
			// page 3; on the last page nothing happens and no dialog appears.
			if(LoadingActivity.third!=null){
				if (LoadingActivity.third.m_iPageCount > 1&&LoadingActivity.third.m_iPageCount>LoadingActivity.third.m_iPageNo) {	
					newsdialog=new MyProgressDialog(CategoryDetailActivity.this);
					newsdialog.initDialog(CommonUtil.GetTips());
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The page number is read from the shared page before the call
							// replaces it with the result.
							LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(brieitem,LoadingActivity.third.m_iPageNo + 1,sortIsUp);
							if (LoadingActivity.third != null)
								gridDate_online = LoadingActivity.third.m_DetailRecord;
							Message msg = new Message();	
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}).start();				
				}
			}			
		}
		else if(v==nextBtn){
			// Loads page m_iPageNo - 1 when not on page 1, e.g. page 3 fetches page 2.
			if(LoadingActivity.third!=null&&LoadingActivity.third.m_iPageCount>1&&LoadingActivity.third.m_iPageNo>1){
				newsdialog=new MyProgressDialog(CategoryDetailActivity.this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(brieitem,LoadingActivity.third.m_iPageNo - 1,sortIsUp);
						if (LoadingActivity.third != null)
							gridDate_online = LoadingActivity.third.m_DetailRecord;
						Message msg = new Message();	
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
		else if(v==moreBtn){
			// Toggles the synopsis between 10 and 3 visible lines and swaps the expand/collapse
			// icon.
			if(!moreFlag){
				content.setMaxLines(10);
				moreBtn.setBackgroundResource(R.drawable.content_shouqi);
				moreFlag=true;
			}else{
				content.setMaxLines(3);
				moreBtn.setBackgroundResource(R.drawable.content_zhankai);
				moreFlag=false;
			}		
		}else if(v == readBtn){
			if(isReading){
				Intent intent;
				// ConstantsUtil.READ_MOAD picks the reader; in this resume branch the fallback is
				// ImageDetailActivity, in the branch below it is ImageDetailActivity2.
				if(ConstantsUtil.READ_MOAD==ConstantsUtil.READ_VERTICAL){
					intent = new Intent(this,ImageDetailActivity.class);
				}else if(ConstantsUtil.READ_MOAD==ConstantsUtil.READ_SILIDING){
					intent = new Intent(this,ImageDetailActivity3.class);
				}else{
					intent = new Intent(this,ImageDetailActivity.class);
				}
				Bundle bundle = new Bundle();
				
				// Resumes with the brief and chapter saved in the collection record found by
				// initUI.
				bundle.putSerializable("brief_item", this.readingBrief);
				bundle.putSerializable("detail_item", readingDetail);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(!this.gridDate_online.m_lDetailItem.isEmpty()){
				Intent intent;
				if(ConstantsUtil.READ_MOAD==ConstantsUtil.READ_VERTICAL){
					intent = new Intent(this,ImageDetailActivity.class);
				}else if(ConstantsUtil.READ_MOAD==ConstantsUtil.READ_SILIDING){
					intent = new Intent(this,ImageDetailActivity3.class);
				}else{
					intent = new Intent(this,ImageDetailActivity2.class);
				}
				Bundle bundle = new Bundle();
				// Without a saved position, reading starts at the first chapter of the current
				// online page in its current sort order; with no page loaded it opens nothing.
				bundle.putSerializable("brief_item", this.gridDate_online.m_BriefItem);
				bundle.putSerializable("detail_item", this.gridDate_online.m_lDetailItem.get(0));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(v==downloadMangerBtn){
			Intent intent = new Intent(this,DownLoadActivity.class);
			
			startActivity(intent);
		}
		// Checked outside the else-if chain; the flag's value before the tap picks the sort, "asc"
		// running sortasc and "desc" running sortdesc, and the flag then flips.
		if(v == sortOfflineBtn){
			if(this.Sort_offline_flag.equals("asc")){
				this.Sort_offline_flag = "desc";
				this.gridDate_offline = sortasc(this.gridDate_offline);
				adapter_offline = new CategoryGridAdapter_C(CategoryDetailActivity.this, gridDate_offline);
				this.categoryGrid_offline.setAdapter(adapter_offline);
				sortOfflineBtn.setBackgroundResource(R.drawable.sort_up_press);
			}else{
				this.Sort_offline_flag="asc";
				this.gridDate_offline = sortdesc(this.gridDate_offline);
				adapter_offline = new CategoryGridAdapter_C(CategoryDetailActivity.this, gridDate_offline);
				categoryGrid_offline.setAdapter(adapter_offline);
				sortOfflineBtn.setBackgroundResource(R.drawable.sort_down_press);
			}
		}
	}
	/*对bean下面的List进行排序,从长到短 */
	public DetailRecord  sortdesc(DetailRecord date){
		List<DetailItem> listDate = date.m_lDetailItem;
		Collections.sort(listDate, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				int temp = 0;
				DetailItem arg0 = (DetailItem)lhs;
				DetailItem arg1  = (DetailItem)rhs;
				// Exactly one of the three length tests holds, so temp is always set from the last
				// one that matched.
				if(arg0.m_sTitle.length() < arg1.m_sTitle.length()){
					temp = 1;
				}
				if(arg0.m_sTitle.length() == arg1.m_sTitle.length()){
					
					temp = arg1.m_sTitle.compareTo(arg0.m_sTitle);
				}
				if(arg0.m_sTitle.length() > arg1.m_sTitle.length()){
					temp = -1;
				}
				return temp;
			}
		});
		date.m_lDetailItem = listDate;
		return  date;
	}
	
	/*对bean下面的List进行排序,从短到长 */
	public DetailRecord  sortasc(DetailRecord date){
		List<DetailItem> listDate = date.m_lDetailItem;
		Collections.sort(listDate, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				int temp = 0;
				DetailItem arg0 = (DetailItem)lhs;
				DetailItem arg1  = (DetailItem)rhs;
				if(arg0.m_sTitle.length() < arg1.m_sTitle.length()){
					temp = -1;
				}
				if(arg0.m_sTitle.length() == arg1.m_sTitle.length()){
					temp = arg0.m_sTitle.compareTo(arg1.m_sTitle);
				}
				if(arg0.m_sTitle.length() > arg1.m_sTitle.length()){
					temp = 1;
				}
				return temp;
			}
		});
		date.m_lDetailItem = listDate;
		return  date;
	}

	
	
	
	
	/**
	 * Created on the UI thread, so handleMessage runs there; what is ignored, and every message
	 * rebuilds the online grid from gridDate_online and closes newsdialog.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			adapter_online.notifyDataSetChanged();
			// A new adapter is built on the record now in gridDate_online, which the worker may
			// have replaced.
			adapter_online=new CategoryGridAdapter(CategoryDetailActivity.this, gridDate_online);
			categoryGrid_online.setAdapter(adapter_online);
			newsdialog.colseDialog();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Flag 1 reopens ImageDetailActivity and flag 2 reopens ImageDetailActivity2 at the saved
		// chapter and page; any other flag only finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			//根据来源返回对应的阅读界面
			if(flag == 1){
				Intent intent = new Intent(this,ImageDetailActivity.class);
				Bundle bundle = new Bundle();   
				bundle.putSerializable("brief_item", brieitem);
				bundle.putSerializable("detail_item", detailitem);
				bundle.putInt("set_page",pageno);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			if(flag == 2){
				Intent intent = new Intent(this,ImageDetailActivity2.class);
				Bundle bundle = new Bundle();   
				bundle.putSerializable("brief_item", brieitem);
				bundle.putSerializable("detail_item", detailitem);
				bundle.putInt("set_page",pageno);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} 
			else{
				finish();
			}
		}
		// Returning false leaves other key events to default handling.
		return false;
	}
	/**
	 * position indexes the offline list in its current order; the item is removed there, and
	 * online items with the same detail id lose their collected and downloaded state.
	 */
	public void updateUI1(int position){
		int tempid = this.gridDate_offline.m_lDetailItem.get(position).m_iDetailId;
		this.gridDate_offline.m_lDetailItem.remove(position);
		/*更改列表中在线的列表状态*/
		for(int i=0;i<this.gridDate_online.m_lDetailItem.size();i++ ){
			if(tempid == this.gridDate_online.m_lDetailItem.get(i).m_iDetailId){
				this.gridDate_online.m_lDetailItem.get(i).m_bCollectionStatus = false;
				this.gridDate_online.m_lDetailItem.get(i).m_bDownloadStatus = false;
			}
		}
		// After a removal the list is re-sorted ascending and given a new adapter, whatever order
		// the offline sort button last chose.
		this.gridDate_offline = sortasc(this.gridDate_offline);
		adapter_offline = new CategoryGridAdapter_C(this, gridDate_offline);
		categoryGrid_offline.setAdapter(adapter_offline);
	}
	
	/**
	 * Reloads the collection, takes this comic's record as the offline list, and marks each
	 * matching online chapter as collected (every offline id is compared with every online id).
	 */
	public void updateUI2(){
		
		List<DetailRecord> HisTempData = DataManager.getInstance(this).GetCollection();
		for(int i=0;i<HisTempData.size();i++){
			int briefid = HisTempData.get(i).m_BriefItem.m_iBriefId;
			if (this.brieitem.m_iBriefId == briefid) {
				this.gridDate_offline= HisTempData.get(i);//正在阅读的漫画
			}
		}
		for(int i=0;i<this.gridDate_offline.m_lDetailItem.size();i++){
			int tempid = this.gridDate_offline.m_lDetailItem.get(i).m_iDetailId;
			for(int j=0;j<this.gridDate_online.m_lDetailItem.size();j++ ){
				if(tempid == this.gridDate_online.m_lDetailItem.get(j).m_iDetailId){
					this.gridDate_online.m_lDetailItem.get(j).m_bCollectionStatus = true;
				}
			}
		}
		this.gridDate_offline = sortasc(this.gridDate_offline);
		adapter_offline = new CategoryGridAdapter_C(this, gridDate_offline);
		categoryGrid_offline.setAdapter(adapter_offline);
	}
	@Override
	protected void onDestroy() {
		// Adapters are detached and an empty layout is set before super.onDestroy.
		categoryGrid_online.setAdapter(null);
		categoryGrid_offline.setAdapter(null);
		this.setContentView(R.layout.view_null);	
		super.onDestroy();
	}
	
	
}
