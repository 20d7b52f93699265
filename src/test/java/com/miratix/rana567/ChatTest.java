/*
 * Drives the support chat screens under Robolectric against the local test server that SERVER
 * exposes, and checks both what the screens show and what the server stored. Each test logs in
 * under its own mobile number, so adminMessages() only ever returns that test's messages. Screens
 * are built with Robolectric.buildActivity and the main looper is advanced by hand. Work that ends
 * on other threads is awaited with idleUntil, or with idleFor, which spends real time. Support
 * replies and reads of stored messages go through admin(), which also requires an HTTP 200 from
 * the server.
 */
package com.miratix.rana567;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Support chat: the chat tab, a conversation's text, image and voice messages, polling. */
public class ChatTest extends AppTest {

    /**
     * The number this test logs in with; every admin call passes it so the server's chat messages
     * are scoped to this user.
     */
    private String mobile;

    @Before
    public void setUp() {
        // Clearing prefs first drops any session or cached value an earlier test left behind,
        // before loggedIn writes this test's session.
        prefs().edit().clear().commit();
        // A new user each test: the server's state lives as long as the JVM
        synchronized (SERVER.store) {
            // The number is derived from the current user count, e.g. with 3 users stored it is
            // 9500000003; the store's lock keeps the count steady while it is read.
            mobile = String.valueOf(9500000000L + SERVER.store.users.size());
        }
        loggedIn(mobile, "session_token");
    }

    @Test
    public void chatTabShowsStatusAndOpensCategory() throws Exception {
        ActivityController<AppCompatActivity> host = hostChatTab();
        // Real time passes here so that any request the fragment makes on attach can answer before
        // the check that no chat was opened.
        idleFor(500);
        assertNull("no open chat: the cards stay", shadowOf(host.get()).getNextStartedActivity());
        // Tapping a category card starts ChatActivity with that card's category and a title built
        // from it.
        host.get().findViewById(R.id.card_withdrawal).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("withdrawal", intent.getStringExtra("extra_category"));
        assertEquals("Withdrawal Issue", intent.getStringExtra("extra_title"));

        // Once the server holds a message for this user, a freshly hosted tab goes straight into
        // the open conversation, with a generic title and no category extra.
        admin("POST", "/admin/chat", "{\"mobile\":\"" + mobile + "\",\"message\":\"We credited your deposit\"}");
        AppCompatActivity again = hostChatTab().get();
        // peek leaves the intent queued, so the next line can still take it.
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        intent = shadowOf(again).getNextStartedActivity();
        assertEquals("Support Chat", intent.getStringExtra("extra_title"));
        assertFalse(intent.hasExtra("extra_category"));
    }

