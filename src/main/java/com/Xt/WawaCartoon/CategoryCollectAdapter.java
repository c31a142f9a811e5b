/*
 * Draws one button per DetailItem of a record in the collect grid. The background comes from
 * CategoryCollectActivity.ischeck at the same position, or a disabled look for items already
 * collected. A tap on an uncollected item flips its ischeck entry and background in place.
 * Collected items carry the tag "false" and ignore taps.
 */
package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;

import java.util.List;

public class CategoryCollectAdapter extends BaseAdapter {
    private CategoryCollectActivity context;
    private List<DetailItem> date;

    public CategoryCollectAdapter(CategoryCollectActivity context, DetailRecord date) {
        this.context = context;
        // The adapter keeps the record's list itself, so later changes to its items show on the
        // next getView.
        this.date = date.m_lDetailItem;

    }

    @Override
    public int getCount() {
        return date.size();
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdapterItem adapterItem;
        final DetailItem itemData = date.get(position);
        // Recycled cells keep their holder under R.id.tag_first, so findViewById runs only when a
        // cell is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_collect_adapter, null);
            adapterItem = new AdapterItem();
            adapterItem.btn = (Button) convertView.findViewById(R.id.title);
            convertView.setTag(R.id.tag_first, adapterItem);
        } else {
            adapterItem = (AdapterItem) convertView.getTag(R.id.tag_first);
        }
        adapterItem.btn.setText(itemData.m_sTitle);
        // ischeck must hold at least position+1 entries.
        if(CategoryCollectActivity.ischeck.get(position).equals("false")){
            adapterItem.btn.setBackgroundResource(R.drawable.select_btn);
        }else{
            adapterItem.btn.setBackgroundResource(R.drawable.select_btn_pressed);
        }
        // The collected check runs after the tick check, so a collected item always shows the
        // disabled background even when ticked.
        if(itemData.m_bCollectionStatus){
            adapterItem.btn.setBackgroundResource(R.drawable.disable_select_btn);
            // The tag is rewritten on every bind because a recycled button may have held another
            // item's state.
            adapterItem.btn.setTag("false");
        }else{
            adapterItem.btn.setTag("true");
        }

        // A new listener is set on each bind so it captures the current position.
        adapterItem.btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button)v;
                if (!((String)v.getTag()).equals("false")) {
                    if (CategoryCollectActivity.ischeck.get(position).equals("false")) {
                        CategoryCollectActivity.ischeck.set(position, "true");
                        btn.setBackgroundResource(R.drawable.select_btn_pressed);
                    } else {
                        CategoryCollectActivity.ischeck.set(position, "false");
                        btn.setBackgroundResource(R.drawable.select_btn);
                    }
                }
            }
        });


        return convertView;
    }

    class AdapterItem {
        Button btn;
    }
}
