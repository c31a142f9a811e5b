/*
 * Builds one recommendation block for MainActivity from a RecommendItem. The item's m_iType
 * selects one of eight inflated layouts, and each tile in it is sized against a 480x800 reference
 * screen, given a caption, and shown a cached or placeholder image before an asynchronous load
 * from its URL starts. The constructor works out the cache directory and builds the view straight
 * away, so toView can be called right after construction. Tapping a tile shows a progress dialog
 * and starts a worker thread that asks DataManager for that picture's brief and detail data. On
 * success it opens one of three reader activities, chosen by the global read mode, and it reports
 * every outcome through a Handler that closes the dialog and shows a toast on failure.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.RecommendItem;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * Serves both as the builder of the block's view and as the one click listener shared by all its
 * image tiles. onClick works out which tile was hit by comparing the clicked view with the image
 * fields.
 */
public class RecommendAdapter implements View.OnClickListener{

	/**
	 * Host activity, used to inflate layouts, read placeholder resources, build the progress
	 * dialog, start the reader activity and show toasts.
	 */
	private MainActivity context;
	/**
	 * Source data: m_iType selects the layout, and m_lImages supplies each tile's caption, cache
	 * file name, remote URL and detail id, in tile order.
	 */
	private RecommendItem m_RecommentItem = null;
	/**
	 * Directory for cached tile images; each tile's cache path is this directory, a slash and the
	 * image's local name.
	 */
	private String m_sLocalImageDir = null;
	/**
	 * Detail id of the most recently clicked tile. onClick writes it on the UI thread and the
	 * worker thread reads it later; it starts empty and keeps its last value when a click matches
	 * no tile.
	 */
	private String m_sDetailId = "";
	/**
	 * Root of the inflated layout. It stays null when m_iType is outside 1 to 8, because no init
	 * method runs.
	 */
	private View recommend;
	/**
	 * Tile views for m_lImages entries 0 to 3 in order. A layout leaves the ones it does not use
	 * null, and initUI and onClick depend on that.
	 */
	private ImageView image1 ;
	private ImageView image2 ;
	private ImageView image3 ;
	private ImageView image4 ;
	/**
	 * Progress dialog of the latest click; when a result arrives, the Handler closes whichever
	 * dialog this field holds at that moment.
	 */
	private MyProgressDialog newsdialog;
	
	public RecommendAdapter(MainActivity context,RecommendItem aItem)
	{
		this.context = context;
		m_RecommentItem = aItem;
		// The cache directory must be set before initUI runs, because every init method builds its
		// cache paths from it.
		m_sLocalImageDir = CommonUtil.getSuitableDir(context) + ConstantsUtil.RECMMEND_DIR;
		initUI();
	}

	public View toView() 
	{
		// Returns the block built in the constructor, or null if the type was not one of 1 to 8.
		return recommend;
	}
	
	public void initUI()
	{
		// Each layout needs at least as many m_lImages entries as it has tiles: one for type 1,
		// two for types 2 and 3, three for types 4 to 7, and four for type 8.
		switch (m_RecommentItem.m_iType) 
		{
		case 1:
			initOne();
			break;
		case 2:
			initTwo();
			break;
		case 3:
			initThree();
			break;
        case 4:
        	initFour();
  			break;
  		case 5:
  			initFive();
  			break;
  		case 6:
  			initSix();
  			break;
  		case 7:
  			initSeven();
  			break;
  		case 8:
  			initEight();
  			break;
		// An unknown type leaves recommend and all four image fields null, so no listener is set
		// and toView returns null.
		default:
			break;
		}
		// Only tiles the chosen layout assigned get the listener. For example, type 1 sets only
		// image1, so image2 to image4 are skipped here.
		if(image1 != null)
		{
			image1.setOnClickListener(this);
		}
		if(image2 != null)
		{
			image2.setOnClickListener(this);
		}
		if(image3 != null)
		{
			image3.setOnClickListener(this);
		}
		if(image4 != null)
		{
			image4.setOnClickListener(this);
		}
	}
	
