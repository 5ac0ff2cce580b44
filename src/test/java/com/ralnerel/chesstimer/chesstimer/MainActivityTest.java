/*
 * Robolectric tests that launch MainActivity through the package's launcher intent and drive its
 * chess clock: the start screen, entering minutes and seconds, the countdown, passing turns, the
 * looping alarm at time up, recreation and the back key. Each test gets a fresh activity from
 * launch(). The start helper fills both fields, presses start and runs whatever that posted. Time
 * passes only when a test calls ShadowLooper.idleMainLooper with a duration, which runs the
 * main-looper tasks that come due within that span.
 */
package com.ralnerel.chesstimer.chesstimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can recreate the activity; the activity field is not refreshed afterwards, so
     * it keeps pointing at the first instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The host's media player learns of the alarm's source, as a phone's would from the file.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Started as the host starts it: through the manifest's launcher entry.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralnerel.chesstimer.chesstimer");
        // setup() takes the activity through creation up to resumed and visible before any test
        // body runs.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    /**
     * Plain idleMainLooper() runs only tasks already due and does not move the clock.
     */
    private void start(String min, String sec) {
        activity.EtTimerMin.setText(min);
        activity.EtTimerSec.setText(sec);
        activity.startButt.performClick();
        ShadowLooper.idleMainLooper();
    }

    // After a press the turn restarts from full: the active player's button is enabled and black.
    private void assertTurnOf(Button active, Button waiting) {
        // Full time here is 03:00 because the only caller starts the game with "03" and "00".
        assertEquals("03:00", activity.TvTimer.getText().toString());
        assertTrue(active.isEnabled());
        assertFalse(waiting.isEnabled());
        assertEquals("PRESS TO END TURN", active.getText().toString());
        assertEquals("OPPONENT TURN", waiting.getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) active.getBackground()).getColor());
        assertEquals(Color.parseColor("#808080"), ((ColorDrawable) waiting.getBackground()).getColor());
    }

    @Test
    public void launchShowsStartScreen() {
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        // Before a game the timer reads 00:00 even though the fields hold 03 and 00.
        assertEquals("00:00", activity.TvTimer.getText().toString());
        assertEquals("03", activity.EtTimerMin.getText().toString());
        assertEquals("00", activity.EtTimerSec.getText().toString());
        assertEquals(View.GONE, activity.player1.getVisibility());
        assertEquals(View.VISIBLE, activity.player2.getVisibility());
        assertEquals(View.VISIBLE, activity.startButt.getVisibility());
    }

    @Test
    public void startRunsEnteredTimeWithEmptyFieldAsZero() {
        // An empty seconds field counts as zero, so "02" and "" show 02:00.
        start("02", "");
        assertEquals("02:00", activity.TvTimer.getText().toString());
        assertEquals(View.GONE, activity.EtTimerMin.getVisibility());
        assertEquals(View.GONE, activity.EtTimerSec.getVisibility());
        assertEquals(View.GONE, activity.layoutStartButt.getVisibility());
        assertEquals(View.VISIBLE, activity.player1.getVisibility());
        assertEquals("PRESS TO END TURN", activity.player1.getText().toString());
        assertEquals("OPPONENT TURN", activity.player2.getText().toString());
        // player2 is turned 180 degrees so it reads right to the player across the board.
        assertEquals(180f, activity.player2.getRotation(), 0f);
    }

    @Test
    public void sixtyOrMoreStartsNothing() {
        // Only 60 is tried; it shows a toast and leaves the start screen as it was.
        start("00", "60");
        assertEquals("Enter smaller values", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.EtTimerSec.getVisibility());
        assertEquals(View.GONE, activity.player1.getVisibility());
        assertEquals("00:00", activity.TvTimer.getText().toString());
    }

    @Test
    public void countdownShowsRemainingTimeFacingActivePlayer() {
        // Entered time is 65 s, so 6 s later the timer shows 65 − 6 = 59 s, or 00:59.
        start("01", "05");
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("00:59", activity.TvTimer.getText().toString());
        assertEquals(0f, activity.TvTimer.getRotation(), 0f);
        // The next turn restarts from the full 65 s rather than the time left, so 2 s in it shows
        // 01:03. The display turns 180 degrees to face player2.
        activity.player1.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("01:03", activity.TvTimer.getText().toString());
        assertEquals(180f, activity.TvTimer.getRotation(), 0f);
    }

    @Test
    public void endTurnPassesTurnBothWaysOnce() {
        start("03", "00");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        activity.player1.performClick();
        ShadowLooper.idleMainLooper();
        assertTurnOf(activity.player2, activity.player1);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // A second press on player1 while it waits leaves player2's countdown running: 180 − 10 =
        // 170 s, or 02:50.
        activity.player1.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("02:50", activity.TvTimer.getText().toString());

        activity.player2.performClick();
        ShadowLooper.idleMainLooper();
        assertTurnOf(activity.player1, activity.player2);
    }

    @Test
    public void timesUpLoopsAlarmUntilNextTurn() {
        // A 1 s game reaches time up after one second of looper time.
        start("00", "01");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Time's up!", activity.TvTimer.getText().toString());
        assertTrue(activity.mp.isPlaying());
        assertTrue(activity.mp.isLooping());
        // No looper idle follows the press, so the alarm must stop inside the click itself.
        activity.player1.performClick();
        assertFalse(activity.mp.isPlaying());
    }

    @Test
    public void recreateDuringGameStopsOldCountdownAndReleasesAlarm() {
        start("00", "01");
        // The player is captured before recreate so its state can be checked once the old instance
        // is gone.
        MediaPlayer alarm = activity.mp;
        controller.recreate();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The old instance still shows 00:01 after 2 s, where a live countdown would have reached
        // time up, so its countdown was stopped. END is the shadow player's state after release.
        assertEquals("00:01", activity.TvTimer.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
    }

    @Test
    public void backDuringGameRelaunchesAndStopsCountdown() {
        start("03", "00");
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Still 03:00 after 5 s, so the countdown stopped on back.
        assertEquals("03:00", activity.TvTimer.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeGameOnlyCloses() {
        activity.onBackPressed();
        // Without a game, back starts no new activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
