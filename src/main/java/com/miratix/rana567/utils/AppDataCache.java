/*
 * saveDashboard turns one reply into several preference entries through a single editor, and one
 * apply writes them together. getDashboard restores only the JSON entry, using a new Gson
 * instance. The file is shared with other code, so setting keys live beside dashboard_json and
 * wallet_balance in one namespace.
 */
package com.miratix.rana567.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.Setting;

import java.util.Locale;

/**
 * Keeps the last dashboard reply in the app's preferences: the whole reply as JSON (read back by
 * the home screen when it opens preloaded), the wallet balance, and each setting under its own key
 * (min/max deposit, quick amounts, withdraw and bet limits) for the screens that read them.
 */
public class AppDataCache {

    private static final String PREFS = "SattaMatkaPrefs";
    private static final String KEY_DASHBOARD = "dashboard_json";

    public static void saveDashboard(Context context, DashboardResponse dashboard) {
        // A null context or dashboard returns at once and leaves every stored value as it was.
        if (context == null || dashboard == null) return;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DASHBOARD, new Gson().toJson(dashboard));
        // The balance is rounded to a whole number with no grouping, and Locale.ENGLISH keeps the
        // digits ASCII. For example 1234.5 gives "1235" and 99.4 gives "99".
        editor.putString("wallet_balance", String.format(Locale.ENGLISH, "%.0f", dashboard.getBalance()));
        if (dashboard.getSettings() != null) {
            for (Setting s : dashboard.getSettings()) {
                if (s.getDataKey() != null && s.getData() != null) {
                    // A setting with a null key or value is skipped. A setting missing from this
                    // reply keeps its earlier stored value, and a duplicate key keeps the later
                    // entry.
                    editor.putString(s.getDataKey(), s.getData());
                }
            }
        }
        // apply writes to disk in the background, but later reads from the same preferences see
        // the new values immediately.
        editor.apply();
    }

    /** The cached dashboard, or null when none was saved. */
    public static DashboardResponse getDashboard(Context context) {
        // Unlike saveDashboard, this does not check context, so a null context throws here.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_DASHBOARD, null);
        return json == null ? null : new Gson().fromJson(json, DashboardResponse.class);
    }
}
