/*
 * Shows mask icons in a RecyclerView and keeps at most one of them marked as selected. The
 * selection is tracked by each item's own position field, not by the adapter index. The adapter
 * also remembers the ImageView that currently shows the selected state, so a tap can clear the old
 * view and mark the new one without a rebind. A tap on a different item updates both of these and
 * then notifies the registered listener. resetSelection clears both, so no item appears selected.
 */
package com.bridaria.ringstudio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridaria.ringstudio.MaskItem;
import com.bridaria.ringstudio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaskSelectionAdapter extends RecyclerView.Adapter<MaskSelectionAdapter.MaskItemViewHolder> {


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    private OnItemClickListener onItemClickListener;


    public interface OnItemClickListener {
         void onMaskItemClicked(MaskItem maskItem);

    }

    /**
     * Starts as an empty list, so getItemCount returns 0 until setMaskItemArrayList supplies data.
     */
    private List<MaskItem> maskItemArrayList = Collections.emptyList();
    /**
     * A value of -1 means nothing is selected; it is compared against MaskItem.position, not
     * against the adapter index.
     */
    private int selectedItemPosition = -1;
    private ImageView selectedImageView = null;

    public void setMaskItemArrayList(ArrayList<MaskItem> maskItemArrayList) {
        this.maskItemArrayList = maskItemArrayList;
    }

    @Override
    public MaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mask_selection_recycler_item, parent, false);
        return new MaskItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MaskItemViewHolder holder, int position) {
        final MaskItem maskItem = maskItemArrayList.get(position);
        // Binding the selected item captures its ImageView again, so after scrolling the
        // remembered view is whichever holder now shows that item.
        if (maskItem.position == selectedItemPosition)
        {
            holder.maskItemView.setSelected(true);
            selectedImageView = holder.maskItemView;
        }
        else
            holder.maskItemView.setSelected(false);
        holder.maskItemView.setImageResource(maskItem.iconImageResourceId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the item that is already selected does nothing, and the listener is not
                // called again.
                if(selectedItemPosition != maskItem.position) {
                    selectedItemPosition = maskItem.position;
                    // The previously selected view is unmarked first, so only one icon shows the
                    // selected state.
                    if(selectedImageView != null)
                        selectedImageView.setSelected(false);
                    selectedImageView = holder.maskItemView;
                    selectedImageView.setSelected(true);
                    if(onItemClickListener != null)
                        onItemClickListener.onMaskItemClicked(maskItem);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return maskItemArrayList.size();
    }

    public static class MaskItemViewHolder extends RecyclerView.ViewHolder {
        ImageView maskItemView;
        public MaskItemViewHolder(View itemView) {
            super(itemView);
            maskItemView = itemView.findViewById(R.id.mask_selection_panel_recycler_item_iv);

        }
    }

    public void resetSelection(){
        selectedItemPosition = -1;
        if(selectedImageView != null)
        {
            selectedImageView.setSelected(false);
            selectedImageView = null;
        }
    }

}
