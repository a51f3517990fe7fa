/*
 * Checks Speaker with its MediaPlayer shadow set to assert. A click on the play button before any
 * sound is loaded, and again after a load that fails, must not call the player in a state that
 * forbids the call.
 */
package com.example.playplugin.sound;

import static org.robolectric.Shadows.shadowOf;

import com.example.playplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The single-sound play button. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {

    @Test
    public void aTapBeforeASoundIsLoadedStartsNoPlayer() {
        Speaker sp = new Speaker(RuntimeEnvironment.getApplication());
        // Any call that the player's state does not allow fails the test.
        shadowOf(sp.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        sp.findViewById(R.id.btnPlayOrPause).performClick();
        try {
            sp.load("/snd/none.wav");
        } catch (Exception e) {
            // Not found: the speaker stays without a sound.
        }
        sp.findViewById(R.id.btnPlayOrPause).performClick();
    }
}
