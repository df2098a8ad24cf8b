/*
 * Each tick computes the seconds left, writes them to the TextView and reposts itself one second
 * later on a main-thread Handler. At zero the callback fires once instead. The first tick runs at
 * once on the calling thread, so startCountDown belongs on the main thread. close removes the
 * pending tick.
 */
package com.sp.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left until end (seconds since 1970) in a TextView, each second, and calls back when
 * it runs out.
 */
public class CountDownUtils {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mTextView;
    private final long mEndTime;
    private Runnable mTick;

    public CountDownUtils(TextView textView, long endTime) {
        this.mTextView = textView;
        this.mEndTime = endTime;
    }

    public void startCountDown(final CountDownCallBack callBack) {
        mTick = new Runnable() {
            @Override
            public void run() {
                // mEndTime is in seconds, hence the millis / 1000; an end already past shows zero.
                long left = Math.max(0, mEndTime - System.currentTimeMillis() / 1000);
                // For 90061 seconds left this shows 剩余1天01:01:01.
                mTextView.setText(String.format(Locale.CHINA, "剩余%d天%02d:%02d:%02d",
                        left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
                if (left == 0) {
                    callBack.onComplete();
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        mTick.run();
    }

    public void close() {
        mHandler.removeCallbacks(mTick);
    }

    public interface CountDownCallBack {
        void onComplete();
    }
}
