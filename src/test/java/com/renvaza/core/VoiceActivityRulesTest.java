package com.renvaza.core;

import com.renvaza.utils.ThresholdWindow;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules behind the speaking callbacks: the MCU's levels become a change only when a user
 * starts or stops speaking, and the mic window needs enough loud levels.
 */
public class VoiceActivityRulesTest {

    private static Map<String, Integer> levels(Object... kv) {
        Map<String, Integer> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (Integer) kv[i + 1]);
        }
        return m;
    }

    @Test
    public void onlyChangesOfSpeakingAreReported() {
        VadStateManager vad = VadStateManager.getInstance();
        assertEquals(levels("u1", 1, "u2", 0), vad.updateVadStates(levels("u1", 40, "u2", 0)));
        assertTrue(vad.updateVadStates(levels("u1", 70, "u2", 0)).isEmpty());
        assertEquals(levels("u1", 0), vad.updateVadStates(levels("u1", 0)));
    }

    @Test
    public void micCountsAsSpeakingWithEnoughLoudLevelsInTheWindow() {
        ThresholdWindow window = new ThresholdWindow(2, 3, 100);
        assertEquals(0, window.getActive(150));
        assertEquals(1, window.getActive(120));
        assertEquals(1, window.getActive(10));
        assertEquals(0, window.getActive(10));
    }
}
