/*
 * Shows a chat history as rows that are either sent or received bubbles holding text, an image or
 * an audio clip. The type is chosen from a prefix on the message body. Each bind fills one holder,
 * and each show method hides the other two content views because holders are reused. All rows
 * share one MediaPlayer and remember the button that owns it, so starting another clip stops the
 * one playing. Play, pause and resume state lives in currentPlayer, currentPlayBtn and pausedUrl,
 * which toggleAudio reads and updates on each tap.
 */
package com.miratix.rana567.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miratix.rana567.FullScreenImageActivity;
import com.miratix.rana567.R;
import com.miratix.rana567.models.ChatMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {

    /**
     * Body prefixes that switch a row to image or audio mode; anything else is plain text.
     */
    private static final String PREFIX_IMAGE = "[IMAGE]:";
    private static final String PREFIX_AUDIO = "[AUDIO]:";
    private final Context context;
    private final List<ChatMessage> messages;
    /**
     * At most one player exists across the whole list. It is cleared when its clip completes,
     * fails or is replaced.
     */
    private MediaPlayer currentPlayer = null;
    private ImageButton currentPlayBtn = null;
    /**
     * URL of the clip paused on currentPlayBtn. It lets a later tap tell resume apart from a fresh
     * start.
     */
    private String pausedUrl = null;

    public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        // The list is held by reference, so the add and set methods below change the caller's list
        // too.
        this.messages = messages;
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);
        // Notifies only the new last index, so the list animates just the new row.
        notifyItemInserted(messages.size() - 1);
    }

    public void addMessages(List<ChatMessage> newMessages) {
        if (newMessages != null && !newMessages.isEmpty()) {
            // Start is read before addAll: with 5 rows and 3 new ones, rows 5 to 7 are reported as
            // inserted. Null or empty input sends no notification.
            int start = messages.size();
            messages.addAll(newMessages);
            notifyItemRangeInserted(start, newMessages.size());
        }
    }

    private void bindContent(@NonNull MessageViewHolder holder, String content, String timeText, boolean isSent) {
        // Content is never null here because onBindViewHolder swaps null for "". An empty body
        // falls through to text.
        if (content.startsWith(PREFIX_IMAGE)) {
            // Whitespace after the prefix is dropped: "[AUDIO]: clip.mp3" yields "clip.mp3".
            String imageUrl = content.substring(PREFIX_IMAGE.length()).trim();
            showImageMessage(holder, imageUrl, timeText, isSent);
        } else if (content.startsWith(PREFIX_AUDIO)) {
            String audioUrl = content.substring(PREFIX_AUDIO.length()).trim();
            showAudioMessage(holder, audioUrl, timeText, isSent);
        } else {
            showTextMessage(holder, content, timeText, isSent);
        }
    }

    private String formatTime(ChatMessage message) {
        // createdAt takes priority over the numeric timestamp. Both are read as seconds since the
        // epoch.
        if (message.getCreatedAt() != null && !message.getCreatedAt().isEmpty()) {
            try {
                // Seconds become milliseconds, so "90" gives 90000 ms, then shows as 12-hour clock
                // time with an AM/PM marker.
                long timestampMillis = Long.parseLong(message.getCreatedAt()) * 1000L;
                Date date = new Date(timestampMillis);
                return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
            } catch (NumberFormatException e) {
                // A non-numeric createdAt is shown exactly as stored rather than dropped.
                return message.getCreatedAt();
            }
        } else if (message.getTimestamp() > 0) {
            Date date = new Date(message.getTimestamp() * 1000L);
            return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
        } else {
            // With neither value present, the time label is left blank.
            return "";
        }
    }

    public void releasePlayer() {
        if (currentPlayer != null) {
            // Only the player is freed. The last button keeps whatever icon it showed.
            currentPlayer.release();
            currentPlayer = null;
            currentPlayBtn = null;
        }
    }

    public void setMessages(List<ChatMessage> newMessages) {
        this.messages.clear();
        this.messages.addAll(newMessages);
        // A full refresh, because rows may have changed anywhere.
        notifyDataSetChanged();
    }

    private void showAudioMessage(@NonNull MessageViewHolder holder, String audioUrl, String timeText, boolean isSent) {
        // All three content views get an explicit visibility because a recycled holder may still
        // show an earlier image or text.
        if (isSent) {
            holder.tvSentMessage.setVisibility(View.GONE);
            holder.ivSentImage.setVisibility(View.GONE);
            holder.layoutSentAudio.setVisibility(View.VISIBLE);
            holder.tvSentTime.setText(timeText);
            // Re-attaches the click handler for this row's URL, replacing one left by a previous
            // bind.
            setupAudioPlayButton(holder.btnSentAudioPlay, audioUrl);
        } else {
            holder.tvReceivedMessage.setVisibility(View.GONE);
            holder.ivReceivedImage.setVisibility(View.GONE);
            holder.layoutReceivedAudio.setVisibility(View.VISIBLE);
            holder.tvReceivedTime.setText(timeText);
            setupAudioPlayButton(holder.btnReceivedAudioPlay, audioUrl);
        }
    }

    private void showImageMessage(@NonNull MessageViewHolder holder, String imageUrl, String timeText, boolean isSent) {
        if (isSent) {
            holder.tvSentMessage.setVisibility(View.GONE);
            holder.ivSentImage.setVisibility(View.VISIBLE);
            holder.layoutSentAudio.setVisibility(View.GONE);
            // The placeholder shows until Glide finishes loading, and also covers a holder that
            // last showed another image.
            Glide.with(context).load(imageUrl).placeholder(R.drawable.ic_image).into(holder.ivSentImage);
            holder.tvSentTime.setText(timeText);
            // The click handler captures this row's URL, so tapping opens the image now bound
            // rather than an earlier one.
            holder.ivSentImage.setOnClickListener(v -> onSentImageClick(imageUrl, v));
        } else {
            holder.tvReceivedMessage.setVisibility(View.GONE);
            holder.ivReceivedImage.setVisibility(View.VISIBLE);
            holder.layoutReceivedAudio.setVisibility(View.GONE);
            Glide.with(context).load(imageUrl).placeholder(R.drawable.ic_image).into(holder.ivReceivedImage);

            holder.tvReceivedTime.setText(timeText);
            holder.ivReceivedImage.setOnClickListener(v -> onReceivedImageClick(imageUrl, v));
        }
    }

    /**
     * Text is the fallback for any body without a known prefix, including empty ones.
     */
    private void showTextMessage(@NonNull MessageViewHolder holder, String content, String timeText, boolean isSent) {
        if (isSent) {
            holder.tvSentMessage.setVisibility(View.VISIBLE);
            holder.ivSentImage.setVisibility(View.GONE);
            holder.layoutSentAudio.setVisibility(View.GONE);
            holder.tvSentMessage.setText(content);
            holder.tvSentTime.setText(timeText);
        } else {
            holder.tvReceivedMessage.setVisibility(View.VISIBLE);
            holder.ivReceivedImage.setVisibility(View.GONE);
            holder.layoutReceivedAudio.setVisibility(View.GONE);
            holder.tvReceivedMessage.setText(content);
            holder.tvReceivedTime.setText(timeText);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // Replacing null with "" keeps the prefix checks in bindContent from failing.
        String content = message.getMessage() != null ? message.getMessage() : "";
        // Only admin messages that are not the user's own are shown as received
        boolean isSent = message.isMine() || !message.isAdmin();
        String timeText = formatTime(message);
        // Both bubble layouts exist in every row. Exactly one is made visible per bind, since the
        // holder may have shown the other side before.
        if (isSent) {
            holder.layoutSent.setVisibility(View.VISIBLE);
            holder.layoutReceived.setVisibility(View.GONE);
            bindContent(holder, content, timeText, true);
        } else {
            holder.layoutReceived.setVisibility(View.VISIBLE);
            holder.layoutSent.setVisibility(View.GONE);
            bindContent(holder, content, timeText, false);
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is not attached here because RecyclerView adds it itself. Parent is passed only
        // to supply layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
        return new MessageViewHolder(v);
    }

    private void toggleAudio(ImageButton playBtn, String audioUrl, View v) {
        // A tap on the button whose clip is playing pauses it.
        if (currentPlayer != null && currentPlayBtn == playBtn && currentPlayer.isPlaying()) {
            currentPlayer.pause();
            pausedUrl = audioUrl;
            playBtn.setImageResource(R.drawable.ic_play_circle);
            return;
        }
        // A paused message plays on from where it stopped.
        if (currentPlayer != null && currentPlayBtn == playBtn && audioUrl.equals(pausedUrl)) {
            currentPlayer.start();
            pausedUrl = null;
            playBtn.setImageResource(R.drawable.ic_pause_circle);
            return;
        }
        // Any other clip is stopped and freed and its button reset, so only one plays at a time.
        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer.release();
            currentPlayer = null;
            if (currentPlayBtn != null) currentPlayBtn.setImageResource(R.drawable.ic_play_circle);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioUrl);
            player.prepareAsync();
            // Playback and the pause icon start only once async preparation finishes.
            player.setOnPreparedListener(mp -> {
                mp.start();
                playBtn.setImageResource(R.drawable.ic_pause_circle);
            });
            player.setOnCompletionListener(mp -> {
                playBtn.setImageResource(R.drawable.ic_play_circle);
                mp.release();
                // The identity check keeps a late callback from clearing state that now belongs to
                // a newer player.
                if (currentPlayer == mp) {
                    currentPlayer = null;
                    currentPlayBtn = null;
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(context, "Audio play error", Toast.LENGTH_SHORT).show();
                playBtn.setImageResource(R.drawable.ic_play_circle);
                mp.release();
                if (currentPlayer == mp) {
                    currentPlayer = null;
                    currentPlayBtn = null;
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // The new player is recorded right away, before it is prepared, so a second tap sees
            // it as current.
            currentPlayer = player;
            currentPlayBtn = playBtn;
            pausedUrl = null;
        } catch (IOException e) {
            // setDataSource failed. The new player is freed, and the state cleared above stays
            // cleared.
            Toast.makeText(context, "Cannot play audio", Toast.LENGTH_SHORT).show();
            player.release();
        }
    }

    private void openFullScreen(String imageUrl) {
        Intent intent = new Intent(context, FullScreenImageActivity.class);
        // FullScreenImageActivity must read the URL under this same extra key.
        intent.putExtra("extra_image_url", imageUrl);
        context.startActivity(intent);
    }

    private void setupAudioPlayButton(ImageButton btnPlay, String audioUrl) {
        btnPlay.setImageResource(R.drawable.ic_play_circle);
        // Clears any stale icon from a recycled row, so every audio row starts out showing play.
        btnPlay.setTag(audioUrl);
        btnPlay.setOnClickListener(v -> toggleAudio(btnPlay, audioUrl, v));
    }

    // for open full screen image
    private void onSentImageClick(String imageUrl, View imageView) {
        openFullScreen(imageUrl);
    }

    /**
     * Received images open the same full-screen view as sent ones.
     */
    private void onReceivedImageClick(String imageUrl, View imageView) {
        openFullScreen(imageUrl);
    }

    @Override
    public int getItemCount() {
        // Counts every message, since each message is exactly one row.
        return messages.size();
    }

    /**
     * Looks up every child view once, when the row is inflated, so binding does no tree searches.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutSent;
        TextView tvSentMessage, tvSentTime;
        ImageView ivSentImage;

        LinearLayout layoutSentAudio;
        ImageButton btnSentAudioPlay;

        LinearLayout layoutReceived;
        TextView tvReceivedMessage, tvReceivedTime;
        ImageView ivReceivedImage;

        LinearLayout layoutReceivedAudio;
        ImageButton btnReceivedAudioPlay;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutSent = itemView.findViewById(R.id.layout_sent);
            tvSentMessage = itemView.findViewById(R.id.tv_sent_message);
            tvSentTime = itemView.findViewById(R.id.tv_sent_time);
            ivSentImage = itemView.findViewById(R.id.iv_sent_image);

            layoutSentAudio = itemView.findViewById(R.id.layout_sent_audio);
            btnSentAudioPlay = itemView.findViewById(R.id.btn_sent_audio_play);

            layoutReceived = itemView.findViewById(R.id.layout_received);
            tvReceivedMessage = itemView.findViewById(R.id.tv_received_message);
            tvReceivedTime = itemView.findViewById(R.id.tv_received_time);
            ivReceivedImage = itemView.findViewById(R.id.iv_received_image);

            layoutReceivedAudio = itemView.findViewById(R.id.layout_received_audio);
            btnReceivedAudioPlay = itemView.findViewById(R.id.btn_received_audio_play);
        }
    }
}
