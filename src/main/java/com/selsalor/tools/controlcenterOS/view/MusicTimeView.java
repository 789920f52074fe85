/*
 * A view that draws the elapsed track time on the left and the remaining time as "-mm:ss" on the
 * right. startTimer stores the times and, while playing, runs a one-second CountDownTimer that
 * updates both values and redraws. Each draw also reports the elapsed time to the listener.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MusicTimeView extends View {

    public String TAG = "MusicTimeView";
    public long elapsed = 0, duration = 0, remaining = 0;
    public Paint textPaint;
    public CountDownTimer timer;
    public Rect textBounds = new Rect();
    public OnMusicTimeUpdateListener timeListener;
    public int viewWidth, viewHeight;

    public MusicTimeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0x99ffffff);
    }

    /**
     * Cancels any running timer first, so only one ever counts. When not playing, the values are
     * stored and shown without counting. For example, elapsed 30000 and duration 200000 give
     * remaining 170000, counting down until 0.
     */
    public final synchronized void startTimer(long elapsed, long duration, boolean playBackPlaying) {
        this.elapsed = elapsed;
        this.duration = duration;
        this.remaining = duration - elapsed;

        if (timer != null) {
            timer.cancel();
        }
        if (!playBackPlaying) {
            return;
        }

        timer = new CountDownTimer(remaining, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                MusicTimeView.this.elapsed = MusicTimeView.this.duration - millisUntilFinished;
                MusicTimeView.this.postInvalidate();
            }

            @Override
            public void onFinish() {
                remaining = 0;
                MusicTimeView.this.elapsed = MusicTimeView.this.duration;
                MusicTimeView.this.postInvalidate();
            }
        };
        timer.start();
    }

    public CountDownTimer getCountDownTimer() {
        return this.timer;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Minutes and leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, which
        // is "02:05". Minutes are not capped, so 3725000 ms shows "62:05".
        String elapseString = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(elapsed),
                TimeUnit.MILLISECONDS.toSeconds(elapsed) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsed)));
        canvas.drawText(elapseString, 0, viewHeight - 1, textPaint);


        textBounds.setEmpty();
        String remainingSting = "-00:00";
        // The width is measured on a fixed sample, so the right-aligned position does not depend
        // on the digits shown.
        textPaint.getTextBounds(remainingSting, 0, remainingSting.length(), textBounds);
        remainingSting = "-" + String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(remaining),
                TimeUnit.MILLISECONDS.toSeconds(remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining)));
        canvas.drawText(remainingSting, viewWidth - textBounds.width() - 1, viewHeight - 1, textPaint);

        if (timeListener != null) {
            // Called on every draw, not only on timer ticks.
            timeListener.onTimeUpdate(MusicTimeView.this.elapsed);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The text size follows the view height, leaving room for the baseline at height - 1.
        textPaint.setTextSize(viewHeight - 2);
    }

    public interface OnMusicTimeUpdateListener {
        void onTimeUpdate(long time);
    }

    public void setOnMusicTimeUpdate(OnMusicTimeUpdateListener listener) {
        this.timeListener = listener;
    }
}
