/*
 * Shows preset names as text rows and highlights each row whose text equals the selected name. A
 * row click stores its position and passes it to the listener. The highlight only moves when
 * updateSelection is called afterwards, which rebinds every row. The list given to the constructor
 * is kept as given, not copied.
 */
package app.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.video.player.ColorIds;
import app.video.player.ViewIds;
import app.video.player.LayoutIds;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetHolder> {

    private List<String> presets;
    private String selectedPreset;
    private PresetClickListener listener;
    /**
     * -1 means no row has been clicked yet, so updateSelection does nothing until a click stores a
     * position.
     */
    private int clickedPosition = -1;

    public PresetAdapter(List<String> presets, String selectedPreset) {
        this.presets = presets;
        this.selectedPreset = selectedPreset;
    }

    public void setListener(PresetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PresetHolder holder, int position) {
        holder.label.setText(presets.get(position));
        // Rows are matched by string equality, so if two presets have the same text, both are
        // highlighted.
        if (presets.get(position).equals(selectedPreset)) {
            holder.label.setBackgroundResource(ColorIds.colorAccent);
        } else {
            holder.label.setBackgroundColor(0x9FFF);
        }
    }

    @NonNull
    @Override
    public PresetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_preset, parent, false);
        return new PresetHolder(view);
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    public class PresetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;

        public PresetHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.tv_preset);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed reports -1 here, and the >= 0 check in updateSelection skips it.
            clickedPosition = getAdapterPosition();
            if (listener != null) {
                listener.onPresetClick(getAdapterPosition());
            }
        }
    }

    /** Highlights the preset clicked last. */
    public void updateSelection() {
        if (clickedPosition >= 0) {
            selectedPreset = presets.get(clickedPosition);
            // Every row is rebound because the old highlighted row's position is not tracked, and
            // both the old and the new row change.
            notifyDataSetChanged();
        }
    }

    public interface PresetClickListener {
        void onPresetClick(int position);
    }
}
