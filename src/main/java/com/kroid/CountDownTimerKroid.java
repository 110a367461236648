package com.kroid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down millisInFuture, calling onTick every intervalMs and onFinish at the end, both on the
 * main thread. Nothing runs until create(). With tickAtStart the first onTick comes at once,
 * otherwise after one interval. cancel() may be called at any time, also after the end.
 */
public abstract class CountDownTimerKroid {

	long millis, interval, stopAt;
	boolean tickAtStart, stopped;
	Handler handler = new Handler(Looper.getMainLooper());

	Runnable step = new Runnable() {
		@Override
		public void run() {
			if (stopped)
				return;
			long left = stopAt - SystemClock.elapsedRealtime();
			if (left <= 0) {
				stopped = true;
				onFinish();
				return;
			}
			onTick(left);
			if (!stopped)
				handler.postDelayed(this, Math.min(interval, left));
		}
	};

	public CountDownTimerKroid(long millisInFuture, long intervalMs, boolean tickAtStart) {
		millis = millisInFuture;
		interval = intervalMs;
		this.tickAtStart = tickAtStart;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public CountDownTimerKroid create() {
		stopped = false;
		stopAt = SystemClock.elapsedRealtime() + millis;
		handler.removeCallbacks(step);
		handler.postDelayed(step, tickAtStart ? 0 : Math.min(interval, millis));
		return this;
	}

	public void cancel() {
		stopped = true;
		handler.removeCallbacks(step);
	}
}
