/*
 * Runs media playback as an Android service driven by broadcasts: an inner receiver maps each
 * action to play, pause, previous, next, seek, position or mode changes, and those methods read
 * and update the shared state in MusicApplication. One MediaPlayer is loaded by initPlayer from
 * the current track; its completion listener calls next, which picks the following index by play
 * mode and starts it after the configured interval through a handler. A worker thread broadcasts
 * the position each second while the player runs and otherwise waits on its own monitor, so the
 * paths that start playback notify it. onCreate must run before anything else, since it creates
 * the player, the random source and the worker.
 */
package com.example.playplugin.sound;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Random;

public class MusicPlayService extends Service {
    private MediaPlayer player;
    private InnerReceiver receiver;
    /**
     * Path of the last loaded track; it stays empty until initPlayer has loaded one, and seekTo
     * uses that to load a track first.
     */
    private String strFile = "";
    /**
     * isLoop keeps the worker thread alive; needUpdate gates its progress broadcasts and is
     * cleared while no activity is listening.
     */
    private boolean isLoop;
    private boolean needUpdate;
    private Thread workThread;
    private Random rand;
    /**
     * Bound to the thread that constructs the service, so delayed starts posted by next() run on
     * that thread.
     */
    private Handler handler = new Handler();

    /**
     * The playing flag here means the track must be loaded first: when it is false the already
     * prepared player just resumes, when true the current track is loaded and started from the
     * beginning. Either way the flag ends true and the worker is woken to resume progress
     * broadcasts.
     */
    public void play() {
        if (!MusicApplication.getIsPlaying()) {
            this.player.start();
        } else {
            try {
                Music m = MusicApplication.getCurrentMusic();
                // Nothing to load, so it returns without setting the flag or waking the worker.
                if (m == null) {
                    return;
                }
                initPlayer();
                this.player.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MusicApplication.setIsPlaying(true);
        // notify must be called while holding the worker's monitor, which is the same object the
        // worker waits on.
        synchronized (this.workThread) {
            try {
                this.workThread.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        // A next track still waiting out its interval is not started either.
        this.handler.removeCallbacksAndMessages(null);
        if (this.player.isPlaying()) {
            this.player.pause();
        }
        // With the flag cleared, the next play() resumes from this position instead of reloading
        // the track.
        MusicApplication.setIsPlaying(false);
    }

    /**
     * Steps back by play mode: loop wraps from the first index to the last, random picks any other
     * index, and single or any other mode keeps the index. Setting the flag before play() makes it
     * reload and start the chosen track from the beginning.
     */
    public void previous() {
        int currentIndex = MusicApplication.getCurrentIndex();
        int playMode = MusicApplication.getCurrentMode();
        switch (playMode) {
            case GlobalConsts.PLAY_MODE_LOOP:
                currentIndex--;
                if (currentIndex < 0) {
                    // With 4 tracks, index 0 becomes 3.
                    currentIndex = MusicApplication.getPlayListSize() - 1;
                }
                MusicApplication.setCurrentMode(GlobalConsts.PLAY_MODE_LOOP);
                break;
            case GlobalConsts.PLAY_MODE_RAND:
                do {
                    currentIndex = this.rand.nextInt(MusicApplication.getPlayListSize());
                } while (MusicApplication.getPlayListSize() > 1 && currentIndex == MusicApplication.getCurrentIndex());
                MusicApplication.setCurrentMode(GlobalConsts.PLAY_MODE_RAND);
                break;
            case GlobalConsts.PLAY_MODE_single:
                MusicApplication.setCurrentMode(GlobalConsts.PLAY_MODE_single);
                break;
        }
        // setCurrentIndex turns any index still out of range into 0.
        MusicApplication.setCurrentIndex(currentIndex);
        MusicApplication.setIsPlaying(true);
        play();
    }

    /**
     * The flag is cleared while the track changes and set again once the next track is loaded.
     */
    public void next() {
        MusicApplication.setIsPlaying(false);
        int currentIndex = MusicApplication.getCurrentIndex();
        int playMode = MusicApplication.getCurrentMode();
        // Single mode has no case here, so the index stays and the same track is reloaded and
        // played again.
        switch (playMode) {
            case GlobalConsts.PLAY_MODE_LOOP:
                currentIndex++;
                // Wraps to the start, e.g. index 4 in a 5-track list becomes 5 and then 0.
                if (currentIndex == MusicApplication.getPlayListSize()) {
                    currentIndex = 0;
                    break;
                }
                break;
            case GlobalConsts.PLAY_MODE_RAND:
                int iSize = MusicApplication.getPlayListSize();
                // The pick is compared with the track that just ended, so with two or more tracks
                // it never repeats it.
                int iPrevious = currentIndex;
                do {
                    currentIndex = this.rand.nextInt(iSize);
                } while (iSize > 1 && currentIndex == iPrevious);
                break;
            // No-loop mode ends playback here: listeners get a paused state with progress 0, while
            // the index is unchanged and the flag stays cleared.
            case GlobalConsts.PLAY_NoLoop:
                Intent broadcast = new Intent(GlobalConsts.ACTION_PLAY_STATE);
                broadcast.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 0);
                broadcast.putExtra(GlobalConsts.EXTRA_PLAY_STATE, GlobalConsts.STATE_PAUSE);
                sendBroadcast(broadcast);
                return;
        }
        MusicApplication.setCurrentIndex(currentIndex);
        // The next track is loaded now and started once the interval is over, posted so that the
        // calling (main) thread is not held; pause() cancels a start still waiting. For example,
        // an interval of 2 starts it 2000 ms later.
        int iMSec = MusicApplication.GetInterval() * 1000;
        // A negative interval from SetInterval is clamped so the delay is never below zero.
        if (iMSec < 0) {
            iMSec = 0;
        }
        try {
            // If loading fails the flag stays false and nothing is posted, so playback stops on
            // the previous track.
            initPlayer();
        } catch (Exception e) {
            Log.println(1, "xx", e.toString());
            return;
        }
        MusicApplication.setIsPlaying(true);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With the flag cleared, play() starts the loaded track.
                MusicApplication.setIsPlaying(false);
                play();
            }
        }, iMSec);
    }

