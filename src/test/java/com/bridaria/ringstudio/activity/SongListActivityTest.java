/*
 * Tests the song picker opened from the camera screen and the result it sends back. A MainActivity
 * is built before each test, and raw songs are registered with ShadowMediaPlayer so the player
 * knows their length. Clicking the music-name view starts the picker, and its intent is used to
 * build SongListActivity. Tests tap rows of the expandable list or the search results and check
 * play and pause toggling, the select button, the player's data source and the result returned to
 * MainActivity. The last test checks how the mute button affects the audio URI, which is read by
 * reflection.
 */
package com.bridaria.ringstudio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.TestDevice;
import com.bridaria.ringstudio.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {

    private MainActivity main;
    /**
     * Kept as a field so tests can drive pause, resume and destroy on the song list after
     * openSongList.
     */
    private ActivityController<SongListActivity> songListController;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The player's facts of a raw song, as a phone would know them. */
    private Uri registerSong(int rawId) {
        // Registers media info of 30000 ms with no preparation delay for the song's data source,
        // keyed by the same URI the app builds.
        Uri uri = Utilities.getResourceUri(main, rawId);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return uri;
    }

    private SongListActivity openSongList() {
        main.findViewById(R.id.txtview_music_name).performClick();
        // The song list is built from the intent MainActivity started for a result, so any extras
        // it carries reach the screen.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        songListController = Robolectric.buildActivity(SongListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return songListController.get();
    }

    private void returnToMain(Intent result) {
        // Delivers a RESULT_OK result for the activity MainActivity started last, as if the picker
        // had returned it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    private Uri audioPath() throws ReflectiveOperationException {
        // Read by reflection; null means no song is set.
        return TestDevice.field(main.faceMasking, "audioUri");
    }

    @Test
    public void aSongPlayedAndDoneReachesTheCameraScreen() throws Exception {
        Uri song = registerSong(R.raw.english_cheap_thrills_sia);
        SongListActivity songList = openSongList();
        ExpandableListView list = (ExpandableListView) songList.findViewById(R.id.expandableListView);
        // The list has four groups; after group 0 is expanded, view position 2 holds the Cheap
        // thrills Sia row.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(2);
        assertEquals("Cheap thrills Sia", ((TextView) row.findViewById(R.id.songTitle)).getText().toString());

        // Three taps on the same row: the first plays and shows select, the second pauses and
        // hides it, the third plays again.
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        assertTrue(songList.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectBtn).getVisibility());
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        assertFalse(songList.mediaPlayer.isPlaying());
        assertEquals(View.GONE, row.findViewById(R.id.selectBtn).getVisibility());
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        assertTrue(songList.mediaPlayer.isPlaying());

        songList.findViewById(R.id.doneBtn).performClick();
        assertTrue(songList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(songList).getResultCode());
        // The picker's result intent is handed to MainActivity, which must then show the title and
        // hold the song's URI.
        returnToMain(shadowOf(songList).getResultIntent());
        assertEquals("Cheap thrills Sia", ((TextView) main.findViewById(R.id.txtview_music_name)).getText().toString());
        assertEquals(song, audioPath());
        // Opening and closing a stream shows that the content resolver can resolve the stored URI.
        main.getContentResolver().openInputStream(audioPath()).close(); // the uri reaches the raw song
        // The expected 31000 is 1000 more than the 30000 ms registered for the song.
        assertEquals(31000, (int) TestDevice.<Integer>field(main.findViewById(R.id.recorderBtn), "duration"));
    }

    @Test
    public void searchShowsMatchingTitlesPlaysAResultAndBackReturnsToTheList() {
        Uri song = registerSong(R.raw.bangla_dhakar_pola);
        SongListActivity songList = openSongList();
        EditText search = (EditText) songList.findViewById(R.id.musicSearch);
        ListView results = (ListView) songList.findViewById(R.id.searchResult);
        View list = songList.findViewById(R.id.expandableListView);

        // Lowercase "dh" leaves the expandable list showing, while "Dh" hides it and lists two
        // titles in this order.
        search.setText("dh");
        assertEquals(View.VISIBLE, list.getVisibility());
        search.setText("Dh");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Dheere Dheere", results.getAdapter().getItem(0));
        assertEquals("Dhakar Pola", results.getAdapter().getItem(1));

        View row = results.getChildAt(1);
        // Tapping result 1 must play Dhakar Pola from its registered URI and show that row's
        // select button.
        results.performItemClick(row, 1, 1);
        assertTrue(songList.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(main, song), shadowOf(songList.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, row.findViewById(R.id.searchSelectBtn).getVisibility());

        // Back is consumed while results are shown: it stops playback, shows the list again and
        // hides the results without finishing.
        assertTrue(songList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(songList.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertFalse(songList.isFinishing());
    }

    @Test
    public void aSongPausedWithTheScreenResumesOnItsRowAndLeavingReleasesThePlayer() {
        registerSong(R.raw.english_cheap_thrills_sia);
        SongListActivity songList = openSongList();
        // as a phone does, a call in the wrong state puts the player into its error state
        shadowOf(songList.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ExpandableListView list = (ExpandableListView) songList.findViewById(R.id.expandableListView);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(2);
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        // Pausing the screen must stop playback, and a tap after resume must start it again; under
        // EMULATE, a call in the wrong state would leave the player in its error state and
        // isPlaying false.
        songListController.pause();
        assertFalse(songList.mediaPlayer.isPlaying());
        songListController.resume();
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        assertTrue(songList.mediaPlayer.isPlaying());

        songList.findViewById(R.id.backBtn).performClick();
        // Back followed by the full lifecycle down to destroy must leave the player in END.
        songListController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(songList.mediaPlayer).getState());
    }

    @Test
    public void aTapPlaysItsOwnRowsSongAfterTheSearchOrTheOtherListChanged() {
        // Three songs are registered so each tap can be checked against its own data source.
        Uri cheapThrills = registerSong(R.raw.english_cheap_thrills_sia);
        registerSong(R.raw.hindi_dheer_dheere);
        Uri dhakarPola = registerSong(R.raw.bangla_dhakar_pola);
        SongListActivity songList = openSongList();
        EditText search = (EditText) songList.findViewById(R.id.musicSearch);
        ListView results = (ListView) songList.findViewById(R.id.searchResult);
        ExpandableListView list = (ExpandableListView) songList.findViewById(R.id.expandableListView);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(2);
        // Cheap thrills is playing before the search, so the later taps test that the song played
        // is always the tapped row's.
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));

        search.setText("Dh");
        shadowOf(Looper.getMainLooper()).idle();
        results.performItemClick(results.getChildAt(0), 0, 0); // Dheere Dheere
        // Narrowing to "Dha" puts Dhakar Pola at result 0, where Dheere Dheere was, and the tap
        // must play the current row's song.
        search.setText("Dha");
        shadowOf(Looper.getMainLooper()).idle();
        results.performItemClick(results.getChildAt(0), 0, 0); // now Dhakar Pola
        assertTrue(songList.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(main, dhakarPola), shadowOf(songList.mediaPlayer).getDataSource());

        // Clearing the search brings back the list, and the same row must play Cheap thrills again
        // rather than the last search pick.
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        assertTrue(songList.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(main, cheapThrills), shadowOf(songList.mediaPlayer).getDataSource());
    }

    @Test
    public void muteClearsTheAudioPathAndUnmuteRestoresTheChosenSong() throws Exception {
        // Mute is pressed before any song is chosen, and the icon must switch to the active
        // drawable.
        ImageButton mute = (ImageButton) main.findViewById(R.id.muteMusic);
        mute.performClick();
        assertEquals(R.drawable.mute_music_active, shadowOf(mute.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.txtview_music_name).performClick();
        // The result is built by hand: position 0 of song type 3 must show Gangnam Style, but
        // while muted the audio URI stays null.
        returnToMain(new Intent().putExtra(SongListActivity.songPos, 0).putExtra(SongListActivity.songType, 3));
        assertEquals("Gangnam Style", ((TextView) main.findViewById(R.id.txtview_music_name)).getText().toString());
        assertNull(audioPath());

        // Unmuting restores the chosen song's raw URI, and muting again clears it.
        mute.performClick();
        assertEquals(R.drawable.mute_music, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertEquals(Utilities.getResourceUri(main, R.raw.korean_gangnam_style), audioPath());
        mute.performClick();
        assertNull(audioPath());
    }
}
