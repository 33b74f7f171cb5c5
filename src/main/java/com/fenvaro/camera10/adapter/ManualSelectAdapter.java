/*
 * Shows one image per row from a position-keyed map and sizes each image to a sixth of a given
 * width. The row at selectedPosition shows list index 2 and the others show index 1.
 * setSelectedPosition stores the new row and rebinds all views.
 */
package com.fenvaro.camera10.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ManualSelectAdapter extends BaseAdapter {
    private Context context;
    private HashMap<Integer, ArrayList<Integer>> filters;
    private int selectedPosition = 0;
    /**
     * The constructor argument replaces this default in every instance.
     */
    private int itemWidth = 1080;
    static class ViewHolder {
        ImageView image;
    }

    public ManualSelectAdapter(Activity context, HashMap filters, int itemWidth) {
        this.context = context;
        this.filters = filters;
        this.itemWidth = itemWidth;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_manual_select, null);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_item_list);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        // Runs on each bind, including recycled views. For example, an itemWidth of 1080 gives 180
        // px, and integer division drops any remainder.
        layoutParams.width = itemWidth / 6;
        holder.image.setLayoutParams(layoutParams);
        // Returning false leaves the touch unconsumed, so the list still receives it. A new
        // listener object is made on every bind.
        holder.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        int nowPosition = selectedPosition;
        // The selected row shows its index 2 image; with selectedPosition 3, only row 3 differs.
        holder.image.setImageResource(position == nowPosition ? filters.get(position).get(2) : filters.get(position).get(1));
        return convertView;
    }
}
