/*
 * Keeps the shared playback state in static fields: the playlist, the index of the current track,
 * the play mode, a playing flag and the gap in seconds between tracks. The service reads and
 * writes these fields between broadcasts, so the whole process has one playback state. setPlayList
 * must run before the index and size methods, which dereference the list.
 */
package com.example.playplugin.sound;

import java.util.ArrayList;

public class MusicApplication {
    private static ArrayList<Music> playList;
    private static int currentIndex = 0;
    /**
     * Starts in no-loop mode, where the service's next() stops after the current track.
     */
    private static int mode = GlobalConsts.PLAY_NoLoop;
    private static boolean isPlaying = false;
    /**
     * Seconds that next() waits before starting the following track; package-private, so
     * same-package code can also write it directly.
     */
    static int _iInterval = 1;

    public static ArrayList<Music> getPlayList() {
        return playList;
    }

    public static void setPlayList(ArrayList<Music> lst) {
        if (lst != null) {
            playList = lst;
        } else {
            playList = new ArrayList<>();
        }
    }

    public static int getCurrentIndex() {
        // Clamped to the last valid index, e.g. a stored 5 with 3 tracks gives 2; an empty list
        // gives -1.
        return Math.min(currentIndex, getPlayListSize() - 1);
    }

    public static void setCurrentIndex(int _currentIndex) {
        // An out-of-range index is not rejected but replaced by 0, so the first track becomes
        // current.
        if (_currentIndex >= 0 && _currentIndex < playList.size()) {
            currentIndex = _currentIndex;
        } else {
            currentIndex = 0;
        }
    }

    public static Music getCurrentMusic() {
        // Uses the raw stored index rather than the clamped getter, and returns null for an unset
        // list or any out-of-range index.
        if (playList == null || currentIndex < 0 || currentIndex >= playList.size()) {
            return null;
        }
        return playList.get(currentIndex);
    }

    public static int getPlayListSize() {
        return playList.size();
    }

    public static int getCurrentMode() {
        return mode;
    }

    public static void setCurrentMode(int _mode) {
        mode = _mode;
    }

    public static boolean getIsPlaying() {
        return isPlaying;
    }

    public static void setIsPlaying(boolean _isPlaying) {
        isPlaying = _isPlaying;
    }

    public static int GetInterval() {
        return _iInterval;
    }

    public static void SetInterval(int iIntv) {
        _iInterval = iIntv;
    }

    class sacnLrcFile extends Thread {
        sacnLrcFile() {
        }
    }
}
