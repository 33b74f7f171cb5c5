/*
 * Binds a grid of filter items from a position-keyed map whose lists hold a text resource at index
 * 0 and image resources after it. Position 0 takes its image and text colour from selectedStates,
 * while every other position picks between images 1 and 2 from enabledStates. setSelectedIndex and
 * setItemEnabled change that state and call notifyDataSetChanged so the grid rebinds.
 */
package com.fenvaro.camera10.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Template of four false flags. setSelectedIndex clones it, so after that call exactly one
     * flag is true, and an index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] initialStates = {false, false, false, false};
    private boolean[] enabledStates;
    private boolean[] selectedStates;

    private HashMap<Integer, ArrayList<Integer>> filters;


    static class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
    }

    public void setSelectedIndex(int index) {
        // Cloning keeps the template all false. Writing into it directly would leave earlier
        // selections set.
        selectedStates = initialStates.clone();
        selectedStates[index] = true;
        Log.d("updateTimer", "updateTimer: " + selectedStates[0] + selectedStates[1] + selectedStates[2] + selectedStates[3]);
        notifyDataSetChanged();
    }

    public void setItemEnabled(int index, boolean enabled) {
        // Writes into the array given to the constructor, so the caller's array changes too.
        enabledStates[index] = enabled;
        notifyDataSetChanged();
    }

    public FilterGridAdapter(Context context, HashMap<Integer, ArrayList<Integer>> filters, boolean[] enabledStates, boolean[] selectedStates) {
        this.context = context;
        this.filters = filters;
        this.enabledStates = enabledStates;
        this.selectedStates = selectedStates;
    }

    @Override
    public int getCount() {
        // A null map gives an empty grid, and getItem then returns null.
        return (null == filters) ? 0 : filters.size();
    }

    @Override
    public Object getItem(int position) {
        return null == filters ? null : filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView =
                    View.inflate(context, R.layout.item_gridview, null);

            holder = new ViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_grid);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_item_grid);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // Each true flag overwrites the one before it, so the last true index wins. For
            // example, {false,false,true,false} shows the image at list index 3 with yellow text.
            // With no flag true, a recycled view keeps its old image and colour.
            for (int i = 0; i < selectedStates.length; i++) {
                if (selectedStates[i]) {
                    holder.thumbnail.setImageResource(filters.get(0).get(i + 1));
                    if (i == 0) {
                        holder.nameText.setTextColor(Color.WHITE);
                    } else {
                        holder.nameText.setTextColor(Color.YELLOW);
                    }
                }
            }
        } else {
            // enabledStates is indexed by grid position, so it must be at least getCount() long.
            if (enabledStates[position]) {
                holder.thumbnail.setImageResource(filters.get(position).get(2));
                holder.nameText.setTextColor(Color.YELLOW);
            } else {
                holder.thumbnail.setImageResource(filters.get(position).get(1));
                holder.nameText.setTextColor(Color.WHITE);
            }
        }


        // Index 0 is a string resource id, resolved by setText(int).
        holder.nameText.setText(filters.get(position).get(0));

        return convertView;
    }
}
