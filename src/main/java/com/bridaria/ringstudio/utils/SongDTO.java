/*
 * Holds a song title with selected and playing flags, both false until set.
 */
package com.bridaria.ringstudio.utils;

public class SongDTO
{
    /**
     * Package-private fields, so classes in this package can read them without the getters.
     */
    String songTitle;
    boolean isSelected = false;
    boolean isPlaying = false;

    /**
     * songResourceId is accepted but never stored.
     */
    public SongDTO(String songTitle, int songResourceId)
    {
        this.songTitle = songTitle;
    }

    public String getSongTitle()
    {
        return songTitle;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSongTitle(String songTitle)
    {
        this.songTitle = songTitle;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    public void setPlaying(boolean isPlaying)
    {
        this.isPlaying = isPlaying;
    }

    public boolean isPlaying()
    {
        return isPlaying;
    }
}
