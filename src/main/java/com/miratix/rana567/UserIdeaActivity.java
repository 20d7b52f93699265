/*
 * Lets the user send an idea, made of a title and a description, to the server. onCreate inflates
 * the layout and binds the views. It sets the header to a fixed title and the stored wallet
 * balance, builds the API service, reads the auth token once and then wires the submit button.
 * Submitting checks both fields, shows a loading indicator and posts the request. Success clears
 * the fields and shows a bottom sheet whose OK button dismisses it and closes the activity;
 * failure shows a toast.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.SubmitIdeaRequest;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserIdeaActivity extends AppCompatActivity {

    private EditText etTitle, etDescription;
    private Button btnSubmit;
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * This is read once in initApi, so a token stored later while this activity is open is not
     * used.
     */
    private String sessionToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_idea);

        // initViews must come before setupSubmitButton, which dereferences btnSubmit without a
        // null check.
        initViews();
        initApi();
        setupSubmitButton();
    }

    private void initViews() {
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvMarketName = findViewById(R.id.tv_market_name);
        TextView tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        // Header views are null-checked, but etTitle, etDescription and btnSubmit are used later
        // without checks.
        if (ivBack != null) {
            ivBack.setOnClickListener(this::onBackClicked);
        }
        if (tvMarketName != null) {
            tvMarketName.setText("USER IDEA");
            tvMarketName.setSelected(true);
        }

        if (tvWalletBalance != null) {
            SharedPreferences prefs = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
            // Falls back to "0" when no balance is stored, and shows the stored string as is.
            String balance = prefs.getString("wallet_balance", "0");
            tvWalletBalance.setText(balance);
        }

        etTitle = findViewById(R.id.et_title);
        etDescription = findViewById(R.id.et_description);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    private void initApi() {
        ApiClient.init(this);
        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        sessionToken = sharedPreferences.getString("auth_token", "");
    }

    private void setupSubmitButton() {
        btnSubmit.setOnClickListener(this::onSubmitClicked);
    }

    private void submitIdea() {
        // Trimming makes whitespace-only input count as empty: for example, "   " becomes "" and
        // fails the check below.
        String title = etTitle.getText().toString().trim();
        String description = etDescription.getText().toString().trim();

        // The title is checked first, so when both fields are empty only the title gets the error
        // and focus.
        if (title.isEmpty()) {
            etTitle.setError("Please enter a title");
            etTitle.requestFocus();
            return;
        }

        if (description.isEmpty()) {
            etDescription.setError("Please enter your idea");
            etDescription.requestFocus();
            return;
        }

        // The loading indicator is hidden at the start of both callbacks, so it is cleared on
        // success, on an error code and on a network failure.
        LoadingUtils.showLoading(this);

        SubmitIdeaRequest request = new SubmitIdeaRequest(title, description);
        apiService.submitIdea(sessionToken, request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                LoadingUtils.hideLoading(UserIdeaActivity.this);
                // Any 2xx response with a non-null body counts as success; the ApiResponse
                // contents are not inspected.
                if (response.isSuccessful() && response.body() != null) {
                    // Fields are cleared only on success, so after a failure the user can resend
                    // the same text.
                    etTitle.setText("");
                    etDescription.setText("");
                    showSuccessBottomSheet();
                } else {
                    Toast.makeText(UserIdeaActivity.this, "Failed to submit idea. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LoadingUtils.hideLoading(UserIdeaActivity.this);
                Toast.makeText(UserIdeaActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSuccessBottomSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        // This inflates with a null root because the sheet's setContentView supplies the parent.
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_success, null);
        sheet.setContentView(view);
        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> dismissSuccessSheet(sheet, v));
        sheet.show();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
    private void onSubmitClicked(View view) {
        submitIdea();
    }
    private void dismissSuccessSheet(BottomSheetDialog sheet, View view) {
        sheet.dismiss();
        // finish after dismissing closes the activity, so OK leaves the idea screen.
        finish();
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void onBackButtonClick(UserIdeaActivity activity, View v) { activity.onBackClicked(v); }

    /**
     * This static forwarder reaches the private submit handler from code that holds an activity
     * reference.
     */
    public static void onSubmitButtonClick(UserIdeaActivity activity, View v) { activity.onSubmitClicked(v); }

    /**
     * This static forwarder dismisses the given sheet and finishes the activity, the same as the
     * sheet's own OK listener.
     */
    public static void handleSheetOkClick(UserIdeaActivity activity, BottomSheetDialog sheet, View v) { activity.dismissSuccessSheet(sheet, v); }
}
