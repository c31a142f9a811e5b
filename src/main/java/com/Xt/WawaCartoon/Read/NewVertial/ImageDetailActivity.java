/*
 * Shows one comic chapter in vertical reading mode: onCreate reads the chapter from the intent
 * extras, builds one ImageLink per picture, and pages through them in a ViewPager backed by a
 * state-saving fragment adapter, while a status line shows title, page, total and clock time. Each
 * getPNPage call starts two ReadNetCartoon threads that fill n_DetailItem and p_DetailItem with
 * the neighbouring chapters. ChangePage(int, boolean) swaps one of those into m_DetailItem through
 * updateUI or updateUI2, rebuilds the page list and adapter, and prefetches again. A button bar
 * covers collecting, downloading, jumping, the chapter list, brightness and switching reading
 * mode, with results coming back through onActivityResult.
 */
package com.Xt.WawaCartoon.Read.NewVertial;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Xt.WawaCartoon.Ad.AdGraphManager;
import com.Xt.WawaCartoon.BrightnessManager;
import com.Xt.WawaCartoon.Cache.ImageCache;
import com.Xt.WawaCartoon.Cache.ImageFetcher;
import com.Xt.WawaCartoon.Cache.Utils;
import com.Xt.WawaCartoon.CategoryDetailActivity;
import com.Xt.WawaCartoon.Jump_Activity;
import com.Xt.WawaCartoon.LoadingActivity;
import com.Xt.WawaCartoon.MainActivity;
import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.ImageLink;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.download.DownLoadService;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onResume and cleared in onDestroy, so getIntener returns null before the first resume
	 * and after destruction.
	 */
	private static ImageDetailActivity instance = null;
	public static ImageDetailActivity getIntener(){
		return instance;
	}
	
	/**
	 * Both constants are evaluated once, when the class is first loaded, from whatever
	 * MainActivity.getInstance() returns at that moment.
	 */
	private static final String IMAGE_CACHE_DIR = CommonUtil.getSuitableDir(MainActivity.getInstance()) ;
	public static final String EXTRA_IMAGE = CommonUtil.getSuitableDir(MainActivity.getInstance()) ;
	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
    private ImageFetcher mImageFetcher;
    private ArrayList<ImageLink> imgLink;
    /**
     * The m_ prefix is the chapter on screen, n_ the next and p_ the previous; the n_ and p_
     * fields are written by ReadNetCartoon threads and read by updateUI and updateUI2.
     */
    private BriefItem m_BriefItem,n_BriefItem,p_BriefItem;
    private DetailItem m_DetailItem,n_DetailItem,p_DetailItem;
    
    private LinearLayout top_menu_layout,state_layout;
    private Button collectBtn,downloadBtn,returnBtn,nBtn,pBtn,changeHV,jumpBtn,listBtn,brightnessBtn;
    private TextView stateView;
    private String title,pageSize;
    /**
     * pageNo is the 1-based number of the page on screen, kept in step by onPageSelected and reset
     * to 1 on a chapter change.
     */
    private int currentPage,pageNo,disPlayNo;
    /**
     * Start page taken from the "set_page" extra; 0 means start at the first page, and
     * setFirstState resets it to 1 after use.
     */
    int firstNo = 1;
    /**
     * Stays true until the first prefetch thread reaches its lookup; while true, a change to the
     * previous chapter shows a please-wait toast.
     */
    private boolean isFirst = true;
    /**
     * Guard checked and set by ChangePage(int, boolean) so that a second chapter change is refused
     * while one is marked as running.
     */
    private boolean changing;
    private MyProgressDialog newsdialog;
    //设置屏幕亮度
    private BrightnessManager brightnessManager;

    
    /**
     * Set only when a chapter change came from sliding rather than a button; the next
     * onPageSelected consumes it.
     */
    private boolean  isChange = false;
    
    public  ImageFetcher getImageFetcher(){
    	return mImageFetcher;
    }
   
    @Override
    public void onResume(){
    	super.onResume();
    	instance = ImageDetailActivity.this;
        brightnessManager = new BrightnessManager(this);
    	mImageFetcher.setExitTasksEarly(false);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		brightnessManager = null;
		mImageFetcher.closeCache();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
		super.onConfigurationChanged(newConfig);
		if (super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
		}else if(super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{	
		}
		}catch(Exception e){
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.enableStrictMode();
		// Records vertical as the global reading mode before the layout is built.
		ConstantsUtil.READINGMOAD = ConstantsUtil.READ_VERTICAL;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		
		changing = false;
		//根据传送过来的值决定是新页面还是老页面			
		 
		  Intent intent = getIntent();
		  Bundle bundle = intent.getExtras();
		  m_BriefItem = (BriefItem)bundle.getSerializable("brief_item");
		  m_DetailItem = (DetailItem)bundle.getSerializable("detail_item");
		  // getInt yields 0 when "set_page" is absent, which maps to page 1; for example, set_page
		  // 5 gives pageNo 5.
		  firstNo  = bundle.getInt("set_page");
		  if(firstNo != 0){
			  pageNo = firstNo;
		  }else{
			  pageNo = 1;
		  }
		  
		  // A chapter passed without its picture list gets the list loaded here, before imgLink is
		  // built from it.
		  if(m_DetailItem.m_lPictures.size() == 0){
			DataManager.getInstance(this).GetPictureData(m_DetailItem);
		}
		
		//历史记录；
		DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem , m_DetailItem);
		MainActivity.getInstance().favorite.upDateUI();
		    
    	// Starts the neighbour prefetch at once, so that a next or previous chapter may be ready
    	// by the time the reader asks for it.
    	getPNPage();
    	  
		    
		  imgLink = new ArrayList<ImageLink>();
		  for(int i = 0;i < m_DetailItem.m_lPictures.size();i++ ){
			 imgLink.add(new ImageLink(m_DetailItem,
			             m_DetailItem.m_lPictures.get(i)));
		  }
		
		    final DisplayMetrics displayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    final int height = displayMetrics.heightPixels;
		    final int width = displayMetrics.widthPixels;
		    // The fetcher's target image size comes from the global RESOLUTION setting, not from
		    // the measured display size.
		    final int longest = ConstantsUtil.RESOLUTION;
		    System.out.println("竖屏清晰度："+longest);
		    
		    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
	        // The memory cache may use a quarter of the app's available memory for bitmaps.
	        cacheParams.setMemCacheSizePercent(this, 0.25f);//设置图片的内存缓存占用量
		   
	        mImageFetcher = new ImageFetcher(this, longest);
	        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	        mImageFetcher.setImageFadeIn(false);
	        
		    
		    // The adapter's page count is fixed when it is built, so any change to imgLink has to
		    // be followed by a new adapter, as updateUI and updateUI2 do.
		    mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgLink.size());
		    mPager = (ViewPager) findViewById(R.id.pager);
		    
		    top_menu_layout = (LinearLayout) findViewById(R.id.top_menu_layout);
		    state_layout = (LinearLayout) findViewById(R.id.state_layout);
		    
		    collectBtn = (Button) findViewById(R.id.tran_collect_btn);
		    downloadBtn = (Button) findViewById(R.id.tran_download_btn);
		    returnBtn = (Button) findViewById(R.id.tran_return_btn);
		    stateView = (TextView) findViewById(R.id.state_text);
		    nBtn = (Button)findViewById(R.id.tran_n);
		    pBtn = (Button)findViewById(R.id.tran_p);
		    changeHV = (Button)findViewById(R.id.tran_h_v);
		    listBtn = (Button)findViewById(R.id.golist);
		    jumpBtn = (Button)findViewById(R.id.jump);
		    brightnessBtn = (Button)findViewById(R.id.brighness_manager);
		    
		    
		    // Button sizes scale with the screen width against a 480-pixel baseline: at width 720
		    // the five small buttons become 144 by 96 and the four large ones 180 by 135.
		    ViewGroup.LayoutParams para1 = collectBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para2 = downloadBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para3 = returnBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para4 = nBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para5 = pBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para6 = changeHV.getLayoutParams();
		  	ViewGroup.LayoutParams para7 = jumpBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para8 = listBtn.getLayoutParams();
		  	ViewGroup.LayoutParams para9 = brightnessBtn.getLayoutParams();
		  	
		    //适配不同分辨率手机的UI
		    para1.width = MainActivity.screenWidth/5;
			para1.height = MainActivity.screenWidth * 64/480;
			para2.width = MainActivity.screenWidth/5;
			para2.height = MainActivity.screenWidth * 64/480;
			para3.width = MainActivity.screenWidth/5;
			para3.height = MainActivity.screenWidth * 64/480;
		    para4.width = MainActivity.screenWidth/5;
			para4.height = MainActivity.screenWidth * 64/480;
			para5.width = MainActivity.screenWidth/5;
			para5.height = MainActivity.screenWidth * 64/480;
			para6.width = MainActivity.screenWidth/4;
			para6.height = MainActivity.screenWidth * 90/480;
			para7.width = MainActivity.screenWidth/4;
			para7.height = MainActivity.screenWidth * 90/480;
			para8.width = MainActivity.screenWidth/4;
			para8.height = MainActivity.screenWidth * 90/480;
			para9.width = MainActivity.screenWidth/4;
			para9.height = MainActivity.screenWidth * 90/480;
		    
		    collectBtn.setOnClickListener(this);
		    returnBtn.setOnClickListener(this);
		    downloadBtn.setOnClickListener(this);
		    nBtn.setOnClickListener(this);
		    pBtn.setOnClickListener(this);
		    changeHV.setOnClickListener(this);
		    jumpBtn.setOnClickListener(this);
		    listBtn.setOnClickListener(this);
		    brightnessBtn.setOnClickListener(this);
		    
		    mPager.setAdapter(mAdapter);
	        mPager.setPageMargin(80);

	        // Keeps two pages on each side of the current one alive, so nearby images stay loaded
	        // while paging.
	        mPager.setOffscreenPageLimit(2);
	        
	        //隐藏状态栏
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		    
	        // Must run after setAdapter, because setCurrentItem needs the adapter's items to
	        // exist.
	        setFirstState();
		    
		    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					System.out.println("PageSelected:"+position);
	                pageNo = position+1;
	                disPlayNo = imgLink.get(position).m_pic.m_iId;
	                title = "   "+imgLink.get(position).m_DetailItem.m_sTitle +"    ";
	                if(imgLink.get(position).m_DetailItem.m_lPictures.size()<10 ){//当前加载的动漫的总页数
		    			 pageSize=  "/0"+imgLink.get(position).m_DetailItem.m_lPictures.size()+"    ";
		    		}else{
		    			pageSize = "/"+imgLink.get(position).m_DetailItem.m_lPictures.size()+"    ";
		    		}
	                
	                if(pageNo < 10){
	        	    	stateView.setText(title+"0"+pageNo+pageSize+getTime());
	        	    }else{
	        	    	stateView.setText(title+pageNo+pageSize+getTime());
	        	    }
	                				
                	// Consumes the slide flag on the first selection after a chapter change:
                	// landing on page 2 moves back to item 0, landing on the second-to-last page
                	// moves to the last item, and any other page only clears the flag.
                	if (isChange == true)
                	{
                		isChange = false;
                		if (pageNo == 2)
	                		mPager.setCurrentItem(0);
	                	else if (pageNo == imgLink.size() - 1)
	                		mPager.setCurrentItem(imgLink.size()-1);
                	}
				}
		    	
		    });
	}

	 /**
	  * Hides both the top menu and the status bar together; ShowMenu below reverses it.
	  */
	 public void DemissMenu(){
	    		top_menu_layout.setVisibility(View.GONE);
	    	    state_layout.setVisibility(View.GONE);

	    }
	    public void ShowMenu(){
	    		top_menu_layout.setVisibility(View.VISIBLE);
	    	    state_layout.setVisibility(View.VISIBLE);
	    }
	 
	 /**
	  * Starts two background threads each call, one for m_sNextId and one for m_sBeforeId. Their
	  * results land in n_DetailItem and p_DetailItem later; a chapter change that finds its field
	  * still empty (cleared when a change used it) keeps the current chapter.
	  */
	 private void getPNPage(){
	    	//判断下一页和上一页的数据是否存在记录记录中，
	    	if(m_DetailItem != null){
	    		DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem , m_DetailItem);
	    		ReadNetCartoon action = new ReadNetCartoon();
	    		// Type 1 selects the prefetch branch of ReadNetCartoon; isNext 0 fetches the next
	    		// id into n_DetailItem, and isNext 1 fetches the previous id into p_DetailItem.
	    		action.type = 1;
	    		action.isNext = 0;
	    		action.m_sDetailId = m_DetailItem.m_sNextId;
	    		action.start();
	    		ReadNetCartoon action1 = new ReadNetCartoon();
	    		action1.type = 1;
	    		action1.isNext = 1;
	    		action1.m_sDetailId = m_DetailItem.m_sBeforeId;
	    		action1.start();
	    	}
	    	
	 }
	    
        /**
         * The hour is not padded and the minute is zero-padded, followed by two spaces: 9:05 gives
         * "9:05  " and 14:30 gives "14:30  ".
         */
        private String getTime(){
        	  Time t=new Time();
        	  t.setToNow(); // 取得系统时间。
        	  String time;
        	  if(t.minute < 10){
        		 time = t.hour +":"+"0"+t.minute+"  ";
        	  }else{
        	   time = t.hour +":"+t.minute+"  ";
        	  }
        	  
        	  return time;
        }
        
        
        /**
         * Sets the start position and status text from firstNo; a chapter under 10 pictures shows
         * a padded total, so 8 pictures with firstNo 3 opens item 2 and shows "03/08".
         */
        private void setFirstState(){
      	    
      	  
      	  //根据当前动漫的名字和传过来的页数firstNo设置状态栏
  		    title = "   " + m_DetailItem.m_sTitle + "    ";
  		    if(m_DetailItem.m_lPictures.size()<10 ){//当前加载的动漫的总页数
  		    	pageSize=  "/0"+m_DetailItem.m_lPictures.size() + "    ";
  		    }else{
  		    	pageSize = "/" + m_DetailItem.m_lPictures.size() + "    ";
  		    }
	      	  if(firstNo == 0){
	      		stateView.setText(title + "01" + pageSize + getTime());
	      		mPager.setCurrentItem(0);
	      	  }  else{
	      		
	      		mPager.setCurrentItem(firstNo-1);
	      		if(firstNo < 10){
		    		  stateView.setText(title +"0"+ firstNo + pageSize+ getTime() );
		    	 }else {
		    		 		stateView.setText(title + firstNo + pageSize + getTime() );//当前加载的第几页开始加载;
		    		 	 }
	      		firstNo = 1;
	      	  }
        }
		
		@Override
		public void onClick(View v) {
			if(v == returnBtn){
				top_menu_layout.setVisibility(View.GONE);
			    state_layout.setVisibility(View.GONE);
				finish();
			}else if(v == collectBtn){
				new Thread(new Runnable() {
  				  public void run() {
						m_DetailItem.m_bCollectionStatus = true;					
						DataManager.getInstance(ImageDetailActivity.this).UpdateCollectionRecord(m_BriefItem, m_DetailItem);
						Message msg = new Message();
				  		msg.what = 0;
				  		HandlerBtn.sendMessage(msg);
  				  }
				}).start();
			}else if(v == downloadBtn){
				// Queues the chapter for download; message 1 is handled by HandlerBtn without any
				// action.
				DownLoadService.AddDownloadTask(ImageDetailActivity.this, m_BriefItem, m_DetailItem);
				Message msg = new Message();
		  		msg.what = 1;
		  		HandlerBtn.sendMessage(msg);
			}else if(v == changeHV){
	    		Intent intent = new Intent(this, ReadModeDialog.class);
	    		intent.setType("1");
	    		// ReadModeDialog answers with a result code, and onActivityResult switches on that
	    		// code rather than on request 10.
	    		startActivityForResult(intent, 10);
			}else if(v == nBtn){
				top_menu_layout.setVisibility(View.GONE);
			    state_layout.setVisibility(View.GONE);
				// A null or empty next id means there is no next chapter, so the button only hides
				// the menus.
				if(m_DetailItem.m_sNextId == null || m_DetailItem.m_sNextId.equals("")){
					return;
				}
				
				ChangePage(1,true);
			}else if(v == pBtn){
				top_menu_layout.setVisibility(View.GONE);
			    state_layout.setVisibility(View.GONE);
				if(m_DetailItem.m_sBeforeId == null || m_DetailItem.m_sBeforeId.equals("")){
					return;
				}
				
				ChangePage(0,true);
			}else if(v == jumpBtn){
				top_menu_layout.setVisibility(View.GONE);
			    state_layout.setVisibility(View.GONE);
				Intent intent = new Intent(this, Jump_Activity.class);
				int totalpage = m_DetailItem.m_lPictures.size();
				
				Bundle bundle = new Bundle();
			    bundle.putSerializable("brief_item", m_BriefItem);
			    bundle.putSerializable("detail_item", m_DetailItem);
			    bundle.putInt("totalpage", totalpage);
			    // Jump_Activity gets the page total and the current page; its RESULT_OK reply
			    // carries "set_page", which onActivityResult uses to move the pager.
			    bundle.putInt("nowpage", pageNo);
			    
			    intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}else if(v == listBtn){
				top_menu_layout.setVisibility(View.GONE);
			    state_layout.setVisibility(View.GONE);
				newsdialog = new MyProgressDialog(this);
				newsdialog.initDialog(CommonUtil.GetTips());
				new Thread(new Runnable() {
  				  public void run() {
  				  	// The first page of the chapter list, ascending, is stored in
  				  	// LoadingActivity.third before Handler2 opens the chapter list screen.
  				  	LoadingActivity.third = DataManager.getInstance(ImageDetailActivity.this).GetDetailData(m_BriefItem, 1, "asc");
						Message msg = new Message();
				  		msg.what = 0;
				  		msg.obj = m_BriefItem;
				  		Handler2.sendMessage(msg);
  				  }
				}).start();
			}else if(v == brightnessBtn){
				top_menu_layout.setVisibility(View.GONE);
			    state_layout.setVisibility(View.GONE);
				//点击了设置屏幕亮度按钮;
				brightnessManager.setBrightness();
			}
		}
		/**
		 * Created while the activity is being built on the main thread, so its messages run there
		 * and may touch views.
		 */
		Handler HandlerBtn = new Handler(){
			  public void handleMessage(Message msg) {
		          switch(msg.what){
		              case 0:
		            	  MainActivity.getInstance().favorite.collectLayout.upDateUI();
		            	  CustomToast.showToast(ImageDetailActivity.this, "已加入收藏", 1000);
		            	  
		            	  top_menu_layout.setVisibility(View.GONE);
		            	  state_layout.setVisibility(View.GONE);
		            	  break;
		              case 1:
		            	  break;
		              default:
		            	  break;
		          }
			  	}
		 };
		 
		 
		 /**
		  * Switches reading mode: true opens ImageDetailActivity3 and false opens
		  * ImageDetailActivity2, passing the current chapter and pageNo as "set_page", then closes
		  * this reader.
		  */
		 public void ChangePage(boolean type){
			 top_menu_layout.setVisibility(View.GONE);
			 state_layout.setVisibility(View.GONE);
			  Intent intent ;
			  if(type)
				  intent = new Intent(ImageDetailActivity.this , ImageDetailActivity3.class);  
			  else
				  intent = new Intent(ImageDetailActivity.this , ImageDetailActivity2.class);  
			  intent.putExtra("brief_item", m_BriefItem);  
			  intent.putExtra("detail_item", m_DetailItem); 
			  intent.putExtra("set_page", pageNo); 
			  startActivity(intent);
			  ImageDetailActivity.this.finish();
		 }
		 
		 /**
		  * Going back from page 1 moves to the previous chapter, and going forward from the last
		  * page moves to the next one; both pass isBtn false, so the change counts as a slide, and
		  * both start a graph ad.
		  */
		 public void SlideView(boolean first){
			 if (!first && pageNo == 1){
				 ChangePage(0,false);
				 AdGraphManager.StartGraphAd(this);
			 }
			 else if (first && pageNo == imgLink.size()){
				 ChangePage(1,false);
				 AdGraphManager.StartGraphAd(this);
			 }
		 }
		 
		 /**
			 * 更新UI，适用于NEXT或PRE按钮以及滑动换集,type=1:NEXT
			 */
			 public void ChangePage(int type, boolean isBtn){
				 // Type 1 goes to updateUI (next chapter) and type 0 to updateUI2 (previous
				 // chapter); each clears changing whether or not a chapter was available.
				 MainActivity.getInstance().favorite.upDateUI();
				 if (changing)
					{
						CustomToast.showToast(this, "换集不要过于频繁！", 1000);
						return;
					}
					else
						changing = true;
					
					if (type == 1)
						updateUI(isBtn);
					
					if (type == 0)
					{
						if (isFirst)
						{
							// The previous chapter is still attempted after this toast; updateUI2
							// keeps the current chapter if nothing has been fetched yet.
							CustomToast.showToast(this, "资源获取中...请稍后重试！", 1000);
						}
						updateUI2(isBtn);
					}
					
			 }
	
			    
			    
			    public void updateUI(boolean isBtn){
			    	// Without a fetched next chapter with pictures (its prefetch not finished, or none)
			    	// the current chapter stays.
			    	if(n_DetailItem == null || n_DetailItem.m_lPictures.size() == 0){
			    		changing = false;
			    		return;
			    	}
			    	//获取点击下一页时后面一页的DetailItem
			    	//下一页变为当前页、则当前页变为上一页
			    	p_DetailItem = m_DetailItem;
			    	m_DetailItem = n_DetailItem;
			    	n_DetailItem = null;
			    	//然后再加载下一页的数据
			    	getPNPage();
			    	//在UI上显示
			    	imgLink.clear();
			    	
			    	  for(int i = 0;i < m_DetailItem.m_lPictures.size();i++ ){
						  imgLink.add(new ImageLink(m_DetailItem,
						             m_DetailItem.m_lPictures.get(i)));
					  }
			    
			    	    // imgLink was just refilled, so a new adapter is needed to pick up the new
			    	    // page count.
			    	    mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgLink.size());
			    	 		mPager.setAdapter(mAdapter);
			    	 		// The new adapter already sits at item 0, so no page selection sets pageNo.
			    	 		pageNo = 1;
				    		mPager.setCurrentItem(0);
				    
					    	stateView.setText(m_DetailItem.m_sTitle+" 01/"+m_DetailItem.m_lPictures.size()+" "+getTime());//首页开始加载
				    	// A slide-triggered change marks isChange so that the next onPageSelected
				    	// can correct the position.
				    	if (!isBtn)
				    		isChange = true;
				    	
					    changing = false;
					   
			    }
			    
			    /**
			     * Mirror of updateUI for the previous chapter; without a fetched previous chapter
			     * that has pictures, the current one stays.
			     */
			    public void updateUI2(boolean isBtn){
			    	if(p_DetailItem == null|| p_DetailItem.m_lPictures.size() == 0){
			    		changing = false;
			    		return;
			    	}
			    	//获取点击上一页时前一页的DetailItem
			    	//上一页变为当前页、则当前页变为下一页
			    	n_DetailItem = m_DetailItem;
			    	m_DetailItem = p_DetailItem;
			    	p_DetailItem = null;
			    	//然后再加载上一页的数据
			    	getPNPage();
			    	//在UI上显示
			    	imgLink.clear();
			    	
			    	  for(int i = 0;i < m_DetailItem.m_lPictures.size();i++ ){
						  imgLink.add(new ImageLink(m_DetailItem,
						             m_DetailItem.m_lPictures.get(i)));
					  }
			    		
			    		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgLink.size());
			    	 		mPager.setAdapter(mAdapter);
			    	 		pageNo = 1;
				    		// A button opens the previous chapter at its first page; a slide opens
				    		// it at its last page, so reading backwards continues from the end,
				    		// and marks isChange.
				    		if (isBtn){
				    			mPager.setCurrentItem(0);
				    			stateView.setText(m_DetailItem.m_sTitle+" 01/"+m_DetailItem.m_lPictures.size()+" "+getTime());//首页开始加载
				    		}
				    	    else{
				    	    	mPager.setCurrentItem(m_DetailItem.m_lPictures.size()-1);
						    	isChange = true;
				    	    }
					    	
					    changing = false;
					   
			    }
			 
			 
			 
	 /**
	  * Runs on the main thread after the list thread finishes: closes the progress dialog, opens
	  * the chapter list with flag 1 and the current page, then closes this reader.
	  */
	 Handler Handler2 = new Handler(){
		  public void handleMessage(Message msg) {
	       	  //关闭加载框并跳转到目录页
			  newsdialog.colseDialog();
			  Intent intent = new Intent(ImageDetailActivity.this, CategoryDetailActivity.class);
			  Bundle bundle = new Bundle();
			  bundle.putSerializable("briefdate", m_BriefItem);
			  bundle.putSerializable("detail_item", m_DetailItem);
			  bundle.putInt("flag", 1);
			  bundle.putInt("nowpage", pageNo);
			  intent.putExtras(bundle);
			  startActivityForResult(intent, 1);
			  ImageDetailActivity.this.finish();
			  	}
		 };
		 

		
		    @Override
		   protected void onActivityResult(int requestCode , int resultCode , Intent data){
		    	System.out.println();
		    	switch(resultCode){
		    	case RESULT_OK:
		    		
		    		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgLink.size());
		    		mPager.setAdapter(mAdapter);
		    		if (imgLink.size() == data.getIntExtra("set_page",1))
		    		{
		    			mPager.setCurrentItem(imgLink.size()-3);
		    			mPager.setCurrentItem(data.getIntExtra("set_page",1)-1);
		    		}
		    		else
		    		{
		    			mPager.setCurrentItem(imgLink.size()-1);
		    			mPager.setCurrentItem(data.getIntExtra("set_page",1)-1);
		    		}
		    		break;
		    		
		    	case ReadModeDialog.RESULT_HORIZONTAL://点击重置左右
		    		ChangePage(false);
		    		break;
		    	case ReadModeDialog.RESULT_SLIDING:
		    		ChangePage(true);
		    		break;
		    	default :
		    		break;
		    	}
		    }
		    

		    	
		/**
		 * getItem reads the activity's imgLink by position, so imgLink must hold at least mSize
		 * entries while this adapter is attached to the pager.
		 */
		private class ImagePagerAdapter extends FragmentStatePagerAdapter {
			private final int mSize;

			public ImagePagerAdapter(FragmentManager fm, int size) {
				super(fm);
				mSize = size;
			}

			@Override
			public int getCount() {
				return mSize;
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(imgLink.get(position));
			}
		}
		
		 /**
		  * Fields must be set before start(); type 0 loads the current chapter's pictures and
		  * records history, or leaves an error text in m_sErrMsg, while type 1 prefetches a
		  * neighbour chapter.
		  */
		 class ReadNetCartoon extends Thread{
				public String m_sErrMsg = "";
				public  int type = 0;
				public int isNext;
				public String m_sDetailId = "";
				
				public void run(){
					getdata();
				}
				//type == 1是提前加载下一页或上一页
				//获取该漫画的页面
				private  void getdata(){
					if(type == 0){//第一次
						if(m_DetailItem.m_lPictures.size() == 0){
							DataManager.getInstance(ImageDetailActivity.this).GetPictureData(m_DetailItem);
						}
						if(m_DetailItem.m_lPictures.size() == 0){
							m_sErrMsg = "网络错误，未找到动漫！";
						}else{
							DataManager.getInstance(ImageDetailActivity.this).UpdateHistoryRecord(m_BriefItem , m_DetailItem);
						}	
					}else{
						String sDetailId = m_sDetailId;
						// Saved collection and history records are searched first, so a chapter
						// the reader already has is reused rather than fetched again.
						List<DetailRecord> lCollection = DataManager.getInstance(ImageDetailActivity.this).GetCollection();
				    	List<DetailRecord> lHistory = DataManager.getInstance(ImageDetailActivity.this).GetHistory();
				    	
				    	DetailItem itemColleciton = DataManager.getInstance(ImageDetailActivity.this).FindDetailItem(lCollection, sDetailId);
				    	DetailItem itemHistory = DataManager.getInstance(ImageDetailActivity.this).FindDetailItem(lHistory, sDetailId);
				    	
				    	
				    	// Cleared by whichever prefetch thread gets here first, before its own
				    	// result is stored.
				    	if (isFirst){
		  				  	isFirst = false;
		  			   }
				    	
				    	// A chapter found in neither collection nor history is fetched as
				    	// recommended data; a null map, or a chapter that is no longer a neighbour
				    	// of the current one (a late thread of an earlier chapter), leaves
				    	// n_DetailItem or p_DetailItem as it was.
				    	if (itemColleciton == null && itemHistory == null){
							Map<String,Object> map = DataManager.getInstance(ImageDetailActivity.this).GetRecommendPictureData(sDetailId);
							if(map != null && TextUtils.equals(sDetailId, isNext == 0 ? m_DetailItem.m_sNextId : m_DetailItem.m_sBeforeId)){
								if (isNext == 0){
		  		  				  n_DetailItem = (DetailItem)map.get("detail_item");
								}else{
		  		  				  p_DetailItem = (DetailItem)map.get("detail_item");
								}
							}
							
						}else if (TextUtils.equals(sDetailId, isNext == 0 ? m_DetailItem.m_sNextId : m_DetailItem.m_sBeforeId)){
							if (itemColleciton != null){
								if (isNext == 0){
									n_DetailItem = itemColleciton;
								}else{
									p_DetailItem = itemColleciton;
								}
							}
							if (itemHistory != null){
								if (isNext == 0){
									n_DetailItem = itemHistory;
								}else{
									p_DetailItem = itemHistory;
								}
							}
						}
					}
				}
			}
}
