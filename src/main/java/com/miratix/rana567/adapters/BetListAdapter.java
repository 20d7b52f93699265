/*
 * Binds each BetItem in a list to an item_bet row that shows its digit, points and game type, with
 * a delete button that can be hidden. The list and the showDelete flag are fixed at construction.
 * Delete taps are not handled here: they go up through OnDeleteListener, and the owner removes the
 * entry from its list and then notifies this adapter.
 */
package com.miratix.rana567.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.rana567.R;
import com.miratix.rana567.models.BetItem;

import java.util.List;

/**
 * Rows of queued bets (number, points, session). Holds the caller's own list, not a copy: the
 * caller changes that list and then notifies this adapter.
 */
public class BetListAdapter extends RecyclerView.Adapter<BetListAdapter.BetViewHolder> {

    /**
     * Receives the adapter position of the row whose delete button was tapped. The adapter itself
     * never removes the item.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private final List<BetItem> bets;
    private final boolean showDelete;
    /**
     * May stay null, and taps are then ignored. It can be set after construction because the click
     * lambda reads this field when the button is tapped, not when the row is bound.
     */
    private OnDeleteListener onDeleteListener;

    public BetListAdapter(List<BetItem> bets, boolean showDelete) {
        this.bets = bets;
        this.showDelete = showDelete;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    @NonNull
    @Override
    public BetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bet, parent, false);
        return new BetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BetViewHolder holder, int position) {
        BetItem bet = bets.get(position);
        holder.tvBetNumber.setText(bet.getDigit());
        // Points is an int, so it is turned into text first. Passing the int straight to setText
        // would be read as a string resource id.
        holder.tvBetAmount.setText(String.valueOf(bet.getPoints()));
        holder.tvGameType.setText(bet.getGameType());
        // Visibility is set on every bind because holders are recycled between rows.
        holder.btnDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        holder.btnDelete.setOnClickListener(v -> {
            // Read at click time: the bind-time position is stale once an earlier row is removed.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onDeleteListener != null) onDeleteListener.onDelete(pos);
        });
    }

    @Override
    public int getItemCount() {
        return bets.size();
    }

    static class BetViewHolder extends RecyclerView.ViewHolder {
        final TextView tvBetNumber;
        final TextView tvBetAmount;
        final TextView tvGameType;
        final View btnDelete;

        BetViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBetNumber = itemView.findViewById(R.id.tv_bet_number);
            tvBetAmount = itemView.findViewById(R.id.tv_bet_amount);
            tvGameType = itemView.findViewById(R.id.tv_game_type);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
