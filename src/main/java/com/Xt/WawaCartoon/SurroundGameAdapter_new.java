/*
 * Builds one block of the game list from a TemplateItem and returns it as a single LinearLayout
 * from toView(). The constructor reads the template's numeric type, and initUI picks one of eight
 * inflated layouts holding one to four ViewSwitcher cells. Each cell is filled from a GameItem by
 * adapterViewSwitcher and sized to a fraction of the screen measured against a 480x800 reference.
 * Tapping a cell shows a progress dialog, then a background thread posts message 9 carrying that
 * GameItem to the handler. The handler closes the dialog held in the shared newsdialog field and
 * opens SurroundGameDetialActivity with the item's id.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.Xt.WawaCartoon.Ad.Model.TemplateItem;
import com.Xt.WawaCartoon.Model.GameItem;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class SurroundGameAdapter_new {
	/**
	 * Root of the inflated block; it is assigned only by the initOne to initEight methods, so it
	 * stays null when the type matches none of them.
	 */
	private LinearLayout gamelist2;
	private MainActivity context;
	private ViewSwitcher vswitcher1, vswitcher2, vswitcher3, vswitcher4;
	private TemplateItem gameitem;
	private int count,widths,heights;
	/**
	 * Shared between the click listener, which replaces it on every tap, and the handler, which
	 * closes whichever dialog is current.
	 */
	private MyProgressDialog newsdialog;
	private String m_sLocalImageDir = null;
	/**
	 * Created with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that builds this adapter; the detail activity is therefore started there, not on the worker
	 * thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Codes 1 and 2 only show long toasts; nothing in this class sends them.
			case 1:
				Toast.makeText(context, "暂时没有漫画资源，敬请期待！", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "网络貌似不好！", Toast.LENGTH_LONG).show();
				break;

			// The null check covers a message arriving before any cell has been tapped. The id is
			// sent as a String extra, for example id 42 becomes "42".
			case 9:
				if (newsdialog != null)
					newsdialog.colseDialog();
				Intent intent = new Intent(context,
						SurroundGameDetialActivity.class);

				GameItem item = (GameItem) msg.obj;
				intent.putExtra("id", item.id + "");
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	

	/**
	 * count is used as a base for the child view ids, and the screen size is copied from
	 * MainActivity's static fields before initUI reads it.
	 */
	public SurroundGameAdapter_new(MainActivity context, TemplateItem aItem,
			int count) {
		this.context = context;
		this.count = count;
		this.gameitem = aItem;
		m_sLocalImageDir = CommonUtil.getSuitableAdDir(context);
		widths=MainActivity.screenWidth;
		heights=MainActivity.screenHeight;
		initUI();
	}

	public View toView() {
		return gamelist2;
	}

	public void initUI() {
		// Throws NumberFormatException if m_sType is not a number; any value outside 1 to 8 falls
		// to default and leaves gamelist2 null.
		int type = Integer.parseInt(gameitem.m_sType);
		// 根据不同模板类型，分为8种模板，类型分别为1-8
		switch (type) {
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

		default:
			break;
		}
	}

	/**
	 * Each init method needs m_lGameItem to hold at least as many items as it reads, otherwise get
	 * throws IndexOutOfBoundsException.
	 */
	void initOne() {// 一个游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_1, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_1_1);
		// Type 0 maps to the generic icon_default placeholder in DefaultImage and to a seven-line
		// description in adapterViewSwitcher.
		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 0);
		// Ids run from count+1 to count+n, so the cells within one block get consecutive distinct
		// ids.
		vswitcher1.setId(count+1);
		vswitcher1.setDisplayedChild(0);
		
		ViewGroup.LayoutParams para1;
		// The params are changed in place before the block is attached, so the new sizes are read
		// when it is first measured.
		para1=vswitcher1.getLayoutParams();
		
		// Multiplying before dividing keeps integer precision. On a 720x1280 screen the width is
		// 720*472/480 = 708 and the height is 1280*264/800 = 422, rounded down from 422.4.
		para1.width=widths*472/480;
		para1.height=heights*264/800;
	}

	void initTwo() {// 二个游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_2, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_2_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_2_2);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 3);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 3);
		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		
		ViewGroup.LayoutParams para1,para2;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		
		
		para1.width=widths*472/480;
		para1.height=heights*132/800;
		para2.width=widths*472/480;
		para2.height=heights*132/800;
	}

	void initThree() {// 二个游戏项，都为大游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_3, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_3_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_3_2);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 1);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 1);
		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		
		ViewGroup.LayoutParams para1,para2;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		
		
		para1.width=widths*234/480;
		para1.height=heights*263/800;
		para2.width=widths*234/480;
		para2.height=heights*263/800;
	}

	void initFour() {// 三个游戏项，一个宽游戏项和二个小游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_4, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_4_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_4_2);
		vswitcher3 = (ViewSwitcher) gamelist2.findViewById(R.id.game_4_3);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 3);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 2);
		vswitcher3 = adapterViewSwitcher(vswitcher3,
				gameitem.m_lGameItem.get(2), 2);
		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher3.setId(count+3);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		vswitcher3.setDisplayedChild(0);
		
		ViewGroup.LayoutParams para1,para2,para3;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		para3=vswitcher3.getLayoutParams();
		
		para1.width=widths*472/480;
		para1.height=heights*132/800;
		para2.width=widths*234/480;
		para2.height=heights*132/800;
		para3.width=widths*234/480;
		para3.height=heights*132/800;
	}

	void initFive() {// 三个游戏项，二个小游戏项和一个宽游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_5, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_5_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_5_2);
		vswitcher3 = (ViewSwitcher) gamelist2.findViewById(R.id.game_5_3);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 2);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 2);
		vswitcher3 = adapterViewSwitcher(vswitcher3,
				gameitem.m_lGameItem.get(2), 3);

		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher3.setId(count+3);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		vswitcher3.setDisplayedChild(0);
		ViewGroup.LayoutParams para1,para2,para3;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		para3=vswitcher3.getLayoutParams();
		para1.width=widths*234/480;
		para1.height=heights*132/800;
		para2.width=widths*234/480;
		para2.height=heights*132/800;
		para3.width=widths*472/480;
		para3.height=heights*132/800;
	}

	void initSix() {// 三个游戏项，一个大游戏项和二个小游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_7, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_7_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_7_2);
		vswitcher3 = (ViewSwitcher) gamelist2.findViewById(R.id.game_7_3);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 1);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 2);
		vswitcher3 = adapterViewSwitcher(vswitcher3,
				gameitem.m_lGameItem.get(2), 2);

		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher3.setId(count+3);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		vswitcher3.setDisplayedChild(0);
		ViewGroup.LayoutParams para1,para2,para3;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		para3=vswitcher3.getLayoutParams();
		
		para1.width=widths*234/480;
		// The tall cell uses 268/800 of the height, about two 132/800 cells plus a gap, so it
		// lines up beside the stacked pair.
		para1.height=heights*268/800;
		para2.width=widths*234/480;
		para2.height=heights*132/800;
		para3.width=widths*234/480;
		para3.height=heights*132/800;
	}

	void initSeven() {// 三个游戏项，二个小游戏项和一个大游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_6, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_6_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_6_2);
		vswitcher3 = (ViewSwitcher) gamelist2.findViewById(R.id.game_6_3);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 2);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 2);
		vswitcher3 = adapterViewSwitcher(vswitcher3,
				gameitem.m_lGameItem.get(2), 1);

		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher3.setId(count+3);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		vswitcher3.setDisplayedChild(0);
		ViewGroup.LayoutParams para1,para2,para3;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		para3=vswitcher3.getLayoutParams();
		para1.width=widths*234/480;
		para1.height=heights*132/800;
		para2.width=widths*234/480;
		para2.height=heights*132/800;
		para3.width=widths*234/480;
		para3.height=heights*268/800;
	}

	void initEight() {// 四个游戏项，都为小游戏项
		gamelist2 = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_8, null);
		vswitcher1 = (ViewSwitcher) gamelist2.findViewById(R.id.game_8_1);
		vswitcher2 = (ViewSwitcher) gamelist2.findViewById(R.id.game_8_2);
		vswitcher3 = (ViewSwitcher) gamelist2.findViewById(R.id.game_8_3);
		vswitcher4 = (ViewSwitcher) gamelist2.findViewById(R.id.game_8_4);

		vswitcher1 = adapterViewSwitcher(vswitcher1,
				gameitem.m_lGameItem.get(0), 2);
		vswitcher2 = adapterViewSwitcher(vswitcher2,
				gameitem.m_lGameItem.get(1), 2);
		vswitcher3 = adapterViewSwitcher(vswitcher3,
				gameitem.m_lGameItem.get(2), 2);
		vswitcher4 = adapterViewSwitcher(vswitcher4,
				gameitem.m_lGameItem.get(3), 2);

		vswitcher1.setId(count+1);
		vswitcher2.setId(count+2);
		vswitcher3.setId(count+3);
		vswitcher4.setId(count+4);
		vswitcher1.setDisplayedChild(0);
		vswitcher2.setDisplayedChild(0);
		vswitcher3.setDisplayedChild(0);
		vswitcher4.setDisplayedChild(0);
		ViewGroup.LayoutParams para1,para2,para3,para4;
		para1=vswitcher1.getLayoutParams();
		para2=vswitcher2.getLayoutParams();
		para3=vswitcher3.getLayoutParams();
		para4=vswitcher4.getLayoutParams();
		para1.width=widths*234/480;
		para1.height=heights*132/800;
		para2.width=widths*234/480;
		para2.height=heights*132/800;
		para3.width=widths*234/480;
		para3.height=heights*132/800;
		para4.width=widths*234/480;
		para4.height=heights*132/800;
	}

	/**
	 * Opens the file as a stream and decodes it with Drawable.createFromStream. A
	 * FileNotFoundException is caught and printed, and the stream is then passed on as null.
	 */
	private Drawable loadImageFromLocal(String sLocalImage) {
		LogUtil.Log("in loadImageFromLocal:" + sLocalImage);

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(sLocalImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return Drawable.createFromStream(inputStream, "src");
	}

	// iDefaultType 1:大项 2：长小项 3：正小项 4：Icon小图标
	private int DefaultImage(int type) {
		int resId = R.drawable.icon_default;
		if (type == 1) {
			resId = R.drawable.icon_x_1;
		} else if (type == 2) {
			resId = R.drawable.icon_x_2;
		} else if (type == 3) {
			resId = R.drawable.icon_x_3;
		}
		return resId;
	}

	// iDefaultType 1:大项 2：长小项 3：正小项
	public ViewSwitcher adapterViewSwitcher(final ViewSwitcher vs,
			final GameItem item, int iDefaultType) {
		// Children are found by tag, and findViewWithTag also matches vs itself and all its
		// descendants. The rating bar's tag is "game_start", not "game_tittle".
		ImageView game_icon = (ImageView) vs.findViewWithTag("game_icon");
		TextView game_tittle = (TextView) vs.findViewWithTag("game_tittle");
		RatingBar game_star = (RatingBar) vs.findViewWithTag("game_start");
		TextView game_content = (TextView) vs
				.findViewWithTag("game_content");
		ImageView game_img = (ImageView) vs.findViewWithTag("game_img");
		ImageButton game_download = (ImageButton) vs
				.findViewWithTag("game_download");

		// 填充ImageView
		// 游戏图片,加载默认资源，同时启动异步线程加载网络图片资源
		game_img.setImageResource(DefaultImage(iDefaultType));

		String sLocalImageName = m_sLocalImageDir + "/game_" + item.id+ "/image_"
				+ item.imageUrl.substring(item.imageUrl.lastIndexOf("/"),
						item.imageUrl.lastIndexOf("."))
				+  ".dm";
		// The placeholder set just above stays visible until the loader delivers the image for the
		// given URL and local path.
		AsyncImageLoader.getInstance().loadDrawable(item.imageUrl,
				sLocalImageName, game_img);
		System.out.println("--------"+sLocalImageName);
		
		game_icon.setImageResource(DefaultImage(4));
		// Built the same way, so "…/pic.png" for id 5 gives dir + "/game_5/icon/pic.dm".
		String sLocalIconName = m_sLocalImageDir + "/game_" + item.id+ "/icon"
				+ item.iconUrl.substring(item.iconUrl.lastIndexOf("/"),
						item.iconUrl.lastIndexOf("."))
				+  ".dm";
		AsyncImageLoader.getInstance().loadDrawable(item.iconUrl,
				sLocalIconName, game_icon);
		System.out.println("--------"+sLocalIconName);

		game_icon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon is scaled like the cells. On 720x1280 it is 720*68/480 = 102 wide and
		// 1280*68/800 = 108 high.
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(
				widths*68/480, heights*68/800);
		para1.setMargins(6, 6, 8, 6);

		game_icon.setLayoutParams(para1);

		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The left margin is the icon width plus its 6 and 8 pixel side margins, so the title
		// starts just right of the icon; on a 720 wide screen that is 102 + 14 = 116.
		para2.setMargins(widths*68/480 + 14, 6, 0, 12);
		game_tittle.setLayoutParams(para2);
		game_tittle.setTextSize(19);
		game_tittle.setSingleLine(true);
		game_tittle.setTextColor(Color.rgb(241, 241, 241));
		game_tittle.setText(item.title);

		ViewGroup.LayoutParams para3 = game_star.getLayoutParams();
		para3.height=heights*16/800;
		// Halves the item's star value, so 7 shows as 3.5 stars; setIsIndicator makes the bar
		// display-only.
		game_star.setRating(item.star / 2.0f);
		game_star.setIsIndicator(true);

		game_content
				.setText("内容简介:" + item.content);
		// public void setLineSpacing (float add, float mult)
		// Parameters
		// add float: the value in pixels to add to the height of this layout's
		// lines.
		// mult float: the factor by which to scale the height of this layout's
		// lines.
		game_content.setLineSpacing(1.0f, 1.1f);

		game_content.setTextColor(Color.rgb(209, 209, 209));
		game_content.setTextSize(13);

		game_content.setScrollContainer(true);
		// Text past the last allowed line is cut with an ellipsis at the end.
		game_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		// The bitwise | evaluates both comparisons. Large cells and type 0 show seven lines, types
		// 2 and 3 show two, and any other type keeps the layout's setting.
		if (iDefaultType == 1 | iDefaultType == 0) {
			game_content.setLines(7);
		} else if (iDefaultType == 3 | iDefaultType == 2) {
			game_content.setLines(2);
		}

		// The download button is taken out of the switcher, so the whole cell's click listener is
		// the only action.
		vs.removeView(game_download);

		vs.setBackgroundResource(R.drawable.game_background);
		vs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created and shown before the message is posted, and the handler
				// closes it when case 9 runs.
				newsdialog = new MyProgressDialog(context);
				newsdialog.initDialog(CommonUtil.GetTips());

				// The worker thread only builds and sends message 9 with the tapped item; all UI
				// work stays in the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {

						Message msg = new Message();
						msg.what = 9;
						msg.obj = item;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		// Returns the same ViewSwitcher it was given, so the reassignments in the init methods
		// keep the same references.
		return vs;
	}
}
