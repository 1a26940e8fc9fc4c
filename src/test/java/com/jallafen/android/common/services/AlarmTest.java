package com.jallafen.android.common.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void soundsWhenDueThenVibratesAsTheCountdownEnds() throws Exception {
        // Robolectric plays no media it has not been told of: tell it of the alarm sound, then
        // start the alarm afresh as Application does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Clears the singleton so getInstance builds a new Alarm on this test's context, not on an
        // earlier test's.
        Field instance = Alarm.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));

        // The sound is due at 3 s and the countdown ends at 5 s.
        Alarm.getInstance(context).arm(3000L, "Rest"); // as TimerView arms it, 2 s before the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // At 4 s the sound is due but the end is not, so nothing has vibrated.
        assertEquals(0, vibrator.getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // By 5 s, the end, the vibrator has run once, for 1000 ms.
        assertEquals(1000, vibrator.getMilliseconds());
    }
}
