/*
 * Shows deposit records as item_deposit_history rows. It also holds the static amount, status-text
 * and status-colour helpers that WithdrawalHistoryAdapter calls. The whole list reference is
 * swapped through replaceItems, which redraws every row. Null text fields from the response are
 * shown as empty strings instead of being passed to setText.
 */
package com.miratix.rana567.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.rana567.R;
import com.miratix.rana567.models.DepositHistoryResponse;

import java.util.List;

/**
 * One row per deposit: amount, status (coloured), time, order id and gateway.
 */
public class DepositHistoryAdapter extends RecyclerView.Adapter<DepositHistoryAdapter.DepositViewHolder> {

    private final Context context;
    /**
     * Not final, so replaceItems can swap it. It must not be null, because getItemCount calls size
     * on it.
     */
    private List<DepositHistoryResponse.DepositItem> items;

    public DepositHistoryAdapter(Context context, List<DepositHistoryResponse.DepositItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the given list by reference and refreshes all rows, since no per-item change is known.
     */
    public void replaceItems(List<DepositHistoryResponse.DepositItem> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DepositViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_deposit_history, parent, false);
        return new DepositViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DepositViewHolder holder, int position) {
        DepositHistoryResponse.DepositItem item = items.get(position);
        holder.tvAmount.setText(formatAmount(item.getAmount()));
        holder.tvStatus.setText(statusText(item.getStatus()));
        // statusColor returns a colour resource id, not a colour value, so it is resolved against
        // the context before setTextColor.
        holder.tvStatus.setTextColor(ContextCompat.getColor(context, statusColor(item.getStatus())));
        holder.tvDate.setText(item.getCreatedAt() != null ? item.getCreatedAt() : "");
        holder.tvOrderId.setText(item.getOrderId() != null ? "Order: " + item.getOrderId() : "");
        holder.tvDepositMode.setText(item.getDepositMode() != null ? item.getDepositMode() : "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** "₹500" for whole amounts, "₹500.50" otherwise. */
    static String formatAmount(double amount) {
        // A value equal to its floor is cast to long, so 500.0 gives "₹500". 500.5 fails that test
        // and goes through %.2f, giving "₹500.50". %.2f uses the default locale, so the decimal
        // separator can vary.
        return "₹" + (amount == Math.floor(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount));
    }

    /** The status upper-cased ("PENDING" when there is none). */
    static String statusText(String status) {
        // Null and empty both fall back to PENDING. Otherwise "approved" becomes "APPROVED",
        // upper-cased with the default locale.
        return status == null || status.isEmpty() ? "PENDING" : status.toUpperCase();
    }

    /** Green for a credited or approved entry, red for a failed or rejected one, orange while pending. */
    static int statusColor(String status) {
        // Null becomes an empty string so the equals checks below cannot throw, and lower-casing
        // lets "SUCCESS" or "Success" match too. Anything unmatched, including null or an unknown
        // word, falls through to the pending colour.
        String s = status == null ? "" : status.toLowerCase();
        if (s.equals("success") || s.equals("approved")) return R.color.wallet_status_success;
        if (s.equals("failed") || s.equals("rejected")) return R.color.wallet_status_failed;
        return R.color.wallet_status_pending;
    }

    static class DepositViewHolder extends RecyclerView.ViewHolder {
        final TextView tvAmount, tvStatus, tvDate, tvOrderId, tvDepositMode;

        DepositViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvOrderId = itemView.findViewById(R.id.tv_order_id);
            tvDepositMode = itemView.findViewById(R.id.tv_deposit_mode);
        }
    }
}
