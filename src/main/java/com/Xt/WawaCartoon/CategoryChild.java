/*
 * Manages the second-level category list shown inside MainActivity, together with a search box.
 * upDataUI fills the XListView from a SecondClassify page. Pull-to-refresh and load-more wait,
 * then fetch through DataManager.GetClassify2SearchData on a background thread and post the result
 * to mHandler: what 1 replaces the rows and what 2 appends them. The search button fetches page
 * one of results on a thread, and mHandler (what 3) opens SearchActivity with them. The fields
 * keyWord and data carry the current category and last loaded page between these calls. listDate
 * is the list behind the adapter and is changed in upDataUI and in the handler.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.Model.SecondClassify;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.UI.XlistView.XListView;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;

import java.util.ArrayList;

public class CategoryChild implements XListView.IXListViewListener, OnTouchListener {
    private XListView listView;
    private ArrayList<BriefItem> listDate;
    private XListAdapter adapter;
    /**
     * A single shared instance, rebuilt by getCategoryChildManager when the activity differs.
     */
    private static CategoryChild categoryChildSelf;
    private View categoryChild;
    private MainActivity context;
    private Button searchBtn;
    private EditText inputEdit;
    private String keyWord;
    /**
     * The last page loaded. onLoadMore reads its m_iPageNo and m_iPageCount to pick the next page.
     */
    private SecondClassify data;
    private Button returenBtn;
    private MyProgressDialog newsdialog;

    private CategoryChild(MainActivity context) {
        this.context = context;
        initUI();
    }

    /**
     * One instance per MainActivity; a call with another activity (e.g. one recreated after
     * rotation) builds a new instance for it.
     */
    public static CategoryChild getCategoryChildManager(MainActivity context) {
        if (categoryChildSelf == null || categoryChildSelf.context != context) {
            categoryChildSelf = new CategoryChild(context);
        }
        return categoryChildSelf;
    }

    public View toView() {
        return categoryChild;
    }

    /**
     * The keyword is stored even when data is null. In that case the rows already shown stay as
     * they are.
     */
    public void upDataUI(String keyWord, SecondClassify data) {
        this.keyWord = keyWord;
        this.data = data;
        if (this.data != null) {
            listDate.clear();
            listDate.addAll(data.m_lClassifyArray);
            // A fresh adapter is built over the same listDate and set on the list each time.
            adapter = new XListAdapter(context, listDate, listView);
            listView.setAdapter(adapter);
        }
    }

    public void initUI() {
        categoryChild = LayoutInflater.from(context).inflate(R.layout.category_child, null);
        listView = (XListView) categoryChild.findViewById(R.id.usalist);
        listDate = new ArrayList<BriefItem>();
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        searchBtn = (Button) categoryChild.findViewById(R.id.serch_btn);
        inputEdit = (EditText) categoryChild.findViewById(R.id.input_edit);
        returenBtn = (Button) categoryChild.findViewById(R.id.return_btn);
        inputEdit.setOnTouchListener(this);
        returenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the callback target as the main screen, then swaps categoryLayout's
                // content back to categoryMain's view.
                ConstantsUtil.CALL_BACK_TYPE = ConstantsUtil.CALL_BACK_MAIN;
                MainActivity.getInstance().category.categoryLayout.removeAllViews();
                MainActivity.getInstance().category.categoryLayout.addView(MainActivity.getInstance().category.categoryMain.toView());

            }
        });
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text starts a search. Empty text shows a toast for 1000 ms
                // instead.
                if (!inputEdit.getText().toString().equals("") && inputEdit.getText().toString() != null) {
                    // The progress dialog opened here is closed in handler case 3 when the results
                    // arrive.
                    CategoryChild.this.newsdialog = new MyProgressDialog(CategoryChild.this.context);
                    CategoryChild.this.newsdialog.initDialog(CommonUtil.GetTips());
                    new Thread(new Runnable() {
                        public void run() {
                            // Fetches page "1" of results for the typed text off the main thread.
                            // The result, possibly null, is passed on as message 3.
                            SearchResult data = DataManager.getInstance(CategoryChild.this.context).GetSearchData(CategoryChild.this.inputEdit.getText().toString(), "1");
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = data;
                            CategoryChild.this.mHandler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    CustomToast.showToast(CategoryChild.this.context, "内容不能为空！", 1000);

                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more indicators, then stamps the list with the current
     * time. Time months are zero-based, hence the +1. Fields are not zero-padded, so 7:05:03 shows
     * as 7:5:3.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Time t = new Time();
        t.setToNow();
        String dateTime = t.year + "-" + (t.month + 1) + "-" + t.monthDay + " " + t.hour + ":"
                + t.minute + ":" + t.second;
        listView.setRefreshTime(dateTime);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this instance.
     * handleMessage and the delayed runnables run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The list backing the shown adapter changes here, on the main thread; a null
                    // fetch result leaves it empty.
                    listDate.clear();
                    if (msg.obj != null) {
                        listDate.addAll(((SecondClassify) msg.obj).m_lClassifyArray);
                    }
                    adapter.notifyDataSetChanged();
                    // After the notify, a new adapter over listDate is set, so the list redraws
                    // from the top.
                    adapter = new XListAdapter(context, listDate, listView);
                    listView.setAdapter(adapter);
                    onLoad();
                    break;
                case 2:
                    // A fetched page becomes the current one and its rows are added; after a failed
                    // fetch the current page stays, so load-more can be tried again.
                    if (msg.obj != null) {
                        data = (SecondClassify) msg.obj;
                        listDate.addAll(data.m_lClassifyArray);
                    }
                    adapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 3:
                    SearchResult dataTemp = (SearchResult) msg.obj;
                    CategoryChild.this.newsdialog.colseDialog();
                    Intent intent = new Intent(CategoryChild.this.context, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    // SearchActivity receives the result under "data" and the search text under
                    // "keyword".
                    bundle.putSerializable("data", dataTemp);
                    bundle.putString("keyword", inputEdit.getText().toString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
            }
        }

    };

    @Override
    public void onRefresh() {
        // The runnable runs after 2000 ms, then the worker thread sleeps 2500 ms. The fetch
        // therefore starts about 4.5 s after the pull.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The handler replaces the list with the fetched page; if the fetch returns
                        // null the list is emptied.
                        data = DataManager.getInstance(context).GetClassify2SearchData(keyWord, "1");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    }
                }.start();

            }

        }, 2000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SecondClassify more = null;
                        // A next page is fetched only while pages remain. For example, page 2 of 5
                        // requests "3", while page 5 of 5, a single-page result or no data leaves
                        // more null, and the handler then just stops the indicator.
                        if (data != null && data.m_iPageCount > 1 && data.m_iPageCount > data.m_iPageNo) {
                            more = DataManager.getInstance(context).GetClassify2SearchData(keyWord, "" + (data.m_iPageNo + 1));
                        }

                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = more;
                        mHandler.sendMessage(msg);
                    }
                }.start();

            }

        }, 2000);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        int curX = (int) event.getX();
        int leftion = inputEdit.getLeft();
        // A touch on the clear icon at the right edge empties the input
        int righticon = inputEdit.getRight() - 36 - leftion + 4;
        // getX is relative to the view, and getRight minus getLeft is its width, so the clearing
        // zone is the last 32 px. For example, a 300 px wide field clears on x above 268.
        if (curX > righticon) {
            inputEdit.setText("");
            flag = true;
        }
        // Returning false lets the EditText handle the touch as usual. Returning true consumes
        // touches that cleared the text.
        return flag;
    }
}
