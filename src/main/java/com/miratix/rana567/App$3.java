package com.miratix.rana567;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.miratix.rana567.models.SessionValidateResponse;
import com.miratix.rana567.utils.SessionExpiredHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The session check run when the app returns to the foreground. A session the server no longer
 * knows is reported on the activity on screen when the answer arrives; a failed call says nothing.
 */
class App$3 implements Callback<SessionValidateResponse> {
    final App.ForegroundTracker this$0;

    public App$3(App.ForegroundTracker tracker) {
        this.this$0 = tracker;
    }

    /** Shows the session-expired sheet on the activity. */
    public static void dispatchActivity(Activity activity) {
        SessionExpiredHelper.show(activity);
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<SessionValidateResponse> call, Response<SessionValidateResponse> response) {
        if (response.isSuccessful() && response.body() != null && !response.body().isSuccess()) {
            Activity activity = this$0.current;
            new Handler(Looper.getMainLooper()).post(new DeferredTask(activity, 0));
        }
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<SessionValidateResponse> call, Throwable t) {}
}
