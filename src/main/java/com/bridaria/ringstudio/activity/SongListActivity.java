/*
 * Shows songs grouped by language in an expandable list, with a search box that swaps in a flat
 * list of matching titles, and lets the user preview a song and hand it back to the calling
 * activity. A tap on a new row in either list leads to playAudioFile, which resets the one shared
 * MediaPlayer, plays the song's raw resource and records its category and position. A tap on the
 * current row toggles pause and resume instead of reloading. The Done button returns the recorded
 * category and position as result extras. Group expand or collapse, search edits, the back key and
 * onPause pause playback, and onDestroy releases the player.
 */
package com.bridaria.ringstudio.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.SongsDTOCollection;
import com.bridaria.ringstudio.adapter.ExpandableSongListAdapter;
import com.bridaria.ringstudio.utils.SongDTO;
import com.bridaria.ringstudio.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so the back and Done buttons both route to onClick, which
 * branches on the view id.
 */
public class SongListActivity extends AppCompatActivity implements View.OnClickListener {

    TextView toolbar_title;
    TextView doneBtn;
    ImageView backBtn;
    EditText musicSearch;
    ListView musicSearchListView;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    HashMap<String, List<SongDTO>> expandableListDetail;
    /**
     * selectedPosition and selectedGroupPosition hold the child and group of the row last loaded
     * from the category list. -1 means none, so the first tap on any row loads its audio;
     * searchMusicPosition plays the same role for the search result list.
     */
    private int selectedPosition = -1;
    private int selectedGroupPosition = -1;
    private int searchMusicPosition = -1;
    /**
     * Parallel lists rebuilt by searchMusic. Entry k of musicSearchResult is a shown title and
     * entry k of musicCategoryResult is its [category index, index within category] pair, e.g. [1,
     * 4] for the fifth song of the second category.
     */
    List<String> musicSearchResult;
    List<List<Integer>> musicCategoryResult;
    ArrayAdapter<String> musicSearchlist = null;

    /**
     * Views of the category-list row that last started a song. A new row uses them to reset the
     * old row's icon and hide its select button.
     */
    private View prevPlayBtn;
    private View prevSelectionBtn;

    /**
     * True while the search result list is shown; the back key reads it to close the search
     * instead of finishing.
     */
    boolean searchInProgress = false;

    MediaPlayer mediaPlayer;

    /**
     * Keys under which onClick puts the chosen song's position and category into the result
     * intent.
     */
    public static final String songPos = "SONG_POSITION";
    public static final String songType = "SONG_TYPE";
    /**
     * Written only after playAudioFile has started a song; until then they hold the int default 0.
     */
    private int selectedSong;
    private int songCategorySelected;

