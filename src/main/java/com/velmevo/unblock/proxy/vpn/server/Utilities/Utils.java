/*
 * Wraps the private "myPrefs" preferences file with typed getters and setters whose keys come from
 * string resources. List values are stored as JSON arrays through Gson. It also holds UI helpers
 * built on the stored context: toasts, activity switches, keyboard hiding, a progress dialog,
 * height animations for expanding and collapsing views, and moving an ad watermark. The context
 * passed in decides what works: SwitchActivityTransition casts it to Activity.
 */
package com.velmevo.unblock.proxy.vpn.server.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velmevo.unblock.proxy.vpn.server.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Utils {
    public static boolean recent_screen = false;
    ProgressDialog pd;
    Context context;
    /**
     * Holds the expand_again value from the most recent collapse call.
     */
    public Boolean boxOpen = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Utils(Context context) {
        this.context = context;
        // The editor and the reader point at the same file, so values committed through the editor
        // are visible through prefs.
        editor = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        pd = new ProgressDialog(context);
    }

    public void setConnectedTime(Long time) {
        // Each key is a string resource, so stored values are found again only while that resource
        // text stays the same.
        editor.putLong(getStringFromResource(R.string.time_key), time).commit();
        editor.commit();
    }

    public Long getConnectedTime() {
        // Returns 0 when no time has been stored.
        return prefs.getLong(getStringFromResource(R.string.time_key), 0);
    }

    public void setAppCount(int count) {
        editor.putInt(getStringFromResource(R.string.app_count), count).commit();
        editor.commit();
    }

    public int getAppOpenAdCount() {
        // This is the alternation counter read and written by AppOpenManager. It is 0 until first
        // written.
        return prefs.getInt(getStringFromResource(R.string.app_open_count), 0);
    }

    public void setAppOpenAdCount(int count) {
        editor.putInt(getStringFromResource(R.string.app_open_count), count).commit();
        editor.commit();
    }


    public int getAppCount() {

        return prefs.getInt(getStringFromResource(R.string.app_count), 0);
    }

    public void setAutoConnect(boolean check) {
        editor.putBoolean(getStringFromResource(R.string.auto_connect), check).commit();
        editor.commit();
    }

    public Boolean getAutoConnect() {
        return prefs.getBoolean(getStringFromResource(R.string.auto_connect), false);
    }

    public void setConnectCount(int count) {
        editor.putInt(getStringFromResource(R.string.connect_ad), count).commit();
        editor.commit();
    }

    public int getConnectCount() {
        return prefs.getInt(getStringFromResource(R.string.connect_ad), 0);
    }

    public void setFromSplash(boolean bol) {
        editor.putBoolean(getStringFromResource(R.string.from_splash), bol).commit();
        editor.commit();
    }

    public Boolean getFromSplash() {
        return prefs.getBoolean(getStringFromResource(R.string.from_splash), false);
    }

    public void setLastConnectedServer(String last) {
        editor.putString(getStringFromResource(R.string.last_connected_server), last).commit();
        editor.commit();
    }

    public void setSua(boolean last) {
        editor.putBoolean(getStringFromResource(R.string.sua), last).commit();
        editor.commit();
    }

    public Boolean getSua() {
        // Unlike the other boolean settings, this one defaults to true when it has never been set.
        return prefs.getBoolean(getStringFromResource(R.string.sua), true);
    }

    public String getLastConnectedServer() {
        // Falls back to the text of the optimal_server resource when nothing has been stored.
        return prefs.getString(getStringFromResource(R.string.last_connected_server), getStringFromResource(R.string.optimal_server));
    }

    public void setProtocol(String protocol) {
        editor.putString(getStringFromResource(R.string.vpn_protocol), protocol).commit();
        editor.commit();
    }

    public String getProtocol() {
        return prefs.getString(getStringFromResource(R.string.vpn_protocol), getStringFromResource(R.string.default_protocol));
    }

    public void setDns(String protocol) {
        editor.putString(getStringFromResource(R.string.custom_dns), protocol).commit();
        editor.commit();
    }

    public String getDns() {
        return prefs.getString(getStringFromResource(R.string.custom_dns), getStringFromResource(R.string.default_dns));
    }

    /**
     * Returns a raw Object that callers cast to the expected list type.
     */
    private Object fromJson(String s, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(s, type);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The result is null when there is no active network, which counts as offline.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Keeps a most-recent-first list of at most five names. Example: adding F to [A,B,C,D,E] drops
     * E, giving [F,A,B,C,D]; adding C then moves it to the front, giving [C,F,A,B,D].
     */
    public void addToRecent(String ServerName) {
        ArrayList<String> arrayList = getRecentList();
        if (!arrayList.contains(ServerName)) {
            // Only index 4 is dropped, so the cap holds as long as this method is the only writer.
            if (arrayList.size() == 5) {
                arrayList.remove(4);
            }
            arrayList.add(0, ServerName);
        } else {
            arrayList.remove(ServerName);
            arrayList.add(0, ServerName);
        }

        JsonElement element = new Gson().toJsonTree(arrayList, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (!element.isJsonArray()) {
            Log.d("issue", "not json array");
        } else {
            JsonArray jsonArray = element.getAsJsonArray();
            editor.putString(getStringFromResource(R.string.recent_list), jsonArray.toString()).commit();
        }

    }

    public ArrayList<String> getRecentList() {
        ArrayList<String> arr = new ArrayList<String>();
        // If nothing is stored, the method returns a new empty list without parsing.
        String val = prefs.getString(getStringFromResource(R.string.recent_list), "");
        Log.d("myfvtlist", "val " + val);
        if (!val.equals(""))
            arr = (ArrayList<String>) fromJson(val, new TypeToken<ArrayList<String>>() {
            }.getType());
        return arr;
    }

    public void setTrustedApps(ArrayList<String> trusted_apps) {
        JsonElement element = new Gson().toJsonTree(trusted_apps, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (!element.isJsonArray()) {
            Log.d("issue", "not json array");
        } else {
            JsonArray jsonArray = element.getAsJsonArray();
            editor.putString(getStringFromResource(R.string.trusted_apps_key), jsonArray.toString()).commit();
        }
    }

    public ArrayList<String> getTrustedApps() {
        ArrayList<String> arr = new ArrayList<String>();
        String val = prefs.getString(getStringFromResource(R.string.trusted_apps_key), "");
        if (!val.equals(""))
            arr = (ArrayList<String>) fromJson(val, new TypeToken<ArrayList<String>>() {
            }.getType());
        return arr;
    }

    /**
     * Epoch milliseconds, which the default time zone does not change.
     */
    public Long getTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.getTimeInMillis();
    }

    /**
     * Formats the time elapsed since time1 as HH:MM:SS. Example: 3,725,000 ms gives 3725 s, which
     * is 62 minutes and 5 seconds, so the result is "01:02:05". Hours past 99 keep every digit.
     */
    public String getDifference(Long time1) {
        Long time2 = getTime();
        Long difference = time2 - time1;
        difference = difference / 1000;
        Long minutes = difference / 60;
        Long seconds = difference % 60;
        // Integer division, so 119 minutes gives 1.
        String hrs = "" + minutes / 60;
        String mins = "" + (minutes % 60);
        String secs = "" + (seconds % 60);
        // Pads single-digit parts to two characters.
        if (hrs.length() == 1)
            hrs = "0" + hrs;
        if (mins.length() == 1)
            mins = "0" + mins;
        if (secs.length() == 1)
            secs = "0" + secs;
        return hrs + ":" + mins + ":" + secs;
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastFromResource(int string_res) {
        Toast.makeText(context, context.getResources().getString(string_res), Toast.LENGTH_SHORT).show();
    }

    public String getStringFromResource(int string) {
        return context.getResources().getString(string);
    }

    public void SwitchActivity(Class nextActivity) {
        Intent intent = new Intent(context, nextActivity);
        context.startActivity(intent);
    }

    public void SwitchActivityTransition(Class nextActivity) {
        Intent intent = new Intent(context, nextActivity);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public int getIntegerFromResource(int in) {
        return context.getResources().getInteger(in);
    }

    /**
     * Measures the view at its parent's exact width with unbounded height to find its natural
     * height, then grows it linearly from 1 px. Example: 200 px at density 2 is 100 dp, so the
     * animation lasts 500 ms.
     */
    public void expand(final View v) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height switches to WRAP_CONTENT, so later content changes
                // still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 5ms per dp
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height to zero and then hides it. If expand_again
     * is true, it expands the view again once the collapse finishes.
     */
    public void collapse(final View v, final boolean expand_again) {
        boxOpen = expand_again;
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The final frame sets GONE instead of height 0, so the layout params keep the
                    // last interpolated height.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 5ms per dp
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 5);
        v.startAnimation(a);


        // Posted for the first frame after the collapse's duration, so the collapse is seen first.
        // expand_again is captured at call time.
        v.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                if (expand_again)
                    expand(v);
            }
        }, a.getDuration());
    }


    /**
     * Finds the child tagged "GoogleWatermark" and moves it from the bottom-left/start corner to
     * the top-end corner, with a top margin of _50sdp and a right margin of _5sdp. The view must
     * exist and must use RelativeLayout.LayoutParams.
     */
    public void AlignGoogleLogo(FrameLayout container_fl) {
        RelativeLayout.LayoutParams layoutParams;
        View adWatermark = container_fl.findViewWithTag("GoogleWatermark");
        layoutParams = (RelativeLayout.LayoutParams) adWatermark.getLayoutParams();
        // A second argument of 0 removes a previously set rule.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        layoutParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen._50sdp), context.getResources().getDimensionPixelSize(R.dimen._5sdp), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        adWatermark.setLayoutParams(layoutParams);

    }

    /**
     * Non-cancelable, so back presses cannot close it; hidePd is the only way out.
     */
    public void showPd(String message) {
        pd.setMessage(message);
        pd.setCancelable(false);
        pd.show();
    }

    public void hidePd() {
        // Does nothing when the dialog is not showing.
        if (pd.isShowing())
            pd.dismiss();
    }


}
