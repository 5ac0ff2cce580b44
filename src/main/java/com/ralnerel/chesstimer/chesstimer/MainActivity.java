/*
 * Runs a two-player move timer on one screen. The players enter a minutes and seconds limit and
 * press start, and one CountDownTimer then counts that limit down for whoever is to move. Each
 * press of the active player's button disables it, enables the other and restarts the same timer
 * from the full limit, so time left is not carried between turns. The flags isClick, isPlayer2 and
 * endTurn flip together on each press and decide which button is live, which labels show and which
 * way the countdown faces. When a countdown ends, an alarm loops until the next turn change or a
 * back press pauses it.
 */
package com.ralnerel.chesstimer.chesstimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {
    Button player1, player2;
    TextView TvTimer;
    EditText EtTimerMin;
    EditText EtTimerSec;
    ImageButton startButt;
    LinearLayout layoutStartButt;
    long secs;
    long mins;
    long hours;
    DecimalFormat nf;
    /**
     * Non-null while it is player 1's turn. The player 1 handler swaps the labels only when it is
     * non-null and then clears it; the player 2 handler swaps them only when it is null and then
     * sets it.
     */
    String endTurn = "end";
    MediaPlayer mp;
    long convertTomili;
    /**
     * Null while player 1 is timed. Player 1's press sets it and player 2's press clears it, and
     * onTick reads it to turn the countdown toward whoever is moving.
     */
    String isPlayer2;
    Double doubTimerMin;
    Double doubTimerSec;
    String TimerSec;
    String TimerMin;
    String etTimerMin;
    String etTimerSec;
    /**
     * Once set, back relaunches the activity instead of just closing it.
     */
    boolean startButtBool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById();
        textColors();
        nf = new DecimalFormat("00");

        // Hidden until start, so no turn can be ended before a timer exists.
        player1.setVisibility(View.GONE);
        TvTimer.setText("00:00");
        EtTimerMin.setText("03");
        EtTimerSec.setText("00");
        mp = MediaPlayer.create(this, R.raw.alarm);

        startButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before parsing, so back restarts the activity even if the input is then
                // rejected.
                startButtBool = true;
                try {
                    etTimerMin = EtTimerMin.getText().toString();
                    // An empty box counts as zero.
                    if (etTimerMin.equals("")) {
                        etTimerMin = "0";

                    }
                    doubTimerMin = Double.parseDouble(etTimerMin);
                    etTimerSec = EtTimerSec.getText().toString();
                    if (etTimerSec.equals("")) {
                        etTimerSec = "0";
                    }

                    doubTimerSec = Double.parseDouble(etTimerSec);

                    // Values of 60 or more are rejected with a toast.
                    if (doubTimerMin < 60 && doubTimerSec < 60) {

                        TimerMin = nf.format(doubTimerMin);
                        TimerSec = nf.format(doubTimerSec);

                        String time1 = TimerMin + ":" + TimerSec;

                        // Round-trips through the padded text. With 3 and 0 the text is "03:00",
                        // giving 3*60+0 = 180 seconds, or 180000 ms.
                        long min = Integer.parseInt(time1.substring(0, 2));
                        long sec = Integer.parseInt(time1.substring(3));
                        long t = min * 60 + sec;

                        convertTomili = TimeUnit.SECONDS.toMillis(t);

                        // Ticks once a second. This one instance is restarted on every turn.
                        countDownTimer = new MyCountDownTimer(convertTomili, 1000);

                        EtTimerMin.setVisibility(View.GONE);
                        EtTimerSec.setVisibility(View.GONE);
                        player1.setVisibility(View.VISIBLE);

                        // Player 1 moves first, so its side is marked active in black.
                        player1.setBackgroundColor(Color.parseColor("#000000"));

                        layoutStartButt.setVisibility(View.GONE);
                        startButt.setVisibility(View.GONE);
                        countDownTimer.start();
                        player1.setText("PRESS TO END TURN");
                        player1.setTextColor(Color.WHITE);
                        player2.setText("OPPONENT TURN");
                        player2.setTextColor(Color.WHITE);
                        // Rotated so player 2 reads the label from the opposite side of the
                        // device.
                        player2.setRotation(180);

                    } else {

                        Toast.makeText(getApplicationContext(), "Enter smaller values", Toast.LENGTH_LONG).show();

                    }

                } catch (NumberFormatException e) {
                    // invalid input is ignored
                }
            }
        });


        player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    player1.setEnabled(false);
                    player2.setEnabled(true);
                    isClick = false;
                    if (isPlayer2 == null) {
                        player2.setBackgroundColor(Color.parseColor("#000000"));
                        player1.setBackgroundColor(Color.parseColor("#808080"));
                        EtTimerMin.setVisibility(View.GONE);
                        EtTimerSec.setVisibility(View.GONE);

                        // CountDownTimer.start begins again from the duration given at
                        // construction, so player 2 gets the whole limit.
                        countDownTimer.start();

                        player1.setText("PRESS TO END TURN");
                        player1.setTextColor(Color.WHITE);
                        isPlayer2 = "Yes";

                        // True on the first press, when endTurn still holds its initial value.
                        if (endTurn != null) {

                            player1.setText("OPPONENT TURN");
                            player1.setTextColor(Color.WHITE);

                            player2.setText("PRESS TO END TURN");
                            player2.setTextColor(Color.WHITE);
                            player2.setRotation(180);
                            endTurn = null;

                        }

                        // Silences an alarm left looping by the previous countdown.
                        stopPlaying();

                    }
                }
            }
        });

        player2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!isClick) {
                    player2.setEnabled(false);
                    player1.setEnabled(true);
                    isClick = true;

                    if (isPlayer2 != null) {
                        player1.setBackgroundColor(Color.parseColor("#000000"));
                        player2.setBackgroundColor(Color.parseColor("#808080"));
                        EtTimerMin.setVisibility(View.GONE);
                        EtTimerSec.setVisibility(View.GONE);
                        // Restarts the full limit for player 1.
                        countDownTimer.start();
                        isPlayer2 = null;

                        if (endTurn == null) {
                            player2.setText("OPPONENT TURN");
                            player2.setTextColor(Color.WHITE);
                            player2.setRotation(180);

                            player1.setText("PRESS TO END TURN");
                            player1.setTextColor(Color.WHITE);
                            endTurn = "turn";
                        }
                        stopPlaying();
                    }
                }
            }
        });
    }

    /**
     * Binds the view fields through Activity's findViewById(int). It must run after setContentView
     * or the lookups find nothing.
     */
    private void findViewById() {
        player1 = findViewById(R.id.player1);
        player2 = findViewById(R.id.player2);
        TvTimer = findViewById(R.id.TvTimer);
        EtTimerMin = findViewById(R.id.EtTimerMin);
        EtTimerSec = findViewById(R.id.EtTimerSec);
        startButt = findViewById(R.id.startButt);
        layoutStartButt = findViewById(R.id.layoutStartButt);
    }

    /**
     * Sets the starting colours: black marks the active side and grey the waiting one, matching
     * the swaps the turn handlers make.
     */
    private void textColors() {
        player1.setBackgroundColor(Color.parseColor("#000000"));
        player2.setBackgroundColor(Color.parseColor("#808080"));
        TvTimer.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * True while player 1 is to press. Each handler acts only when this matches its player and
     * then flips it.
     */
    boolean isClick = true;

    @Override
    public void onBackPressed() {
        // After a game has started, back cancels everything and replaces this activity with a
        // fresh one showing the setup fields. Before that, it just closes.
        if (startButtBool) {
            stopCountDownTimer();
            stopPlaying();
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            stopCountDownTimer();
            stopPlaying();
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending ticks and frees the media player's resources before the activity goes
        // away.
        stopCountDownTimer();
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    private void stopPlaying() {
        if (mp != null) {
            // Pauses rather than stops, so a later onFinish can start the same player again.
            if (mp.isPlaying()) {

                mp.pause();

            }
        }
    }

    /**
     * Nulling the field makes repeated calls, such as back followed by onDestroy, do nothing.
     */
    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Created by the start button, restarted on each turn and cleared by stopCountDownTimer.
     */
    private CountDownTimer countDownTimer;

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);

        }

        @Override
        public void onFinish() {

            // The alarm keeps looping until stopPlaying pauses it.
            TvTimer.setText("Time's up!");
            mp.start();
            mp.setLooping(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Splits the remaining time into clock parts. 125000 ms is 125 s, giving secs 5 and
            // mins 2, shown as "02:05".
            secs = (int) (millisUntilFinished / 1000);
            secs = secs % 60;

            mins = (int) (millisUntilFinished / 1000) / 60;
            mins = mins % 60;

            hours = (((int) (millisUntilFinished / 1000) / 60) / 60);

            String secsFormated = nf.format(secs);
            String minsFormated = nf.format(mins);

            // Rotated 180 degrees while player 2 is moving, so the digits face that player.
            if (isPlayer2 == null) {

                TvTimer.setText(minsFormated + ":" + secsFormated);
                TvTimer.setRotation(0);

            } else {

                TvTimer.setText(minsFormated + ":" + secsFormated);
                TvTimer.setRotation(180);

            }

        }

    }


}
