/*
 * Shows effect icons in a RecyclerView and keeps at most one item selected. The selection is
 * tracked in two ways. The item's position field survives view recycling and is reapplied on bind.
 * A reference to the selected ImageView lets a click clear the old highlight without rebinding. A
 * click on a different item updates both and reports the item to the listener, while
 * resetSelection clears both without reporting.
 */
package com.bridaria.ringstudio.effect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridaria.ringstudio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectSelectionAdapter extends RecyclerView.Adapter<EffectSelectionAdapter.EffectItemViewHolder> {

    private OnItemClickListener onItemClickListener;

    /**
     * Starts as an empty list so getItemCount returns zero before any data is set.
     */
    private List<EffectItem> effectItemList = Collections.emptyList();
    /**
     * -1 means nothing is selected, since item positions start at 0.
     */
    private int selectedItemPosition = -1;
    /**
     * May point at a view that has since been recycled for another row; onBindViewHolder resets
     * each view's state, so the stale highlight does not persist.
     */
    private ImageView selectedImageView = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setEffectItemArrayList(ArrayList<EffectItem> effectItemArrayList) {
        // Keeps a reference to the caller's list and makes no notify call, so the displayed rows
        // change only when the RecyclerView rebinds.
        effectItemList = effectItemArrayList;
    }

    @Override
    public EffectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.effect_selection_recycler_view_item, parent, false);
        return new EffectItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EffectItemViewHolder holder, int position) {
        final EffectItem effectItem = effectItemList.get(position);

        // A recycled holder may carry an old highlight, so the state is set in both branches. When
        // this is the selected item, its view becomes the one a later click will unselect.
        if (effectItem.position == selectedItemPosition) {
            holder.effectItemView.setSelected(true);
            selectedImageView = holder.effectItemView;
        } else {
            holder.effectItemView.setSelected(false);
        }

        holder.effectItemView.setImageResource(effectItem.iconImageResourceId);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the already selected item does nothing, so the listener fires only
                // when the selection changes.
                if (selectedItemPosition != effectItem.position) {
                    selectedItemPosition = effectItem.position;

                    if (selectedImageView != null) {
                        selectedImageView.setSelected(false);
                    }

                    selectedImageView = holder.effectItemView;
                    selectedImageView.setSelected(true);

                    if (onItemClickListener != null) {
                        onItemClickListener.onEffectItemClicked(effectItem);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return effectItemList.size();
    }

    /**
     * Clears the highlight and the stored view without calling the listener.
     */
    public void resetSelection() {
        selectedItemPosition = -1;
        if (selectedImageView != null) {
            selectedImageView.setSelected(false);
            selectedImageView = null;
        }
    }

    public static class EffectItemViewHolder extends RecyclerView.ViewHolder {

        ImageView effectItemView;

        public EffectItemViewHolder(View itemView) {
            super(itemView);
            effectItemView = itemView.findViewById(R.id.effect_selection_panel_recycler_item_iv);
        }
    }

    public interface OnItemClickListener {
        void onEffectItemClicked(EffectItem effectItem);
    }
}
