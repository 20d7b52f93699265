/*
 * Lists the user's withdrawal bank accounts in a RecyclerView backed by the accounts list.
 * loadAccounts clears and refills that list from the server on create, after a successful add, and
 * after every set-default or delete answer. Each row binds its own account into click handlers:
 * the badge calls setDefault unless the account is already the default, and the delete button
 * opens a confirmation sheet before the delete request. Set-default and delete share
 * ReloadCallback, which hides the loader, shows the server's message and reloads. The auth token
 * and ApiService are read once in onCreate and reused by every request.
 */
package com.miratix.rana567;

import android.content.Intent;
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

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.DeleteBankRequest;
import com.miratix.rana567.models.SetDefaultBankRequest;
import com.miratix.rana567.models.WithdrawDetailsResponse;
import com.miratix.rana567.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's withdrawal bank accounts: the list from the server, the default one marked. An account
 * can be made the default or deleted (after a confirmation); a new one is added through
 * AddBankAccountActivity, after which the list is loaded again.
 */
public class BankDetailsActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to tell the add-account result from any other.
     */
    private static final int ADD_BANK_REQUEST_CODE = 2001;

    private ApiService apiService;
    private String authToken;
    private RecyclerView rvBankAccounts;
    private View emptyState;
    /**
     * Shared with the adapter, which reads it by position; every change to it is followed by
     * showAccounts so the view is told of it.
     */
    private final List<WithdrawDetailsResponse.BankDetail> accounts = new ArrayList<>();
    /**
     * Created at field initialisation, before onCreate; this works because it reads the outer
     * accounts list instead of holding its own.
     */
    private final AccountAdapter adapter = new AccountAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);

        apiService = ApiClient.getClient().create(ApiService.class);
        // Empty when nothing is stored; requests are then sent with an empty token.
        authToken = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE).getString("auth_token", "");

        ((TextView) findViewById(R.id.tv_market_name)).setText("BANK DETAILS");
        ((TextView) findViewById(R.id.tv_wallet_balance)).setText(
                getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE).getString("wallet_balance", "0"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        rvBankAccounts = findViewById(R.id.rv_bank_accounts);
        emptyState = findViewById(R.id.empty_state);
        rvBankAccounts.setLayoutManager(new LinearLayoutManager(this));
        rvBankAccounts.setAdapter(adapter);

        findViewById(R.id.btn_add_new_bank).setOnClickListener(v -> openAddBankAccount());

        loadAccounts();
    }

    private void openAddBankAccount() {
        Intent intent = new Intent(this, AddBankAccountActivity.class);
        // Passes the current number of accounts to the add screen; the figure is as fresh as the
        // last load.
        intent.putExtra("account_count", accounts.size());
        startActivityForResult(intent, ADD_BANK_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or any other result leaves the list as it is; only RESULT_OK triggers a reload.
        if (requestCode == ADD_BANK_REQUEST_CODE && resultCode == RESULT_OK) loadAccounts();
    }

    private void loadAccounts() {
        LoadingUtils.showLoading(this);
        apiService.getWithdrawDetails(authToken).enqueue(new Callback<WithdrawDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<WithdrawDetailsResponse> call,
                                   @NonNull Response<WithdrawDetailsResponse> response) {
                LoadingUtils.hideLoading(BankDetailsActivity.this);
                // The list is cleared on every answer, so an HTTP error shows the empty state
                // instead of stale accounts.
                accounts.clear();
                if (response.isSuccessful() && response.body() != null) {
                    // A successful answer with null data is treated like an empty list.
                    if (response.body().getData() != null) accounts.addAll(response.body().getData());
                } else {
                    Toast.makeText(BankDetailsActivity.this, "Failed to load bank accounts", Toast.LENGTH_SHORT).show();
                }
                // Called on both paths so the adapter and the list and empty-state visibility
                // match the cleared or refilled list.
                showAccounts();
            }

            @Override
            public void onFailure(@NonNull Call<WithdrawDetailsResponse> call, @NonNull Throwable t) {
                LoadingUtils.hideLoading(BankDetailsActivity.this);
                // A network failure also empties the list, leaving only the empty state and the
                // toast.
                accounts.clear();
                showAccounts();
                Toast.makeText(BankDetailsActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAccounts() {
        adapter.notifyDataSetChanged();
        // Exactly one of the list and the empty state is visible: the empty state for zero
        // accounts, otherwise the list.
        rvBankAccounts.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        emptyState.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setDefault(WithdrawDetailsResponse.BankDetail account) {
        LoadingUtils.showLoading(this);
        // Only the account id is sent. The list is reloaded by ReloadCallback rather than updated
        // locally, so the default marker always comes from the server.
        apiService.setDefaultBank(authToken, new SetDefaultBankRequest(account.getId()))
                .enqueue(new ReloadCallback("Failed to set the default account"));
    }

    private void confirmDelete(WithdrawDetailsResponse.BankDetail account) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        // Inflated without a parent, since the sheet supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.dialog_bank_account_confirmation, null);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText("Delete Bank Account");
        ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(
                "Delete the account " + account.getAcno() + " (" + account.getBank() + ")?");
        view.findViewById(R.id.btn_no).setOnClickListener(v -> sheet.dismiss());
        // The loader and the request come only after the user confirms; No just dismisses the
        // sheet.
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            sheet.dismiss();
            LoadingUtils.showLoading(this);
            apiService.deleteBankAccount(authToken, new DeleteBankRequest(account.getId()))
                    .enqueue(new ReloadCallback("Failed to delete the account"));
        });
        sheet.setContentView(view);
        sheet.show();
    }

    /** Shows the server's message and loads the list again. */
    private class ReloadCallback implements Callback<ApiResponse> {
        /**
         * Toast text used when the answer carries no message.
         */
        private final String failure;

        ReloadCallback(String failure) {
            this.failure = failure;
        }

        @Override
        public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
            LoadingUtils.hideLoading(BankDetailsActivity.this);
            // The server's message is shown whenever present. On an HTTP error Retrofit gives a
            // null body, so the fixed failure text is shown instead.
            String msg = response.body() != null && response.body().getMessage() != null
                    ? response.body().getMessage() : failure;
            Toast.makeText(BankDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            // The list is reloaded after every answer, successful or not, so it shows what the
            // server now holds.
            loadAccounts();
        }

        @Override
        public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
            LoadingUtils.hideLoading(BankDetailsActivity.this);
            // On a network failure no reload is made, and the list keeps its previous contents.
            Toast.makeText(BankDetailsActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bank_account, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            WithdrawDetailsResponse.BankDetail account = accounts.get(position);
            // Only a value of exactly 1 counts as default; any other value gets the SET AS DEFAULT
            // badge.
            boolean isDefault = account.getDefaultAc() == 1;
            holder.tvName.setText(account.getName());
            holder.tvBank.setText(account.getBank());
            holder.tvAccountNumber.setText("A/C " + account.getAcno());
            holder.tvIfsc.setText("IFSC " + account.getIfsc());
            // The default account is marked; any other offers to become it.
            holder.tvBadge.setText(isDefault ? "DEFAULT" : "SET AS DEFAULT");
            holder.tvBadge.setEnabled(!isDefault);
            // The listener is set on every bind, null for the default row, because holders are
            // recycled and a listener left from another row would act on that row's account.
            holder.tvBadge.setOnClickListener(isDefault ? null : v -> setDefault(account));
            // The lambda captures the account bound at this position, so the confirmation names
            // and deletes exactly that account.
            holder.btnDelete.setOnClickListener(v -> confirmDelete(account));
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvName, tvBank, tvAccountNumber, tvIfsc, tvBadge, btnDelete;

            Holder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_account_holder_name);
                tvBank = itemView.findViewById(R.id.tv_bank_name);
                tvAccountNumber = itemView.findViewById(R.id.tv_account_number);
                tvIfsc = itemView.findViewById(R.id.tv_ifsc_code);
                tvBadge = itemView.findViewById(R.id.tv_status_badge);
                btnDelete = itemView.findViewById(R.id.btn_delete);
            }
        }
    }
}