    @Test
    public void sendsTextAndReceivesSupportReply() throws Exception {
        ChatActivity chat = openChat("deposit");
        assertEquals("Deposit Issue", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        EditText input = chat.findViewById(R.id.et_message);
        input.setText("Where is my deposit?");
        chat.findViewById(R.id.btn_send).performClick();
        // The send answers off the main thread; the row appears only once it has completed, and
        // the input box is empty by then.
        idleUntil(() -> count(chat) == 1);
        assertEquals("", input.getText().toString());
        View mine = row(chat, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_sent).getVisibility());
        assertEquals("Where is my deposit?", text(mine, R.id.tv_sent_message));

        admin("POST", "/admin/chat", "{\"mobile\":\"" + mobile + "\",\"message\":\"Checking it now\"}");
        // Advancing the looper 5 seconds lets any poll scheduled in that window run, which fetches
        // the reply.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleUntil(() -> count(chat) == 2);
        View reply = row(chat, 1);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.layout_received).getVisibility());
        assertEquals("Checking it now", text(reply, R.id.tv_received_message));
        // Although the reply was posted without a category, the server stores it under 'deposit'.
        assertEquals("deposit", adminMessages().get(1).getAsJsonObject().get("category").getAsString());
    }

    @Test
    public void sendsPickedImageAndOpensItFullScreen() throws Exception {
        ChatActivity chat = openChat("other");
        // The attach button asks for any image through a GET_CONTENT pick.
        chat.findViewById(R.id.btn_attach_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes for the URI so that the screen can read them through its
        // ContentResolver when the pick returns.
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        // Hands the pick's result back as the system would; the screen then uploads the image and
        // sends a message.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idleUntil(() -> count(chat) == 1);

        // The stored message is the 8-character marker '[IMAGE]:' followed by the upload URL, so
        // substring(8) yields the URL.
        String message = adminMessages().get(0).getAsJsonObject().get("message").getAsString();
        assertTrue(message, message.startsWith("[IMAGE]:http://127.0.0.1:" + SERVER.port() + "/uploads/"));
        // Downloading the URL directly from the server returns exactly the picked bytes.
        assertArrayEquals(image, download(message.substring(8)));
        View row = row(chat, 0);
        // An image row hides its text view.
        assertEquals(View.GONE, row.findViewById(R.id.tv_sent_message).getVisibility());
        row.findViewById(R.id.iv_sent_image).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(message.substring(8), full.getStringExtra("extra_image_url"));

        // A second viewer is built because the first is already finishing; both the close button
        // and a tap on the image end the viewer.
        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        viewer.findViewById(R.id.btn_close).performClick();
        assertTrue(viewer.isFinishing());
        viewer = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        viewer.findViewById(R.id.iv_fullscreen_image).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void recordsAndSendsVoiceNoteThatPlays() throws Exception {
        // RECORD_AUDIO is granted up front, so the mic tap starts recording instead of asking for
        // the permission.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openChat("withdrawal");
        chat.findViewById(R.id.btn_mic).performClick();
        // The mic tap swaps the reply box for the recording bar; cancel swaps it back.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recording_bar).getVisibility());
        chat.findViewById(R.id.btn_record_cancel).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_box).getVisibility());

        chat.findViewById(R.id.btn_mic).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.reply_box).getVisibility());
        byte[] audio = "voice-note-bytes".getBytes(StandardCharsets.UTF_8);
        // The shadow recorder writes nothing: the test stands in for the microphone.
        Files.write(new File(chat.getCacheDir(), "voice_note.m4a").toPath(), audio);
        // Sending uploads the voice_note.m4a file in the cache dir and posts an '[AUDIO]:' message
        // with its URL.
        chat.findViewById(R.id.btn_record_send).performClick();
        idleUntil(() -> count(chat) == 1);
        // Only the sent note reached the server; the cancelled recording sent nothing.
        assertEquals(1, adminMessages().size());

        String message = adminMessages().get(0).getAsJsonObject().get("message").getAsString();
        assertTrue(message, message.startsWith("[AUDIO]:"));
        // '[AUDIO]:' is also 8 characters, so substring(8) is the URL.
        String url = message.substring(8);
        assertArrayEquals(audio, download(url));
        // Tells the shadow MediaPlayer that the URL holds a 2000 ms clip with no preparation
        // delay, so playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImageButton play = row(chat, 0).findViewById(R.id.btn_sent_audio_play);
        play.performClick();
        // The button's icon reflects the player: pause while playing, play while paused.
        idleUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_circle);

        // Paused after half a second, a tap plays on from there.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        play.performClick();
        assertEquals(R.drawable.ic_play_circle, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        idleUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_circle);
        // The adapter keeps its MediaPlayer in the private field currentPlayer, so reflection is
        // the only way to read its position.
        MediaPlayer player = ReflectionHelpers.getField(((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter(), "currentPlayer");
        assertEquals(500, player.getCurrentPosition());
    }

    @Test
    public void pollingAddsOnlyNewMessagesOfTheCategory() throws Exception {
        // One message is seeded in each of two categories; the deposit conversation must show only
        // d1.
        admin("POST", "/admin/chat", "{\"mobile\":\"" + mobile + "\",\"category\":\"deposit\",\"message\":\"d1\"}");
        admin("POST", "/admin/chat", "{\"mobile\":\"" + mobile + "\",\"category\":\"other\",\"message\":\"o1\"}");
        ChatActivity chat = openChat("deposit");
        idleUntil(() -> count(chat) == 1);
        // A full poll period plus a short real wait: the count staying at 1 shows that a poll does
        // not re-add a message already shown.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleFor(300);
        assertEquals("nothing new: nothing added", 1, count(chat));

        // New messages arrive in both categories; the next poll must add d2 only, and the poll
        // after that must not add it again.
        admin("POST", "/admin/chat", "{\"mobile\":\"" + mobile + "\",\"category\":\"other\",\"message\":\"o2\"}");
        admin("POST", "/admin/chat", "{\"mobile\":\"" + mobile + "\",\"category\":\"deposit\",\"message\":\"d2\"}");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleUntil(() -> count(chat) == 2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleFor(300);
        assertEquals(2, count(chat));
        assertEquals("d2", text(row(chat, 1), R.id.tv_received_message));
    }

    @Test
    public void blankMessageIsRefusedWithoutSending() throws Exception {
        ChatActivity chat = openChat("other");
        ((EditText) chat.findViewById(R.id.et_message)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());
        // After a real wait, neither the server nor the list holds any message.
        idleFor(300);
        assertEquals(0, adminMessages().size());
        assertEquals(0, count(chat));
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private ActivityController<AppCompatActivity> hostChatTab() {
        // A bare AppCompatActivity hosts ChatFragment, so the fragment runs on its own inside the
        // activity's content view.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so it already applies when setup creates the activity and
        // its views.
        host.get().setTheme(R.style.Theme_Rana567);
        host.setup();
        // commitNow attaches the fragment synchronously, so its views exist by the time this
        // returns.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ChatFragment()).commitNow();
        return host;
    }

    /** Opens the conversation as ChatFragment does and waits until the shimmer is gone. */
    private ChatActivity openChat(String category) {
        // Capitalises the category and appends ' Issue', e.g. 'withdrawal' becomes 'Withdrawal
        // Issue'; an empty category would throw on charAt(0).
        String title = Character.toUpperCase(category.charAt(0)) + category.substring(1) + " Issue";
        Intent intent = new Intent(context(), ChatActivity.class)
                .putExtra("extra_category", category).putExtra("extra_title", title);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View shimmer = chat.findViewById(R.id.shimmer_container);
        // Each check advances the looper 50 ms, so delayed UI steps keep running until the loaded
        // history hides the shimmer.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return shimmer.getVisibility() == View.GONE;
        });
        // With the shimmer gone, the chat content must be showing.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_chat_content).getVisibility());
        return chat;
    }

    /**
     * Unlike ShadowLooper's idling, this spends real time: it drains the main looper every 20 ms,
     * so answers posted back from background threads get handled. It never fails; it only waits.
     */
    private static void idleFor(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * The adapter's item count, which is how many messages the conversation holds, whether laid
     * out or not.
     */
    private static int count(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter().getItemCount();
    }

    /** The row at position, bound by the chat's adapter. */
    @SuppressWarnings("unchecked")
    private static View row(ChatActivity chat, int position) {
        RecyclerView rv = chat.findViewById(R.id.rv_messages);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Instead of reading laid-out children, this creates a holder of view type 0 and binds it,
        // so any position can be read without a layout pass; binding decides whether the sent or
        // the received part of the row shows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonArray adminMessages() throws IOException {
        // The server replies with an object whose data array lists this user's stored messages;
        // the tests index it in sending order.
        return JsonParser.parseString(admin("GET", "/admin/chat?mobile=" + mobile, null))
                .getAsJsonObject().getAsJsonArray("data");
    }

    private static String admin(String method, String path, String json) throws IOException {
        // call returns the status code, one separating character and then the body; the first
        // three characters must be '200' and the body starts at index 4.
        String reply = call(method, path, json);
        assertEquals("200", reply.substring(0, 3));
        return reply.substring(4);
    }

    private static byte[] download(String url) throws IOException {
        // Fetches the URL outside the app, so the bytes come straight from the server's stored
        // upload.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
