/*
 * Shows the download manager screen: an expandable list of downloads taken from the running
 * download service, with pause, resume, delete, redownload and details actions, a clear-all action
 * and a setting for the number of concurrent tasks. It borrows the service from
 * MainActivity.downService. The static dli list is filled from the service and given to the
 * adapter. Progress broadcasts then push single DownLoadInfo updates into the adapter, and
 * updateUI recomputes the clear button state after each one. Row actions travel from the adapter
 * through the DownloadControlListener to the service.
 */
package com.Xt.WawaCartoon.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Xt.WawaCartoon.MainActivity;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.FileUtils;
import com.Xt.WawaCartoon.util.NetUtils;
import com.Xt.WawaCartoon.util.StringUtils;

import java.util.ArrayList;

/**
 * 下载管理
 */
public class DownLoadActivity extends Activity implements OnClickListener {

    // 已下载的任务和正在下载的任务集合
    public static ArrayList<DownLoadInfo> dli = new ArrayList<DownLoadInfo>();
    
    /**
     * Set to the current instance in onCreate and used as the context for dialogs, adapters and
     * toasts created from callbacks.
     */
    public static DownLoadActivity mContext;
    
    private TextView back;

    private LinearLayout download_top_layout;

    private View download_buttom_layout;

    private ExpandableListView downloadview;

    private DownloadAdapter adapter;

    /**
     * Kept in a field so the clear action can attach the same listener to the replacement adapter.
     */
    private DownloadAdapter.DownloadControlListener controlListener;

    /**
     * Taken from MainActivity.downService; when it is null, onCreate finishes at once without
     * building views or registering the receiver.
     */
    private DownLoadService bindService;

    private TextView task_clear;

    private TextView task_set;

    private EditText task_text;

