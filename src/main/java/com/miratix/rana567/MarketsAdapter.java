/*
 * Binds a list of Market objects into RecyclerView rows showing name, result, open and close bid
 * times, and a running-or-closed state worked out from the device clock. Each bind decides
 * openness from the close time, turns the stored times into 12-hour text, and wires two tap
 * targets. The circular element starts GameActivity for an open, active market and otherwise shows
 * a closed-market dialog; the info icon shows a bottom sheet with today's date, status and result
 * times. A Timer started by the constructor rebinds every row once a minute on the UI thread, so
 * row state follows the clock until stopAutoRefresh or cleanup cancels it.
 */
package com.miratix.rana567;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.Market;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MarketsAdapter extends RecyclerView.Adapter<MarketsAdapter.MarketViewHolder> {

    /**
     * Used to inflate layouts, read colours, build dialogs and start activities; the refresh timer
     * reaches the UI thread only when this is an Activity.
     */
    private Context context;
    /**
     * Held by reference and replaced wholesale by updateMarkets; a null list shows as zero rows.
     */
    private List<Market> marketsList;
    private OnMarketClickListener onMarketClickListener;

    // Auto-refresh for status updates
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    /**
     * Null while auto-refresh is stopped; replaced by a fresh Timer on each startAutoRefresh.
     */
    private Timer refreshTimer;

    /**
     * Callback type taking the chosen market; the instance passed to the constructor is stored in
     * onMarketClickListener.
     */
    public interface OnMarketClickListener {
        void onMarketClick(Market market);
    }

    /**
     * Keeps the given list reference rather than a copy, and starts the one-minute refresh timer
     * at once, so every adapter built needs a later cleanup or stopAutoRefresh to end it.
     */
    public MarketsAdapter(Context context, List<Market> marketsList, OnMarketClickListener listener) {
        this.context = context;
        this.marketsList = marketsList;
        this.onMarketClickListener = listener;

        // Start auto-refresh
        startAutoRefresh();
    }

    // Helper methods
    private String calculateResultTime(String openTime, int minutesToAdd) {
        // Adds minutesToAdd to a time and formats the sum as 12-hour text, wrapping past midnight;
        // for example "23:58" plus 5 gives minute 63, so hour becomes 24 and minute 3, then hour
        // 24 % 24 = 0 becomes 12, giving "12:03 AM". Any failure (null, non-numeric parts, a
        // second token shorter than five characters) or a value without a colon yields "12:00 PM".
        try {
            // For a space-separated value such as a date followed by a time, only the first five
            // characters of the second token ("HH:mm") are kept.
            if (openTime.contains(" ")) {
                String[] parts = openTime.split(" ");
                if (parts.length > 1) {
                    openTime = parts[1].substring(0, 5);
                }
            }

            String[] timeParts = openTime.split(":");
            if (timeParts.length >= 2) {
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);

                int totalMinutes = minute + minutesToAdd;
                // The carry is applied only when the minute sum reaches 60, so minutesToAdd is
                // expected to be non-negative.
                if (totalMinutes >= 60) {
                    hour += totalMinutes / 60;
                    totalMinutes = totalMinutes % 60;
                }

                if (hour >= 24) {
                    hour = hour % 24;
                }

                String ampm = "AM";
                // Hour 0 shows as 12 AM, hour 12 as 12 PM, and 13–23 lose 12 and become PM.
                if (hour == 0) {
                    hour = 12;
                } else if (hour == 12) {
                    ampm = "PM";
                } else if (hour > 12) {
                    hour = hour - 12;
                    ampm = "PM";
                }

                return String.format("%d:%02d %s", hour, totalMinutes, ampm);
            }
        } catch (Exception e) {
        }

        return "12:00 PM";
    }

    /**
     * Unlike calculateResultTime, a value that cannot be parsed comes back unchanged instead of as
     * a default, which onBindViewHolder relies on to detect a missed conversion. Example:
     * "14:30:00" splits into 14, 30 and 00, giving "2:30 PM".
     */
    private String convertTo12HourFormat(String time) {
        if (time == null || time.isEmpty()) {
            return "12:00 PM";
        }

        try {
            String cleanTime = time;
            if (time.contains(" ")) {
                String[] parts = time.split(" ");
                if (parts.length > 1) {
                    cleanTime = parts[1].substring(0, 5);
                }
            }

            String[] timeParts = cleanTime.split(":");
            if (timeParts.length >= 2) {
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);

                String ampm = "AM";
                if (hour == 0) {
                    hour = 12;
                } else if (hour == 12) {
                    ampm = "PM";
                } else if (hour > 12) {
                    hour = hour - 12;
                    ampm = "PM";
                }

                return String.format("%d:%02d %s", hour, minute, ampm);
            }
        } catch (Exception e) {
        }

        return time;
    }

    /**
     * Fallback converter used on the output of convertTo12HourFormat when that output still has a
     * colon but no AM/PM marker. It always trims to five characters, even without a space, and
     * returns the input unchanged on any parse failure, including a trailing space that leaves no
     * second token.
     */
    private String forceConvert24To12(String time) {
        if (time == null || time.isEmpty()) {
            return "12:00 PM";
        }

        try {
            String cleanTime = time;
            if (time.contains(" ")) {
                cleanTime = time.split(" ")[1];
            }

            if (cleanTime.length() > 5) {
                cleanTime = cleanTime.substring(0, 5);
            }

            String[] timeParts = cleanTime.split(":");
            if (timeParts.length >= 2) {
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);

                String ampm;
                if (hour == 0) {
                    ampm = "AM";
                    hour = 12;
                } else if (hour < 12) {
                    ampm = "AM";
                } else if (hour == 12) {
                    ampm = "PM";
                } else {
                    ampm = "PM";
                    hour = hour - 12;
                }

                return String.format("%d:%02d %s", hour, minute, ampm);
            }
        } catch (Exception e) {
        }

        return time;
    }

    /**
     * Accepts only three shapes: a full "yyyy-MM-dd HH:mm:ss" timestamp, "HH:mm" or "H:mm".
     * Anything else, and null or empty input, comes back unchanged. Output uses "hh:mm a" in the
     * default locale, so the hour is zero-padded and the AM/PM marker follows that locale, e.g.
     * "9:05" gives "09:05 AM" in English.
     */
    private String formatTimeTo12Hour(String timeString) {
        if (timeString == null || timeString.isEmpty()) {
            return timeString;
        }

        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            SimpleDateFormat inputFormat;
            Date date;

            if (timeString.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = inputFormat.parse(timeString);
            }

            else if (timeString.matches("\\d{2}:\\d{2}")) {
                inputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                date = inputFormat.parse(timeString);
            }

            else if (timeString.matches("\\d{1}:\\d{2}")) {
                inputFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                date = inputFormat.parse(timeString);
            } else {
                return timeString;
            }

            return outputFormat.format(date);

        } catch (ParseException e) {
            return timeString;
        }
    }

    /**
     * Returns the bottom-sheet status: inactive markets are "Market Closed"; otherwise the current
     * moment is placed before the open time, between open and close, or after close. Times must be
     * strictly "HH:mm:ss"; a null or differently shaped value throws, and the catch reports
     * "Running for Open".
     */
    private String getMarketStatusText(Market market) {
        if (!market.isIs_active()) {
            return "Market Closed";
        }

        Calendar now = Calendar.getInstance();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            Date openDate = sdf.parse(market.getOpen_time());
            Date closeDate = sdf.parse(market.getClose_time());

            Calendar openCal = Calendar.getInstance();
            openCal.setTime(openDate);

            Calendar closeCal = Calendar.getInstance();
            closeCal.setTime(closeDate);

            // The parsed times carry a default date, so today's year, month and day are copied
            // onto both before comparing with now.
            openCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
            openCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
            openCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

            closeCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
            closeCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
            closeCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

            if (now.before(openCal)) {
                return "Running for Open";
            } else if (now.before(closeCal)) {
                return "Running for Close";
            } else {
                return "Betting Closed";
            }

        } catch (Exception e) {
            return "Running for Open";
        }
    }

    /**
     * Decides openness from the close time alone: the market counts as open from midnight until
     * the close minute. A missing close time or a parse failure falls back to the market's
     * is_active flag.
     */
    private boolean isMarketCurrentlyOpen(Market market) {
        try {
            String closeTimeStr = market.getClose_time();
            if (closeTimeStr == null || closeTimeStr.isEmpty()) {
                return market.isIs_active();
            }

            Calendar now = Calendar.getInstance();

            String cleanCloseTime = closeTimeStr;
            if (closeTimeStr.contains(" ")) {
                String[] parts = closeTimeStr.split(" ");
                if (parts.length > 1) {
                    cleanCloseTime = parts[1].substring(0, 5);
                }
            }

            String[] timeParts = cleanCloseTime.split(":");
            if (timeParts.length >= 2) {
                int closeHour = Integer.parseInt(timeParts[0]);
                int closeMinute = Integer.parseInt(timeParts[1]);

                Calendar closeCal = Calendar.getInstance();
                closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
                closeCal.set(Calendar.MINUTE, closeMinute);
                closeCal.set(Calendar.SECOND, 0);
                closeCal.set(Calendar.MILLISECOND, 0);

                int currentHour = now.get(Calendar.HOUR_OF_DAY);
                int currentMinute = now.get(Calendar.MINUTE);
                int currentSecond = now.get(Calendar.SECOND);

                // Compares seconds since midnight; with a close of "15:00:00", 14:59:59 gives
                // 53999 < 54000 and is open, while 15:00:00 gives 54000 and is closed.
                int currentTotalSeconds = currentHour * 3600 + currentMinute * 60 + currentSecond;
                int closeTotalSeconds = closeHour * 3600 + closeMinute * 60 + 0;
                boolean isOpen = currentTotalSeconds < closeTotalSeconds;
                return isOpen;
            }
        } catch (Exception e) {
        }

        return market.isIs_active();
    }

    /**
     * isOpen is the value captured when the row was last bound, so it can lag the clock by up to
     * one refresh interval.
     */
    private void onCircularClick(boolean isOpen, Market market, View v) {
        if (isOpen && market.isIs_active()) {
            Intent intent = new Intent(context, GameActivity.class);
            intent.putExtra("market_id", market.getId());
            context.startActivity(intent);
        } else {
            showMarketInfoDialog(market);
        }
    }

    /**
     * Shown only when a row is not open or not active, which is why the status line is fixed text;
     * result times are open and close plus five minutes.
     */
    private void showMarketInfoDialog(Market market) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_market_info);
        dialog.setCancelable(true);

        TextView tvMarketName = dialog.findViewById(R.id.tv_market_name);
        TextView tvStatusMessage = dialog.findViewById(R.id.tv_status_message);
        TextView tvOpenTime = dialog.findViewById(R.id.tv_open_time);
        TextView tvOpenResultTime = dialog.findViewById(R.id.tv_open_result_time);
        TextView tvCloseTime = dialog.findViewById(R.id.tv_close_time);
        TextView tvCloseResultTime = dialog.findViewById(R.id.tv_close_result_time);
        ImageView ivClose = dialog.findViewById(R.id.iv_close);
        Button btnOk = dialog.findViewById(R.id.btn_ok);

        tvMarketName.setText(market.getName());
        tvStatusMessage.setText("BETTING IS CLOSED FOR TODAY");

        String openTime12h = convertTo12HourFormat(market.getOpen_time());
        String closeTime12h = convertTo12HourFormat(market.getClose_time());

        tvOpenTime.setText(openTime12h);
        tvCloseTime.setText(closeTime12h);

        String openResultTime = calculateResultTime(market.getOpen_time(), 5);
        String closeResultTime = calculateResultTime(market.getClose_time(), 5);

        tvOpenResultTime.setText(openResultTime);
        tvCloseResultTime.setText(closeResultTime);

        ivClose.setOnClickListener(v -> dialog.dismiss());
        btnOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();

        // Stretches the dialog to full width with a transparent window background, so only the
        // layout's own background shows.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Unlike the row, its status badge uses getMarketStatusText, which also looks at the open time
     * and needs strict "HH:mm:ss" values. Day name and date are always formatted in English for
     * the current moment.
     */
    private void showSimpleMarketInfoDialog(Market market) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_market_info, null);
        dialog.setContentView(view);

        TextView tvMarketName = view.findViewById(R.id.tv_market_name);
        TextView tvDay = view.findViewById(R.id.tv_day);
        TextView tvDate = view.findViewById(R.id.tv_date);
        TextView tvStatusBadge = view.findViewById(R.id.tv_status_badge);
        TextView tvOpenTime = view.findViewById(R.id.tv_open_time);
        TextView tvOpenResultTime = view.findViewById(R.id.tv_open_result_time);
        TextView tvCloseTime = view.findViewById(R.id.tv_close_time);
        TextView tvCloseResultTime = view.findViewById(R.id.tv_close_result_time);
        Button btnOk = view.findViewById(R.id.btn_ok);

        tvMarketName.setText(market.getName());

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        tvDay.setText(dayFormat.format(calendar.getTime()));
        tvDate.setText(dateFormat.format(calendar.getTime()));

        String statusText = getMarketStatusText(market);
        tvStatusBadge.setText(statusText);

        String openTime12h = convertTo12HourFormat(market.getOpen_time());
        String closeTime12h = convertTo12HourFormat(market.getClose_time());

        tvOpenTime.setText(openTime12h);
        tvCloseTime.setText(closeTime12h);

        String openResultTime = calculateResultTime(market.getOpen_time(), 5);
        String closeResultTime = calculateResultTime(market.getClose_time(), 5);

        tvOpenResultTime.setText(openResultTime);
        tvCloseResultTime.setText(closeResultTime);

        btnOk.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Cancels any previous timer first so repeated calls never stack timers; a cancelled Timer
     * cannot be rescheduled, hence the new instance. The task runs on the Timer's background
     * thread, so the rebind is posted to the UI thread; with a non-Activity context each tick does
     * nothing. The first tick comes after 60 seconds, then every 60 seconds.
     */
    public void startAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }, 60000, 60000);
    }

    /**
     * Clearing the field lets a later startAutoRefresh tell that no timer is running and build a
     * new one.
     */
    public void stopAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Swaps in the new list and rebinds every row; passing null leaves the adapter empty.
     */
    public void updateMarkets(List<Market> newList) {
        this.marketsList = newList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MarketViewHolder holder, int position) {
        // Recomputes openness on each bind, which is how the minute timer refreshes row status
        // without changing any data.
        Market market = marketsList.get(position);

        holder.tvMarketName.setText(market.getName());

        String result = market.getResult();
        // The literal text "null" is treated like a missing result and shown as the masked
        // placeholder.
        if (result != null && !result.isEmpty() && !result.equals("null")) {
            holder.tvResult.setText(result);
        } else {
            holder.tvResult.setText("***-**-***");
        }

        boolean isOpenNow = isMarketCurrentlyOpen(market);

        // Three states: open and active shows running with a fixed opaque ARGB card colour; active
        // but past close shows time over; inactive shows closed for today whatever the clock says.
        if (isOpenNow && market.isIs_active()) {
            holder.tvStatusText.setText("RUNNING FOR TODAY");
            holder.tvStatusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.ivPlayPause.setImageResource(R.drawable.ic_play);

            if (holder.circularElementCard != null) {
                holder.circularElementCard.setCardBackgroundColor(0xFFE53935);
            }
        } else {
            if (!isOpenNow && market.isIs_active()) {
                holder.tvStatusText.setText("CLOSED - TIME OVER");
            } else {
                holder.tvStatusText.setText("CLOSED FOR TODAY");
            }
            holder.tvStatusText.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            holder.ivPlayPause.setImageResource(R.drawable.ic_pause);

            if (holder.circularElementCard != null) {
                holder.circularElementCard.setCardBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            }
        }

        String openTime = market.getOpen_time();
        String closeTime = market.getClose_time();

        String marketName = market.getName();

        String openBidsTime12h = convertTo12HourFormat(openTime);
        String closeBidsTime12h = convertTo12HourFormat(closeTime);

        // convertTo12HourFormat returns its input unchanged on failure, so a colon without an
        // AM/PM marker means conversion failed, and the stricter fallback is tried.
        if (openBidsTime12h != null && openBidsTime12h.contains(":") &&
                !openBidsTime12h.contains("AM") && !openBidsTime12h.contains("PM")) {
            openBidsTime12h = forceConvert24To12(openBidsTime12h);
        }

        if (closeBidsTime12h != null && closeBidsTime12h.contains(":") &&
                !closeBidsTime12h.contains("AM") && !closeBidsTime12h.contains("PM")) {
            closeBidsTime12h = forceConvert24To12(closeBidsTime12h);
        }

        holder.tvOpenTime.setText("OPEN BIDS: " + openBidsTime12h);
        holder.tvCloseTime.setText("CLOSE BIDS: " + closeBidsTime12h);

        // Holders are recycled, so listeners from a previous binding are cleared and only the
        // circular element and info icon stay tappable.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        holder.ivPlayPause.setOnClickListener(null);

        // The lambda captures this bind's market and isOpenNow, so a tap acts on the row as last
        // drawn.
        holder.circularElement.setOnClickListener(v -> onCircularClick(isOpenNow, market, v));
        holder.circularElement.setClickable(true);
        holder.circularElement.setFocusable(true);

        holder.ivInfo.setOnClickListener(v -> onInfoClick(market, v));
    }

    @NonNull
    @Override
    public MarketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets RecyclerView add the view itself
        // while the parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_market, parent, false);
        return new MarketViewHolder(view);
    }

    private void onInfoClick(Market market, View v) {
        showSimpleMarketInfoDialog(market);
    }

    // Static entry points for listeners (DialogClickListener, MultiActivityBottomSheetClickListener)
    static void handleInfoClick(MarketsAdapter adapter, Market market, View v) { adapter.onInfoClick(market, v); }

    /**
     * Dismisses the given bottom sheet; the view argument is not used.
     */
    static void onSheetClick(BottomSheetDialog dialog, View v) { dialog.dismiss(); }

    /**
     * Ends the refresh timer; the constructor started it, so this is the call that stops the
     * repeated rebinds.
     */
    public void cleanup() {
        stopAutoRefresh();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return marketsList != null ? marketsList.size() : 0;
    }

    /**
     * Looks each row view up once per holder so onBindViewHolder only sets values and listeners.
     */
    public static class MarketViewHolder extends RecyclerView.ViewHolder {
        TextView tvMarketName, tvResult, tvStatusText, tvOpenTime, tvCloseTime;
        ImageView ivInfo, ivPlayPause;
        FrameLayout circularElement;
        CardView circularElementCard;
        TextView tvMarketTime;
        TextView tvStatus;

        public MarketViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMarketName = itemView.findViewById(R.id.tv_market_name);
            tvResult = itemView.findViewById(R.id.tv_result);
            tvStatusText = itemView.findViewById(R.id.tv_status_text);
            tvOpenTime = itemView.findViewById(R.id.tv_open_time);
            tvCloseTime = itemView.findViewById(R.id.tv_close_time);
            ivInfo = itemView.findViewById(R.id.iv_info);

            ivPlayPause = itemView.findViewById(R.id.iv_play_pause);
            circularElement = itemView.findViewById(R.id.circular_element);
            circularElementCard = itemView.findViewById(R.id.circular_element);

            tvMarketTime = itemView.findViewById(R.id.tv_market_time);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
