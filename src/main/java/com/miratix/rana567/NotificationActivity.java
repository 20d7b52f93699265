/*
 * Loads at most the first 50 bell notifications for the stored token in one request and lists them
 * in a RecyclerView that can be reloaded by pulling down. The activity owns a single list that the
 * adapter reads directly, so each successful load clears and refills it in place and then notifies
 * the adapter. The empty-state text is recomputed from that shared list after every reply and
 * every failure. A 401 reply hands off to SessionExpiredHelper and leaves the list untouched. Each
 * row splits the server's timestamp at its first space into a date part and a time part.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.miratix.rana567.models.NotificationsRequest;
import com.miratix.rana567.models.NotificationsResponse;
import com.miratix.rana567.utils.SessionExpiredHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The bell's notifications, newest first; pull to refresh. */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Final and passed by reference to the adapter, so loads change its contents and then notify
     * rather than replacing it.
     */
    private final List<NotificationsResponse.NotificationItem> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvEmpty;
    private ApiService apiService;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);

        ImageView ivBack = findViewById(R.id.iv_back);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView rvNotifications = findViewById(R.id.rv_notifications);

        adapter = new NotificationAdapter(notifications);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        rvNotifications.setAdapter(adapter);

        ivBack.setOnClickListener(new NavigationClickListener(this, 10));
        swipeRefreshLayout.setOnRefreshListener(new GameActionListener(this, 16));

        // Setting the spinner in code does not fire the refresh listener, which is why the first
        // load is started directly on the next line.
        swipeRefreshLayout.setRefreshing(true);
        loadNotifications();
    }

    private void loadNotifications() {
        String token = sharedPreferences.getString("auth_token", "");
        // Page and size are sent as strings; there is no paging beyond this first page, and a
        // refresh replaces the list instead of appending to it.
        apiService.getBellNotifications(token, new NotificationsRequest("1", "50"))
                .enqueue(new Callback<NotificationsResponse>() {
                    @Override
                    public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Checked before the success test; the early return skips the empty-state
                        // update as well.
                        if (response.code() == 401) {
                            SessionExpiredHelper.show(NotificationActivity.this);
                            return;
                        }
                        // An unsuccessful reply keeps whatever the list held before, so a failed
                        // refresh does not blank the screen.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            notifications.clear();
                            // A successful reply with null data leaves the list empty, which then
                            // shows the empty text.
                            if (response.body().getData() != null) notifications.addAll(response.body().getData());
                            adapter.notifyDataSetChanged();
                        }
                        // Runs for unsuccessful replies too, so the empty text always matches what
                        // the list still holds.
                        tvEmpty.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        // On a failed first load the list is still empty, so the empty text shows
                        // together with the toast.
                        tvEmpty.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                        Toast.makeText(NotificationActivity.this, "Network error: " + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Rows of item_notification; created_at "yyyy-MM-dd HH:mm:ss" is shown as date and time. */
    static class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
        /**
         * The same instance the activity fills; the adapter keeps no copy of its own.
         */
        private final List<NotificationsResponse.NotificationItem> items;

        NotificationAdapter(List<NotificationsResponse.NotificationItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            NotificationsResponse.NotificationItem item = items.get(position);
            holder.tvTitle.setText(item.getTitle());
            holder.tvDescription.setText(item.getDescription());
            // A null timestamp becomes an empty string, giving an empty date and an empty time.
            String createdAt = item.getCreated_at() != null ? item.getCreated_at() : "";
            // Only the first space counts: with a value "A B C" the date is "A" and the time is "B
            // C"; with no space the whole value is the date and the time is empty.
            int space = createdAt.indexOf(' ');
            holder.tvDate.setText(space < 0 ? createdAt : createdAt.substring(0, space));
            holder.tvTime.setText(space < 0 ? "" : createdAt.substring(space + 1));
            // Visibility is set in both branches because holders are recycled; without GONE, a row
            // with no image could keep the picture and visibility left by an earlier row.
            if (item.getImage() != null && !item.getImage().isEmpty()) {
                holder.ivImage.setVisibility(View.VISIBLE);
                Glide.with(holder.ivImage).load(item.getImage()).into(holder.ivImage);
            } else {
                holder.ivImage.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvTitle, tvDescription, tvDate, tvTime;
            final ImageView ivImage;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_notification_title);
                tvDescription = itemView.findViewById(R.id.tv_notification_description);
                tvDate = itemView.findViewById(R.id.tv_notification_date);
                tvTime = itemView.findViewById(R.id.tv_notification_time);
                ivImage = itemView.findViewById(R.id.iv_notification_image);
            }
        }
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(NotificationActivity activity, View v) {
        // Goes through the normal back handling instead of finishing directly.
        activity.onBackPressed();
    }

    public static void handleRefresh(NotificationActivity activity) {
        // Every refresh starts a new request; the list ends up holding whichever successful reply
        // is handled last.
        activity.loadNotifications();
    }
}
