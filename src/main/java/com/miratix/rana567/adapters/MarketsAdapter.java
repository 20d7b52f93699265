/*
 * Binds a list of Market records to RecyclerView rows and sends a tap on a row either to
 * GameSelectionActivity or to an information bottom sheet. The adapter holds the list reference
 * and the Context. Its non-static inner view holder reads both, so a tap looks up the market at
 * the holder's current adapter position in whatever list updateMarkets last installed. Each bind
 * splits markets into starline, jackpot and main kinds, and only main markets show open and close
 * bid times and the longer result mask. Row status comes from the holiday flag, the active flag
 * and the server's current phase; bind reads the device clock only for the midnight label.
 * convertTo12HourFormat turns times into a 12-hour display for the row, the dialogs, and the
 * main-market and jackpot sheets.
 */
package com.miratix.rana567.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.GameSelectionActivity;
import com.miratix.rana567.R;
import com.miratix.rana567.models.Market;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MarketsAdapter extends RecyclerView.Adapter<MarketsAdapter.MarketViewHolder> {
    /**
     * May be null. getItemCount and getMarketAt guard against that, while onBindViewHolder and the
     * click handlers index the list directly and rely on getItemCount having reported 0, so that
     * no row exists to bind or tap.
     */
    private List<Market> markets;
    /**
     * Used to inflate rows and sheets, read colors and display density, build dialogs and start
     * GameSelectionActivity, so it must stay usable for as long as rows can be tapped.
     */
    private Context context;
    private OnMarketClickListener listener;
    
    public interface OnMarketClickListener {
        void onMarketClick(Market market);
    }
    
    public MarketsAdapter(Context context, List<Market> markets) {
        this.context = context;
        this.markets = markets;
    }
    
    public MarketsAdapter(Context context, List<Market> markets, OnMarketClickListener listener) {
        this.context = context;
        this.markets = markets;
        this.listener = listener;
    }
    
    public void setOnMarketClickListener(OnMarketClickListener listener) {
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public MarketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's own layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_market, parent, false);
        return new MarketViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull MarketViewHolder holder, int position) {
        // There is no range or null check here; RecyclerView asks only for positions below
        // getItemCount, and that count is 0 when the list is null.
        Market market = markets.get(position);
        
        holder.bind(market);
    }
    
    @Override
    public int getItemCount() {
        // A null list is reported as empty, so an adapter built before data arrives shows no rows
        // instead of throwing.
        return markets != null ? markets.size() : 0;
    }
    
    /**
     * Get a market by position
     * @param position The position in the list
     * @return Market object or null if invalid position
     */
    public Market getMarketAt(int position) {
        // Both bounds are checked. With a list of 3 markets, positions 0 to 2 return a market,
        // while 3 and -1 return null.
        if (markets != null && position >= 0 && position < markets.size()) {
            return markets.get(position);
        }
        return null;
    }
    
    public void updateMarkets(List<Market> newMarkets) {
        // Stores the given reference as it is, so from now on the holder click handlers index into
        // this new list. notifyDataSetChanged then rebinds every visible row because no per-item
        // diff is computed. Passing null makes the list show no rows.
        this.markets = newMarkets;
        notifyDataSetChanged();
    }
    
    // Helper method to format time span for better UI
    private SpannableString buildBidTimeSpan(String label, String time) {
        // For the label "Open Bid: " (10 characters) and the time "4:15 PM", start is 10 and end
        // is 17, so only the seven time characters are styled and the label keeps the TextView's
        // own style.
        String fullText = label + time; // e.g., "Open Bid: 4:15 PM"
        SpannableString span = new SpannableString(fullText);

        int start = label.length();
        int end = fullText.length();

        // Time portion color
        int timeColor = 0xFF111111; // hex #111111
        // The color span and the bold span cover the same range from start to end.
        // EXCLUSIVE_EXCLUSIVE keeps them from taking in text inserted at either edge.
        span.setSpan(new ForegroundColorSpan(timeColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Make time portion bold
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    // Helper method to convert 24-hour format to 12-hour format for display
    private String convertTo12HourFormat(String time24) {
        // Null or empty input gives the placeholder "N/A" instead of throwing, which is why
        // callers can pass raw getters straight in.
        if (time24 == null || time24.isEmpty()) {
            return "N/A";
        }
        
        // If already in 12-hour format, return as is
        if (time24.toUpperCase(Locale.ENGLISH).contains("AM") || time24.toUpperCase(Locale.ENGLISH).contains("PM")) {
            return time24;
        }
        
        // A non-numeric hour or minute raises NumberFormatException, which is caught below, and
        // the input comes back unchanged.
        try {
            // Handle both "10:30" and "1900-01-01 10:30" formats
            String timeOnly = time24;
            // With a date-time such as "1900-01-01 19:05:00", the second token "19:05:00" is used.
            // If that token has no colon, the whole string is kept and usually fails to parse.
            if (time24.contains(" ")) {
                String[] parts = time24.split(" ");
                if (parts.length > 1 && parts[1].contains(":")) {
                    timeOnly = parts[1];
                }
            }
            
            // Only the first two colon-separated fields are read, so seconds are dropped:
            // "19:05:00" gives hour 19 and minute 5. A value with no colon skips the conversion
            // and is returned as given.
            String[] timeParts = timeOnly.split(":");
            if (timeParts.length >= 2) {
                int hour = Integer.parseInt(timeParts[0].trim());
                int minute = Integer.parseInt(timeParts[1].trim());
                
                String period = "AM";
                // Mapping: 0 becomes 12 AM, 1 to 11 stay AM, 12 becomes 12 PM, and 13 to 23 lose
                // 12 and become PM. So 19:05 turns into 7:05 PM and 00:30 turns into 12:30 AM.
                if (hour == 0) {
                    hour = 12; // Midnight
                } else if (hour == 12) {
                    period = "PM"; // Noon
                } else if (hour > 12) {
                    hour -= 12;
                    period = "PM";
                }
                
                // The minute is zero-padded and the hour is not, so 9:05 gives "9:05 AM".
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                return String.format(Locale.ENGLISH, "%d:%02d %s", hour, minute, period);
            }
        } catch (Exception e) {
            // Fall through and return the original value
        }
        
        // Return original if conversion fails
        return time24;
    }

    
    /**
     * A non-static inner class, so it reads the adapter's current markets list and context
     * directly. Holders are recycled across markets, which is why bind sets each view it uses in
     * every branch instead of relying on its defaults.
     */
    public class MarketViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMarketName;
        private TextView tvResult;
        private TextView tvOpenTime;
        private TextView tvCloseTime;
        private TextView tvStatus;
        private TextView tvStatusText;
        private TextView tvRunningText;
        private ImageView ivPlayPause;
        private ImageView ivInfo;
        private CardView circularElement;
        private View dividerLine;
        
        public MarketViewHolder(@NonNull View itemView) {
            super(itemView);
            
            tvMarketName = itemView.findViewById(R.id.tv_market_name);
            tvResult = itemView.findViewById(R.id.tv_result);
            tvOpenTime = itemView.findViewById(R.id.tv_open_time);
            tvCloseTime = itemView.findViewById(R.id.tv_close_time);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvStatusText = itemView.findViewById(R.id.tv_status_text);
            tvRunningText = itemView.findViewById(R.id.tv_running_text);
            ivPlayPause = itemView.findViewById(R.id.iv_play_pause);
            ivInfo = itemView.findViewById(R.id.iv_info);
            circularElement = itemView.findViewById(R.id.circular_element);
            // The divider may be absent from the layout, so bind checks it for null before
            // changing its visibility.
            dividerLine = itemView.findViewById(R.id.divider_line);
            
            // Set click listener for the circular element
            if (circularElement != null) {
                // Each listener is attached once per holder and finds its market through
                // getAdapterPosition at tap time, so a recycled holder acts on whichever market it
                // currently shows.
                circularElement.setOnClickListener(v -> handleCircularElementClick(v));
            }
            
            // Set click listener for the info button
            if (ivInfo != null) {
                ivInfo.setOnClickListener(v -> handleInfoButtonClick(v));
            }
        }
        
        /**
         * Fills one row. Result text, time rows and status are chosen from the market's kind flags
         * and state. It runs again for every recycled holder, so each visible state is written on
         * every call.
         */
        public void bind(Market market) {
            // Check if this is a starline market
            boolean isStarlineMarket = market.isStarlineMarket();
            boolean isJackpotMarket = market.isJackpotMarket();
            
            tvMarketName.setText(market.getName());
            
            // Show result or mask based on market type
            String result = market.getResult();
            
            // Show actual result if available and valid, otherwise show mask
            if (result != null && !result.isEmpty() && !result.equals("null") && !result.equals("-") && !result.trim().equals("-")) {
                // Reached only when the result is non-null, non-empty, and not the literal text
                // "null" or "-" (spaces around the dash are allowed). Any other value shows a mask
                // instead.
                tvResult.setText(result);
            } else {
                // Show mask for all markets when no result is available
                if (isStarlineMarket || isJackpotMarket) {
                    tvResult.setText("***-**");  // 2-digit mask for starline and jackpot
                } else {
                    tvResult.setText("***-**-***");  // 3-digit mask for main markets
                }
            }
            
            // Show/hide divider, open_time, and close_time based on market type
            if (!isStarlineMarket && !isJackpotMarket) {
                // Main market - show everything
                if (dividerLine != null) dividerLine.setVisibility(View.VISIBLE);
                // Visibility is set back to VISIBLE because a recycled holder may come from a
                // starline or jackpot row that set these views to GONE. A missing time shows as
                // "Open Bid: N/A" through convertTo12HourFormat.
                tvOpenTime.setVisibility(View.VISIBLE);
                tvCloseTime.setVisibility(View.VISIBLE);
                String openTime = convertTo12HourFormat(market.getOpen_time());
                String closeTime = convertTo12HourFormat(market.getClose_time());
                tvOpenTime.setText(buildBidTimeSpan("Open Bid: ", openTime));
                tvCloseTime.setText(buildBidTimeSpan("Close Bid: ", closeTime));
            } else {
                // Starline and jackpot markets - hide divider, open_time, and close_time
                tvOpenTime.setVisibility(View.GONE);
                // GONE, rather than INVISIBLE, also removes the space these views take, so
                // starline and jackpot rows collapse to a shorter layout.
                tvCloseTime.setVisibility(View.GONE);
                if (dividerLine != null) dividerLine.setVisibility(View.GONE);
            }
            
            // Handle market status display with current phase logic
            String currentPhase = market.getCurrentPhase();
            boolean isHoliday = market.isIs_holiday();
            boolean isActive = market.isIs_active();
            
            // Between 12:00 AM and 12:05 AM the open phase gets a special label
            boolean isExactMidnight = isMidnightOpeningTime();
            
            // Handle holiday status first
            if (isHoliday) {
                // A holiday overrides any phase sent by the server. A null phase becomes "closed"
                // so the string switch below never receives null, which would throw
                // NullPointerException.
                currentPhase = "holiday";
            } else if (currentPhase == null) {
                currentPhase = "closed";
            }
            
            // The holiday flag is tested before the active flag, so an active market on holiday
            // still shows the holiday state.
            if (isHoliday) {
                // Market is holiday
                tvStatusText.setText("Market Holiday");
                tvRunningText.setText("Market Holiday");
                ivPlayPause.setImageResource(R.drawable.ic_pause);
                tvStatusText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText("holiday");
                circularElement.setCardBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            } else if (isActive || isStarlineMarket || isJackpotMarket) {
                // Starline, jackpot and active main markets follow the current phase
                switch (currentPhase) {
                    // The midnight label replaces "Running Now" only while the device clock reads
                    // 00:00 to 00:05; the icon and colors are the same either way.
                    case "open":
                        if (isExactMidnight) {
                            tvStatusText.setText("OPENING NOW - BOTH BETS");
                            tvRunningText.setText("OPENING NOW - BOTH BETS");
                        } else {
                            tvStatusText.setText("Running Now");
                            tvRunningText.setText("Running Now");
                        }
                        ivPlayPause.setImageResource(R.drawable.ic_play);
                        tvStatusText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                        tvStatus.setText("open");
                        // The open and close_only cases set the same card color, so the two
                        // running states differ only in label and text color.
                        circularElement.setCardBackgroundColor(0xFFE53935);
                        break;
                    case "close_only":
                        tvStatusText.setText("Running for Close");
                        tvRunningText.setText("Running for Close");
                        ivPlayPause.setImageResource(R.drawable.ic_play); // Same as open
                        tvStatusText.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
                        tvStatus.setText("close_only");
                        circularElement.setCardBackgroundColor(0xFFE53935);
                        break;
                    // Reached only when the market's own current phase is the string "holiday"
                    // while its holiday flag is false, since the flag case is handled above.
                    case "holiday":
                        tvStatusText.setText("Market Holiday");
                        tvRunningText.setText("Market Holiday");
                        ivPlayPause.setImageResource(R.drawable.ic_pause);
                        tvStatusText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        tvStatus.setText("holiday");
                        circularElement.setCardBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
                        break;
                    // Any phase string not matched above, such as an unexpected server value, also
                    // falls through to this closed display.
                    case "closed":
                    default:
                        tvStatusText.setText("Closed for Today");
                        tvRunningText.setText("Closed for Today");
                        ivPlayPause.setImageResource(R.drawable.ic_pause);
                        tvStatusText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        tvStatus.setText("closed");
                        circularElement.setCardBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
                        break;
                }
            } else {
                // Market is closed
                tvStatusText.setText("Closed for Today");
                tvRunningText.setText("Closed for Today");
                ivPlayPause.setImageResource(R.drawable.ic_pause);
                tvStatusText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText("closed");
                circularElement.setCardBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            }
        }
        
        private void handleCircularElementClick(View v) {
            // NO_POSITION is reported while the holder's item is being removed or the data is
            // being laid out again. Using it as an index (-1) would throw, so the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            
            // Reads from the adapter's current list reference, so after updateMarkets the position
            // refers to the new data.
            Market currentMarket = markets.get(getAdapterPosition());
            boolean isStarline = currentMarket.isStarlineMarket();
            boolean isJackpot = currentMarket.isJackpotMarket();
            
            // Starline is tested before jackpot, so a market reporting both flags is handled as
            // starline.
            if (isStarline) {
                String phase = currentMarket.getCurrentPhase();
                if ("open".equals(phase)) {
                    // Starline market is open - launch game screen with starline type
                    String starlineName = "STARLINE " + currentMarket.getTime();
                    String actualName = currentMarket.getName(); // Capture API name
                    String time = currentMarket.getTime(); // Capture time for display
                    
                    Intent intent = new Intent(context, GameSelectionActivity.class);
                    intent.putExtra("market_id", currentMarket.getId());
                    intent.putExtra("market_name", starlineName);
                    intent.putExtra("market_actual_name", actualName);
                    intent.putExtra("market_time", time); // Pass time for display
                    intent.putExtra("market_phase", "open");
                    intent.putExtra("market_type", "starline");
                    context.startActivity(intent);
                } else {
                    // Starline market is not open - show simplified market info dialog
                    showSimpleMarketInfoDialog(currentMarket);
                }
            } else if (isJackpot) {
                String isOpenStr = currentMarket.getIsOpenString();
                // Jackpot taps test the is-open string for exactly "1" instead of the current
                // phase. Null or any other value opens the info sheet.
                if ("1".equals(isOpenStr)) {
                    // Jackpot is open for betting - launch jackpot games directly
                    Intent intent = new Intent(context, GameSelectionActivity.class);
                    intent.putExtra("market_id", currentMarket.getId());
                    intent.putExtra("market_name", currentMarket.getName());
                    intent.putExtra("market_phase", "open");
                    intent.putExtra("market_type", "jackpot");
                    context.startActivity(intent);
                } else {
                    // Jackpot is closed - show market info dialog
                    showSimpleMarketInfoDialog(currentMarket);
                }
            } else {
                // Main market logic - check current_phase and is_holiday
                boolean isHolidayMarket = currentMarket.isIs_holiday();
                boolean isActiveMarket = currentMarket.isIs_active();
                
                // Determine final phase considering holiday status
                String finalPhase;
                // finalPhase is "holiday" only when the flag is set. Otherwise it is the server
                // phase, which may be null and then matches neither running phase below.
                if (isHolidayMarket) {
                    finalPhase = "holiday";
                } else {
                    finalPhase = currentMarket.getCurrentPhase();
                }
                
                // Handle holiday markets first
                if (isHolidayMarket) {
                    // Market is on holiday - show market info sheet
                    showSimpleMarketInfoDialog(currentMarket);
                } else if ("open".equals(finalPhase) || "close_only".equals(finalPhase)) {
                    // Launch game selection screen with market details (works even if is_active is false)
                    Intent intent = new Intent(context, GameSelectionActivity.class);
                    // Main-market intents carry no market_type extra. market_phase holds the real
                    // phase, so the receiving screen can tell open from close_only.
                    intent.putExtra("market_id", currentMarket.getId());
                    intent.putExtra("market_name", currentMarket.getName());
                    intent.putExtra("market_phase", finalPhase);
                    context.startActivity(intent);
                } else {
                    // Market is in any other phase - show market info dialog
                    showSimpleMarketInfoDialog(currentMarket);
                }
            }
        }
        
        /**
         * The info button skips the phase checks used by the card tap and opens the sheet for
         * every market kind and phase.
         */
        private void handleInfoButtonClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            
            Market currentMarket = markets.get(getAdapterPosition());
            showSimpleMarketInfoDialog(currentMarket);
        }
        
        /**
         * Computes a phase from the device clock and the market's open and close times,
         * independent of the server's phase. Example: open 15:00 (900 minutes), close 17:00
         * (1020), now 16:30 (990) gives close_only. Before 900 it gives open, and from 1020 on it
         * gives closed.
         */
        private String getMarketPhase(Market market) {
            if (market.getOpen_time() != null && market.getClose_time() != null) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = calendar.get(Calendar.MINUTE);
                    int currentTimeInMinutes = currentHour * 60 + currentMinute;
                    
                    String currentTimeStr = String.format("%02d:%02d", currentHour, currentMinute);
                    
                    // Parse open time - handle both "HH:mm" and "1900-01-01 HH:mm" formats
                    String openTimeStr = market.getOpen_time();
                    // substring(0, 5) expects a zero-padded "HH:mm" token after the space; a
                    // shorter token throws and the catch returns "closed".
                    if (openTimeStr.contains(" ")) {
                        String[] parts = openTimeStr.split(" ");
                        if (parts.length > 1) {
                            openTimeStr = parts[1].substring(0, 5); // Get "HH:mm" part
                        }
                    }
                    String[] openTimeParts = openTimeStr.split(":");
                    // If the open time has fewer than two fields, it stays at 0 minutes, so no
                    // moment of the day counts as before open.
                    int openTimeInMinutes = 0;
                    if (openTimeParts.length >= 2) {
                        int openHour = Integer.parseInt(openTimeParts[0]);
                        int openMinute = Integer.parseInt(openTimeParts[1]);
                        openTimeInMinutes = openHour * 60 + openMinute;
                    }
                    
                    // Parse close time - handle both "HH:mm" and "1900-01-01 HH:mm" formats
                    String closeTimeStr = market.getClose_time();
                    if (closeTimeStr.contains(" ")) {
                        String[] parts = closeTimeStr.split(" ");
                        if (parts.length > 1) {
                            closeTimeStr = parts[1].substring(0, 5); // Get "HH:mm" part
                        }
                    }
                    String[] closeTimeParts = closeTimeStr.split(":");
                    int closeTimeInMinutes = 0;
                    if (closeTimeParts.length >= 2) {
                        int closeHour = Integer.parseInt(closeTimeParts[0]);
                        int closeMinute = Integer.parseInt(closeTimeParts[1]);
                        closeTimeInMinutes = closeHour * 60 + closeMinute;
                    }
                    
                    // Determine phase based on current time
                    String calculatedPhase;
                    // All comparisons are within one calendar day. A close time at or before the
                    // open time leaves no close_only window, and the time after open then reads as
                    // closed.
                    if (currentTimeInMinutes >= 0 && currentTimeInMinutes < openTimeInMinutes) {
                        calculatedPhase = "open";      // Before open_time: both open and close bets available
                    } else if (currentTimeInMinutes >= openTimeInMinutes && currentTimeInMinutes < closeTimeInMinutes) {
                        calculatedPhase = "close_only"; // Between open and close time: only close bets available
                    } else {
                        calculatedPhase = "closed";    // After close_time: betting is closed
                    }
                    
                    return calculatedPhase;
                } catch (Exception e) {
                    // Any parse failure is reported as closed, as is a market missing either time.
                    return "closed";
                }
            }
            return "closed";
        }
        
        private boolean isMarketCurrentlyOpen(Market market) {
            // Treats both running phases as open, so close-only betting counts as open here.
            String phase = getMarketPhase(market);
            return "open".equals(phase) || "close_only".equals(phase);
        }
        
        private boolean isMidnightOpeningTime() {
            // Calendar.getInstance uses the device's default time zone, so the window is 00:00 to
            // 00:05 local time with both ends included, six minutes in all.
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            
            // Check if exactly 12:00 AM or shortly after (12:00 - 12:05 AM)
            return (currentHour == 0 && currentMinute <= 5);
        }
        
        // Helper method to calculate result time based on market's starting time and increment
        private String calculateResultTime(String openTime, int minutesToAdd) {
            // Adds minutesToAdd to a start time and returns it in 12-hour form. Example:
            // "1900-01-01 23:50:00" plus 20 gives minute 70, which is carried to hour 24 and
            // minute 10, then wrapped to hour 0 and shown as "12:10 AM".
            try {
                // Handle both "HH:mm" and "1900-01-01 HH:mm" formats
                String timeOnly = openTime;
                if (openTime.contains(" ")) {
                    String[] parts = openTime.split(" ");
                    if (parts.length > 1) {
                        // As in getMarketPhase, the token after the space must be at least five
                        // characters long, or substring throws and the fixed fallback is returned.
                        timeOnly = parts[1].substring(0, 5); // Get "HH:mm" part
                    }
                }
                
                String[] timeParts = timeOnly.split(":");
                if (timeParts.length >= 2) {
                    int hour = Integer.parseInt(timeParts[0]);
                    int minute = Integer.parseInt(timeParts[1]);
                    
                    // Add minutes
                    minute += minutesToAdd;
                    
                    // Handle hour overflow
                    if (minute >= 60) {
                        // Integer division moves whole hours out of the minutes: 70 minutes adds 1
                        // hour and leaves 10.
                        hour += minute / 60;
                        minute = minute % 60;
                    }
                    
                    // Wrap past midnight
                    if (hour >= 24) {
                        // The modulo wraps a time that passes midnight, so hour 24 becomes 0 and
                        // hour 25 becomes 1 before the 12-hour mapping.
                        hour = hour % 24;
                    }
                    
                    // Handle 24-hour to 12-hour format
                    String period = "AM";
                    if (hour == 0) {
                        hour = 12; // Midnight
                    } else if (hour == 12) {
                        period = "PM"; // Noon
                    } else if (hour > 12) {
                        hour -= 12;
                        period = "PM";
                    }
                    
                    // Same 12-hour mapping as convertTo12HourFormat, but String.format here uses
                    // the default locale.
                    return String.format("%d:%02d %s", hour, minute, period);
                }
            } catch (Exception e) {
                // Fall through to the default
            }
            // Any parse failure, or input with no colon, gives this fixed text and not the input.
            return "12:00 PM"; // Default fallback
        }
        
        // Helper method to get market status text based on timing
        private String getMarketStatusText(Market market) {
            // Inactive markets return "Market Closed" before any time parsing, so bad times on an
            // inactive market never reach the catch.
            if (!market.isIs_active()) {
                return "Market Closed";
            }
            
            Calendar calendar = Calendar.getInstance();
            try {
                // The pattern needs a full "HH:mm:ss" value; "10:30" or "1900-01-01 10:30:00"
                // fails to parse, and the catch returns "Running for Open".
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                Date openTime = timeFormat.parse(market.getOpen_time());
                Date closeTime = timeFormat.parse(market.getClose_time());
                
                Calendar openCal = Calendar.getInstance();
                openCal.setTime(openTime);
                Calendar closeCal = Calendar.getInstance();
                closeCal.setTime(closeTime);
                
                // Set date to today for comparison
                openCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                openCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                openCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                
                closeCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                closeCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                closeCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                
                // Before open gives "Running for Open", before close gives "Running for Close",
                // and anything later gives "Betting Closed". If close is not after open, no moment
                // reaches the middle case.
                if (calendar.before(openCal)) {
                    return "Running for Open";
                } else if (calendar.before(closeCal)) {
                    return "Running for Close";
                } else {
                    return "Betting Closed";
                }
            } catch (Exception e) {
                return "Running for Open";
            }
        }
        
        private void showMarketInfoDialog(Market market, String currentPhase) {
            // A plain Dialog with no title bar and a custom layout; the caller passes the phase,
            // which picks only the status line.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_market_info);
            dialog.setCancelable(true);
            
            // Get views from dialog
            TextView tvMarketName = dialog.findViewById(R.id.tv_market_name);
            TextView tvStatusMessage = dialog.findViewById(R.id.tv_status_message);
            TextView tvOpenTime = dialog.findViewById(R.id.tv_open_time);
            TextView tvOpenResultTime = dialog.findViewById(R.id.tv_open_result_time);
            TextView tvCloseTime = dialog.findViewById(R.id.tv_close_time);
            TextView tvCloseResultTime = dialog.findViewById(R.id.tv_close_result_time);
            ImageView ivClose = dialog.findViewById(R.id.iv_close);
            Button btnOk = dialog.findViewById(R.id.btn_ok);
            
            // Set market name
            tvMarketName.setText(market.getName());
            
            // Set status message based on current phase
            switch (currentPhase) {
                // "open" and any other phase not listed fall to the generic "MARKET INFORMATION"
                // heading.
                case "close_only":
                    tvStatusMessage.setText("OPEN BETTING CLOSED - CLOSE ONLY");
                    break;
                case "closed":
                    tvStatusMessage.setText("BETTING IS CLOSED FOR TODAY");
                    break;
                default:
                    tvStatusMessage.setText("MARKET INFORMATION");
                    break;
            }
            
            // Set timing information with 12-hour format
            String openTime12Hr = convertTo12HourFormat(market.getOpen_time());
            String closeTime12Hr = convertTo12HourFormat(market.getClose_time());
            
            tvOpenTime.setText(openTime12Hr);
            tvCloseTime.setText(closeTime12Hr);
            
            String openResultTime12Hr = convertTo12HourFormat(market.getOpen_result_time());
            // The close result goes through the same converter, so a value with no colon is shown
            // as given and null shows "N/A".
            String closeResultTime12Hr = convertTo12HourFormat(market.getClose_result());
            
            tvOpenResultTime.setText(openResultTime12Hr);
            tvCloseResultTime.setText(closeResultTime12Hr);
            
            // Set click listeners
            ivClose.setOnClickListener(v -> dialog.dismiss());
            btnOk.setOnClickListener(v -> dialog.dismiss());
            
            dialog.show();
            
            // Set dialog width to match parent
            if (dialog.getWindow() != null) {
                // Window sizing is applied after show(). The MATCH_PARENT width stretches the
                // dialog across the screen, and the transparent window background leaves only the
                // layout's own drawing visible.
                dialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                );
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        
        private void showMarketHolidayDialog(Market market) {
            // Uses the simple info layout but fills its result-time rows with the market days and
            // a resume notice instead of result times.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_market_info_simple);
            dialog.setCancelable(true);
            
            // Get views from dialog
            TextView tvMarketName = dialog.findViewById(R.id.tv_market_name);
            TextView tvOpenTime = dialog.findViewById(R.id.tv_open_time);
            TextView tvOpenResultTime = dialog.findViewById(R.id.tv_open_result_time);
            TextView tvCloseTime = dialog.findViewById(R.id.tv_close_time);
            TextView tvCloseResultTime = dialog.findViewById(R.id.tv_close_result_time);
            ImageView ivClose = dialog.findViewById(R.id.iv_close);
            Button btnOk = dialog.findViewById(R.id.btn_ok);
            
            tvMarketName.setText(market.getName() + " - MARKET HOLIDAY");
            
            // Build a short list of market days from a JSON-like array, e.g. ["Monday","Tuesday"]
            String daysText = "Market is closed today";
            if (market.getDays() != null && !market.getDays().isEmpty()) {
                try {
                    String days = market.getDays();
                    if (days.startsWith("[") && days.endsWith("]")) {
                        // Example: ["Monday","Tuesday"] loses its brackets, quotes and spaces,
                        // splits into Monday and Tuesday, and each name is cut to three letters,
                        // giving "Market Days: Mon, Tue". An empty array "[]" splits into one
                        // empty name and gives "Market Days: " with nothing after it.
                        String[] dayNames = days.substring(1, days.length() - 1).replace("\"", "").replace(" ", "").split(",");
                        StringBuilder builder = new StringBuilder("Market Days: ");
                        for (int i = 0; i < dayNames.length; i++) {
                            if (i > 0) {
                                builder.append(", ");
                            }
                            builder.append(dayNames[i].length() > 3 ? dayNames[i].substring(0, 3) : dayNames[i]);
                        }
                        daysText = builder.toString();
                    }
                } catch (Exception e) {
                    // Keep the default text
                }
            }
            
            String openTime12Hr = convertTo12HourFormat(market.getOpen_time());
            String closeTime12Hr = convertTo12HourFormat(market.getClose_time());
            
            // Both time rows keep the converted time after a fixed prefix and the word HOLIDAY, so
            // the usual times stay readable on the holiday notice.
            tvOpenTime.setText("\ud83d\udeab HOLIDAY - " + openTime12Hr);
            tvCloseTime.setText("\ud83d\udeab HOLIDAY - " + closeTime12Hr);
            tvOpenResultTime.setText(daysText);
            tvCloseResultTime.setText("Market will resume on next working day");
            
            // Set click listeners
            ivClose.setOnClickListener(v -> dialog.dismiss());
            btnOk.setOnClickListener(v -> dialog.dismiss());
            
            dialog.show();
            
            // Set dialog width to match parent
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                );
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        
        private void showSimpleMarketInfoDialog(Market market) {
            // Check if this is a starline or jackpot market
            boolean isStarline = market.isStarlineMarket();
            boolean isJackpot = market.isJackpotMarket();
            
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View bottomSheetView;
            
            if (isStarline) {
                // Inflated with a null parent because the BottomSheetDialog provides the container
                // when setContentView is called.
                bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_starline_info, null);
                setupStarlineBottomSheet(bottomSheetView, market, dialog);
            } else if (isJackpot) {
                // Use starline bottom sheet for jackpot (they have same fields)
                bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_starline_info, null);
                // Jackpot reuses the starline layout, so setupJackpotBottomSheet looks up the same
                // view ids as setupStarlineBottomSheet.
                setupJackpotBottomSheet(bottomSheetView, market, dialog);
            } else {
                bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_market_info, null);
                setupMainMarketBottomSheet(bottomSheetView, market, dialog);
            }
            
            // A new dialog is built on each call, and its content is set before show() so the
            // sheet opens with its filled views.
            dialog.setContentView(bottomSheetView);
            dialog.show();
        }
        
        /**
         * Fills the starline sheet with a title built from the slot time, today's date, a
         * two-state badge, the raw slot time and the close result.
         */
        private void setupStarlineBottomSheet(View bottomSheetView, Market market, BottomSheetDialog dialog) {
            // Find all views in bottom_sheet_starline_info.xml
            TextView tvMarketTitle = bottomSheetView.findViewById(R.id.tv_market_title);
            TextView tvDay = bottomSheetView.findViewById(R.id.tv_day);
            TextView tvDate = bottomSheetView.findViewById(R.id.tv_date);
            TextView tvStatusBadge = bottomSheetView.findViewById(R.id.tv_status_badge);
            TextView tvBidLastTime = bottomSheetView.findViewById(R.id.tv_bid_last_time);
            TextView tvResultTime = bottomSheetView.findViewById(R.id.tv_result_time);
            Button btnOk = bottomSheetView.findViewById(R.id.btn_ok);
            ImageView ivClose = bottomSheetView.findViewById(R.id.iv_close);
            
            // Set market title with "STARLINE" prefix
            String marketTitle = "STARLINE " + market.getTime();
            // Same "STARLINE " plus time title used for the intent in handleCircularElementClick,
            // so the sheet and the game screen show the same name.
            tvMarketTitle.setText(marketTitle);
            
            // Set current date and day
            Calendar calendar = Calendar.getInstance();
            // Weekday and date come from the device clock when the sheet opens and are formatted
            // in English whatever the device locale, the date in "dd MMM yyyy" form.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            
            tvDay.setText(dayFormat.format(calendar.getTime()));
            tvDate.setText(dateFormat.format(calendar.getTime()));
            
            // Set status badge
            String marketStatus = market.getCurrentPhase();
            String statusText;
            int statusColor;
            
            // Only "open" counts as running here; close_only, holiday and a null phase all show
            // "Closed for Today".
            if ("open".equals(marketStatus)) {
                statusText = "Running Now";
                statusColor = 0xFF4CAF50; // Green
            } else {
                statusText = "Closed for Today";
                statusColor = 0xFFE53935; // Red
            }
            
            tvStatusBadge.setText(statusText);
            // setBackgroundColor replaces the badge's background with a flat fill, unlike the
            // rounded badge built for main markets.
            tvStatusBadge.setBackgroundColor(statusColor);
            
            // Set times from market data
            tvBidLastTime.setText(market.getTime());
            // Both values are shown raw with no 12-hour conversion, and a null value leaves the
            // view empty.
            tvResultTime.setText(market.getClose_result());
            
            // Set click listeners for buttons
            ivClose.setOnClickListener(v -> dialog.dismiss());
            btnOk.setOnClickListener(v -> dialog.dismiss());
        }
        
        /**
         * Fills the main-market sheet with name, today's date, a three-state badge and four
         * converted times. Holiday is checked before the phase, as in bind.
         */
        private void setupMainMarketBottomSheet(View bottomSheetView, Market market, BottomSheetDialog dialog) {
            // Find all views in bottom_sheet_market_info.xml
            TextView tvMarketName = bottomSheetView.findViewById(R.id.tv_market_name);
            TextView tvDay = bottomSheetView.findViewById(R.id.tv_day);
            TextView tvDate = bottomSheetView.findViewById(R.id.tv_date);
            TextView tvStatusBadge = bottomSheetView.findViewById(R.id.tv_status_badge);
            TextView tvOpenTime = bottomSheetView.findViewById(R.id.tv_open_time);
            TextView tvOpenResultTime = bottomSheetView.findViewById(R.id.tv_open_result_time);
            TextView tvCloseTime = bottomSheetView.findViewById(R.id.tv_close_time);
            TextView tvCloseResultTime = bottomSheetView.findViewById(R.id.tv_close_result_time);
            Button btnOk = bottomSheetView.findViewById(R.id.btn_ok);
            ImageView ivClose = bottomSheetView.findViewById(R.id.iv_close);
            
            // Set market name as title (API field: name)
            tvMarketName.setText(market.getName());
            
            // Set current date and day
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            tvDay.setText(dayFormat.format(calendar.getTime()));
            tvDate.setText(dateFormat.format(calendar.getTime()));
            
            // Set dynamic status badge based on current phase
            boolean isHoliday = market.isIs_holiday();
            // A null phase is replaced by "closed" just below, before the switch, because
            // switching on a null String throws.
            String currentPhase = market.getCurrentPhase();
            
            // Default phase if null
            if (currentPhase == null) currentPhase = "closed";
            
            String statusText;
            int statusColor;
            
            // Check if market is on holiday first
            if (isHoliday) {
                // A holiday takes the red badge whatever the phase, matching the row's holiday
                // display.
                statusText = "Market Holiday";
                statusColor = 0xFFE53935; // Red
            } else {
                switch (currentPhase) {
                    case "open":
                        // The sheet labels the open phase "Running for Open", while the row in
                        // bind shows "Running Now" for the same phase.
                        statusText = "Running for Open";
                        statusColor = 0xFF4CAF50; // Green for open betting
                        break;
                    case "close_only":
                        statusText = "Running for Close";
                        statusColor = 0xFFFF9800; // Orange for close-only
                        break;
                    case "closed":
                    default:
                        statusText = "Closed for Today";
                        statusColor = 0xFFE53935; // Red for closed
                        break;
                }
            }
            
            tvStatusBadge.setText(statusText);
            
            // Set custom background with dynamic color
            android.graphics.drawable.GradientDrawable statusBg = new android.graphics.drawable.GradientDrawable();
            statusBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            // The radius is 20dp converted to pixels; at density 2.0 that is 40 px.
            statusBg.setCornerRadius(20 * context.getResources().getDisplayMetrics().density);
            statusBg.setColor(statusColor);
            tvStatusBadge.setBackground(statusBg);
            
            // Convert and set times in 12-hour format (API fields: open_time, close_time)
            String openTime12Hr = convertTo12HourFormat(market.getOpen_time());
            String closeTime12Hr = convertTo12HourFormat(market.getClose_time());
            
            tvOpenTime.setText(openTime12Hr);
            tvCloseTime.setText(closeTime12Hr);
            
            // Result times come straight from API fields (open_result_time, close_result)
            String openResultTime12Hr = convertTo12HourFormat(market.getOpen_result_time());
            // Result times use the same converter as the bid times, so missing values show "N/A".
            String closeResultTime12Hr = convertTo12HourFormat(market.getClose_result());
            
            tvOpenResultTime.setText(openResultTime12Hr);
            tvCloseResultTime.setText(closeResultTime12Hr);
            
            // Set click listeners
            btnOk.setOnClickListener(v -> dialog.dismiss());
            // The close icon is checked for null here, while the OK button above is used without a
            // check.
            if (ivClose != null) {
                ivClose.setOnClickListener(v -> dialog.dismiss());
            }
        }
        
        /**
         * Fills the starline layout for a jackpot. It differs from the starline setup in its title
         * and in falling back to other values when the slot time or result is missing.
         */
        private void setupJackpotBottomSheet(View bottomSheetView, Market market, BottomSheetDialog dialog) {
            // Find all views in bottom_sheet_starline_info.xml (same layout as starline)
            TextView tvMarketTitle = bottomSheetView.findViewById(R.id.tv_market_title);
            TextView tvDay = bottomSheetView.findViewById(R.id.tv_day);
            TextView tvDate = bottomSheetView.findViewById(R.id.tv_date);
            TextView tvStatusBadge = bottomSheetView.findViewById(R.id.tv_status_badge);
            TextView tvBidLastTime = bottomSheetView.findViewById(R.id.tv_bid_last_time);
            TextView tvResultTime = bottomSheetView.findViewById(R.id.tv_result_time);
            Button btnOk = bottomSheetView.findViewById(R.id.btn_ok);
            ImageView ivClose = bottomSheetView.findViewById(R.id.iv_close);
            
            // Set market title as jackpot name
            tvMarketTitle.setText(market.getName());
            
            // Set current date and day
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            
            tvDay.setText(dayFormat.format(calendar.getTime()));
            tvDate.setText(dateFormat.format(calendar.getTime()));
            
            // Set status badge
            String marketStatus = market.getCurrentPhase();
            String statusText;
            int statusColor;
            
            // As in the starline sheet, only the "open" phase counts as running, even though a
            // jackpot tap decides by the is-open string.
            if ("open".equals(marketStatus)) {
                statusText = "Running Now";
                statusColor = 0xFF4CAF50; // Green
            } else {
                statusText = "Closed for Today";
                statusColor = 0xFFE53935; // Red
            }
            
            tvStatusBadge.setText(statusText);
            tvStatusBadge.setBackgroundColor(statusColor);
            
            // Set times with fallback to open_time or N/A if empty
            String bidTime = market.getTime();
            // When the slot time is missing, the converted open time is shown instead; if that is
            // also null, convertTo12HourFormat gives "N/A".
            if (bidTime == null || bidTime.isEmpty()) {
                bidTime = convertTo12HourFormat(market.getOpen_time());
            }
            tvBidLastTime.setText(bidTime);
            
            String resultTime = market.getClose_result();
            // The result time is shown raw; only a null or empty value is replaced, with "N/A".
            if (resultTime == null || resultTime.isEmpty()) {
                resultTime = "N/A";
            }
            tvResultTime.setText(resultTime);
            
            // Set click listeners for buttons
            if (ivClose != null) {
                // Both buttons are checked for null before listeners are attached, so a layout
                // without them still opens the sheet, which can then be dismissed by other means
                // only.
                ivClose.setOnClickListener(v -> dialog.dismiss());
            }
            if (btnOk != null) {
                btnOk.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }
}
