/*
 * Shows a list of song titles and reports which row the user taps. The adapter index of the last
 * tapped row is kept in selected_item_position. Each tap asks the RecyclerView to rebind both the
 * old row and the new row, and it passes the new index to the OnSelectedItemListener given at
 * construction.
 */
package com.bridaria.ringstudio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.utils.OnSelectedItemListener;
import com.bridaria.ringstudio.utils.SongDTO;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.PlayListViewHolder> {

    private ArrayList<SongDTO> dataSet;
    /**
     * Holds -1 until the first tap, then an index into dataSet.
     */
    int selected_item_position = -1;
    private OnSelectedItemListener selectedListener;
    Activity activity;

    public SongAdapter(ArrayList<SongDTO> data, Activity activity, OnSelectedItemListener selectedListener) {
        this.dataSet = data;
        this.activity = activity;
        this.selectedListener = selectedListener;
    }

    @Override
    public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_play_single_item,
                parent, false);

        return new PlayListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayListViewHolder holder, int listPosition) {

        SongDTO songInfo = dataSet.get(listPosition);
        holder.songTitle.setText(songInfo.getSongTitle());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Refreshes the previously selected row, then the newly tapped one, so both are
               // rebound; the listener learns the new index between the two calls.
               notifyItemChanged(selected_item_position);
               // listPosition is the index the row had at bind time; the listener captures it, and
               // a tap reports that index.
               selected_item_position = listPosition;
               selectedListener.onSelectedItem(selected_item_position);
               notifyItemChanged(selected_item_position);

            }
        });

    }

    public static class PlayListViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout single_item_container;
        View rootView;
        TextView songTitle;
        ImageView playPauseBtn;
        ImageView selectBtn;

        public PlayListViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            songTitle = itemView.findViewById(R.id.songTitle);
            playPauseBtn = itemView.findViewById(R.id.playPauseBtn);
            selectBtn = itemView.findViewById(R.id.selectBtn);

        }
    }

    @Override
    public int getItemCount() {
        // The row count follows dataSet, the list passed in at construction.
        return dataSet.size();
    }
}