    /**
     * 注册广播，用于更新UI界面
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Runs on each broadcast matching DOWLOAD_RECEIVER_INTENT_FILTER. When the network check
        // fails, pauseAll is called on the service, but the carried info is still applied so the
        // list shows its latest state.
        public void onReceive(Context context, Intent intent) {
            if (!NetUtils.isNetWorking(context)) {
        		Toast.makeText(context, "无法进行下载,请检查您的网络!", Toast.LENGTH_SHORT).show();
        		DownLoadService.pauseAll();
            }
            DownLoadInfo info = (DownLoadInfo) intent
                    .getParcelableExtra("info");
            adapter.setDownloadInfos(info);
            // Group 1 is expanded when the updated download is finished, so a completed item
            // becomes visible without user action.
            if (DownloadAdapter.isFinish(info)) {
                downloadview.expandGroup(1);
            }
            updateUI();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_main);

        mContext = this;

        bindService = MainActivity.downService;
        if(bindService == null) {
        	finish();
        } else {
            download_top_layout = (LinearLayout) findViewById(R.id.download_top_layout);
            download_buttom_layout = findViewById(R.id.download_buttom_layout);
            downloadview = (ExpandableListView) findViewById(R.id.downloadview);

            back = (TextView) findViewById(R.id.back);
            back.setOnClickListener(this);

            task_set = (TextView) findViewById(R.id.task_set);
            task_clear = (TextView) findViewById(R.id.task_clear);
            task_set.setOnClickListener(this);
            task_clear.setOnClickListener(this);

            // The adapter is created before the receiver is registered, since onReceive uses both
            // adapter and downloadview.
            adapter = getDownloadAdapter();
            downloadview.setAdapter(adapter);
            downloadview.setGroupIndicator(null);
            // Group 0 starts expanded; group 1 opens only on a finished download or on a "state"
            // extra of "yes" (see updateUI).
            downloadview.expandGroup(0);

            IntentFilter filter = new IntentFilter(
                    ConstantsUtil.DOWLOAD_RECEIVER_INTENT_FILTER);
            registerReceiver(updateReceiver, filter);

            // Each action from a list row arrives here and is forwarded to the service; delete and
            // redownload first ask for confirmation.
            adapter.setDownloadControlListener(controlListener = new DownloadAdapter.DownloadControlListener() {

                @Override
                public void pause(DownLoadInfo info) {
                    bindService.pause(info);
                }

                @Override
                public void going(DownLoadInfo info) {
                    bindService.going(info);
                }

                @Override
                public void removeDownload(final DownLoadInfo info) {
                    // Uses the activity instance as the dialog's context; the dialog is shown
                    // before its views are looked up and wired.
                    final Dialog dialog = new Dialog(mContext, R.style.dialog);
                    dialog.setContentView(R.layout.delete_downloadinfo_dialog);
                    dialog.show();

                    dialog.findViewById(R.id.dialog_layout);
                    dialog.findViewById(R.id.dialog_top);

                    TextView title = (TextView) dialog.findViewById(R.id.download_del_title);
                    final CheckBox del_box = (CheckBox) dialog.findViewById(R.id.download_del_del);
                    final TextView submit_dialog = (TextView) dialog.findViewById(R.id.download_submit_dialog);
                    TextView cancle_dialog = (TextView) dialog.findViewById(R.id.download_cancel_dialog);

                    // The label text from the layout is extended with the download's description
                    // in quotes and a question mark.
                    title.setText(title.getText().toString() + "\"" + info.getDescription() + "\" ?");

                    submit_dialog.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checkbox only decides whether the downloaded file at getAppPath
                            // is deleted; the service entry is removed in both cases.
                            if(del_box.isChecked()) {
                                FileUtils.removeByFilePath(mContext, info.getAppPath());
                            }
                            bindService.removeDownload(info);
                            dialog.dismiss();
                        }
                    });

                    cancle_dialog.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void showDownloadInfo(DownLoadInfo info) {
                    showInfo(info);
                }

                @Override
                public void reDownload(final DownLoadInfo info) {
                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(mContext);
                    alert.setTitle("温馨提示");
                    alert.setMessage("重新下载将删除已下载的文件");
                    alert.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The service call runs only on the positive button; the negative
                            // button's empty handler just lets the dialog close.
                            bindService.reDownload(info);
                        }
                    });
                    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.create().show();
                }
            });
            // Sets the clear button state for the freshly loaded list.
            updateUI();

        }
    }

    /**
     * 删除已下载的信息
     */
    public void removeInfo(DownLoadInfo info) {
        // Unlike the dialog path in removeDownload, this always deletes the file together with the
        // service entry.
        FileUtils.removeByFilePath(mContext, info.getAppPath());//同时删除相应下载文件
        bindService.removeDownload(info);
    }

