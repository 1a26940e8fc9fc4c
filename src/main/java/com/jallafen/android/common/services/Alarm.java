/*
 * Keeps a process-wide Alarm that schedules one pending alert on a Handler. When the alert fires
 * it plays the raw alarm sound and, two seconds later, vibrates for one second.
 * getInstance(Context) must run once before the no-argument getInstance returns non-null.
 */
package com.jallafen.android.common.services;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.VibratorUtils;

import org.joda.time.DateTime;

public class Alarm {
	private static final String TAG = "Alarm";

	public static final Integer SERVICES_ALARM_ALERT_DURATION_SECONDS = 2;
	private static Alarm instance;

	private String alarmType;
	private DateTime alarmDate;
	private Handler handler = new Handler();
	private MediaPlayer audioPlayer;

	private Alarm(final Context context) {
		audioPlayer = MediaPlayer.create(context, R.raw.alarm);
	}

	public static synchronized Alarm getInstance(final Context context) {
		if (instance == null) {
			instance = new Alarm(context);
			Log.i(TAG, "Alarm");
		}
		return instance;
	}

	public static synchronized Alarm getInstance() {
		return instance;
	}

	public void arm(final Long millis, final String alarmType) {
		// Disarming first keeps at most one alarm pending, and a non-positive millis only cancels.
		disarm();
		if (millis <= 0) {
			alarmDate = null;
			return;
		}

		this.alarmType = alarmType;
		alarmDate = new DateTime(millis);
		handler.postDelayed(new Runnable() {
			public void run() {
				Alarm.this.postAlarm();
			}
		}, millis);
	}

	public void disarm() {
		alarmDate = null;
		// A null token removes every queued runnable on this handler, including a vibration
		// already scheduled by postAlarm.
		handler.removeCallbacksAndMessages(null);
	}

	private void postAlarm() {
		audioPlayer.start();
		// 2 seconds × 1000 gives a 2000 ms delay before vibrating.
		int delayMillis = SERVICES_ALARM_ALERT_DURATION_SECONDS * 1000;
		handler.postDelayed(new Runnable() {
			public void run() {
				VibratorUtils.getSharedInstance().vibrate(1000L);
			}
		}, delayMillis);
	}
}
