/*
 * Shows a dialog whose 0–255 seek bar previews screen brightness live and saves the chosen level
 * in default shared preferences under "progress". The constructor loads the saved level, or the
 * current screen brightness from SystemUtils when none is stored, into nprogress. Each
 * setBrightness call builds and shows a new dialog that opens on nprogress. Confirm stores the
 * bar's value, raised to 15 if lower, in nprogress and the preferences. Cancel puts the window
 * back to nprogress. SystemUtils.setBrightness is always given a fraction, the level divided by
 * 255.
 */
package com.Xt.WawaCartoon;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Xt.WawaCartoon.util.SystemUtils;

public class BrightnessManager {

    private SeekBar brightnesscontrolSeekBar;
    private Dialog brightnessdialog;
    private Context context;
    private int nprogress;
    private SharedPreferences baseShardPreferences;

    public  BrightnessManager(Context context){
        this.context = context;
        baseShardPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // nprogress is the 0–255 level the dialog opens on and cancel returns to. After the first
        // confirm it is the last confirmed value.
        nprogress =  baseShardPreferences.getInt("progress" ,  SystemUtils.getScreenBrightness(context));

    }

    public void setBrightness(){
        brightnessdialog = new Dialog(context,R.style.light_dialog);
        brightnessdialog.setContentView(R.layout.controllight_dialog);
        brightnessdialog.setCancelable(true);
        View dialog_layout =  brightnessdialog.findViewById(R.id.dialog_layout);
        View dialog_top = brightnessdialog.findViewById(R.id.dialog_top);
        brightnesscontrolSeekBar = (SeekBar) brightnessdialog.findViewById(R.id.controllightseekBar);
        final TextView textofseekbar = (TextView) brightnessdialog.findViewById(R.id.textofseekbar);
        Button controllightsumbit  = (Button)  brightnessdialog.findViewById(R.id.controllightsumbit__dialog);
        Button controllightcancel = (Button) brightnessdialog.findViewById(R.id.controllightcancel_dialog);
        // Progress is a raw 0–255 level and is shown as a truncated percentage. For example, 128
        // gives (int)(128/255*100) = 50%.
        brightnesscontrolSeekBar.setMax(255);
        brightnesscontrolSeekBar.setProgress(nprogress);
        textofseekbar.setText((int)((float)nprogress / 255 *100) + "%" );
        brightnesscontrolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Below 15 the window brightness is left as it is, so the preview holds the last
                // level of 15 or more. The label reads 5% because 15/255*100 ≈ 5.88 truncates to
                // 5.
                if(progress >= 15){
                    float temp = ((float)progress/255) * 100;
                    SystemUtils.setBrightness(context,temp/100);
                    Log.i("TAG","onProgressChanged= "+temp+ "  "  + progress);
                    textofseekbar.setText((int) temp + "%");
                }else{
                    textofseekbar.setText("5%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {   }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

        });
        Log.i("TAG", "亮度值：" + nprogress);
        float  tempfloat = ((float)nprogress / 255) * 100 ;
        // The saved level is applied when the dialog opens, so the preview starts from it. For
        // example, 204 is passed as 0.8.
        SystemUtils.setBrightness(context,tempfloat/100);
        controllightsumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = brightnesscontrolSeekBar.getProgress();
                // A value under 15 is stored as 15 and a toast explains that brightness must stay
                // above 5%.
                if(temp >= 15){
                    nprogress = temp;
                    Log.i("TAG", "onClick oK===" + nprogress);
                }else{
                    nprogress = 15;
                    Toast.makeText(context, "屏幕太黑将影响您的使用，亮度设置需高于5%！" ,Toast.LENGTH_SHORT).show();
                }
                SharedPreferences  uiState = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = uiState.edit();
                editor.putInt("progress",nprogress);
                // commit writes synchronously, so a BrightnessManager built afterwards reads the
                // new level.
                editor.commit();
                brightnessdialog.cancel();
            }
        });
        controllightcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "onClick cancle===" + nprogress);
                // ((float)nprogress / 255) * 100 / 100 equals nprogress/255. This undoes any
                // preview made while dragging.
                SystemUtils.setBrightness(context, ((float)nprogress / 255) * 100 / 100);
                brightnessdialog.cancel();
            }
        });
        brightnesscontrolSeekBar.setProgress(nprogress);
        brightnessdialog.show();
        dialog_layout.setBackgroundResource(R.drawable.bg_dialog);
        dialog_top.setBackgroundResource(R.drawable.dialog_top);
    }

}
