/*
 * Shows the detail screen for one game picked by the "id" intent extra. Icon, name, company,
 * rating, size, language and description are filled at once from the GameItem that GameDataManager
 * returns. A background thread then calls RequestGameDetail and signals imageHandler, which adds
 * the screenshot views to the horizontal strip. The download button reports the click, opens the
 * game's file URL and saves the game's id and package name in GamePackagesTable. initdate must run
 * before updateUI, because updateUI reads gameitem and m_sLocalImageDir.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Xt.WawaCartoon.Ad.GameDataManager;
import com.Xt.WawaCartoon.Db.GamePackagesTable;
import com.Xt.WawaCartoon.Model.GameItem;
import com.Xt.WawaCartoon.Model.PackageItem;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;

public class SurroundGameDetialActivity extends Activity {

	public GameItem gameitem;
	public ImageView game_icon;
	public TextView game_size;
	public RatingBar game_star;
	public ImageButton game_download;
	public TextView game_content;
	public LinearLayout game_prtsc;
	public TextView game_language;
	public TextView m_TextViewCompany;
	private String m_sLocalImageDir = null;
	public HorizontalScrollView game_scroll;
	
	public TextView game_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.surr_game_detial);
		AsyncImageLoader.getInstance().Clear();
		initdate();
		updateUI();
	}

	void initdate() {
		String sId = getIntent().getStringExtra("id");
		gameitem = GameDataManager.getInstance(this).FindGameItemById(sId);
		m_sLocalImageDir = CommonUtil
				.getSuitableAdDir(SurroundGameDetialActivity.this);
	}

	void updateUI() {
		game_icon = (ImageView) findViewById(R.id.game_detail_icon);
		game_name = (TextView) findViewById(R.id.game_detail_name);
		game_download = (ImageButton) findViewById(R.id.game_detail_download);
		game_star = (RatingBar) findViewById(R.id.game_detail_star);
		game_content = (TextView) findViewById(R.id.game_detail_content);
		game_prtsc = (LinearLayout) findViewById(R.id.game_detail_screenshot);
		game_scroll	=(HorizontalScrollView) findViewById(R.id.game_detail_scrollview);
		game_size=(TextView) findViewById(R.id.game_detail_size);
		game_language=(TextView) findViewById(R.id.game_detail_language);
		m_TextViewCompany = (TextView) findViewById(R.id.game_detail_auther);

		
		android.view.ViewGroup.LayoutParams para1 = game_icon.getLayoutParams();
		// Sizes scale from a 480x800 reference using integer math, multiplying before dividing. On
		// a 720x1280 screen the icon is 123 by 131 pixels (82*1280/800 = 131.2, truncated).
		para1.width = MainActivity.screenWidth * 82 / 480;
		para1.height = MainActivity.screenHeight * 82 / 800;
		game_icon.setBackgroundResource(R.drawable.icon_default);
		String sLoacalImageName = m_sLocalImageDir + "/game_" + gameitem.id
				+ "/icon" +gameitem.iconUrl+ ".dm";
		AsyncImageLoader.getInstance().loadDrawable(gameitem.iconUrl,
				sLoacalImageName, game_icon);
		
		game_name.setText(gameitem.title);
		m_TextViewCompany.setText(gameitem.m_sCompany);

		android.view.ViewGroup.LayoutParams para3 = game_star.getLayoutParams();
		para3.height = MainActivity.screenHeight * 19 / 800;
		float popular = gameitem.star;
		// Halves the stored star value, so a value of 7 shows as 3.5. setIsIndicator makes the bar
		// display-only.
		game_star.setRating(popular / 2);
		game_star.setIsIndicator(true);
		// gameitem.size holds bytes as text; dividing twice by 1024 gives megabytes, and
		// BigDecimal rounds half-up to two places, so "3000000" shows as 2.86M. Non-numeric text
		// makes parseFloat throw NumberFormatException.
		float size=Float.parseFloat(gameitem.size)/1024/1024;
		BigDecimal b = new BigDecimal(size);  
		float sizeShow = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); 
		game_size.setText("  大小:"+sizeShow+"M");
		game_language.setText("  语言:"+gameitem.language);

		game_content.setText("内容简介:\n" + gameitem.content);

		// The detail request runs off the main thread. The message is sent only after
		// RequestGameDetail returns, so imageHandler builds the screenshots after that call has
		// finished.
		new Thread(new Runnable() {

			@Override
			public void run() {
				GameDataManager.getInstance(SurroundGameDetialActivity.this)
						.RequestGameDetail(gameitem.id + "");
				Message msg = imageHandler.obtainMessage();
				imageHandler.sendMessage(msg);
			}
		}).start();
		
		android.view.ViewGroup.LayoutParams para7 = game_scroll.getLayoutParams();
		para7.height = MainActivity.screenHeight * 399 / 800;
		
		game_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.Log("gameitem.fileUrl:"+gameitem.fileUrl);
				GameDataManager.getInstance(SurroundGameDetialActivity.this).DownLoadReport("DetailDownload",gameitem.id+"");
				CommonUtil.openView(SurroundGameDetialActivity.this, gameitem.fileUrl);
				PackageItem item = new PackageItem();
				item.m_iId = gameitem.id;
				item.m_sPackageName = gameitem.name;
				GamePackagesTable.getNetInstance(SurroundGameDetialActivity.this).save(item);
			}
		});

	}

	/**
	 * Created in a field initializer while the activity is constructed, so it is bound to that
	 * thread's Looper. Each message appends one ImageView per URL, so a second message would
	 * append the whole set again.
	 */
	Handler imageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.e("", "gameitem.m_lImageUrls.size():"
					+ gameitem.m_lImageUrls.size());
			ImageView imageView;
			LinearLayout.LayoutParams para4;
			for (int i = 0; i < gameitem.m_lImageUrls.size(); i++) {
				imageView = new ImageView(SurroundGameDetialActivity.this);
				// Each screenshot is 237/480 of the screen width by 387/800 of its height, e.g.
				// 355 by 619 on 720x1280, with a 6-pixel margin on every side except the right.
				para4 = new LinearLayout.LayoutParams(
						MainActivity.screenWidth * 237 / 480,
						MainActivity.screenHeight * 387 / 800);
				para4.setMargins(6, 6, 0, 6);
				imageView.setLayoutParams(para4);
				imageView.setBackgroundResource(R.drawable.game_sr_default);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The name runs from the URL's last '/' (kept) up to its last '.'. For game 5, a
				// URL ending in /s/a1.jpg gives dir/game_5/detail_/a1.dm. A URL with no '.' after
				// its last '/' makes substring throw.
				String sLoacalImageName = m_sLocalImageDir + "/game_"
						+ gameitem.id + "/detail_"
						+ gameitem.m_lImageUrls.get(i).substring(gameitem.m_lImageUrls.get(i).lastIndexOf("/"), gameitem.m_lImageUrls.get(i).lastIndexOf("."))
						+ ".dm";
				AsyncImageLoader.getInstance().loadDrawable(
						gameitem.m_lImageUrls.get(i), sLoacalImageName,
						imageView);
				game_prtsc.addView(imageView);
				
			}
			// Returning false lets the Handler go on to its own handleMessage, which this Handler
			// does not override.
			return false;
		}
	});
	
	/**
	 * Decodes the file into a Drawable named "src"; a missing file only prints the stack trace.
	 */
	private Drawable loadImageFromLocal(String sLocalImage) {
		LogUtil.Log("in loadImageFromLocal:" + sLocalImage);
		InputStream i = null;
		try {
			i = new FileInputStream(sLocalImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return Drawable.createFromStream(i, "src");
	}

	
	/**
	 * Returns the cached image when the file exists, otherwise the default icon. When NET_STATE is
	 * set and RCMREFRESH is not, the file is deleted right after being read.
	 */
	private Drawable ImageCacheLoad(String sLocalImage) {

		Drawable d;
		if (FileUtil.FileExist(sLocalImage)) {
			d = loadImageFromLocal(sLocalImage);
			if (ConstantsUtil.NET_STATE && !ConstantsUtil.RCMREFRESH) {
				FileUtil.DeleteFile(sLocalImage);
			}
		} else {
			d = getResources().getDrawable(R.drawable.icon_default);
		}

		return d;
	}
}
