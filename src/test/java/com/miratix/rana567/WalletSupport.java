package com.miratix.rana567;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.miratix.rana567.models.UpdateWithdrawDetailsRequest;
import com.miratix.rana567.utils.AppDataCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        if (!api().updateWithdrawDetails("", new UpdateWithdrawDetailsRequest(name, acno, ifsc, bank))
                .execute().body().isSuccess()) {
            throw new AssertionError("bank not added");
        }
    }

    /** A call to the replacement server (e.g. an operator call under /admin/); returns the body. */
    static String call(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTest.SERVER.port() + path)
                .openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void admin(String path, String json) throws IOException {
        String reply = call("POST", path, json);
        if (!reply.startsWith("200")) throw new AssertionError(reply);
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
        sheet().findViewById(id).performClick();
    }
}
