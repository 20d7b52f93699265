/*
 * Shows three support-category cards, each of which opens ChatActivity with a category key and a
 * title. On every resume it also asks the chat service whether the user already has an active
 * chat, and if so opens ChatActivity with no category. The session token comes from shared
 * preferences, with a second preferences file as a fallback, and the status call is skipped when
 * neither holds a token. The hasAutoRedirected flag stops an active status from reopening the chat
 * on each resume.
 */
package com.miratix.rana567;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.miratix.rana567.models.ChatStatusResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ChatFragment — shows 3 category cards.
 * On resume, checks chat status and auto-redirects to chat if the chat is active.
 */
public class ChatFragment extends Fragment {

    private CardView cardDeposit;
    private CardView cardWithdrawal;
    private CardView cardOther;
    /**
     * Set when the chat is opened, either by auto-redirect or by a card tap; cleared when the
     * status call returns inactive or unsuccessful; left unchanged when the network call fails.
     */
    private boolean hasAutoRedirected = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        cardDeposit = view.findViewById(R.id.card_deposit);
        cardWithdrawal = view.findViewById(R.id.card_withdrawal);
        cardOther = view.findViewById(R.id.card_other);

        setupClickListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from ChatActivity, so the status is rechecked
        // each time this screen comes back.
        checkChatStatus();
    }

    /**
     * Check if user already has an active chat.
     * If it is active, show the chat screen directly.
     */
    private void checkChatStatus() {
        String sessionToken = getSessionToken();
        if (TextUtils.isEmpty(sessionToken))
            return;

        // init comes before getClient so the header interceptor can also read stored tokens; the
        // status call still passes this token explicitly.
        ChatApiClient.init(requireContext());
        ChatApiService apiService = ChatApiClient.getClient().create(ChatApiService.class);

        apiService.getChatStatus(sessionToken).enqueue(new Callback<ChatStatusResponse>() {
            @Override
            public void onResponse(Call<ChatStatusResponse> call,
                    Response<ChatStatusResponse> response) {
                // The reply can arrive after the fragment is detached, and openChatDirect would
                // then have no context, so the callback stops here.
                if (!isAdded())
                    return;

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isActive()) {
                        // User has an active chat session — auto redirect to chat
                        if (!hasAutoRedirected) {
                            hasAutoRedirected = true;
                            openChatDirect();
                        }
                    } else {
                        // No active chat -> allow auto-redirect again
                        hasAutoRedirected = false;
                    }
                } else {
                    hasAutoRedirected = false;
                }
            }

            // A network failure leaves hasAutoRedirected as it was, and the category cards simply
            // stay on screen.
            @Override
            public void onFailure(Call<ChatStatusResponse> call, Throwable t) {
                // Silently fail — show category cards instead
            }
        });
    }

    /**
     * Get the session token from SharedPreferences.
     */
    private String getSessionToken() {
        // An empty string rather than null lets checkChatStatus treat "detached" the same as "no
        // token" and skip the call.
        if (!isAdded())
            return "";
        String token = requireContext()
                .getSharedPreferences("SattaMatkaPrefs", Context.MODE_PRIVATE)
                .getString("session_token", "");
        // For example, an empty session_token in the first file leads to a read from UserPrefs; if
        // that is empty too, the empty string is returned.
        if (TextUtils.isEmpty(token)) {
            // Try fallback key
            token = requireContext()
                    .getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                    .getString("session_token", "");
        }
        return token;
    }

    private void setupClickListeners() {
        cardDeposit.setOnClickListener(this::openDepositChat);
        cardWithdrawal.setOnClickListener(this::openWithdrawalChat);
        cardOther.setOnClickListener(this::openOtherChat);
    }

    private void openDepositChat(View view) {
        openChat("deposit", "Deposit Issue");
    }

    private void openWithdrawalChat(View view) {
        openChat("withdrawal", "Withdrawal Issue");
    }

    private void openOtherChat(View view) {
        openChat("other", "Other Issue");
    }

    // Static entry points for ChatFragmentClickListener
    public static void onDepositCardClick(ChatFragment fragment, View v) { fragment.openDepositChat(v); }
    public static void onWithdrawalCardClick(ChatFragment fragment, View v) { fragment.openWithdrawalChat(v); }
    public static void onOtherCardClick(ChatFragment fragment, View v) { fragment.openOtherChat(v); }

    private void openChat(String category, String title) {
        // Set before starting the activity so that, when this screen resumes and the server still
        // reports the chat active, ChatActivity is not opened a second time on top.
        hasAutoRedirected = true; // Mark as actively in a chat/trying to be
        
        Intent intent = new Intent(requireContext(), ChatActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_title", title);
        startActivity(intent);
    }

    /** Open the support chat directly without a category. */
    private void openChatDirect() {
        // This is reached from the async status callback, so it re-checks attachment before
        // calling requireContext.
        if (!isAdded())
            return;
        Intent intent = new Intent(requireContext(), ChatActivity.class);
        intent.putExtra("extra_title", "Support Chat");
        startActivity(intent);
    }
}
