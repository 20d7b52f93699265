package com.miratix.rana567;

import android.app.Application;

/** The application: hands the API clients their context before any screen calls the server. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.init(this);
        ChatApiClient.init(this);
    }
}
