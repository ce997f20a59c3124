/*
 * Feeds an ExpandableListView from a list of titles and a map from each title to its songs. Group
 * calls index the title list; child calls look the title up in the map, then index that song list.
 * Rows are inflated once and reused. Every bind sets the title, the play or pause icon and the
 * select button's visibility from the song's isPlaying flag.
 */
package com.bridaria.ringstudio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.utils.SongDTO;

import java.util.HashMap;
import java.util.List;

/**
 * One group per language title, in the order of the title list; its children are that language's
 * songs. A child row shows the play icon and hides the select button unless its song is playing.
 */
public class ExpandableSongListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    /**
     * Every title in expandableListTitle needs an entry here; a missing key makes get return null,
     * and the child calls then throw a NullPointerException.
     */
    private HashMap<String, List<SongDTO>> expandableListDetail;

    public ExpandableSongListAdapter(Context context, List<String> expandableListTitle,
                                     HashMap<String, List<SongDTO>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the map on every call, so a song list changed in place is counted on
        // the next layout.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; a child id is unique only within its group, and hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.song_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.listTitle)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.song_play_single_item, parent, false);
        }
        SongDTO songDTO = (SongDTO) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.songTitle)).setText(songDTO.getSongTitle());
        // The icon and the visibility are both set on every bind, so a reused row never keeps the
        // previous song's state.
        convertView.findViewById(R.id.playPauseBtn).setBackgroundResource(songDTO.isPlaying() ? R.drawable.song_pause : R.drawable.song_play);
        convertView.findViewById(R.id.selectBtn).setVisibility(songDTO.isPlaying() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Children must be selectable, or the list never calls the activity's child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
