/*
 * Runs one chat screen. onCreate reads the category and token, shows a shimmer and makes a first
 * load; from onResume to onPause a main-thread handler reloads every five seconds. Every load asks
 * only for messages after lastMessageId, and MessagesLoadCallback advances that id, filters by
 * category and appends to the adapter, so overlapping loads do not duplicate rows. Text goes
 * straight to sendMessage. An image from the picker or a voice note from MediaRecorder is read
 * into memory, Base64-encoded and uploaded, and the returned URL is sent as a message with a type
 * prefix. The handler, the recorder and its cache file belong to the activity and are released in
 * onDestroy.
 */
package com.miratix.rana567;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.rana567.adapters.ChatMessageAdapter;
import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.ChatMessage;
import com.miratix.rana567.models.ChatMessagesResponse;
import com.miratix.rana567.models.SendChatMessageRequest;
import com.miratix.rana567.models.UploadRequest;
import com.miratix.rana567.models.UploadResponse;
import com.miratix.rana567.utils.LoadingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One support conversation, opened by ChatFragment with "extra_category" and "extra_title" (only
 * the title when an open chat is resumed). Shows the messages of that category (every category
 * without one), polls for new ones, and sends text, a picked image ("[IMAGE]:url") or a recorded
 * voice note ("[AUDIO]:url"); media is uploaded first.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Delay between polls; also the delay before the first poll after each resume.
     */
    private static final long POLL_INTERVAL_MS = 5000L;
    /**
     * Request code that lets onRequestPermissionsResult tell the microphone request from others.
     */
    private static final int REQUEST_RECORD_AUDIO = 101;

    ApiService apiService;
    /**
     * Taken from auth_token, falling back to session_token when that is empty. It may still be
     * empty, and requests are then sent with it.
     */
    String sessionToken;
    /** Null when the chat was opened without a category: every message is shown. */
    String category;
    /** Id of the newest message received; a poll asks only for later ones ("since"). */
    long lastMessageId = 0;
    /**
     * Main-looper handler shared by polling, the recording timer and deferred UI work, so
     * onDestroy can clear all of them at once.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    ChatMessageAdapter adapter;
    RecyclerView rvMessages;
    View shimmerContainer;
    View layoutChatContent;
    private EditText etMessage;
    private View replyBox;
    private View recordingBar;
    private TextView tvRecordingTimer;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * Non-null only while recording; onDestroy uses it to know whether a recording must be stopped
     * and its file removed.
     */
    private MediaRecorder recorder;
    /**
     * One cache file reused for every note; each new recording overwrites it.
     */
    private File audioFile;
    /**
     * Taken from elapsedRealtime, which keeps counting across wall-clock changes, and used for the
     * timer display.
     */
    private long recordingStartedAt;

    /**
     * Held as fields so removeCallbacks finds the same Runnable instances that were posted.
     */
    private final Runnable pollRunnable = this::pollMessages;
    private final Runnable recordingTimer = this::updateRecordingTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);

        category = getIntent().getStringExtra("extra_category");
        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        sessionToken = prefs.getString("auth_token", "");
        if (sessionToken == null || sessionToken.isEmpty()) {
            // The second key is tried only when the first is missing or empty.
            sessionToken = prefs.getString("session_token", "");
        }
        ApiClient.init(this);
        apiService = ApiClient.getClient().create(ApiService.class);

        TextView tvChatTitle = findViewById(R.id.tv_chat_title);
        tvChatTitle.setText(getIntent().getStringExtra("extra_title"));
        rvMessages = findViewById(R.id.rv_messages);
        shimmerContainer = findViewById(R.id.shimmer_container);
        layoutChatContent = findViewById(R.id.layout_chat_content);
        etMessage = findViewById(R.id.et_message);
        replyBox = findViewById(R.id.reply_box);
        recordingBar = findViewById(R.id.recording_bar);
        tvRecordingTimer = findViewById(R.id.tv_recording_timer);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacks from the bottom so a short conversation sits next to the input.
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        adapter = new ChatMessageAdapter(this, new ArrayList<>());
        rvMessages.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(new ChatClickListener(this, 0));
        findViewById(R.id.btn_send).setOnClickListener(new ChatClickListener(this, 1));
        findViewById(R.id.btn_attach_image).setOnClickListener(new ChatClickListener(this, 2));
        findViewById(R.id.btn_mic).setOnClickListener(new ChatClickListener(this, 3));
        findViewById(R.id.btn_record_cancel).setOnClickListener(new ChatClickListener(this, 4));
        findViewById(R.id.btn_record_send).setOnClickListener(new ChatClickListener(this, 5));

        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new GameActionListener(this, 2));

        // The shimmer stays until the first load answers (MessagesLoadCallback)
        shimmerContainer.setVisibility(View.VISIBLE);
        layoutChatContent.setVisibility(View.GONE);
        // The first load starts with lastMessageId 0 and so asks for every message.
        loadMessages(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll waits a full interval after each resume; pollMessages then reposts
        // itself.
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Breaks the repost chain so no loads run while the screen is hidden.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onDestroy() {
        // Clears polls, the recording timer and any deferred task before the views go away.
        handler.removeCallbacksAndMessages(null);
        // A recording still running is stopped and its file deleted rather than sent.
        if (recorder != null) {
            stopRecording();
            deleteAudioFile();
        }
        // Lets the adapter release its player before the activity is gone.
        adapter.releasePlayer();
        super.onDestroy();
    }

    void loadMessages(boolean firstLoad) {
        // The id of the newest message seen is sent as the lower bound, so each load returns only
        // later messages.
        apiService.getChatMessages(sessionToken, lastMessageId).enqueue(new MessagesLoadCallback(this, firstLoad));
    }

    private void pollMessages() {
        // Loads first and then schedules the next run, so runs start five seconds apart however
        // long an answer takes; answers can therefore overlap.
        loadMessages(false);
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    /** Fades the shimmer out over the loaded list. */
    void hideShimmer() {
        // The content is made visible before the fade, so it shows through as the shimmer's alpha
        // drops over 250 ms.
        layoutChatContent.setVisibility(View.VISIBLE);
        shimmerContainer.animate().alpha(0f).setDuration(250L).withEndAction(new DeferredTask(this, 4));
    }

    private void onShimmerHidden() {
        // At alpha 0 the shimmer would still be laid out; GONE removes it from layout.
        shimmerContainer.setVisibility(View.GONE);
    }

    /** Sends a message; the stored copy arrives with the next load, which is asked for at once. */
    private void sendMessage(String text, boolean fromInput) {
        // category is null for a chat opened without one, and is sent as it is.
        apiService.sendChatMessage(sessionToken, new SendChatMessageRequest(text, category))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Answers that arrive after finish() are dropped, so no toast or view
                        // change hits a closing screen.
                        if (isFinishing()) return;
                        ApiResponse body = response.body();
                        if (response.isSuccessful() && body != null && body.isSuccess()) {
                            // Only typed text clears the field, and only after the server accepts
                            // it, so a failed send keeps the text for retrying. Uploads pass false
                            // and leave the field alone.
                            if (fromInput) etMessage.setText("");
                            // Asks for the new message at once instead of waiting for the next
                            // poll.
                            loadMessages(false);
                        } else {
                            // A server message is preferred. On an HTTP error Retrofit gives a
                            // null body, so the fixed text is shown instead.
                            String msg = body != null && body.getMessage() != null ? body.getMessage() : "Message not sent";
                            Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (!isFinishing()) {
                            Toast.makeText(ChatActivity.this, "Message not sent. Check your connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** Uploads an image or voice note and sends its URL with the given prefix. */
    private void uploadAndSend(byte[] bytes, String type, String prefix) {
        LoadingUtils.showLoading(this);
        // The whole file is held in memory and sent as one Base64 string without line breaks; 3 MB
        // of bytes become about 4 MB of text.
        UploadRequest request = new UploadRequest(Base64.encodeToString(bytes, Base64.NO_WRAP), type);
        apiService.uploadFile(sessionToken, request).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                // The loader is hidden before the isFinishing check so it never stays up.
                LoadingUtils.hideLoading(ChatActivity.this);
                if (isFinishing()) return;
                UploadResponse body = response.body();
                if (response.isSuccessful() && body != null && body.isSuccess() && body.getUrl() != null) {
                    // Example: a URL u uploaded with prefix "[IMAGE]:" is sent as the text
                    // "[IMAGE]:u" under the chat's category.
                    sendMessage(prefix + body.getUrl(), false);
                } else {
                    Toast.makeText(ChatActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                LoadingUtils.hideLoading(ChatActivity.this);
                if (!isFinishing()) {
                    Toast.makeText(ChatActivity.this, "Upload failed. Check your connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // A null stream, which openInputStream can return, becomes an IOException, so callers
        // handle it with their read-error toast.
        if (in == null) throw new FileNotFoundException();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSendClick(View v) {
        String text = etMessage.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and refused before any request.
        if (text.isEmpty()) {
            Toast.makeText(this, "Please type a message", Toast.LENGTH_SHORT).show();
            return;
        }
        sendMessage(text, true);
    }

    private void onAttachImageClick(View v) {
        // Any image type the content picker offers is accepted; the result comes back through
        // imagePickerLauncher.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    private void onImagePicked(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick, or a result without a content URI, does nothing.
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) return;
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bytes = readAll(in);
        } catch (IOException | SecurityException e) {
            Toast.makeText(this, "Could not read the image", Toast.LENGTH_SHORT).show();
            return;
        }
        uploadAndSend(bytes, "image", "[IMAGE]:");
    }

    private void onMicClick(View v) {
        // Without the permission, the request is made and recording waits for
        // onRequestPermissionsResult, where a grant starts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORD_AUDIO) return;
        // An empty result array, as when the request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(this, "Microphone permission is needed for voice notes", Toast.LENGTH_SHORT).show();
        }
    }

    private void startRecording() {
        audioFile = new File(getCacheDir(), "voice_note.m4a");
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then format, then encoder and output file,
        // then prepare and start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            deleteAudioFile();
            Toast.makeText(this, "Could not start recording", Toast.LENGTH_SHORT).show();
            return;
        }
        recordingStartedAt = SystemClock.elapsedRealtime();
        replyBox.setVisibility(View.GONE);
        recordingBar.setVisibility(View.VISIBLE);
        // Shows 00:00 at once; the method then reposts itself every second.
        updateRecordingTimer();
    }

    private void updateRecordingTimer() {
        long seconds = (SystemClock.elapsedRealtime() - recordingStartedAt) / 1000L;
        // Example: 75 seconds elapsed shows 01:15. Minutes are not capped at 59, so 6000 seconds
        // shows 100:00.
        tvRecordingTimer.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        handler.postDelayed(recordingTimer, 1000L);
    }

    /** Stops the recorder and shows the reply box again; false when nothing usable was recorded. */
    private boolean stopRecording() {
        // The UI is reset before the null check, so the bar is hidden even when no recorder is
        // running.
        handler.removeCallbacks(recordingTimer);
        recordingBar.setVisibility(View.GONE);
        replyBox.setVisibility(View.VISIBLE);
        if (recorder == null) return false;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured yet
            recorded = false;
        }
        // Released on both outcomes, so the microphone is freed whether or not stop succeeded.
        recorder.release();
        recorder = null;
        return recorded;
    }

    private void deleteAudioFile() {
        // The result of delete is ignored, and the reference is dropped either way.
        if (audioFile != null) audioFile.delete();
        audioFile = null;
    }

    private void onRecordCancelClick(View v) {
        stopRecording();
        // Cancel discards the recording without sending anything.
        deleteAudioFile();
    }

    private void onRecordSendClick(View v) {
        // The recorder is stopped before the file is read so that it has finished writing it.
        boolean recorded = stopRecording();
        File file = audioFile;
        // A failed stop, a missing file and a zero-length file are all reported as too short, and
        // the file is removed.
        if (!recorded || file == null || file.length() == 0) {
            deleteAudioFile();
            Toast.makeText(this, "Recording too short", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = readAll(in);
        } catch (IOException e) {
            Toast.makeText(this, "Could not read the recording", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // The file is deleted whether reading succeeded or failed; the bytes read are already
            // in memory for the upload.
            deleteAudioFile();
        }
        uploadAndSend(bytes, "audio", "[AUDIO]:");
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackButtonClick(ChatActivity activity, View v) { activity.onBackClick(v); }

    /**
     * These static forwarders let listener objects reach the private handlers; each only passes
     * the view on.
     */
    public static void onSendButtonClick(ChatActivity activity, View v) { activity.onSendClick(v); }

    public static void onAttachButtonClick(ChatActivity activity, View v) { activity.onAttachImageClick(v); }

    public static void onMicButtonClick(ChatActivity activity, View v) { activity.onMicClick(v); }

    public static void onRecordCancelButtonClick(ChatActivity activity, View v) { activity.onRecordCancelClick(v); }

    public static void onRecordSendButtonClick(ChatActivity activity, View v) { activity.onRecordSendClick(v); }

    public static void handleActivityResult(ChatActivity activity, ActivityResult result) { activity.onImagePicked(result); }

    /**
     * Ends the shimmer fade by making the container GONE.
     */
    public static void dispatchHideShimmerEnd(ChatActivity activity) { activity.onShimmerHidden(); }

    /**
     * Answer to one messages load: appends the messages newer than the last one shown (of the chat's
     * category) and, after the first load, hides the shimmer.
     */
    static class MessagesLoadCallback implements Callback<ChatMessagesResponse> {
        /**
         * Activity whose fields the answer updates; the callback holds it until the answer
         * arrives.
         */
        final ChatActivity activity;
        /**
         * True for the load made in onCreate; the shimmer and the failure toast are handled only
         * when it is set.
         */
        final boolean firstLoad;

        public MessagesLoadCallback(ChatActivity activity, boolean firstLoad) {
            this.activity = activity;
            this.firstLoad = firstLoad;
        }

        @Override
        public void onResponse(@NonNull Call<ChatMessagesResponse> call, @NonNull Response<ChatMessagesResponse> response) {
            // An answer after finish() changes nothing, not even lastMessageId.
            if (activity.isFinishing()) return;
            ChatMessagesResponse body = response.body();
            if (response.isSuccessful() && body != null && body.getData() != null) {
                List<ChatMessage> fresh = new ArrayList<>();
                for (ChatMessage message : body.getData()) {
                    // A load started before another one answered may repeat its messages
                    if (message.getId() <= activity.lastMessageId) continue;
                    // Messages are taken in the order given, and each new id becomes the bound.
                    // Example: with lastMessageId 10 and ids 9, 11, 12, the 9 is skipped and the
                    // bound ends at 12.
                    activity.lastMessageId = message.getId();
                    // The bound advances even for messages of other categories, so they are never
                    // fetched again for this screen.
                    if (activity.category == null || activity.category.equals(message.getCategory())) {
                        fresh.add(message);
                    }
                }
                if (!fresh.isEmpty()) {
                    activity.adapter.addMessages(fresh);
                    // Scrolls to the last row after appending, so new messages come into view.
                    activity.rvMessages.scrollToPosition(activity.adapter.getItemCount() - 1);
                }
            }
            if (firstLoad) {
                // Lets the list lay out before the shimmer fades
                activity.handler.post(new DeferredTask(this, 2));
            }
        }

        @Override
        public void onFailure(@NonNull Call<ChatMessagesResponse> call, @NonNull Throwable t) {
            if (firstLoad && !activity.isFinishing()) {
                Toast.makeText(activity, "Could not load messages", Toast.LENGTH_SHORT).show();
                // After a failed first load the shimmer is still removed, leaving an empty list;
                // failed polls say nothing.
                activity.handler.post(new DeferredTask(this, 2));
            }
        }

        public static void dispatchHideShimmerRunnable(MessagesLoadCallback callback) {
            // Runs hideShimmer on the activity held by this callback.
            callback.activity.hideShimmer();
        }
    }
}
