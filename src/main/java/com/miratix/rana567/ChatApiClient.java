package com.miratix.rana567;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the Chat API.
 * Adds JSON and session headers to every request.
 */
public class ChatApiClient {
    
    public static final String CHAT_BASE_URL = System.getProperty("rana567.chat", "https://chat.example/chat");
    
    /**
     * Built lazily on the first getClient call and then reused; resetClient clears it so the next
     * call rebuilds it.
     */
    private static Retrofit retrofit = null;
    private static Context context;
    
    /**
     * addHeaders reads the token through this context, so until init is called requests go out
     * without a session header. The application's context is kept, never a screen's, which would
     * outlive its screen in this static.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
    
    public static Retrofit getClient() {
        if (retrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // Application interceptors run in the order added, so the logger records each request
            // before addHeaders sets the JSON and session headers.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .writeTimeout(2, TimeUnit.SECONDS)
                    .addInterceptor(ChatApiClient::addHeaders)
                    .build();

            retrofit = new Retrofit.Builder()
                    // Retrofit requires the base URL to end with a slash
                    .baseUrl(CHAT_BASE_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /** Adds JSON headers and, if stored, the auth or session token as "session" header. */
    private static Response addHeaders(Interceptor.Chain chain) throws IOException {
        // header() replaces any existing value with the same name, so these override headers set
        // on the individual call.
        Request.Builder builder = chain.request().newBuilder();
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE);
            String token = prefs.getString("auth_token", null);
            // auth_token wins; session_token is used only when auth_token is missing or empty.
            if (token == null || token.isEmpty()) {
                token = prefs.getString("session_token", null);
            }
            if (token != null && !token.isEmpty()) {
                builder.header("session", token);
            }
        }
        return chain.proceed(builder.build());
    }

    public static String getChatBaseUrl() {
        return CHAT_BASE_URL;
    }

    /** Reset client (e.g. on app restart) */
    public static void resetClient() {
        retrofit = null;
    }

}
