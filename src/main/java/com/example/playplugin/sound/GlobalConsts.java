/*
 * Holds the broadcast action names, extra keys and integer codes that the player service and its
 * callers share; a sender reaches the service's receiver only when it uses the same action string
 * from here. Play-mode codes choose a branch in the service's previous and next methods, and state
 * codes travel in play-state broadcasts.
 */
package com.example.playplugin.sound;

public class GlobalConsts {
    /**
     * The service's receiver matches action names by exact string equality, so any sender must use
     * these same constants.
     */
    public static final String ACTION_ACTIVITY_STARTED = "com.tarena.action.ACTIVITY_STARTED";
    public static final String ACTION_ACTIVITY_STOP = "com.tarena.action.ACTIVITY_STOP";
    public static final String ACTION_CURRENT_MUSIC_CHANGED = "com.tarena.action.CURRENT_MUSIC_CHANGED";
    public static final String ACTION_NEXT = "com.tarena.action.NEXT";
    public static final String ACTION_PAUSE = "com.tarena.action.PAUSE";
    public static final String ACTION_PLAY = "com.tarena.action.PLAY";
    public static final String ACTION_PLAY_LOAD = "com.tarena.action.PLAY_LOAD";
    public static final String ACTION_PLAY_MODE_CHANGED = "com.tarena.action.PLAY_MODE_CHANGED";
    public static final String ACTION_PLAY_STATE = "com.tarena.action.PLAY_STATE";
    public static final String ACTION_POSITION = "com.tarena.action.POSITION";
    public static final String ACTION_PREVIOUS = "com.tarena.action.PREVIOUS";
    public static final String ACTION_SEEKTO = "com.tarena.action.SEEKTO";
    public static final String ACTION_STOP_SERVICE = "com.tarena.action.PLAY_STOP_SERVICE";
    public static final String ACTION_UPDATE_PROGRESS = "com.tarena.action.PLAY_UPDATE_PROGRESS";
    /**
     * EXTRA_CURRENT_PROGRESS carries milliseconds in progress and play-state broadcasts, but a
     * percentage from 0 to 100 in a seek request.
     */
    public static final String EXTRA_CURRENT_PROGRESS = "currentProgress";
    public static final String EXTRA_PLAY_MODE = "playMode";
    public static final String EXTRA_PLAY_STATE = "playState";
    /**
     * Play modes are stored in MusicApplication. Some readers pass the literal values to
     * SetPlayMode, so renumbering them changes the mode those readers pick.
     */
    public static final int PLAY_MODE_LOOP = 0;
    public static final int PLAY_MODE_RAND = 1;
    public static final int PLAY_MODE_single = 2;
    /**
     * PLAY_NoLoop and STATE_OTHERS share the value 3; modes are only compared with modes and
     * states with states.
     */
    public static final int PLAY_NoLoop = 3;
    /**
     * STATE_OTHERS is reported when the player is not running and the playing flag is still set.
     */
    public static final int STATE_OTHERS = 3;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_PLAYING = 1;
}
