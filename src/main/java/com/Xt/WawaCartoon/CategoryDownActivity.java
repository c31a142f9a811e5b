/*
 * Lets the user tick detail items of one DetailRecord, passed as "gridDate", and queue the ticked
 * ones for download. As on the collect screen, the static ischeck list holds "true" or "false" per
 * item, index-aligned with m_lDetailItem. The label below the grid shows the count and total size
 * of ticked items. Confirm hands each ticked item, with the record's BriefItem, to
 * DownLoadService.AddDownloadTask, refreshes the favorites list and CategoryDetailActivity, and
 * finishes. The activity is also exposed through the static instance for getIntentManger callers.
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
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.download.DownLoadService;

import java.util.ArrayList;

public class CategoryDownActivity extends Activity implements OnClickListener{

    private GridView downLoadGrid ;
    private Button returnBtn ;
    private Button selectBtn ;
    private Button downBtn ;
    private CategoryDownAdapter adapter ;
    private DetailRecord gridDate ;
    /**
     * This list is rebuilt in onCreate and must stay the same length as m_lDetailItem.
     */
    public static ArrayList<String> ischeck ;
    /**
     * instance is set in onCreate and not cleared here, so getIntentManger returns the last
     * created instance even after it finishes.
     */
    public static CategoryDownActivity instance;
    private boolean isAllChecked ;
    private TextView zipSize ;


    public static  CategoryDownActivity  getIntentManger(){
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance  = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_download);
        downLoadGrid = (GridView) findViewById(R.id.category_download_grid);
        returnBtn = (Button) findViewById(R.id.return_btn);
        selectBtn = (Button) findViewById(R.id.select_all);
        downBtn = (Button) findViewById(R.id.download_ok);
        zipSize = (TextView) findViewById(R.id.zipsize);
        downLoadGrid.setNumColumns(4);
        Intent intent = getIntent();
        // The launching Intent must carry a DetailRecord under "gridDate". Without extras this
        // throws.
        gridDate = (DetailRecord) intent.getExtras().getSerializable("gridDate");
        ischeck = new ArrayList<String>();
        for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
            ischeck.add("false");
        }
        adapter = new CategoryDownAdapter(this, gridDate);
        downLoadGrid.setAdapter(adapter);
        returnBtn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        downBtn.setOnClickListener(this);
        isAllChecked =false;

    }

    /**
     * Sums m_size of ticked items as MB, rounded to two decimals; e.g. ticks on 1.5 and 2.0 show 2
     * items and 3.5MB, and on 1.1 and 2.2 3.3MB. With nothing ticked the label is blank.
     */
    public  void  totleZipSize(){
        double sizeTemp = 0;
        int numTemp = 0 ;
        for(int i = 0 ; i < gridDate.m_lDetailItem.size(); i++){
            // Only entries equal to "true" count. Any other string counts as unticked.
            if(ischeck.get(i).equals("true")){
                sizeTemp = sizeTemp+gridDate.m_lDetailItem.get(i).m_size ;
                numTemp++;
            }
        }
        if(numTemp == 0){
            zipSize.setText("");
        }else{
            zipSize.setText("   共选择"+numTemp+"项" +"   总大小"+ Math.round(sizeTemp * 100) / 100.0+"MB");
        }

    }


    @Override
    public void onClick(View v) {
        if (v == downBtn) {
            for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
                if (ischeck.get(i).equals("true")) {
                    // Each ticked item is queued separately, in grid order.
                    DownLoadService.AddDownloadTask(this,gridDate.m_BriefItem,  gridDate.m_lDetailItem.get(i));
                }
            }
            // Like the collect screen, this requires live MainActivity and CategoryDetailActivity
            // instances.
            MainActivity.getInstance().favorite.collectLayout.upDateUI();
            CategoryDetailActivity.getInstance().updateUI2();
            finish();

        } else if (v == selectBtn) {
           // Select-all flips between all not yet downloaded items true and all false, ignoring
           // individual ticks; the grid is rebuilt and the size label recomputed the same way as
           // totleZipSize.
           if(!isAllChecked){
            ischeck.clear();
            for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
                ischeck.add(gridDate.m_lDetailItem.get(i).m_bDownloadStatus ? "false" : "true");
            }
               isAllChecked = true ;
           }else{
               ischeck.clear();
               for (int i = 0; i < gridDate.m_lDetailItem.size(); i++) {
                   ischeck.add("false");
               }
               isAllChecked = false ;
           }
            // The grid is rebuilt so every cell redraws from the new ischeck.
            adapter = new CategoryDownAdapter(CategoryDownActivity.this, gridDate);
            downLoadGrid.setAdapter(adapter);
            double sizeTemp = 0;
            int numTemp = 0 ;
            for(int i = 0 ; i < gridDate.m_lDetailItem.size(); i++){
                if(ischeck.get(i).equals("true")){
                    sizeTemp = sizeTemp+gridDate.m_lDetailItem.get(i).m_size ;
                    numTemp++;
                }
            }
            if(numTemp == 0){
                zipSize.setText("");
            }else{
                zipSize.setText("   共选择"+numTemp+"项" +"   总大小"+ Math.round(sizeTemp * 100) / 100.0+"MB");
            }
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
