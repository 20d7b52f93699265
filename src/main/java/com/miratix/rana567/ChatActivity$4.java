package com.miratix.rana567;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.miratix.rana567.models.ChatMessage;
import com.miratix.rana567.models.ChatMessagesResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer to one messages load: appends the messages newer than the last one shown (of the chat's
 * category) and, after the first load, hides the shimmer.
 */
class ChatActivity$4 implements Callback<ChatMessagesResponse> {
    final ChatActivity this$0;
    final boolean val$firstLoad;

    public ChatActivity$4(ChatActivity chatActivity, boolean z) {
        this.this$0 = chatActivity;
        this.val$firstLoad = z;
    }

    @Override // retrofit2.Callback
    public void onResponse(@NonNull Call<ChatMessagesResponse> call, @NonNull Response<ChatMessagesResponse> response) {
        if (this$0.isFinishing()) return;
        ChatMessagesResponse body = response.body();
        if (response.isSuccessful() && body != null && body.getData() != null) {
            List<ChatMessage> fresh = new ArrayList<>();
            for (ChatMessage message : body.getData()) {
                // A load started before another one answered may repeat its messages
                if (message.getId() <= this$0.lastMessageId) continue;
                this$0.lastMessageId = message.getId();
                if (this$0.category == null || this$0.category.equals(message.getCategory())) {
                    fresh.add(message);
                }
            }
            if (!fresh.isEmpty()) {
                this$0.adapter.addMessages(fresh);
                this$0.rvMessages.scrollToPosition(this$0.adapter.getItemCount() - 1);
            }
        }
        if (val$firstLoad) {
            // Lets the list lay out before the shimmer fades
            this$0.handler.post(new DeferredTask(this, 2));
        }
    }

    @Override
    public void onFailure(@NonNull Call<ChatMessagesResponse> call, @NonNull Throwable t) {
        if (val$firstLoad && !this$0.isFinishing()) {
            Toast.makeText(this$0, "Could not load messages", Toast.LENGTH_SHORT).show();
            this$0.handler.post(new DeferredTask(this, 2));
        }
    }

    public static void dispatchHideShimmerRunnable(ChatActivity$4 callback) {
        callback.this$0.hideShimmer();
    }
}