    /**
     * Decodes an image file into a Drawable. A missing file is reported by printing its stack
     * trace instead of throwing, which leaves the stream null when decoding starts; the stream is
     * closed after decoding whenever it was opened.
     */
    private Drawable loadImageFromLocal(String sLocalImage)
    {
	    LogUtil.Log("in loadImageFromLocal:" + sLocalImage);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(sLocalImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		final Drawable drawable = Drawable.createFromStream(inputStream, "src");
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
    }
    
    /**
     * Chooses what a tile shows before the network load finishes: the cached file if it exists,
     * otherwise a placeholder. The type argument matters only for the placeholder: 1 gives
     * icon_x_1, 2 gives icon_x_2, and any other value gives icon_x_3.
     */
    private Drawable ImageCacheLoad(String  sLocalImage,int type){
    	Drawable  drawable;  
		if (FileUtil.FileExist(sLocalImage)) {
			drawable = loadImageFromLocal(sLocalImage);
			// When the network flag is on and the refresh flag is off, the cached file is deleted
			// right after it has been decoded. The decoded Drawable is still returned, so the tile
			// keeps showing it for now.
			if (ConstantsUtil.NET_STATE && !ConstantsUtil.RCMREFRESH)
			{
				FileUtil.DeleteFile(sLocalImage);
			}
		} else {
			// placeholder image chosen by layout type
			if (type ==1){
				drawable = context.getResources().getDrawable(R.drawable.icon_x_1);
			}else if (type==2){
				drawable = context.getResources().getDrawable(R.drawable.icon_x_2);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.icon_x_3);
			}
		}
		return drawable;
    }
    
	/**
	 * Single large tile. Sizes are scaled from a 480x800 reference with integer arithmetic,
	 * multiplying before dividing so the small factors are not lost. On a 720x1280 screen the tile
	 * becomes 720*470/480 = 705 by 1280*325/800 = 520, and the caption height is 1280*48/800 = 76
	 * after 76.8 is truncated.
	 */
	private void initOne(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_one, null);
		
