/*
 * Binds a list of FrameItem entries to icon rows. A click on a row marks it selected, unmarks the
 * previous row and passes the item to an optional listener. Selection is held in two fields that
 * every row's click handler shares: the chosen item's own position, and the ImageView last shown
 * as selected. Binding refreshes that view whenever the chosen item's row is redrawn.
 * resetSelection clears both fields without calling the listener.
 */
package com.bridaria.ringstudio.Frame;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridaria.ringstudio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows frame icons and keeps at most one selected, tracked by item position and by the selected
 * view, as EffectSelectionAdapter does.
 */
public class FrameSelectionAdapter extends RecyclerView.Adapter<FrameSelectionAdapter.FrameItemViewHolder> {

    private OnItemClickListener onItemClickListener;

    /**
     * Empty rather than null, so getItemCount returns 0 before a list is set.
     */
    private List<FrameItem> frameItemList = Collections.emptyList();
    /**
     * -1 means nothing is selected; FrameItem positions start at 0, so it matches no item.
     */
    private int selectedItemPosition = -1;
    private ImageView selectedImageView = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFrameItemArrayList(ArrayList<FrameItem> frameItemArrayList) {
        // Stored as given, without a copy or any change notification.
        frameItemList = frameItemArrayList;
    }

    @Override
    public FrameItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_selection_recycler_view_item, parent, false);
        return new FrameItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FrameItemViewHolder holder, int position) {
        final FrameItem frameItem = frameItemList.get(position);

        // Compares the item's own position, not the adapter position; the else branch also clears
        // a selected state left on a recycled view.
        if (frameItem.position == selectedItemPosition) {
            holder.frameItemView.setSelected(true);
            // Follows the selected item onto whichever view now shows it, so the next click
            // unmarks the right view.
            selectedImageView = holder.frameItemView;
        } else {
            holder.frameItemView.setSelected(false);
        }

        holder.frameItemView.setImageResource(frameItem.iconImageResourceId);

        // A new listener on each bind, closing over this bind's item and holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected frame does nothing.
                if (selectedItemPosition != frameItem.position) {
                    selectedItemPosition = frameItem.position;
                    // Null on the first click and after resetSelection.
                    if (selectedImageView != null) {
                        selectedImageView.setSelected(false);
                    }
                    selectedImageView = holder.frameItemView;
                    selectedImageView.setSelected(true);

                    // The listener is optional; without one, a click only moves the highlight.
                    if (onItemClickListener != null) {
                        onItemClickListener.onFrameItemClicked(frameItem);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return frameItemList.size();
    }

    /**
     * Clears the selection without a listener callback.
     */
    public void resetSelection() {
        selectedItemPosition = -1;
        if (selectedImageView != null) {
            selectedImageView.setSelected(false);
            selectedImageView = null;
        }
    }

    public static class FrameItemViewHolder extends RecyclerView.ViewHolder {

        ImageView frameItemView;

        public FrameItemViewHolder(View itemView) {
            super(itemView);
            frameItemView = itemView.findViewById(R.id.frame_selection_panel_recycler_item_iv);
        }
    }

    public interface OnItemClickListener {
        void onFrameItemClicked(FrameItem frameItem);
    }
}
