/*
 * Shows a full-screen app-open ad each time the whole app comes back to the foreground, but only
 * on every second return that finds an ad ready. Per-activity callbacks keep track of the most
 * recently started or resumed activity, and process-wide lifecycle events drive the flow. On stop,
 * a loading dialog is put over that activity. On start, showAdIfAvailable either shows the cached
 * ad, skips it, or fetches one. Each path that does not show an ad closes the dialog at once,
 * while a shown ad closes it from its dismiss or failure callback. A dismissed or failed ad is
 * dropped and a new load starts, so a fresh ad is usually waiting for the next return.
 */
package com.velmevo.unblock.proxy.vpn.server.Utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.velmevo.unblock.proxy.vpn.server.Dialogs.AppOpenLoading;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    FullScreenContentCallback fullScreenContentCallback;
    private final MyApplication myApplication;
    /**
     * Null means no ad is ready. It is set by the load callback and cleared after the ad is
     * dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so it is shared by every instance. It turns true only once the SDK reports the ad on
     * screen, and while true it blocks a second show.
     */
    private static boolean isShowingAd = false;
    /**
     * The ad and the loading dialog both attach to this activity, so it must be set by an activity
     * start before the first background event.
     */
    private Activity currentActivity;
    private Utils utils;
    private AppOpenLoading appOpenLoading;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        // Activity callbacks keep currentActivity current. The process observer below gets one
        // ON_START/ON_STOP for the whole app rather than one per activity switch.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        utils = new Utils(myApplication.getApplicationContext());

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void fetchAd() {
        Log.d(LOG_TAG, "fetchAd " + isAdAvailable());
        // Avoids replacing an ad that is already cached with a second load.
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(final AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        Log.d(LOG_TAG, "loaded");
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(LOG_TAG, "error");
                    }
                };
        AdRequest request = getAdRequest();
        // The load is asynchronous, and its result arrives only through loadCallback. A failed
        // load leaves appOpenAd null, so the next foreground event tries again.
        AppOpenAd.load(this.myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(LOG_TAG, "started" + activity.getLocalClassName());
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(LOG_TAG, "resumed " + activity.getLocalClassName());
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(LOG_TAG, "paused " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;
                            // Preloads the next ad as soon as this one closes.
                            fetchAd();
                            dismissLoading();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that failed to show is dropped like a dismissed one.
                            AppOpenManager.this.appOpenAd = null;
                            fetchAd();
                            dismissLoading();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // The counter lives in shared preferences, so the alternation carries across process
            // restarts. Example: the count is 0, so the ad is skipped and 1 is stored; the next
            // return with an ad ready reads 1, shows the ad and stores 0.
            int count = utils.getAppOpenAdCount();
            if (count == 1) {
                Log.d(LOG_TAG, "Can show Ad and Showing");
                appOpenAd.show(currentActivity, fullScreenContentCallback);
                utils.setAppOpenAdCount(0);
            } else {
                Log.d(LOG_TAG, "Can show Ad but not showing");
                dismissLoading();
                utils.setAppOpenAdCount(count + 1);
            }
        } else {
            // No ad is ready, so the counter stays as it is and a load starts for a later return.
            Log.d(LOG_TAG, "Can not show ad.");
            dismissLoading();
            fetchAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.e(LOG_TAG, "************* backgrounded");
        // Built over the last visible activity as the app leaves, so the dialog is already up when
        // the app returns and the ad decision is made.
        appOpenLoading = new AppOpenLoading(currentActivity);
        appOpenLoading.show();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.e(LOG_TAG, "************* foregrounded");
        showAdIfAvailable();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The dialog exists only after the first ON_STOP, so it can still be null on early calls.
     */
    private void dismissLoading() {
        if (appOpenLoading != null) {
            appOpenLoading.dismiss();
        }

    }
}
