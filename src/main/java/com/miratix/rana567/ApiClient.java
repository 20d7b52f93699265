/*
 * Builds the Retrofit instance used for API calls, with Gson conversion against a base URL taken
 * from a system property. Its OkHttp client logs at BASIC level and uses 30-second timeouts. One
 * interceptor scans JSON replies for a "block_type" key, then sets a global flag and sends a local
 * ACTION_USER_BLOCKED broadcast. Another adds JSON headers and a "session" header from the first
 * non-empty saved token. Both interceptors do their work only after init has supplied a context;
 * before that, requests and replies pass through unchanged.
 */
package com.miratix.rana567;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miratix.rana567.utils.UserBlockedHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Retrofit requires this base to end with "/". API_BASE_URL is the same value.
     */
    private static final String SERVER_BASE = System.getProperty("rana567.server", "https://backend.example/");
    private static final String API_BASE_URL = SERVER_BASE;

    public static String getApiBaseUrl() { return API_BASE_URL; }
    public static String getServerBaseUrl() { return SERVER_BASE; }
    private static Retrofit retrofit;

    /**
     * Null until init is called; both interceptors check it before reading preferences or
     * broadcasting.
     */
    private static Context context;

    public static void init(Context ctx) {
        // The application's context: a screen's would outlive its screen in this static.
        context = ctx.getApplicationContext();
    }

    /**
     * Clearing the field makes the next getClient call build a new instance.
     */
    public static void resetClient() {
        retrofit = null;
    }

    public static Retrofit getClient() {
        if (retrofit == null || context != null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Interceptors run in the order they are added: logging, then the block check, then
            // the headers. Each proceed hands off to the next one, so the block check sees replies
            // to requests that already carry the added headers.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Response response = chain.proceed(chain.request());

                        // response body safely check
                        ResponseBody responseBody = response.body();
                        if (responseBody != null && context != null) {
                            MediaType contentType = responseBody.contentType();
                            String contentTypeStr = contentType != null ? contentType.toString() : "";

                            // A contains test also matches values such as "application/json;
                            // charset=utf-8".
                            if (contentTypeStr.contains("application/json")) {
                                Buffer buffer = new Buffer();
                                // peek copies the whole body into memory without consuming the
                                // response's source, so the Gson converter can still read it
                                // afterwards.
                                responseBody.source().peek().readAll(buffer);
                                String bodyString = buffer.readUtf8();

                                // block_type check karo
                                if (bodyString.contains("\"block_type\"")) {
                                    String blockedMobile = "";
                                    try {
                                        JSONObject json = new JSONObject(bodyString);
                                        blockedMobile = json.optString("blocked_mobile", "");
                                    } catch (Exception ignored) {}

                                    // Global block flag set karo
                                    UserBlockedHelper.blockDetected = true;

                                    // Blocked-user broadcast bhejo
                                    Intent intent = new Intent("ACTION_USER_BLOCKED");
                                    intent.putExtra("blocked_mobile", blockedMobile);
                                    // A local broadcast reaches only receivers inside this app
                                    // that are registered for the action.
                                    LocalBroadcastManager.getInstance(context)
                                            .sendBroadcast(intent);
                                }
                            }
                        }

                        return response;
                    })
                    .addInterceptor(chain -> {
                        Request original = chain.request();
                        // header replaces any existing header of the same name, so these values
                        // override any set on the request, even for requests without a body.
                        Request.Builder builder = original.newBuilder()
                                .header("Accept", "application/json")
                                .header("Content-Type", "application/json");

                        Context ctx = context;
                        if (ctx != null) {
                            SharedPreferences prefs = ctx.getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);

                            // Tries multiple key names to find session/token
                            String authToken = prefs.getString("auth_token", null);
                            if (authToken == null || authToken.isEmpty()) {
                                authToken = prefs.getString("session_token", null);
                            }
                            if (authToken == null || authToken.isEmpty()) {
                                authToken = prefs.getString("api_token", null);
                            }

                            if (authToken != null && !authToken.isEmpty()) {
                                builder.header("session", authToken);
                            }
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();

            // The Gson converter turns JSON response bodies into model classes such as
            // ApiResponse.
            retrofit = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
