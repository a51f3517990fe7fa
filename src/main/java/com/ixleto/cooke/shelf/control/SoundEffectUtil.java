/*
 * Plays one sound at three speeds from a static SoundPool shared by all callers. Each request
 * starts its own thread. The threads meet in a synchronized play, so only one creates the pool and
 * starts loading. The load-complete callback marks the sound ready and plays the first request.
 */
package com.ixleto.cooke.shelf.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.ixleto.cooke.R;

/**
 * Short sound effects of the word games, played on a worker thread. The app has one sound,
 * R.raw.beep, so the effects differ in playback rate: high for a click, normal for a right
 * answer, low for a wrong one.
 */
public class SoundEffectUtil {
	static SoundPool _pool = null;
	static int _iBeepID = 0;
	/**
	 * _bLoaded is written in the load callback and read by player threads, hence volatile.
	 */
	static volatile boolean _bLoaded = false;

	public static void asyPlayClick(Context ctx) {
		asyPlay(ctx, 1.5f);
	}

	public static void asyPlayRight(Context ctx) {
		asyPlay(ctx, 1.0f);
	}

	public static void asyPlayError(Context ctx) {
		asyPlay(ctx, 0.5f);
	}

	private static void asyPlay(final Context ctx, final float fRate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The pool is static, so it is given the application context rather than a
				// screen's.
				play(ctx.getApplicationContext(), fRate);
			}
		}).start();
	}

	/**
	 * The pool loads the sound once; the effect that starts the loading is played when it
	 * completes, others asked for while it loads are not played.
	 */
	private static synchronized void play(Context ctx, final float fRate) {
		try {
			if (_pool == null) {
				// Up to four effects can sound at once, on the music stream.
				_pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
				_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool pool, int iSampleID, int iStatus) {
						// Only a load that reports status 0 marks the sound ready.
						if (iStatus != 0) return;
						_bLoaded = true;
						// fRate here is the rate of the call that created the pool, so the first
						// effect plays at its own speed.
						pool.play(iSampleID, 1f, 1f, 1, 0, fRate);
					}
				});
				_iBeepID = _pool.load(ctx, R.raw.beep, 1);
			} else if (_bLoaded) {
				// The last argument is the playback rate: 1.5 plays faster and higher, 0.5 slower
				// and lower.
				_pool.play(_iBeepID, 1f, 1f, 1, 0, fRate);
			}
		} catch (Exception ex) {
			Log.println(1, "SoundEffectUtil", ex.toString());
		}
	}
}
