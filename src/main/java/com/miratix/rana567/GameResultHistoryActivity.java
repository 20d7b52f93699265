/*
 * Shows the results declared on one selected day. The day field holds the date: moveDay and the
 * date picker change it and then call loadResults. loadResults updates the date label, sends the
 * day to getResultHistory and, on a response, replaces the results list that ResultAdapter reads.
 * Buttons reach the private methods through GameResultHistoryClickListener and the static entry
 * points at the end of the class.
 */
package com.miratix.rana567;

import android.app.DatePickerDialog;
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

import com.miratix.rana567.models.Market;
import com.miratix.rana567.models.ResultHistoryApiResponse;
import com.miratix.rana567.models.ResultHistoryRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The results declared on one day, for the main markets, starline and jackpot; the day moves back
 * and forward (never past today) or is picked from a calendar.
 */
public class GameResultHistoryActivity extends AppCompatActivity {

    /**
     * Starts at the current moment and keeps that time of day through every later move and pick;
     * only its date part is ever formatted.
     */
    private final Calendar day = Calendar.getInstance();
    /**
     * Shared with the adapter, which reads it directly; it is only changed inside the response
     * callback, which then calls notifyDataSetChanged.
     */
    private final List<Market> results = new ArrayList<>();
    private ResultAdapter adapter;
    private TextView tvDate, tvEmpty;
    private ApiService apiService;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result_history);

        prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        apiService = ApiClient.getClient().create(ApiService.class);
        ((TextView) findViewById(R.id.tv_market_name)).setText("RESULT HISTORY");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(prefs.getString("wallet_balance", "0"));
        tvDate = findViewById(R.id.btn_select_date);
        tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView rvResults = findViewById(R.id.rv_results);
        adapter = new ResultAdapter();
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        rvResults.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new GameResultHistoryClickListener(this, 0));
        findViewById(R.id.btn_prev_day).setOnClickListener(new GameResultHistoryClickListener(this, 1));
        findViewById(R.id.btn_next_day).setOnClickListener(new GameResultHistoryClickListener(this, 2));
        tvDate.setOnClickListener(new GameResultHistoryClickListener(this, 3));
        // The first load is for today, since day starts at the current moment.
        loadResults();
    }

    private void loadResults() {
        // Locale.ENGLISH keeps month names and digits the same whatever the device language; the
        // label uses a short month name while the request uses numeric year-month-day.
        tvDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day.getTime()));
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
        apiService.getResultHistory(prefs.getString("auth_token", ""), new ResultHistoryRequest(date))
                .enqueue(new Callback<ResultHistoryApiResponse>() {
                    @Override
                    public void onResponse(Call<ResultHistoryApiResponse> call, Response<ResultHistoryApiResponse> response) {
                        // The old rows are cleared on every response, so an error status or an
                        // empty body shows the empty message rather than the previous day's
                        // results.
                        results.clear();
                        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            results.addAll(response.body().getData());
                        }
                        adapter.notifyDataSetChanged();
                        tvEmpty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ResultHistoryApiResponse> call, Throwable t) {
                        // On failure the list and the empty message keep their previous state;
                        // only a toast with the exception message shows.
                        Toast.makeText(GameResultHistoryActivity.this, "Network error: " + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Moves the day by the given number of days, never past today. */
    private void moveDay(int days) {
        // Works on a copy so day stays unchanged when the move is refused.
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, days);
        // Compares against the current moment, time of day included. Moving forward from today
        // gives tomorrow, which is after now, so the method returns without reloading; moving
        // forward from yesterday gives today at the earlier stored time, which is accepted.
        if (next.after(Calendar.getInstance())) return;
        day.setTime(next.getTime());
        loadResults();
    }

    /** Rows of item_result_history. */
    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each row shows only the market's name and result.
            Market market = results.get(position);
            holder.tvName.setText(market.getName());
            holder.tvResult.setText(market.getResult());
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName, tvResult;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_market_name);
                tvResult = itemView.findViewById(R.id.tv_result);
            }
        }
    }

    // ── Static entry points for listeners ──────────────────────────────────

    /** Back. */
    public static void onBackButtonClick(GameResultHistoryActivity activity, View v) {
        activity.finish();
    }

    /** The day before. */
    public static void onPrevDayClick(GameResultHistoryActivity activity, View v) {
        activity.moveDay(-1);
    }

    /** The day after. */
    public static void onNextDayClick(GameResultHistoryActivity activity, View v) {
        activity.moveDay(1);
    }

    /** A day from the calendar. */
    public static void onDateClick(GameResultHistoryActivity activity, View v) {
        Calendar d = activity.day;
        // The lambda edits the activity's own Calendar through d, keeping its time of day, then
        // reloads. DatePickerDialog counts months from zero like Calendar.MONTH, so the values
        // pass through unchanged.
        DatePickerDialog picker = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            d.set(year, month, dayOfMonth);
            activity.loadResults();
        }, d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so no day after today can be chosen; moveDay
        // keeps the same limit for the arrow buttons.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }
}
