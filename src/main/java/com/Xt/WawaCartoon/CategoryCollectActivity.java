/*
 * Lets the user tick detail items of one DetailRecord, passed in the Intent as "gridDate", and
 * mark the ticked ones as collected. The static ischeck list holds "true" or "false" for each
 * item, index-aligned with m_lDetailItem, and CategoryCollectAdapter reads and flips it as cells
 * are tapped. Confirm sets m_bCollectionStatus on each ticked item, writes it through
 * DataManager.UpdateCollectionRecord, refreshes the favorites list and CategoryDetailActivity, and
 * finishes.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailRecord;

import java.util.ArrayList;

public class CategoryCollectActivity extends Activity implements OnClickListener {

    private GridView collectGrid;
    private Button returnBtn;
    private Button selectBtn;
    private Button collectBtn;
    private CategoryCollectAdapter adapter;
    private DetailRecord gridDate;
    /**
     * This list is static so the adapter can read it. onCreate resets it, and its size must equal
     * m_lDetailItem's.
     */
    public static ArrayList<String>  ischeck ;
    private boolean isAllChecked ;


    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_collect);
        returnBtn =(Button)findViewById(R.id.return_btn);
        selectBtn = (Button) findViewById(R.id.select_all);
        collectBtn = (Button) findViewById(R.id.download_ok);
        collectGrid = (GridView) findViewById(R.id.category_collect_grid);
        collectGrid.setNumColumns(4);
        Intent intent = getIntent();
        // The launching Intent must carry a DetailRecord under "gridDate". Without extras,
        // getExtras returns null and this line throws.
        gridDate = (DetailRecord) intent.getExtras().getSerializable("gridDate");
        ischeck = new ArrayList<String>();
        for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
            ischeck.add("false");
        }
        adapter = new CategoryCollectAdapter(this, gridDate);
        collectGrid.setAdapter(adapter);
        returnBtn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        isAllChecked = false ;

    }


    @Override
    public void onClick(View v) {
        if (v == collectBtn) {
            for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
                if (ischeck.get(i).equals("true")) {
                    gridDate.m_lDetailItem.get(i).m_bCollectionStatus = true;
                    DataManager.getInstance(CategoryCollectActivity.this).UpdateCollectionRecord(gridDate.m_BriefItem, gridDate.m_lDetailItem.get(i));
                }
            }
            // These calls require MainActivity.getInstance() and
            // CategoryDetailActivity.getInstance() to return live instances.
            MainActivity.getInstance().favorite.collectLayout.upDateUI();
            CategoryDetailActivity.getInstance().updateUI2();
            finish();

        } else if (v == selectBtn) {
            // Select-all ticks every item, including ones already collected, which confirm then
            // writes again. A second press clears every tick, whatever was ticked by hand.
            if(!isAllChecked){
                ischeck.clear();
                for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
                    ischeck.add("true");
                }
                isAllChecked = true ;
            }else{
                ischeck.clear();
                for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
                    ischeck.add("false");
                }
                isAllChecked = false ;
            }
            // A new adapter is set so every cell redraws from the rebuilt ischeck.
            adapter = new CategoryCollectAdapter(CategoryCollectActivity.this, gridDate);
            collectGrid.setAdapter(adapter);
        } else if (v == returnBtn) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            } else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            }
        }catch (Exception ex){

        }
    }

}
