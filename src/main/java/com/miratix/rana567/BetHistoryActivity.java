/*
 * Shows the user's bid history for a fixed window ending now. onCreate builds a date-range
 * request, sends it once with the stored auth token, and fills the bids list that the adapter
 * reads. A 401 hands over to the session-expired sheet. Any other answer either replaces the list
 * or leaves it as it is, and the empty message is shown whenever the list ends up empty. Rows turn
 * the server's underscore names into title-case labels and colour the status by its value.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.rana567.models.BidHistoryRequest;
import com.miratix.rana567.models.BidHistoryResponse;
import com.miratix.rana567.utils.SessionExpiredHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The user's bids of the last 30 days, newest first, with their status and winnings. */
public class BetHistoryActivity extends AppCompatActivity {

    /**
     * Length of the window in days, counted back from the current time.
     */
    private static final int DAYS = 30;

    /**
     * Read by the adapter by position; replaced only as a whole in onResponse.
     */
    private final List<BidHistoryResponse.Bid> bids = new ArrayList<>();
    private BidAdapter adapter;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet_history);

        SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        ((TextView) findViewById(R.id.tv_market_name)).setText("MY BIDS");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(prefs.getString("wallet_balance", "0"));
        findViewById(R.id.iv_back).setOnClickListener(new NavigationClickListener(this, 0));
        tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView rvBids = findViewById(R.id.rv_bids);
        adapter = new BidAdapter();
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(adapter);

        // Locale.ENGLISH keeps the output in plain ASCII yyyy-MM-dd digits whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar from = Calendar.getInstance();
        // The Calendar moves the start back across month and year boundaries as needed, so the two
        // strings are 30 calendar days apart.
        from.add(Calendar.DAY_OF_MONTH, -DAYS);
        BidHistoryRequest request = new BidHistoryRequest(format.format(from.getTime()),
                format.format(Calendar.getInstance().getTime()));
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getBidHistory(prefs.getString("auth_token", ""), request).enqueue(new Callback<BidHistoryResponse>() {
            @Override
            public void onResponse(Call<BidHistoryResponse> call, Response<BidHistoryResponse> response) {
                // Checked before isSuccessful: a 401 shows the sheet and leaves the list and the
                // empty message untouched.
                if (response.code() == 401) {
                    SessionExpiredHelper.show(BetHistoryActivity.this);
                    return;
                }
                // A false success flag, null data or another HTTP error keeps the current list;
                // since the list starts empty, such a first answer shows the empty message.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()
                        && response.body().getData() != null) {
                    bids.clear();
                    bids.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                }
                tvEmpty.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BidHistoryResponse> call, Throwable t) {
                // A network failure likewise only decides the empty message from what is already
                // in the list.
                tvEmpty.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(BetHistoryActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** "single_pana" as "Single Pana". */
    private static String label(String name) {
        StringBuilder out = new StringBuilder();
        // Splits on underscores, drops empty pieces and upper-cases only the first letter of each
        // piece. For example "_open_" gives "Open", and null or "" gives "". The rest of each word
        // is kept as it is, so "SINGLE" stays "SINGLE".
        for (String word : (name == null ? "" : name).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Rows of item_bid_history. */
    private class BidAdapter extends RecyclerView.Adapter<BidAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bid_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            BidHistoryResponse.Bid bid = bids.get(position);
            holder.tvMarket.setText(bid.getMarket());
            holder.tvGameType.setText(label(bid.getGame_type()) + " (" + label(bid.getSession()) + ")");
            holder.tvNumber.setText(bid.getNumber());
            holder.tvAmount.setText("Points: " + bid.getPoints());
            // A null status is treated as empty, which gives the orange colour and hides the win
            // line.
            String status = bid.getStatus() == null ? "" : bid.getStatus();
            holder.tvStatus.setText(status.toUpperCase(Locale.ENGLISH));
            // Matching is case-sensitive on the raw status: "won" is green, "lost" is red, and any
            // other value is orange.
            holder.tvStatus.setTextColor(getResources().getColor("won".equals(status) ? android.R.color.holo_green_dark
                    : "lost".equals(status) ? android.R.color.holo_red_dark : android.R.color.holo_orange_dark));
            // The win is printed with no decimals, rounded half up, so 450.5 shows as Won: ₹451.
            holder.tvWin.setText("won".equals(status) ? String.format(Locale.ENGLISH, "Won: ₹%.0f", bid.getWin()) : "");
            // Hidden rather than just emptied so rows without a win take no space for it.
            holder.tvWin.setVisibility("won".equals(status) ? View.VISIBLE : View.GONE);
            holder.tvDate.setText(bid.getCreated_at());
        }

        @Override
        public int getItemCount() {
            return bids.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvMarket, tvGameType, tvNumber, tvAmount, tvStatus, tvWin, tvDate;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvMarket = itemView.findViewById(R.id.tv_market);
                tvGameType = itemView.findViewById(R.id.tv_game_type);
                tvNumber = itemView.findViewById(R.id.tv_bet_number);
                tvAmount = itemView.findViewById(R.id.tv_bet_amount);
                tvStatus = itemView.findViewById(R.id.tv_status);
                tvWin = itemView.findViewById(R.id.tv_potential_win);
                tvDate = itemView.findViewById(R.id.tv_bet_date);
            }
        }
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(BetHistoryActivity activity, View v) {
        // Closes the screen without setting a result.
        activity.finish();
    }
}