    /**
     * 展示当前下载内容的具体信息
     */
    public void showInfo(DownLoadInfo info) {
        final Dialog dialog = new Dialog(DownLoadActivity.this, R.style.dialog);
        dialog.setContentView(R.layout.download_info_dialog);
        dialog.show();

        dialog.findViewById(R.id.dialog_layout);
        dialog.findViewById(R.id.dialog_top);

        TextView file_name = (TextView) dialog.findViewById(R.id.file_name);
        TextView file_size = (TextView) dialog.findViewById(R.id.file_size);
        TextView file_path = (TextView) dialog.findViewById(R.id.file_path);
        TextView file_url = (TextView) dialog.findViewById(R.id.file_url);
        TextView return_dialog = (TextView) dialog
                .findViewById(R.id.return_dialog);

        // Each label keeps its layout text as a prefix and appends the value, e.g. the size label
        // plus the byte count converted by StringUtils.byte2Million.
        file_name.setText(file_name.getText().toString() + info.getName());
        file_size.setText(file_size.getText().toString()
                + StringUtils.byte2Million(info.getSize()));
        // The shown path is built from the static DownLoadInfo.savepath and the file name, not
        // from getAppPath as used for deletion.
        file_path.setText(file_path.getText().toString()
                + DownLoadInfo.savepath + "/" + info.getName());
        file_url.setText(file_url.getText().toString() + info.getUrlpath());
        return_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return_dialog.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * 更新UI界面
     */
    public void updateUI() {
        // Colour and state are reset on every call; the clear button is greyed and disabled only when
        // both groups have no children.
        back.setTextColor(getResources().getColor(R.color.normal_color));
        task_clear.setTextColor(getResources().getColor(R.color.normal_color));
        task_clear.setEnabled(true);
        if (adapter.getChildrenCount(0) == 0
                && adapter.getChildrenCount(1) == 0) {
            task_clear.setEnabled(false);
            task_clear.setTextColor(getResources().getColor(
                    R.color.disable_color));
        }

        // getIntent returns the intent that launched the activity, so a "state" extra of "yes"
        // re-expands group 1 on every update, not just once.
        if (getIntent().getStringExtra("state") != null
                && getIntent().getStringExtra("state").equals("yes")) {
            downloadview.expandGroup(1);
        }
    }

    /**
     * 获取已下载的和正在下载的数据集合
     */
    private DownloadAdapter getDownloadAdapter() {
        // The static list is cleared before refilling, so reopening the screen does not pile up
        // repeated entries; the adapter is given this same list object.
        dli.clear();
        dli.addAll(bindService.getDownloadInfos());
        return new DownloadAdapter(mContext, dli);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guards against unregistering a receiver that was never registered when onCreate finished
        // early.
        if (bindService != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
        if (v == task_clear) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("温馨提示");
            alert.setMessage("是否清空下载数据?");
            alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(mContext, "数据已清空!", Toast.LENGTH_LONG).show();
                    // Clearing runs in this order: the shared list, a new adapter with the saved
                    // listener so row actions keep working, the service's records via the static
                    // clearInfos, then the download directory on disk.
                    dli.clear();
                    adapter = new DownloadAdapter(mContext, dli);
                    adapter.setDownloadControlListener(controlListener);
                    downloadview.setAdapter(adapter);
                    DownLoadService.clearInfos();
                    String sDownloadDir = CommonUtil.getSuitableDir(mContext) + ConstantsUtil.DOWNLOAD_DIR;
                    FileUtil.DeleteDir(sDownloadDir);
                    // The button is disabled directly here because updateUI is not called after
                    // clearing.
                    task_clear.setEnabled(false);
                    task_clear.setTextColor(getResources().getColor(R.color.disable_color));
                }
            });
            alert.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.create().show();

        }
        if (v == task_set) {
            showTaskSetDialog();
        }
    }

    /**
     * 展示同一时间下载任务设定的dialog
     */
    void showTaskSetDialog() {
        // The limit lives in the private preferences file "Task_num" under key "task_num", and
        // defaults to 3 when never set.
        final SharedPreferences sp = getSharedPreferences("Task_num", Context.MODE_PRIVATE);
        View alert = LayoutInflater.from(this).inflate(R.layout.alert_settask,null);
        task_text = (EditText) alert.findViewById(R.id.task_num);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title shows the value read when the dialog is built.
        builder.setTitle("设置任务数量限制,当前为" + sp.getInt("task_num", 3));
        builder.setView(alert);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String resu = task_text.getText().toString();
                        int num = sp.getInt("task_num", 3);
                        // Numeric input above 3 is refused: "5" shows the failure toast and keeps
                        // the old value, while "2" is stored with commit, which writes
                        // synchronously. Non-numeric input stores nothing and reports the current
                        // limit.
                        if (FileUtils.isNumeric(resu)) {
                            num = Integer.valueOf(resu);
                            if(num > 3) {
                                Toast.makeText(DownLoadActivity.this, "设置失败，最大限制为3个", Toast.LENGTH_LONG).show();
                            } else {
                                sp.edit().putInt("task_num", num).commit();
                                Toast.makeText(DownLoadActivity.this, "设置成功，当前任务限制为" + resu + "个", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // num still holds the stored value here, since it is only replaced
                            // inside the numeric branch.
                            Toast.makeText(DownLoadActivity.this, "当前任务限制为" + num + "个", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
