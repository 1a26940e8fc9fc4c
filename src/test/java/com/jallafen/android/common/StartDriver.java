/*
 * Runs as a JUnit test on ServerCase, so each run gets its own server and the shared waitFor
 * helper. With login properties it fills the splash form, clicks login and waits for either a
 * started activity or a finished status message, then starts MainActivity from the captured intent
 * and lets the main looper run for about three seconds. The visible activity's decor view is then
 * drawn into a bitmap with native graphics and saved, and its shown texts are printed depth-first.
 */
package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host for the README's start command: starts the app from its launcher against the stand-in
 * server, logs in when -Demail and -Dpassword are given, then leaves target/start.png and prints
 * the visible texts. It plays the host's part only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver extends ServerCase {
    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start and resume, so its views exist and can be
        // filled.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity shown = splash;
        // Only the email property decides whether to log in.
        if (System.getProperty("email") != null) {
            ((EditText) splash.findViewById(R.id.email)).setText(System.getProperty("email"));
            ((EditText) splash.findViewById(R.id.password)).setText(System.getProperty("password"));
            splash.findViewById(R.id.login).performClick();
            final TextView message = (TextView) splash.findViewById(R.id.message);
            // peekNextStartedActivity leaves the intent in place; the second condition holds once
            // the status text no longer ends with "…", meaning login has ended with a message.
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || !message.getText().toString().endsWith("…"));
            // Consumes the started intent; it is null when login ended with a message and no
            // activity was started.
            Intent main = shadowOf(splash).getNextStartedActivity();
            if (main != null) {
                shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            }
            long until = System.currentTimeMillis() + 3000;
            // the looper's clock runs too, so delayed posts (the dashboard's day loading) happen
            waitFor(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return System.currentTimeMillis() > until;
            });
        }
        View root = shown.getWindow().getDecorView();
        // Width and height come from the last layout pass of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window of " + shown.getClass().getSimpleName() + " (target/start.png), title: " + shown.getTitle());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Editable fields are TextViews too: an empty one is printed as its hint in brackets,
            // and an empty one without a hint is not printed.
            if (text.length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in child order, so the output follows the layout's depth-first
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