		RelativeLayout lay1_1 = (RelativeLayout)recommend.findViewById(R.id.layout_1_1);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_1_1);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		
		// The container and the ImageView inside it get the same size, so the image fills its
		// cell.
		LayoutParams layPara1 = lay1_1.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*470/480;
		layPara1.height = MainActivity.screenHeight*325/800;
		
		image1 = (ImageView)recommend.findViewById(R.id.image1);
		
		LayoutParams para1 = image1.getLayoutParams();
		para1.width = MainActivity.screenWidth*470/480;
		para1.height = MainActivity.screenHeight*325/800;
		
		String sLocalImage = m_sLocalImageDir + "/" +  m_RecommentItem.m_lImages.get(0).m_sLocalName;
		
		// The cached or placeholder image is set first so the tile is never blank. The async load
		// then targets the same view and cache path, using the tile's URL.
		image1.setImageDrawable(ImageCacheLoad(sLocalImage,1));
		
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage, image1);
		
	}
	
	/**
	 * Two full-width short tiles for entries 0 and 1, each 470/480 of the width by 160/800 of the
	 * height (705 by 256 on a 720x1280 screen); both use placeholder 1.
	 */
	private void initTwo(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_two, null);
		
		RelativeLayout lay2_1 = (RelativeLayout)recommend.findViewById(R.id.layout_2_1);
		RelativeLayout lay2_2 = (RelativeLayout)recommend.findViewById(R.id.layout_2_2);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_2_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_2_2);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		
		LayoutParams layPara1 = lay2_1.getLayoutParams();
		LayoutParams layPara2 = lay2_2.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*470/480;
		layPara1.height = MainActivity.screenHeight*160/800;
		layPara2.width = MainActivity.screenWidth*470/480;
		layPara2.height = MainActivity.screenHeight*160/800;
		
		image1 = (ImageView)recommend.findViewById(R.id.image1);
		image2 = (ImageView)recommend.findViewById(R.id.image2);
		
		LayoutParams para1 = image1.getLayoutParams();
		LayoutParams para2 = image2.getLayoutParams();
		para1.width = MainActivity.screenWidth*470/480;
		para1.height = MainActivity.screenHeight*160/800;
		para2.width = MainActivity.screenWidth*470/480;
		para2.height = MainActivity.screenHeight*160/800;
		
		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,1));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,1));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
	}
	/**
	 * Two tall half-width tiles for entries 0 and 1, each 232/480 of the width by 325/800 of the
	 * height (348 by 520 on a 720x1280 screen); both use placeholder 1.
	 */
	private void initThree(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_three, null);
		
		RelativeLayout lay3_1 = (RelativeLayout)recommend.findViewById(R.id.layout_3_1);
		RelativeLayout lay3_2 = (RelativeLayout)recommend.findViewById(R.id.layout_3_2);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_3_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_3_2);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		
		LayoutParams layPara1 = lay3_1.getLayoutParams();
		LayoutParams layPara2 = lay3_2.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*232/480;
		layPara1.height = MainActivity.screenHeight*325/800;
		layPara2.width = MainActivity.screenWidth*232/480;
		layPara2.height = MainActivity.screenHeight*325/800;
		
		image1 = (ImageView)recommend.findViewById(R.id.image1);
		image2 = (ImageView)recommend.findViewById(R.id.image2);
		
		LayoutParams para1 = image1.getLayoutParams();
		LayoutParams para2 = image2.getLayoutParams();
		para1.width = MainActivity.screenWidth*232/480;
		para1.height = MainActivity.screenHeight*325/800;
		para2.width = MainActivity.screenWidth*232/480;
		para2.height = MainActivity.screenHeight*325/800;
		
		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,1));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,1));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
	}
	/**
	 * One full-width short tile for entry 0 with placeholder 3, and two half-width short tiles for
	 * entries 1 and 2 with placeholder 2.
	 */
	private void initFour(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_four, null);
		image1 = (ImageView)recommend.findViewById(R.id.image1);
		RelativeLayout lay4_1 = (RelativeLayout)recommend.findViewById(R.id.layout_4_1);
		RelativeLayout lay4_2 = (RelativeLayout)recommend.findViewById(R.id.layout_4_2);
		RelativeLayout lay4_3 = (RelativeLayout)recommend.findViewById(R.id.layout_4_3);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_4_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_4_2);
		TextView title3 = (TextView)recommend.findViewById(R.id.tex_4_3);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt3 = title3.getLayoutParams();
		layTxt3.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		title3.setText(m_RecommentItem.m_lImages.get(2).m_sDesc);
		
		LayoutParams layPara1 = lay4_1.getLayoutParams();
		LayoutParams layPara2 = lay4_2.getLayoutParams();
		LayoutParams layPara3 = lay4_3.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*470/480;
		layPara1.height = MainActivity.screenHeight*160/800;
		layPara2.width = MainActivity.screenWidth*232/480;
		layPara2.height = MainActivity.screenHeight*160/800;
		layPara3.width = MainActivity.screenWidth*232/480;
		layPara3.height = MainActivity.screenHeight*160/800;
		
		LayoutParams para1 = image1.getLayoutParams();
		para1.width = MainActivity.screenWidth*470/480;
		para1.height = MainActivity.screenHeight*160/800;
		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,3));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		// The two half-width tiles share one size, 232/480 by 160/800 of the screen.
		image2 = (ImageView)recommend.findViewById(R.id.image2);
		image3 = (ImageView)recommend.findViewById(R.id.image3);
		LayoutParams para2 = image2.getLayoutParams();
		LayoutParams para3 = image3.getLayoutParams();
		para2.width = MainActivity.screenWidth*232/480;
		para2.height = MainActivity.screenHeight*160/800;
		para3.width = MainActivity.screenWidth*232/480;
		para3.height = MainActivity.screenHeight*160/800;
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
		String sLocalImage3 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(2).m_sLocalName;
		image3.setImageDrawable(ImageCacheLoad(sLocalImage3,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(2).m_sUrl, sLocalImage3, image3);
		
	}
	/**
	 * Two half-width short tiles for entries 0 and 1 with placeholder 2, and one full-width short
	 * tile for entry 2 with placeholder 3.
	 */
	private void initFive(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_five, null);
		
        image1 = (ImageView)recommend.findViewById(R.id.image1);
        image2 = (ImageView)recommend.findViewById(R.id.image2);
		RelativeLayout lay5_1 = (RelativeLayout)recommend.findViewById(R.id.layout_5_1);
		RelativeLayout lay5_2 = (RelativeLayout)recommend.findViewById(R.id.layout_5_2);
		RelativeLayout lay5_3 = (RelativeLayout)recommend.findViewById(R.id.layout_5_3);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_5_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_5_2);
		TextView title3 = (TextView)recommend.findViewById(R.id.tex_5_3);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt3 = title3.getLayoutParams();
		layTxt3.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		title3.setText(m_RecommentItem.m_lImages.get(2).m_sDesc);
		
		LayoutParams layPara1 = lay5_1.getLayoutParams();
		LayoutParams layPara2 = lay5_2.getLayoutParams();
		LayoutParams layPara3 = lay5_3.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*232/480;
		layPara1.height = MainActivity.screenHeight*160/800;
		layPara2.width = MainActivity.screenWidth*232/480;
		layPara2.height = MainActivity.screenHeight*160/800;
		layPara3.width = MainActivity.screenWidth*470/480;
		layPara3.height = MainActivity.screenHeight*160/800;
		
		LayoutParams para1 = image1.getLayoutParams();
		LayoutParams para2 = image2.getLayoutParams();
		para1.width = MainActivity.screenWidth*232/480;
		para1.height = MainActivity.screenHeight*160/800;
		para2.width = MainActivity.screenWidth*232/480;
		para2.height = MainActivity.screenHeight*160/800;
		
		image3 = (ImageView)recommend.findViewById(R.id.image3);
		LayoutParams para3 = image3.getLayoutParams();
		para3.width = MainActivity.screenWidth*470/480;
		para3.height = MainActivity.screenHeight*160/800;
		
		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
		String sLocalImage3 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(2).m_sLocalName;
		image3.setImageDrawable(ImageCacheLoad(sLocalImage3,3));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(2).m_sUrl, sLocalImage3, image3);
		
		// Prints the first tile's cache path to standard output.
		System.out.println(sLocalImage1);
		
	}
	/**
	 * One tall half-width tile for entry 0 with placeholder 1, and two short half-width tiles for
	 * entries 1 and 2 with placeholder 2. The tall cell's reference height of 325 is close to two
	 * short cells of 160 each.
	 */
	private void initSix(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_six, null);
		
        image1 = (ImageView)recommend.findViewById(R.id.image1);
		RelativeLayout lay6_1 = (RelativeLayout)recommend.findViewById(R.id.layout6_1);
		RelativeLayout lay6_2 = (RelativeLayout)recommend.findViewById(R.id.layout6_2);
		RelativeLayout lay6_3 = (RelativeLayout)recommend.findViewById(R.id.layout6_3);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_6_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_6_2);
		TextView title3 = (TextView)recommend.findViewById(R.id.tex_6_3);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt3 = title3.getLayoutParams();
		layTxt3.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		title3.setText(m_RecommentItem.m_lImages.get(2).m_sDesc);
		
		LayoutParams layPara1 = lay6_1.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*232/480;
		layPara1.height = MainActivity.screenHeight*325/800;
		
		LayoutParams layPara2 = lay6_2.getLayoutParams();
		layPara2.width = MainActivity.screenWidth*232/480;
		layPara2.height = MainActivity.screenHeight*160/800;
	
	    LayoutParams layPara3 = lay6_3.getLayoutParams();
		layPara3.width = MainActivity.screenWidth*232/480;
		layPara3.height = MainActivity.screenHeight*160/800;
		
		LayoutParams para1 = image1.getLayoutParams();
		para1.width = MainActivity.screenWidth*232/480;
		para1.height = MainActivity.screenHeight*325/800;
		
	    image2 = (ImageView)recommend.findViewById(R.id.image2);
	    image3 = (ImageView)recommend.findViewById(R.id.image3);
	    LayoutParams para2 = image2.getLayoutParams();
	    LayoutParams para3 = image3.getLayoutParams();
		para2.width = MainActivity.screenWidth*232/480;
		para2.height = MainActivity.screenHeight*160/800;
		para3.width = MainActivity.screenWidth*232/480;
		para3.height = MainActivity.screenHeight*160/800;
		
		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,1));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
		String sLocalImage3 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(2).m_sLocalName;
		image3.setImageDrawable(ImageCacheLoad(sLocalImage3,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(2).m_sUrl, sLocalImage3, image3);
		
	}
	/**
	 * Same cell sizes as type 6, but here the tall cell belongs to entry 2 (placeholder 1) and the
	 * short cells to entries 0 and 1 (placeholder 2).
	 */
	private void initSeven(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_seven, null);
		
        image3 = (ImageView)recommend.findViewById(R.id.image3);
		RelativeLayout lay7_1 = (RelativeLayout)recommend.findViewById(R.id.layout_7_1);
		RelativeLayout lay7_2 = (RelativeLayout)recommend.findViewById(R.id.layout_7_2);
		RelativeLayout lay7_3 = (RelativeLayout)recommend.findViewById(R.id.layout_7_3);
		
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_7_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_7_2);
		TextView title3 = (TextView)recommend.findViewById(R.id.tex_7_3);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt3 = title3.getLayoutParams();
		layTxt3.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		title3.setText(m_RecommentItem.m_lImages.get(2).m_sDesc);
		
		LayoutParams layPara1 = lay7_1.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*232/480;
		layPara1.height = MainActivity.screenHeight*160/800;
		
		LayoutParams layPara2 = lay7_2.getLayoutParams();
		layPara2.width = MainActivity.screenWidth*232/480;
		layPara2.height = MainActivity.screenHeight*160/800;
		
	    LayoutParams layPara3 = lay7_3.getLayoutParams();
		layPara3.width = MainActivity.screenWidth*232/480;
		layPara3.height = MainActivity.screenHeight*325/800;
		
		LayoutParams para3 = image3.getLayoutParams();
		para3.width = MainActivity.screenWidth*232/480;
		para3.height = MainActivity.screenHeight*325/800;
		
	    image1 = (ImageView)recommend.findViewById(R.id.image1);
	    image2 = (ImageView)recommend.findViewById(R.id.image2);
	    LayoutParams para1 = image1.getLayoutParams();
	    LayoutParams para2 = image2.getLayoutParams();
		para1.width = MainActivity.screenWidth*232/480;
		para1.height = MainActivity.screenHeight*160/800;
		para2.width = MainActivity.screenWidth*232/480;
		para2.height = MainActivity.screenHeight*160/800;
		
		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
		String sLocalImage3 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(2).m_sLocalName;
		image3.setImageDrawable(ImageCacheLoad(sLocalImage3,1));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(2).m_sUrl, sLocalImage3, image3);
	}
	/**
	 * Four half-width short tiles, each 232/480 by 160/800, for entries 0 to 3, all with
	 * placeholder 2. This is the only layout that sets image4 and needs four entries.
	 */
	private void initEight(){
		recommend = LayoutInflater.from(context).inflate(R.layout.recmd_eight, null);
		
        image1 = (ImageView)recommend.findViewById(R.id.image1);
        image2 = (ImageView)recommend.findViewById(R.id.image2);
        LayoutParams para1 = image1.getLayoutParams();
        LayoutParams para2 = image2.getLayoutParams();
		para1.width = MainActivity.screenWidth*232/480;
		para1.height = MainActivity.screenHeight*160/800;
		para2.width = MainActivity.screenWidth*232/480;
		para2.height = MainActivity.screenHeight*160/800;
        image3 = (ImageView)recommend.findViewById(R.id.image3);
        image4 = (ImageView)recommend.findViewById(R.id.image4);
        LayoutParams para3 = image3.getLayoutParams();
        LayoutParams para4 = image4.getLayoutParams();
		para3.width = MainActivity.screenWidth*232/480;
		para3.height = MainActivity.screenHeight*160/800;
		para4.width = MainActivity.screenWidth*232/480;
		para4.height = MainActivity.screenHeight*160/800;
		
		RelativeLayout lay8_1 = (RelativeLayout)recommend.findViewById(R.id.layout_8_1);
		RelativeLayout lay8_2 = (RelativeLayout)recommend.findViewById(R.id.layout_8_2);
		RelativeLayout lay8_3 = (RelativeLayout)recommend.findViewById(R.id.layout_8_3);
		RelativeLayout lay8_4 = (RelativeLayout)recommend.findViewById(R.id.layout_8_4);
	
		TextView title1 = (TextView)recommend.findViewById(R.id.tex_8_1);
		TextView title2 = (TextView)recommend.findViewById(R.id.tex_8_2);
		TextView title3 = (TextView)recommend.findViewById(R.id.tex_8_3);
		TextView title4 = (TextView)recommend.findViewById(R.id.tex_8_4);
		LayoutParams layTxt1 = title1.getLayoutParams();
		layTxt1.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt2 = title2.getLayoutParams();
		layTxt2.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt3 = title3.getLayoutParams();
		layTxt3.height = MainActivity.screenHeight*48/800;
		LayoutParams layTxt4 = title4.getLayoutParams();
		layTxt4.height = MainActivity.screenHeight*48/800;
		title1.setText(m_RecommentItem.m_lImages.get(0).m_sDesc);
		title2.setText(m_RecommentItem.m_lImages.get(1).m_sDesc);
		title3.setText(m_RecommentItem.m_lImages.get(2).m_sDesc);
		title4.setText(m_RecommentItem.m_lImages.get(3).m_sDesc);
		
		LayoutParams layPara1 = lay8_1.getLayoutParams();
		LayoutParams layPara2 = lay8_2.getLayoutParams();
		LayoutParams layPara3 = lay8_3.getLayoutParams();
		LayoutParams layPara4 = lay8_4.getLayoutParams();
		layPara1.width = MainActivity.screenWidth*232/480;
		layPara1.height = MainActivity.screenHeight*160/800;
		layPara2.width = MainActivity.screenWidth*232/480;
		layPara2.height = MainActivity.screenHeight*160/800;
		layPara3.width = MainActivity.screenWidth*232/480;
		layPara3.height = MainActivity.screenHeight*160/800;
		layPara4.width = MainActivity.screenWidth*232/480;
		layPara4.height = MainActivity.screenHeight*160/800;

		String sLocalImage1 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(0).m_sLocalName;
		image1.setImageDrawable(ImageCacheLoad(sLocalImage1,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(0).m_sUrl, sLocalImage1, image1);
		
		String sLocalImage2 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(1).m_sLocalName;
		image2.setImageDrawable(ImageCacheLoad(sLocalImage2,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(1).m_sUrl, sLocalImage2, image2);
		
		String sLocalImage3 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(2).m_sLocalName;
		image3.setImageDrawable(ImageCacheLoad(sLocalImage3,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(2).m_sUrl, sLocalImage3, image3);
		
		String sLocalImage4 = m_sLocalImageDir + "/" + m_RecommentItem.m_lImages.get(3).m_sLocalName;
		image4.setImageDrawable(ImageCacheLoad(sLocalImage4,2));
		AsyncImageLoader.getInstance().loadDrawable(m_RecommentItem.m_lImages.get(3).m_sUrl, sLocalImage4, image4);
		
	}

	/**
	 * Maps the clicked view to an entry index, from image1 as 0 up to image4 as 3, and stores that
	 * entry's numeric id as a string; for example id 42 becomes "42". The lookup runs on a new
	 * thread, and every outcome is reported to the Handler so the dialog can be closed.
	 */
	@Override
	public void onClick(View v) {

		//显示加载框
		newsdialog = new MyProgressDialog(context);
		newsdialog.initDialog(CommonUtil.GetTips());
		if(v == image1){
			m_sDetailId = m_RecommentItem.m_lImages.get(0).m_iId + "";
		}else if(v == image2){
			m_sDetailId = m_RecommentItem.m_lImages.get(1).m_iId + "";
		}else if(v == image3){
			m_sDetailId = m_RecommentItem.m_lImages.get(2).m_iId + "";
		}else if(v == image4){
			m_sDetailId = m_RecommentItem.m_lImages.get(3).m_iId + "";
		}
		new Thread(new Runnable() 
		{			
			public void run()
			{				
				// The id is read from the field when the thread runs, not captured at click time.
				Map<String, Object> map = DataManager.getInstance(context).GetRecommendPictureData(m_sDetailId);
				if (map != null) 
				{
					// Both a BriefItem under brief_item and a DetailItem under detail_item must be
					// present; they are passed on to the reader under the same keys.
					BriefItem brief = (BriefItem)map.get("brief_item");
					DetailItem detail = (DetailItem)map.get("detail_item");
					if (brief != null && detail != null) 
					{
						Intent intent = null;
						// The global read mode selects the reader: vertical opens
						// ImageDetailActivity, sliding opens ImageDetailActivity3, and any other
						// value opens ImageDetailActivity2.
						if(ConstantsUtil.READ_MOAD == ConstantsUtil.READ_VERTICAL){
							intent = new Intent(context,ImageDetailActivity.class);
						}else if(ConstantsUtil.READ_MOAD == ConstantsUtil.READ_SILIDING){
							intent = new Intent(context,ImageDetailActivity3.class);
						}else{
							intent = new Intent(context,ImageDetailActivity2.class);
						}
						intent.putExtra("brief_item", brief);
						intent.putExtra("detail_item", detail);
						context.startActivity(intent);
						// Code 0 means the reader was started; the Handler only closes the dialog.
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} 
					else 
					{
						// Code 1: data came back but without both items.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} 
				else 
				{
					// Code 2: no data map was returned at all.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	
	}

	/**
	 * Created with the no-argument constructor in a field initializer, so it is bound to the
	 * Looper of the thread that constructs the adapter. The worker thread sends its result here so
	 * that the dialog and toasts are handled on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is closed for every result before any toast, including code 0 after the
			// reader activity has been started.
			newsdialog.colseDialog();
			switch (msg.what) 
			{
				// Codes 1 and 2 each show a long toast with a fixed message; code 0 and any other
				// code show nothing.
				case 1:
					Toast.makeText(context, "\u6682\u65f6\u6ca1\u6709\u6f2b\u753b\u8d44\u6e90\uff0c\u656c\u8bf7\u671f\u5f85\uff01", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(context, "\u7f51\u7edc\u8c8c\u4f3c\u4e0d\u597d\uff01", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
	    	
		}
	};

}
