/*
 * Collects a holder name, bank name, IFSC code and account number, and sends them to the server
 * through updateWithdrawDetails. The add button is enabled only when all four fields are non-empty
 * and the IFSC has passed a remote lookup. Each IFSC edit clears that verification. A well-formed
 * 11-character code starts a new HTTP lookup, whose reply is applied on the UI thread only if the
 * field still holds the same code. A successful lookup fills in the bank name. On submit the form
 * is checked again, and a server success returns RESULT_OK to the caller and closes the screen.
 */
package com.miratix.rana567;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.UpdateWithdrawDetailsRequest;
import com.miratix.rana567.utils.LoadingUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBankAccountActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvMarketName, tvWalletBalance, tvFeeDisplay;
    private TextView tvIfscStatus;
    private EditText etAccountHolderName, etBankName, etIfscCode, etAccountNumber;
    private Button btnAddAccount;

    private SharedPreferences sharedPreferences;
    private ApiService apiService;

    /**
     * Read once in initApi from the "auth_token" preference, or an empty string if it is absent.
     * It is passed as an explicit argument on every updateWithdrawDetails call.
     */
    private String authToken;

    /**
     * Set only in loadUserBankAccountCount from the intent extra; the default of 0 leaves
     * isFirstAccount true.
     */
    private int   currentAccountCount = 0;
    private boolean isFirstAccount    = true;

    // IFSC regex: 4 letters + 0 + 6 alphanumeric  →  total 11 chars
    // e.g. SBIN0001234, HDFC0002027
    static final String IFSC_REGEX = "^[A-Z]{4}0[A-Z0-9]{6}$";

    /**
     * True only after a successful lookup whose code still matches the field. Every IFSC edit sets
     * it back to false, and both updateButtonState and validateForm require it.
     */
    private boolean isIfscVerified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_account);

        // initViews runs before initApi, so the wallet balance is read while sharedPreferences is
        // still null. Listener setup has to follow initViews because it dereferences the view
        // fields.
        initViews();
        initApi();
        setupClickListeners();
        setupTextWatchers();
        loadUserBankAccountCount();
    }

    private void initViews() {
        ivBack              = findViewById(R.id.iv_back);
        tvMarketName        = findViewById(R.id.tv_market_name);
        tvWalletBalance     = findViewById(R.id.tv_wallet_balance);
        tvFeeDisplay        = findViewById(R.id.tv_fee_display);
        tvIfscStatus        = findViewById(R.id.tv_ifsc_status);
        etAccountHolderName = findViewById(R.id.et_account_holder_name);
        etBankName          = findViewById(R.id.et_bank_name);
        etIfscCode          = findViewById(R.id.et_ifsc_code);
        etAccountNumber     = findViewById(R.id.et_account_number);
        btnAddAccount       = findViewById(R.id.btn_add_account);

        tvMarketName.setText("ADD BANK ACCOUNT");
        tvWalletBalance.setText("₹ " + getWalletBalanceString());
    }

    private void initApi() {
        apiService  = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        authToken = sharedPreferences.getString("auth_token", "");
    }

    private void setupClickListeners() {
        ivBack.setOnClickListener(this::onBackClicked);
        btnAddAccount.setOnClickListener(this::onAddClicked);
    }

    // ──────────────────────────────────────────────────────────
    //  IFSC + Button enable/disable watchers
    // ──────────────────────────────────────────────────────────
    private void setupTextWatchers() {
        // Re-evaluates the button after each edit of the three other fields; the IFSC field has
        // its own watcher that also calls updateButtonState.
        TextWatcher commonWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { updateButtonState(); }
        };

        etAccountHolderName.addTextChangedListener(commonWatcher);
        etBankName.addTextChangedListener(commonWatcher);
        etAccountNumber.addTextChangedListener(commonWatcher);

        etIfscCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // Trimming and upper-casing lets " sbin0001234" match the regex, while the text in
                // the field stays as typed.
                String ifsc = s.toString().trim().toUpperCase();

                // ← IFSC change hua → verify reset karo
                isIfscVerified = false;
                // Runs right after the reset, so the button is disabled at once while a new lookup
                // is pending.
                updateButtonState();

                // Only exactly 11 characters triggers a check. Typing the 10th character hides the
                // status; the 11th either starts a lookup or shows the format error.
                if (ifsc.length() == 11) {
                    if (isValidIfscCode(ifsc)) {
                        tvIfscStatus.setVisibility(View.VISIBLE);
                        tvIfscStatus.setTextColor(Color.parseColor("#FF9800")); // orange = verifying
                        tvIfscStatus.setText("Verifying IFSC…");
                        verifyIfscCode(ifsc);
                    } else {
                        tvIfscStatus.setVisibility(View.VISIBLE);
                        tvIfscStatus.setTextColor(Color.parseColor("#E53935")); // red
                        tvIfscStatus.setText("✗ Invalid IFSC format");
                    }
                } else {
                    tvIfscStatus.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateButtonState() {
        // Trimming makes a field holding only spaces count as empty.
        boolean fieldsOk =
                !etAccountHolderName.getText().toString().trim().isEmpty() &&
                        !etBankName.getText().toString().trim().isEmpty() &&
                        !etIfscCode.getText().toString().trim().isEmpty() &&
                        !etAccountNumber.getText().toString().trim().isEmpty();

        // IFSC verified bhi hona chahiye
        btnAddAccount.setEnabled(fieldsOk && isIfscVerified);
    }

    // ──────────────────────────────────────────────────────────
    //  ADD ACCOUNT CLICK
    // ──────────────────────────────────────────────────────────
    private void onAddClicked(View v) {
        // Validation runs again on click and stops at the first failing field, setting an error on
        // it and giving it focus.
        if (!validateForm()) return;
        addBankAccount();
    }

    // ──────────────────────────────────────────────────────────
    //  VALIDATION
    // ──────────────────────────────────────────────────────────
    private boolean validateForm() {

        // 1. Account holder name not empty
        String holderName = etAccountHolderName.getText().toString().trim();
        if (holderName.isEmpty()) {
            etAccountHolderName.setError("Account holder name is required");
            etAccountHolderName.requestFocus();
            return false;
        }

        // 2. Bank name not empty
        String bankName = etBankName.getText().toString().trim();
        if (bankName.isEmpty()) {
            etBankName.setError("Bank name is required");
            etBankName.requestFocus();
            return false;
        }

        // 3. IFSC format valid
        String ifsc = etIfscCode.getText().toString().trim().toUpperCase();
        if (ifsc.isEmpty()) {
            etIfscCode.setError("IFSC code is required");
            etIfscCode.requestFocus();
            return false;
        }
        if (!isValidIfscCode(ifsc)) {
            etIfscCode.setError("Invalid IFSC code format");
            etIfscCode.requestFocus();
            return false;
        }
        // API se verified nahi hai to bhi block karo
        if (!isIfscVerified) {
            etIfscCode.setError("Please wait for IFSC verification");
            etIfscCode.requestFocus();
            return false;
        }

        // 4. Account number — 9 to 18 digits
        String accNo = etAccountNumber.getText().toString().trim();
        if (accNo.isEmpty()) {
            etAccountNumber.setError("Account number is required");
            etAccountNumber.requestFocus();
            return false;
        }
        // Only the length is checked here and both bounds are inclusive: 8 characters fails, 9 and
        // 18 pass, 19 fails.
        if (accNo.length() < 9 || accNo.length() > 18) {
            etAccountNumber.setError("Account number should be 9-18 digits");
            etAccountNumber.requestFocus();
            return false;
        }

        return true;
    }

    // ──────────────────────────────────────────────────────────
    //  IFSC VALIDATION
    // ──────────────────────────────────────────────────────────
    private boolean isValidIfscCode(String ifsc) {
        // String.matches must match the whole string, and the pattern accepts only upper case, so
        // callers upper-case the code first.
        return ifsc.matches(IFSC_REGEX);
    }

    // ──────────────────────────────────────────────────────────
    //  API: verify IFSC + get bank name
    // ──────────────────────────────────────────────────────────
    private void verifyIfscCode(String ifsc) {
        // A separate client is used here, so this lookup goes out without ApiClient's headers and
        // interceptors.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(System.getProperty("rana567.ifsc", "https://ifsc.razorpay.com/") + ifsc)
                .build();

        // enqueue delivers the result on an OkHttp background thread, which is why every view
        // change goes through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(() -> {
                    tvIfscStatus.setVisibility(View.VISIBLE);
                    tvIfscStatus.setTextColor(Color.parseColor("#E53935"));
                    tvIfscStatus.setText("✗ Could not verify IFSC");
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String bank = "";
                String branch = "";
                boolean found = false;
                // found becomes true only for a 2xx reply whose body parses as a JSON object. A
                // non-2xx reply ends as "not found". Missing BANK or BRANCH keys give empty
                // strings but still count as verified.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        bank = json.optString("BANK", "");
                        branch = json.optString("BRANCH", "");
                        found = true;
                    } catch (Exception ignored) {}
                }
                // The body was already read by string(); closing releases the connection.
                response.close();

                // These copies exist because the lambda below can capture only effectively final
                // locals.
                final String foundBank = bank;
                final String foundBranch = branch;
                final boolean verified = found;
                runOnUiThread(() -> {
                    // IFSC field badal gaya ho to purana result ignore karo
                    if (!ifsc.equals(etIfscCode.getText().toString().trim().toUpperCase())) return;

                    // For example, a reply for SBIN0001234 that arrives after the field was
                    // changed to HDFC0002027 returns early above, so it can neither verify nor
                    // reject the newer code.
                    tvIfscStatus.setVisibility(View.VISIBLE);
                    if (verified) {
                        isIfscVerified = true;
                        tvIfscStatus.setTextColor(Color.parseColor("#4CAF50")); // green
                        tvIfscStatus.setText("✓ " + foundBank + " – " + foundBranch);
                        // Auto-fill bank name
                        if (!foundBank.isEmpty()) {
                            // setText fires commonWatcher on the bank field, which calls
                            // updateButtonState again.
                            etBankName.setText(foundBank);
                        }
                    } else {
                        isIfscVerified = false;
                        tvIfscStatus.setTextColor(Color.parseColor("#E53935"));
                        tvIfscStatus.setText("✗ IFSC not found");
                    }
                    // Needed because isIfscVerified has just changed and the button state depends
                    // on it.
                    updateButtonState();
                });
            }
        });
    }

    private String getWalletBalanceString() {
        String bal = "0";
        try {
            // initViews() runs before initApi(), so prefs may not be loaded yet
            SharedPreferences prefs = sharedPreferences != null
                    ? sharedPreferences
                    : getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
            // A non-numeric stored value throws and is caught, leaving "0". "%.0f" rounds to whole
            // rupees, so "1234.56" is shown as "1235".
            double b = Double.parseDouble(prefs.getString("wallet_balance", "0"));
            bal = String.format("%.0f", b);
        } catch (Exception ignored) {}
        return bal;
    }

    // ──────────────────────────────────────────────────────────
    //  LOAD USER'S EXISTING ACCOUNT COUNT
    // ──────────────────────────────────────────────────────────
    private void loadUserBankAccountCount() {
        // Count Intent extra se aata hai
        currentAccountCount = getIntent().getIntExtra("account_count", 0);

        isFirstAccount = (currentAccountCount == 0);

    }

    // ──────────────────────────────────────────────────────────
    //  API: add bank account
    // ──────────────────────────────────────────────────────────
    private void addBankAccount() {
        // The button stays disabled while the request runs so a second tap cannot send a
        // duplicate. Both callbacks enable it again.
        LoadingUtils.showLoading(this);
        btnAddAccount.setEnabled(false);

        // Values are trimmed and upper-cased the same way as in validateForm. The constructor
        // order is name, account number, IFSC, bank name.
        UpdateWithdrawDetailsRequest req = new UpdateWithdrawDetailsRequest(
                etAccountHolderName.getText().toString().trim(),
                etAccountNumber.getText().toString().trim(),
                etIfscCode.getText().toString().trim().toUpperCase(),
                etBankName.getText().toString().trim()
        );

        // On Android, Retrofit delivers these callbacks on the main thread, so they update views
        // directly.
        apiService.updateWithdrawDetails(authToken, req).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                LoadingUtils.hideLoading(AddBankAccountActivity.this);
                btnAddAccount.setEnabled(true);
                // There are three outcomes. A 2xx reply with success finishes with RESULT_OK. A
                // 2xx reply without success shows the server's message. A non-2xx reply or an
                // empty body shows a generic error.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse data = response.body();
                    if (data.isSuccess()) {
                        Toast.makeText(AddBankAccountActivity.this,
                                "Bank account added successfully!", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(AddBankAccountActivity.this,
                                data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddBankAccountActivity.this,
                            "Failed to add bank account. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LoadingUtils.hideLoading(AddBankAccountActivity.this);
                btnAddAccount.setEnabled(true);
                Toast.makeText(AddBankAccountActivity.this,
                        "Network error. Please check your connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onBackClicked(View v) {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }

    /**
     * The IFSC lookup's callback (AddBankAccountActivity.verifyIfscCode). A lookup that could not be
     * made shows its text in red on the status line; the IFSC stays unverified.
     */
    static class IfscLookupCallback {
        final AddBankAccountActivity activity;
        final String ifsc;

        public IfscLookupCallback(AddBankAccountActivity activity, String ifsc) {
            this.activity = activity;
            this.ifsc = ifsc;
        }

        /**
         * The status view is found by id on the given activity. isIfscVerified is left untouched.
         */
        public static void showLookupError(IfscLookupCallback listener, String text) {
            TextView tvIfscStatus = listener.activity.findViewById(R.id.tv_ifsc_status);
            tvIfscStatus.setVisibility(View.VISIBLE);
            tvIfscStatus.setTextColor(Color.parseColor("#E53935"));
            tvIfscStatus.setText(text);
        }
    }
}
