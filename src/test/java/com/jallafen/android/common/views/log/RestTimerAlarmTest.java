/*
 * Robolectric tests check that the rest timer's alarm player starts shortly before a countdown
 * ends and that the vibrator turns on after it. The Before method records every MediaPlayer
 * created from then on and rebuilds the Alarm singleton, so players.get(0) is the alarm's player
 * in both tests. Each test then moves time forward and checks that player and the vibrator's
 * shadow just before and just after the expected moments.
 */
package com.jallafen.android.common.views.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.push.NotifyCase;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.views.TimerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RestTimerAlarmTest extends NotifyCase {
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void makeAlarm() throws Exception {
        // Robolectric's player plays only sounds it knows of; the app's alarm is made again so that
        // its player is made after this one is known
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Field instance = Alarm.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance call build a new Alarm
        // rather than return one built before the create listener existed.
        instance.set(null, null);
        Alarm.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void restTimerSoundsTheAlarmThenVibratesAsItEnds() throws Exception {
        final MainActivity main = startMain("alex@example.com", "password1");
        final View window = main.getWindow().getDecorView();
        waitFor(() -> find(window, TextView.class, "Day B: Legs"));
        tap(window, "Day B: Legs");
        waitFor(() -> find(window, TextView.class, "Back Squat"));
        TableTimerHeaderView timers = find(window, TableTimerHeaderView.class, null);
        timers.findViewById(R.id.restTimerControl).findViewById(R.id.stopStart).performClick();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);

        // The player is silent 57.5 s after the start tap and playing at 58.5 s, so the alarm
        // starts within that second. The vibrator is still off at 58.5 s and on by 60.1 s (58.5 +
        // 1.6).
        elapse(57500);
        assertFalse(players.get(0).isPlaying());
        elapse(1000);
        assertTrue(players.get(0).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        elapse(1600);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aRestTimerTakenUpHalfWayWithNoListenerStillSoundsBeforeItEnds() throws Exception {
        TimerView timer = new TimerView(RuntimeEnvironment.getApplication());
        timer.setTimerType(TimerView.TimerType.TimerTypeCountDown);
        // The last argument backdates the start by 30000 ms, which gives the 29 to 30 s left noted
        // below; the view is never added to a window.
        timer.update(60L, 0L, System.currentTimeMillis() - 30000);
        // 29 to 30 s are left, so the alarm is due 27 to 28 s on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(26500));
        assertFalse(players.get(0).isPlaying());
        // 26.5 + 2 = 28.5 s, which is past the 28 s upper bound, so the player must have started
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(players.get(0).isPlaying());
    }
}
