/*
 * Holds one play-list track: its path, a title taken from that path, and a duration filled in
 * later. The title is set only through setMusicPath, so the two always match.
 */
package com.example.playplugin.sound;

import java.io.File;

/**
 * One entry of the play list: the sound file and, once MusicPlayService has prepared it, its
 * duration in milliseconds.
 */
public class Music {
    private String musicPath;
    private int duration;
    private String title;

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * The title is the file name without its extension, e.g. "/sd/a/word1.mp3" gives "word1".
     */
    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
        String name = new File(musicPath).getName();
        int iDot = name.lastIndexOf('.');
        // Requiring iDot > 0 keeps a name that starts with a dot whole, so ".beep" stays ".beep".
        // A name with no dot is used as it is.
        this.title = iDot > 0 ? name.substring(0, iDot) : name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The play list is built from bare file paths, so no artist is known.
     */
    public String getArtist() {
        return "";
    }
}
