/*
 * Shows withdrawal requests as item_withdrawal_history rows. It reuses DepositHistoryAdapter's
 * static helpers, so amount format, status wording and status colour match the deposit history
 * exactly. The whole list is swapped through replaceItems, and null text fields are shown as empty
 * strings.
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
import com.miratix.rana567.models.WithdrawHistoryResponse;

import java.util.List;

/**
 * One row per withdrawal request: amount, status (coloured), time, and the bank it goes to.
 */
public class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.WithdrawViewHolder> {

    private final Context context;
    /**
     * Replaced by replaceItems. It must not be null, because getItemCount reads its size.
     */
    private List<WithdrawHistoryResponse.WithdrawItem> items;

    public WithdrawalHistoryAdapter(Context context, List<WithdrawHistoryResponse.WithdrawItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Takes the new list by reference and redraws every row.
     */
    public void replaceItems(List<WithdrawHistoryResponse.WithdrawItem> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WithdrawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_withdrawal_history, parent, false);
        return new WithdrawViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawViewHolder holder, int position) {
        WithdrawHistoryResponse.WithdrawItem item = items.get(position);
        // Formatted the same way as deposits: 1200.0 shows as "₹1200" and 1200.25 as "₹1200.25".
        holder.tvAmount.setText(DepositHistoryAdapter.formatAmount(item.getAmount()));
        holder.tvStatus.setText(DepositHistoryAdapter.statusText(item.getStatus()));
        holder.tvStatus.setTextColor(ContextCompat.getColor(context,
                DepositHistoryAdapter.statusColor(item.getStatus())));
        holder.tvDate.setText(item.getCreatedAt() != null ? item.getCreatedAt() : "");
        holder.tvBankName.setText(item.getBank() != null ? item.getBank() : "");
        // The "A/C " prefix is added only when an account number exists, so a missing one leaves
        // the field blank instead of showing a bare prefix.
        holder.tvAccountNumber.setText(item.getAcno() != null ? "A/C " + item.getAcno() : "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class WithdrawViewHolder extends RecyclerView.ViewHolder {
        final TextView tvAmount, tvStatus, tvDate, tvBankName, tvAccountNumber;

        WithdrawViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvBankName = itemView.findViewById(R.id.tv_bank_name);
            tvAccountNumber = itemView.findViewById(R.id.tv_account_number);
        }
    }
}
