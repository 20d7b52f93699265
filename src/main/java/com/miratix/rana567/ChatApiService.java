package com.miratix.rana567;

import com.miratix.rana567.models.ChatStatusResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** Chat API on ChatApiClient's base URL. */
public interface ChatApiService {

    // Whether the user has an open support chat
    @GET("status")
    Call<ChatStatusResponse> getChatStatus(@Header("session") String session);
}
