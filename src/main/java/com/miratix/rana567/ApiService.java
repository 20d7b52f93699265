/*
 * Declares the app's HTTP API as a Retrofit interface, one method per server endpoint, covering
 * device checks, login and OTP flows, dashboard and game data, bets, deposits and payment
 * gateways, withdrawals and bank details, chat and content. Each method only builds a Call;
 * nothing goes over the network until the caller runs execute or enqueue on it. After the
 * login-type calls, most methods take a session string and send it as a "session" HTTP header.
 * validateSession is the exception: it sends the session as a form field instead. Request objects
 * passed as @Body are serialized by the converter set on the Retrofit instance.
 */
package com.miratix.rana567;

import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.AppUpdateResponse;
import com.miratix.rana567.models.BetRequest;
import com.miratix.rana567.models.BetResponse;
import com.miratix.rana567.models.BidHistoryRequest;
import com.miratix.rana567.models.BidHistoryResponse;
import com.miratix.rana567.models.CancelPaymentRequest;
import com.miratix.rana567.models.ChatMessagesResponse;
import com.miratix.rana567.models.ContentResponse;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.DeleteBankRequest;
import com.miratix.rana567.models.DepositHistoryRequest;
import com.miratix.rana567.models.DepositHistoryResponse;
import com.miratix.rana567.models.DeviceCheckRequest;
import com.miratix.rana567.models.DeviceCheckResponse;
import com.miratix.rana567.models.FcmTokenRequest;
import com.miratix.rana567.models.GameChartsResponse;
import com.miratix.rana567.models.GameRatesResponse;
import com.miratix.rana567.models.GameRequest;
import com.miratix.rana567.models.GamesResponse;
import com.miratix.rana567.models.GatewayLimitResponse;
import com.miratix.rana567.models.GatewayPaymentRequest;
import com.miratix.rana567.models.GatewayPaymentResponse;
import com.miratix.rana567.models.JackpotResponse;
import com.miratix.rana567.models.LoginRequest;
import com.miratix.rana567.models.LoginResponse;
import com.miratix.rana567.models.ManualPaymentResponse;
import com.miratix.rana567.models.MarketListResponse;
import com.miratix.rana567.models.MarqueeTextResponse;
import com.miratix.rana567.models.NotificationsRequest;
import com.miratix.rana567.models.NotificationsResponse;
import com.miratix.rana567.models.OtpRequest;
import com.miratix.rana567.models.OtpResponse;
import com.miratix.rana567.models.PassbookRequest;
import com.miratix.rana567.models.PassbookResponse;
import com.miratix.rana567.models.PaymentRequest;
import com.miratix.rana567.models.PaymentRequestsRequest;
import com.miratix.rana567.models.PaymentRequestsResponse;
import com.miratix.rana567.models.PaymentResponse;
import com.miratix.rana567.models.PaymentStatusResponse;
import com.miratix.rana567.models.RatesResponse;
import com.miratix.rana567.models.RecoverAccountRequest;
import com.miratix.rana567.models.ReferralResponse;
import com.miratix.rana567.models.RegisterRequest;
import com.miratix.rana567.models.ResetMpinRequest;
import com.miratix.rana567.models.ResultHistoryApiResponse;
import com.miratix.rana567.models.ResultHistoryRequest;
import com.miratix.rana567.models.SendChatMessageRequest;
import com.miratix.rana567.models.SessionValidateResponse;
import com.miratix.rana567.models.SetDefaultBankRequest;
import com.miratix.rana567.models.StarlineResponse;
import com.miratix.rana567.models.SubmitIdeaRequest;
import com.miratix.rana567.models.UpdateProfileRequest;
import com.miratix.rana567.models.UpdateWithdrawDetailsRequest;
import com.miratix.rana567.models.UpiPaymentRequest;
import com.miratix.rana567.models.UpiPaymentResponse;
import com.miratix.rana567.models.UpiVerifyRequest;
import com.miratix.rana567.models.UpiVerifyResponse;
import com.miratix.rana567.models.UploadRequest;
import com.miratix.rana567.models.UploadResponse;
import com.miratix.rana567.models.VerifyOtpRequest;
import com.miratix.rana567.models.VideoListResponse;
import com.miratix.rana567.models.WithdrawDetailsResponse;
import com.miratix.rana567.models.WithdrawHistoryRequest;
import com.miratix.rana567.models.WithdrawHistoryResponse;
import com.miratix.rana567.models.WithdrawRequest;
import com.miratix.rana567.models.WithdrawResponse;
import com.miratix.rana567.models.ZiropgStatusRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    
    String BASE_URL = ApiClient.getApiBaseUrl();
    
    // Device Check
    @POST("api/checkDevice")
    Call<DeviceCheckResponse> checkDevice(@Body DeviceCheckRequest request);
    
    // Login
    @POST("api/login")
    Call<LoginResponse> login(@Body LoginRequest request);
    
    // Register
    @POST("api/register")
    Call<LoginResponse> register(@Body RegisterRequest request);
    
    // Verify OTP
    @POST("api/verifyOTP")
    Call<LoginResponse> verifyOtp(@Body VerifyOtpRequest request);
    
    // Forgot OTP
    @POST("api/forgotOTP")
    Call<OtpResponse> forgotOTP(@Body OtpRequest request);
    
    // Send OTP
    @POST("api/sendOTP")
    Call<OtpResponse> sendOtp(@Body OtpRequest request);
    
    // Verify Forgot OTP
    @POST("api/verifyForgotOTP")
    Call<LoginResponse> verifyForgotOTP(@Body VerifyOtpRequest request);
    
    // Recover Account
    @POST("api/recoverAccount")
    Call<LoginResponse> recoverAccount(@Body RecoverAccountRequest request);
    
    // Update Password
    @POST("api/updatePassword")
    Call<ApiResponse> updatePassword(@Body ResetMpinRequest request);
    
    // Validate Session
    @FormUrlEncoded
    @POST("validate-session")
    Call<SessionValidateResponse> validateSession(@Field("session") String sessionToken);
    
    // Home Dashboard
    @POST("api/home")
    Call<DashboardResponse> getDashboard(@Header("session") String session);

    // Home Dashboard 2
    @POST("api/home2")
    Call<DashboardResponse> getDashboard2(@Header("session") String session);
    
    // Check App Update
    @FormUrlEncoded
    @POST("api/check-app-update")
    Call<AppUpdateResponse> checkAppUpdate(
            @Field("app_version") int appVersion
    );
    
    // Update FCM Token
    @POST("api/update-fcm-token")
    Call<Void> updateFcmToken(
            @Header("session") String session,
            @Body FcmTokenRequest request
    );
    
    // Place Bet
    @POST("api/place-bet")
    Call<BetResponse> placeBet(
            @Header("session") String session,
            @Body BetRequest request
    );
    
    // Get Bell Notifications
    @POST("api/bell-notifications")
    Call<NotificationsResponse> getBellNotifications(
            @Header("session") String session,
            @Body NotificationsRequest request
    );

    // Get Rates
    @POST("api/rate")
    Call<RatesResponse> getRates(
            @Header("session") String session
    );

    // Get Passbook
    @POST("api/passbook")
    Call<PassbookResponse> getPassbook(
            @Header("session") String session,
            @Body PassbookRequest request
    );

    // Get Passbook v2
    @POST("api/passbook2")
    Call<PassbookResponse> getPassbook2(
            @Header("session") String session,
            @Body PassbookRequest request
    );

    // Get Market List
    @POST("api/market-list")
    Call<MarketListResponse> getMarketList(
            @Header("session") String session
    );

    // Get Result History
    @POST("api/result-history")
    Call<ResultHistoryApiResponse> getResultHistory(
            @Header("session") String session,
            @Body ResultHistoryRequest request
    );

    // Get Games
    @POST("api/games")
    Call<GamesResponse> getGames(
            @Header("session") String session,
            @Body GameRequest request
    );

    // Get Games 2
    @POST("api/games2")
    Call<GamesResponse> getGames2(
            @Header("session") String session,
            @Body GameRequest request
    );

    // Get Gateway Payment Limits
    @POST("api/gateway-limit")
    Call<GatewayLimitResponse> getGatewayLimit(
            @Header("session") String session
    );

    // Get Payment Requests
    @POST("api/payment-requests")
    Call<PaymentRequestsResponse> getPaymentRequests(
            @Header("session") String session,
            @Body PaymentRequestsRequest request
    );

    // Get Manual Payment Details
    @POST("api/manual-payment-details")
    Call<ManualPaymentResponse> getManualPaymentDetails(
            @Header("session") String session
    );

    // Start Direct UPI Payment
    @POST("api/start_direct_upi")
    Call<UpiPaymentResponse> startDirectUPI(
            @Header("session") String session,
            @Body UpiPaymentRequest request
    );

    // Verify Direct UPI Payment
    @POST("api/verify_direct_upi")
    Call<UpiVerifyResponse> verifyDirectUPI(
            @Header("session") String session,
            @Body UpiVerifyRequest request
    );

    // Create Payment Request
    @POST("api/create-payment-request")
    Call<PaymentResponse> createPaymentRequest(
            @Header("session") String session,
            @Body PaymentRequest request
    );

    // Cancel Payment Request
    @POST("api/update-payment/cancel")
    Call<ApiResponse> cancelPayment(
            @Header("session") String session,
            @Body CancelPaymentRequest request
    );

    // ========== Payment Gateway APIs ==========

    // Start Gateway Payment (gateway chosen by path type)
    @POST("gateway/{type}")
    Call<GatewayPaymentResponse> startGatewayPayment(
            @Header("session") String session,
            @Path("type") String gatewayType,
            @Body GatewayPaymentRequest request
    );

    // Check 777Pay Payment Status
    @POST("api/payment/777pay/status")
    Call<PaymentStatusResponse> check777PayStatus(
            @Header("session") String session,
            @Body ZiropgStatusRequest request
    );

    // Check ZiroPG Payment Status (ziropg/payin/status endpoint)
    @POST("api/ziropg/payin/status")
    Call<PaymentStatusResponse> checkZiropgPaymentStatus(
            @Header("session") String session,
            @Body ZiropgStatusRequest request
    );

    // Get Withdraw Details
    @POST("api/withdraw-details-get")
    Call<WithdrawDetailsResponse> getWithdrawDetails(
            @Header("session") String session
    );

    // Update Withdraw Details
    @POST("api/withdraw-details-update")
    Call<ApiResponse> updateWithdrawDetails(
            @Header("session") String session,
            @Body UpdateWithdrawDetailsRequest request
    );

    // Delete Withdraw Details (bank account)
    @POST("api2/withdraw-details-delete")
    Call<ApiResponse> deleteBankAccount(
            @Header("session") String session,
            @Body DeleteBankRequest request
    );

    // Get Withdraw Info
    @POST("api/withdraw-info")
    Call<WithdrawDetailsResponse> getWithdrawInfo(
            @Header("session") String session
    );

    // Create Withdraw Request
    @POST("api/withdraw")
    Call<WithdrawResponse> createWithdrawRequest(
            @Header("session") String session,
            @Body WithdrawRequest request
    );

    // Get Referral Data
    @POST("api/getReferral")
    Call<ReferralResponse> getReferral(
            @Header("session") String session
    );

    // Get Withdraw History
    @POST("api/withdraw-requests")
    Call<WithdrawHistoryResponse> getWithdrawHistory(
            @Header("session") String session,
            @Body WithdrawHistoryRequest request
    );

    // Get Withdraw History 2
    @POST("api2/withdraw-requests")
    Call<WithdrawHistoryResponse> getWithdrawHistory2(
            @Header("session") String session,
            @Body WithdrawHistoryRequest request
    );

    // Get Bid History
    @POST("api/games2")
    Call<BidHistoryResponse> getBidHistory(
            @Header("session") String session,
            @Body BidHistoryRequest request
    );

    // Get Deposit History
    @POST("api/deposit-history")
    Call<DepositHistoryResponse> getDepositHistory(
            @Header("session") String session,
            @Body DepositHistoryRequest request
    );

    // Get Deposit History v2
    @POST("api/deposit-history2")
    Call<DepositHistoryResponse> getDepositHistory2(
            @Header("session") String session,
            @Body DepositHistoryRequest request
    );

    // Get Deposit History v3
    @POST("api/deposit-history3")
    Call<DepositHistoryResponse> getDepositHistory3(
            @Header("session") String session,
            @Body DepositHistoryRequest request
    );

    // Get Jackpot Data
    @POST("api/jackpot")
    Call<JackpotResponse> getJackpotData(
            @Header("session") String session
    );

    // Get Starline Data
    @POST("api/starline")
    Call<StarlineResponse> getStarlineData(
            @Header("session") String session
    );

    // Get Game Charts
    @POST("api/game-charts")
    Call<GameChartsResponse> getGameCharts(
            @Header("session") String session
    );

    // Get Game Rates
    @POST("api/game-rates")
    Call<GameRatesResponse> getGameRates(
            @Header("session") String session
    );

    // Update User Profile
    @POST("api/update-profile")
    Call<ApiResponse> updateProfile(
            @Header("session") String session,
            @Body UpdateProfileRequest request
    );

    // Submit Idea/Feedback
    @POST("api/submit-idea")
    Call<ApiResponse> submitIdea(
            @Header("session") String session,
            @Body SubmitIdeaRequest request
    );

    // Get Content by content type
    @FormUrlEncoded
    @POST("api/content")
    Call<ContentResponse> getContent(
            @Header("session") String session,
            @Field("content_type") String contentType
    );

    // Get Marquee Text
    @GET("api/marquee-text")
    Call<MarqueeTextResponse> getMarqueeText(
            @Header("session") String session
    );

    // Set Default Bank Account
    @POST("api2/withdraw-details-default")
    Call<ApiResponse> setDefaultBank(
            @Header("session") String session,
            @Body SetDefaultBankRequest request
    );

    // Get Chat Messages
    @GET("api/chat/messages")
    Call<ChatMessagesResponse> getChatMessages(
            @Header("session") String session,
            @Query("since") long since
    );

    // Send Chat Message
    @POST("api/chat/send")
    Call<ApiResponse> sendChatMessage(
            @Header("session") String session,
            @Body SendChatMessageRequest request
    );

    // Upload File (chat upload)
    @POST("api/chat_upload")
    Call<UploadResponse> uploadFile(
            @Header("session") String session,
            @Body UploadRequest request
    );

    // Video List
    @POST("api2/video-list")
    Call<VideoListResponse> getVideoList(
            @Header("session") String session
    );

}