    /**
     * Jumps to the given index and ignores any value outside the list; the flag set before play()
     * forces a reload from the start. A position broadcast without the extra selects index 0.
     */
    private void playPosition(int position) {
        if (position >= 0 && position < MusicApplication.getPlayListSize()) {
            MusicApplication.setCurrentIndex(position);
            MusicApplication.setIsPlaying(true);
            play();
        }
    }

    /**
     * Takes a position in milliseconds, already converted from a percentage by the receiver, and
     * ignores values outside 0 up to the player's duration. If no track has been loaded yet it
     * loads the current one first. Each branch starts the player after seeking unless it is
     * already running, so a seek also resumes a paused track.
     */
    public void seekTo(int time) throws Exception {
        if (time >= 0 && time < this.player.getDuration()) {
            if (this.strFile.isEmpty()) {
                initPlayer();
                MusicApplication.setIsPlaying(false);
            }
            this.player.seekTo(time);
            // Paused state: start the player and mark it playing.
            if (!MusicApplication.getIsPlaying()) {
                this.player.start();
                MusicApplication.setIsPlaying(true);
                synchronized (this.workThread) {
                    try {
                        this.workThread.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // The flag is set but the player is not running, e.g. while a next track waits out its
            // interval, so start it without touching the flag.
            if (!this.player.isPlaying()) {
                this.player.start();
                synchronized (this.workThread) {
                    try {
                        this.workThread.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag starts set so the first play() loads the current track instead of resuming an
        // unloaded player.
        MusicApplication.setIsPlaying(true);
        this.rand = new Random();
        this.player = new MediaPlayer();
        // Each finished track goes through next(), which applies the play mode and the interval.
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MusicPlayService.this.next();
            }
        });
        this.isLoop = true;
        this.needUpdate = true;
        // Broadcasts the playback position once a second while playing, then waits to be notified
        this.workThread = new Thread() {
            @Override
            public void run() {
                while (MusicPlayService.this.isLoop) {
                    // Broadcasts the position in milliseconds every 1000 ms; the loop ends when
                    // the player stops or updates are switched off, and the thread then waits.
                    while (MusicPlayService.this.needUpdate && MusicPlayService.this.player.isPlaying()) {
                        Intent intent = new Intent(GlobalConsts.ACTION_UPDATE_PROGRESS);
                        intent.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, MusicPlayService.this.player.getCurrentPosition());
                        MusicPlayService.this.sendBroadcast(intent);
                        try {
                            sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Waits on the thread object itself, the same monitor the service locks before
                    // each notify.
                    synchronized (this) {
                        try {
                            // Once destroyed there is nothing to wait for; its notify may have
                            // come while this thread slept above.
                            if (MusicPlayService.this.isLoop) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        this.workThread.start();
        this.receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConsts.ACTION_PLAY_LOAD);
        filter.addAction(GlobalConsts.ACTION_NEXT);
        filter.addAction(GlobalConsts.ACTION_PAUSE);
        filter.addAction(GlobalConsts.ACTION_PLAY);
        filter.addAction(GlobalConsts.ACTION_PLAY_MODE_CHANGED);
        filter.addAction(GlobalConsts.ACTION_PREVIOUS);
        filter.addAction(GlobalConsts.ACTION_SEEKTO);
        filter.addAction(GlobalConsts.ACTION_STOP_SERVICE);
        filter.addAction(GlobalConsts.ACTION_POSITION);
        filter.addAction(GlobalConsts.ACTION_ACTIVITY_STARTED);
        filter.addAction(GlobalConsts.ACTION_ACTIVITY_STOP);
        // From API 33 a runtime receiver must declare whether it is exported; registering it not
        // exported keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are cleared before the notify so the worker leaves its loops after waking
        // instead of waiting again.
        this.isLoop = false;
        this.needUpdate = false;
        synchronized (this.workThread) {
            try {
                this.workThread.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Drops any delayed start posted by next() so it cannot call play() on the released
        // player.
        this.handler.removeCallbacksAndMessages(null);
        this.player.release();
        unregisterReceiver(this.receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Loads the current track synchronously: resets the player, sets and prepares the source,
     * records the path and duration, and announces the change. With no current track it does
     * nothing and the previous source stays loaded. Errors from setDataSource or prepare reach the
     * caller.
     */
    private void initPlayer() throws Exception {
        Music music = MusicApplication.getCurrentMusic();
        if (music != null) {
            this.player.reset();
            this.player.setDataSource(music.getMusicPath());
            this.strFile = music.getMusicPath();
            this.player.prepare();
            // The duration in milliseconds is kept on the Music object, which the receiver later
            // uses to turn a seek percentage into a position.
            music.setDuration(this.player.getDuration());
            Intent broadcast = new Intent(GlobalConsts.ACTION_CURRENT_MUSIC_CHANGED);
            sendBroadcast(broadcast);
        }
    }

    private class InnerReceiver extends BroadcastReceiver {
        private InnerReceiver() {
        }

        /**
         * Any exception from an action, such as a failed load or seek, is caught and logged, so
         * one bad broadcast does not crash the service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (GlobalConsts.ACTION_PLAY.equals(action)) {
                    MusicPlayService.this.play();
                } else if (GlobalConsts.ACTION_PAUSE.equals(action)) {
                    MusicPlayService.this.pause();
                } else if (GlobalConsts.ACTION_PREVIOUS.equals(action)) {
                    MusicPlayService.this.previous();
                } else if (GlobalConsts.ACTION_NEXT.equals(action)) {
                    MusicPlayService.this.next();
                } else if (GlobalConsts.ACTION_POSITION.equals(action)) {
                    MusicPlayService.this.playPosition(intent.getIntExtra("position", 0));
                } else if (GlobalConsts.ACTION_SEEKTO.equals(action)) {
                    int progress = intent.getIntExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 0);
                    Music music = MusicApplication.getCurrentMusic();
                    if (music != null) {
                        // Converts a percentage to milliseconds, e.g. 25 of a 200000 ms track
                        // gives 50000; with no current track the raw value is passed on.
                        progress = music.getDuration() * progress / 100;
                    }
                    MusicPlayService.this.seekTo(progress);
                } else if (GlobalConsts.ACTION_PLAY_MODE_CHANGED.equals(action)) {
                    // A missing extra selects mode 0, the loop mode.
                    int playMode = intent.getIntExtra(GlobalConsts.EXTRA_PLAY_MODE, 0);
                    MusicApplication.setCurrentMode(playMode);
                } else if (GlobalConsts.ACTION_STOP_SERVICE.equals(action)) {
                    MusicPlayService.this.stopSelf();
                } else if (GlobalConsts.ACTION_ACTIVITY_STARTED.equals(action)) {
                    // An activity is showing again: progress broadcasts are switched back on, the
                    // worker is woken, and the current state is reported so the screen can match
                    // it.
                    MusicPlayService.this.needUpdate = true;
                    synchronized (MusicPlayService.this.workThread) {
                        try {
                            MusicPlayService.this.workThread.notify();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent broadcast = new Intent(GlobalConsts.ACTION_PLAY_STATE);
                    int state = GlobalConsts.STATE_OTHERS;
                    if (MusicPlayService.this.player.isPlaying()) {
                        state = GlobalConsts.STATE_PLAYING;
                    } else if (!MusicApplication.getIsPlaying()) {
                        state = GlobalConsts.STATE_PAUSE;
                        broadcast.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, MusicPlayService.this.player.getCurrentPosition());
                    }
                    broadcast.putExtra(GlobalConsts.EXTRA_PLAY_STATE, state);
                    context.sendBroadcast(broadcast);
                } else if (GlobalConsts.ACTION_ACTIVITY_STOP.equals(action)) {
                    // Once the activity stops, progress broadcasts end and playback pauses.
                    MusicPlayService.this.needUpdate = false;
                    MusicPlayService.this.pause();
                } else if (GlobalConsts.ACTION_PLAY_LOAD.equals(action)) {
                    // Loads the current track without starting it and reports its position; the
                    // cleared flag makes the next play() resume this loaded track rather than load
                    // it again.
                    MusicPlayService.this.initPlayer();
                    Intent progressIntent = new Intent(GlobalConsts.ACTION_UPDATE_PROGRESS);
                    progressIntent.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, MusicPlayService.this.player.getCurrentPosition());
                    MusicPlayService.this.sendBroadcast(progressIntent);
                    MusicApplication.setIsPlaying(false);
                }
            } catch (Exception ex) {
                Log.println(1, "", ex.toString());
            }
        }
    }
}
