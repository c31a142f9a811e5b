/*
 * Opens a chapter in sliding mode, mirroring the horizontal reader but hosting ImageListFragment2.
 * onCreate reads the brief item, detail item and page number from the intent, fetches pictures
 * through DataManager when the detail item has none, then adds the fragment to the content area
 * unless a restored one already exists. IntentManger exposes the most recently created activity.
 * onActivityResult passes a chosen page to the fragment as a zero-based index, and turns
 * horizontal or vertical read-mode results into ChangePage calls.
 */
package com.Xt.WawaCartoon.Read.SlidingVertial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.Xt.WawaCartoon.Cache.Utils;
import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.util.ConstantsUtil;

public class ImageDetailActivity3 extends FragmentActivity {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try
		{
		super.onConfigurationChanged(newConfig);
		int ori = getResources().getConfiguration().orientation; // 获取屏幕方向
		}
		catch(Exception e){
		}
	}
	private static final String TAG = "ImageList";

	public ImageListFragment2 view;
	/**
	 * Assigned in onCreate and never reset here, so IntentManger yields null until the first
	 * onCreate.
	 */
	private  static ImageDetailActivity3 instance;
	public static ImageDetailActivity3 IntentManger(){
		return instance;
	};
	private BriefItem m_BriefItem;
	private DetailItem m_DetailItem;
	private int firstNo ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.enableStrictMode();
		// Marks sliding as the global reading mode before the fragment is created.
		ConstantsUtil.READINGMOAD=ConstantsUtil.READ_SILIDING;
		Intent intent=getIntent();
		// Without extras, or without detail_item, the m_lPictures check below throws.
		Bundle bundle=intent.getExtras();
		m_BriefItem=(BriefItem) bundle.getSerializable("brief_item");
		m_DetailItem=(DetailItem) bundle.getSerializable("detail_item");
		firstNo=bundle.getInt("set_page");
		// An absent set_page reads as 0 and becomes page 1.
		if(firstNo==0)
		{
			firstNo=1;
		}
		// Pictures are loaded before the fragment receives the detail item.
		if (m_DetailItem.m_lPictures.size()==0){
			DataManager.getInstance(this).GetPictureData(m_DetailItem);
		}
		super.onCreate(savedInstanceState);
		instance=this;
		// The fragment is added only on first creation, so a restored activity keeps a single
		// instance under TAG and takes it as view.
		view = (ImageListFragment2) getSupportFragmentManager().findFragmentByTag(TAG);
		if (view == null) {
			// Create new Fragment
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			view = new ImageListFragment2(m_BriefItem,m_DetailItem,firstNo);
			ft.add(android.R.id.content, view, TAG);
			ft.commit();

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Writes both codes to standard output on every result.
		System.out.println("requestCode:"+requestCode+".....resultCode"+resultCode);
		// Dispatch uses resultCode alone; a RESULT_OK intent's 1-based set_page becomes a 0-based
		// index, page 3 giving 2.
		switch (resultCode) {
            case Activity.RESULT_OK:
                // Set the selected collection page
            	view.SetJumpViewData(data.getIntExtra("set_page", 1) - 1);
                break;
            case ReadModeDialog.RESULT_HORIZONTAL:
            	view.ChangePage(false);
            	break;
            case ReadModeDialog.RESULT_VERTICAL:
            	view.ChangePage(true);
            	break; 
            	default:
            		
		}
	}

}
