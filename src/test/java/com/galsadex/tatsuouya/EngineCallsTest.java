/*
 * Robolectric tests for two static engine entry points: triggering a crash must raise the shared
 * crash flag, and the key table must map controller button A to 1 while a key it does not list,
 * such as volume up, reads 0.
 */
package com.galsadex.tatsuouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    @Test
    public void crashIsReported() {
        NativeBridge.triggerCrash();
        assertTrue(CrashState.crashed);
    }

    @Test
    public void keyTableTakesOnlyListedKeys() {
        KeyCodeSet.populate();
        assertEquals(1, KeyCodeSet.keyCodes.get(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(0, KeyCodeSet.keyCodes.get(KeyEvent.KEYCODE_VOLUME_UP));
    }
}
