/*
 * Helpers shared by the wallet tests. They make calls through the app's own Retrofit ApiService
 * against the test backend, run setup steps that fail the test when refused, and read and click
 * whichever dialog Robolectric saw shown last.
 */
package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.miratix.rana567.models.UpdateWithdrawDetailsRequest;
import com.miratix.rana567.utils.AppDataCache;

import java.io.IOException;

import org.robolectric.shadows.ShadowDialog;

/** The wallet tests' helpers: the operator's calls, the app's own API, and the shown sheets. */
final class WalletSupport {

    private WalletSupport() {}

    static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    /** Caches the dashboard (balance, min/max settings) as the splash and login screens do. */
    static void cacheDashboard() throws IOException {
        AppDataCache.saveDashboard(AppTest.context(), api().getDashboard("").execute().body());
    }

    static void addBank(String name, String acno, String ifsc, String bank) throws IOException {
        // execute() runs the call synchronously on the test thread, so a refused bank setup fails
        // here rather than later in the test.
        if (!api().updateWithdrawDetails("", new UpdateWithdrawDetailsRequest(name, acno, ifsc, bank))
                .execute().body().isSuccess()) {
            throw new AssertionError("bank not added");
        }
    }

    /** An operator call that must succeed. */
    static void admin(String path, String json) throws IOException {
        AppTest.operator(path, json);
    }

    /** The latest dialog or sheet while it is showing, else null. */
    static Dialog sheet() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of a view of the showing sheet, or null when no sheet shows that view. */
    static String sheetText(int id) {
        Dialog d = sheet();
        View v = d == null ? null : d.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    static void clickInSheet(int id) {
        // Throws NullPointerException when no dialog is showing or it lacks the view, which fails
        // the test at the click.
        sheet().findViewById(id).performClick();
    }
}
