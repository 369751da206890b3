/*
 * Repeats a task on the main looper: startUpdates runs it at once on the caller's thread, and each
 * run then schedules the next one UPDATE_INTERVAL ms later (1000 by default). This continues until
 * stopUpdates removes the pending post.
 */
package com.velmevo.unblock.proxy.vpn.server.Utilities;

import android.os.Handler;
import android.os.Looper;

public class UIUpdater {
    private Handler mHandler;
    private int UPDATE_INTERVAL = 1000;
    private Runnable mStatusChecker;

    public UIUpdater(final Runnable uiUpdater) {
        this.mHandler = new Handler(Looper.getMainLooper());
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                uiUpdater.run();
                // Reposting itself makes the loop. Only the next pending run exists at any time,
                // so a single removeCallbacks ends it.
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    public UIUpdater(final Runnable uiUpdater, int UPDATE_INTERVAL) {
        this(uiUpdater);
        this.UPDATE_INTERVAL = UPDATE_INTERVAL;
    }

    synchronized public void startUpdates() {
        mStatusChecker.run();
    }

    synchronized public void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }

}
