/*
 * Shows one row per filter from a position-keyed map, using list index 0 as the name resource and
 * index 1 as the thumbnail. One row, chosen with setSelectedPosition, shows an indicator image;
 * that call triggers a full rebind.
 */
package com.fenvaro.camera10.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterListAdapter extends BaseAdapter {
    private Context context;
    private HashMap<Integer, ArrayList<Integer>> filters;
    /**
     * Starts at 0, so the first row is marked until setSelectedPosition is called.
     */
    private int selectedPosition=0;
    static class ViewHolder {
        ImageView thumbnail;
        ImageView indexMark;
        TextView nameText;
    }

    /**
     * The raw HashMap is stored unchecked; its values are read as integer lists keyed 0..size-1.
     */
    public FilterListAdapter(Activity context, HashMap filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition=position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null check here, so a null map throws.
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map entry.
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
            convertView = View.inflate(context, R.layout.item_list_filter, null);

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_item_filter);
            holder.indexMark = (ImageView) convertView.findViewById(R.id.iv_item_filter_index);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_filter_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.thumbnail.setBackgroundResource(filters.get(position).get(1));
        holder.nameText.setText(filters.get(position).get(0));
        // The mark is hidden first because rows are recycled. Without this, a reused row that was
        // once selected would keep its mark.
        holder.indexMark.setVisibility(View.INVISIBLE);
        if (position==selectedPosition)
            holder.indexMark.setVisibility(View.VISIBLE);

        return convertView;
    }
}