    private String TAG = SongListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_list);


        initUI();
        mediaPlayer = new MediaPlayer();
        // Runs after initUI because it registers listeners on the views that initUI looks up.
        allActions();
    }

    public void initUI() {
        //title
        toolbar_title = findViewById(R.id.toolbar_title);
        //done button
        doneBtn = findViewById(R.id.doneBtn);
        //back btn
        backBtn = findViewById(R.id.backBtn);
        //search box
        musicSearch = findViewById(R.id.musicSearch);
        //category based list view
        expandableListView = findViewById(R.id.expandableListView);
        expandableListView.setDivider(null);
        expandableListView.setDividerHeight(5);
        // The order of these titles fixes each group index: 0 English, 1 Hindi, 2 Bangla, 3
        // Korean. The click handlers, searchMusic and playAudioFile use that index to pick a
        // resource array or song list, and the titles also serve as keys into
        // expandableListDetail.
        expandableListTitle = new ArrayList<>();
        expandableListTitle.add("English");
        expandableListTitle.add("Hindi");
        expandableListTitle.add("Bangla");
        expandableListTitle.add("Korean");
        //music data from here
        expandableListDetail = SongsDTOCollection.getData();
        expandableListAdapter = new ExpandableSongListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        //setGroupIndicatorToRight
        setGroupIndicatorToRight();
        //set onClickListener for everything
        setClickListener();
        //for search
        musicSearchListView = findViewById(R.id.searchResult);
        // The screen starts on the category list; the search list appears only while a search has
        // hits.
        musicSearchListView.setVisibility(View.GONE);
        expandableListView.setVisibility(View.VISIBLE);
    }

    boolean keyboardShowed = false;

    private void allActions() {
        //focus listener for search box
        musicSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                keyboardShowed = hasFocus;
                // Losing focus hides the soft keyboard for the search box.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        //text watcher for music search box
        musicSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit pauses playback and rebuilds the results, so row positions from the
                // earlier results no longer apply and the current row is cleared.
                pauseMusicPlayer();
                searchMusicPosition = -1;
                String searchMusic = musicSearch.getText().toString();
                searchMusic(searchMusic);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //on clicklistener for search result
        musicSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the [category, index] pair stored at the same position as the tapped row
                // by the latest searchMusic call.
                int songCategory = musicCategoryResult.get(position).get(0);
                int searchSongPosition = musicCategoryResult.get(position).get(1);

                // A tap on the row that is already current toggles between pause and resume. It
                // does not reload the audio. searchMusicPosition is cleared by every new search,
                // so it only matches the row that loaded the current song.
                if (searchMusicPosition == position) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        expandableListDetail.get(expandableListTitle.get(songCategory)).get(searchSongPosition).setPlaying(false);
                        view.findViewById(R.id.searchPlayBtn).setBackgroundResource(R.drawable.song_play);
                        view.findViewById(R.id.searchSelectBtn).setVisibility(View.GONE);
                    } else {
                        mediaPlayer.start();
                        expandableListDetail.get(expandableListTitle.get(songCategory)).get(searchSongPosition).setPlaying(true);
                        view.findViewById(R.id.searchPlayBtn).setBackgroundResource(R.drawable.song_pause);
                        view.findViewById(R.id.searchSelectBtn).setVisibility(View.VISIBLE);
                    }
                } else {
                    searchMusicPosition = position;
                    // Clearing selectedPosition makes the next category-list tap differ from any
                    // earlier child tap, so it loads its song afresh.
                    selectedPosition = -1;
                    // The category index picks the resource array and the second index selects
                    // from it; e.g. the pair [2, 3] plays songResourceArrayBangla[3].
                    if (songCategory == 0) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayEnglish[searchSongPosition]), songCategory, searchSongPosition);
                    } else if (songCategory == 1) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayHindi[searchSongPosition]), songCategory, searchSongPosition);
                    } else if (songCategory == 2) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayBangla[searchSongPosition]), songCategory, searchSongPosition);
                    } else if (songCategory == 3) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayKorean[searchSongPosition]), songCategory, searchSongPosition);
                    }
                    view.findViewById(R.id.searchPlayBtn).setBackgroundResource(R.drawable.song_pause);
                    view.findViewById(R.id.searchSelectBtn).setVisibility(View.VISIBLE);
                }
            }
        });

        //expandable list view on group expand
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The selection fields are kept, so a later tap on the same row resumes the song
                // from where it paused.
                pauseMusicPlayer();
            }
        });

        //expandable list view on group collpapse
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                pauseMusicPlayer();
            }
        });

        //expandale list view on child click
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Both indices must match because child positions repeat across groups; child 0 of
                // English and child 0 of Hindi are different songs.
                if (selectedPosition == childPosition && selectedGroupPosition == groupPosition) {
                    //same song clicked again: toggle play/pause
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).setPlaying(false);
                        v.findViewById(R.id.playPauseBtn).setBackgroundResource(R.drawable.song_play);
                        v.findViewById(R.id.selectBtn).setVisibility(View.GONE);
                    } else {
                        mediaPlayer.start();
                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).setPlaying(true);
                        v.findViewById(R.id.playPauseBtn).setBackgroundResource(R.drawable.song_pause);
                        v.findViewById(R.id.selectBtn).setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedPosition = childPosition;
                    selectedGroupPosition = groupPosition;
                    // Pauses first. playAudioFile then stops the player only if it is still
                    // playing, and resets it before loading the new song.
                    pauseMusicPlayer();
                    // Hides the old row's select button and restores its play icon, then remembers
                    // this row's views so the next selection or the end of playback can reset
                    // them.
                    if (prevSelectionBtn != null) {
                        prevSelectionBtn.setVisibility(View.GONE);
                    }
                    prevSelectionBtn = v.findViewById(R.id.selectBtn);
                    prevSelectionBtn.setVisibility(View.VISIBLE);
                    if (prevPlayBtn != null) {
                        prevPlayBtn.setBackgroundResource(R.drawable.song_play);
                    }
                    prevPlayBtn = v.findViewById(R.id.playPauseBtn);
                    prevPlayBtn.setBackgroundResource(R.drawable.song_pause);
                    // Here the resource array is chosen by comparing the group title, whereas the
                    // search handler compares the numeric category.
                    if (expandableListTitle.get(groupPosition).equals("English")) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayEnglish[childPosition]), groupPosition, childPosition);
                    } else if (expandableListTitle.get(groupPosition).equals("Hindi")) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayHindi[childPosition]), groupPosition, childPosition);
                    } else if (expandableListTitle.get(groupPosition).equals("Bangla")) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayBangla[childPosition]), groupPosition, childPosition);
                    } else if (expandableListTitle.get(groupPosition).equals("Korean")) {
                        playAudioFile(Utilities.getResourceUri(SongListActivity.this, SongsDTOCollection.songResourceArrayKorean[childPosition]), groupPosition, childPosition);
                    }
                }
                // Returning false leaves the click unmarked as handled, so the list's default
                // child-click handling still runs.
                return false;
            }
        });
    }

    private void pauseMusicPlayer() {
        // Does nothing when no song is playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Rebuilds both result lists from scratch on every call. Matching is case-sensitive substring
     * search, so "Love" matches "Love Me" but not "love song". An empty string is contained in
     * every title, but the check further down still keeps the category list for empty text.
     */
    private void searchMusic(String musicText) {
        musicSearchResult = new ArrayList<>();
        musicCategoryResult = new ArrayList<>();
        // Category i is fetched through the title at index i, so i in each stored pair equals the
        // group index the click handler expects.
        for (int i = 0; i < expandableListDetail.size(); i++) {
            List<SongDTO> catSongDTO = expandableListDetail.get(expandableListTitle.get(i));
            for (int j = 0; j < catSongDTO.size(); j++) {
                if (catSongDTO.get(j).getSongTitle().contains(musicText)) {
                    musicSearchResult.add(catSongDTO.get(j).getSongTitle());
                    List<Integer> songsPostion = new ArrayList<>(2);
                    songsPostion.add(i);
                    songsPostion.add(j);
                    musicCategoryResult.add(songsPostion);
                }
            }
        }
        // A new adapter is attached on each call, so the shown rows always match the freshly built
        // lists.
        musicSearchlist = new ArrayAdapter<>(this, R.layout.music_search_list, R.id.musicSearchTitle, musicSearchResult);
        musicSearchListView.setAdapter(musicSearchlist);
        // Empty text or no hits returns to the category list. For example, typing "zzz" with no
        // matching title shows every category again and clears searchInProgress.
        if (musicText.isEmpty() || musicSearchResult.isEmpty()) {
            searchInProgress = false;
            musicSearchListView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
        } else {
            searchInProgress = true;
            musicSearchListView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
    }

    private void setClickListener() {
        doneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Places the group indicator near the right edge, from 35 dp to 5 dp in from it. On a 1080 px
     * wide screen at density 3.0, the offsets are 105 and 15 px, so the bounds are 975 to 1065.
     */
    private void setGroupIndicatorToRight() {
    /* Get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        expandableListView.setIndicatorBounds(width - getPixelsFromDips(35), width - getPixelsFromDips(5));
    }

    /**
     * The 0.5 rounds to the nearest pixel: 35 dp at density 2.0 gives 70.5, which becomes 70.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Stops rather than pauses, since the activity is finishing. No result is set on
                // this path, so the caller receives RESULT_CANCELED.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                finish();
                break;
            case R.id.doneBtn:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                Intent output = new Intent();
                // These values are those of the last song that playAudioFile started, not
                // necessarily the last row tapped.
                output.putExtra(SongListActivity.songPos, selectedSong);
                output.putExtra(SongListActivity.songType, songCategorySelected);
                Log.d("music", "cat " + songCategorySelected + " pos " + selectedSong);
                this.setResult(RESULT_OK, output);
                SongListActivity.this.finish();
                break;
        }
    }

    /**
     * Loads and starts one song synchronously. On success it flags the song's entry in the
     * matching SongsDTOCollection list as playing and records its group and position for the Done
     * result. On IOException it prints the stack trace and leaves the recorded values unchanged.
     */
    private void playAudioFile(Uri audioUri, int songGroupPosition, int songSelectedPosition) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset returns the player to its idle state from any prior state, which setDataSource
        // requires.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(this, audioUri);
            // prepare blocks the calling thread until the resource is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // songGroupPosition follows the same 0 to 3 order as expandableListTitle to choose
            // which list to flag.
            if (songGroupPosition == 0) {
                SongsDTOCollection.english.get(songSelectedPosition).setPlaying(true);
            } else if (songGroupPosition == 1) {
                SongsDTOCollection.hindi.get(songSelectedPosition).setPlaying(true);
            } else if (songGroupPosition == 2) {
                SongsDTOCollection.bangla.get(songSelectedPosition).setPlaying(true);
            } else if (songGroupPosition == 3) {
                SongsDTOCollection.korean.get(songSelectedPosition).setPlaying(true);
            }
            songCategorySelected = songGroupPosition;
            selectedSong = songSelectedPosition;
            // Registered on every load, replacing the previous listener. When a track ends it
            // restores the play icon of the remembered category-list row, which exists only after
            // at least one category-list tap.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (prevPlayBtn != null && prevSelectionBtn != null) {
                        prevPlayBtn.setBackgroundResource(R.drawable.song_play);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Playback is paused when the activity leaves the foreground, so audio does not go on
        // behind another screen, and a tap on the same song resumes it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources; the player cannot be used after this call.
        mediaPlayer.release();
        super.onDestroy();
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard using the window token of the view passed in.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first pauses playback, then closes an open search (leaving its text in the box) or
        // else finishes. Returning true consumes the key, so the default back handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (searchInProgress) {
                musicSearchListView.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                searchInProgress = false;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
