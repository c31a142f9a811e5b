/*
 * Opens a chapter for horizontal reading. onCreate takes the brief item, detail item and starting
 * page from the launching intent, loads the picture list through DataManager when it is empty, and
 * hosts an ImageListFragment that fills the content area. The last created activity is kept in a
 * static field and returned by IntentManger. Results from screens started here go to that
 * fragment, either as a page to jump to or as a ChangePage call with a flag chosen by the result
 * code.
 */
package com.Xt.WawaCartoon.Read.NewHorizontal;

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

public class ImageDetailActivity2 extends FragmentActivity {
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

	public ImageListFragment view;
	/**
	 * Set in onCreate and not cleared in this class, so IntentManger returns null before the first
	 * onCreate and the most recently created activity after it.
	 */
	private  static ImageDetailActivity2 instance;
	public static ImageDetailActivity2 IntentManger(){
		return instance;
	};
	private BriefItem m_BriefItem;
	private DetailItem m_DetailItem;
	private int firstNo ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.enableStrictMode();
		// Sets the shared reading-mode value before the fragment is built, so code that reads
		// ConstantsUtil.READINGMOAD sees horizontal mode.
		ConstantsUtil.READINGMOAD=ConstantsUtil.READ_HORIZONTAL;
		Intent intent=getIntent();
		// getExtras returns null for an intent without extras, and a missing detail_item leaves
		// m_DetailItem null; either case throws at the m_lPictures check below.
		Bundle bundle=intent.getExtras();
		m_BriefItem=(BriefItem) bundle.getSerializable("brief_item");
		m_DetailItem=(DetailItem) bundle.getSerializable("detail_item");
		firstNo=bundle.getInt("set_page");
		// getInt gives 0 when set_page is absent, so the page defaults to 1; pages here count from
		// 1.
		if(firstNo==0)
		{
			firstNo=1;
		}
		// The picture list is filled before the fragment is constructed with this item.
		if (m_DetailItem.m_lPictures.size()==0){
			DataManager.getInstance(this).GetPictureData(m_DetailItem);
		}
		super.onCreate(savedInstanceState);
		instance=this;
		// A fragment is added only when none is registered under TAG, so a restored activity does
		// not stack a second one; it takes the restored one as view.
		view = (ImageListFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		if (view == null) {
			// Create new Fragment
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			view = new ImageListFragment(m_BriefItem,m_DetailItem,firstNo);
			ft.add(android.R.id.content, view, TAG);
			ft.commit();

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is examined; requestCode is ignored, and unlisted codes do nothing.
		switch (resultCode) {
            case Activity.RESULT_OK:
                // Set the selected collection page
            	view.SetJumpViewData(data.getIntExtra("set_page", 1) - 1);
                break;
            case ReadModeDialog.RESULT_SLIDING:
            	view.ChangePage(false);
            	break;
            case ReadModeDialog.RESULT_VERTICAL:
            	view.ChangePage(true);
            	break; 
            	default:
            		
		}
	}

}
