/*
 * Lets a user set a new four-digit MPIN using two rows of single-digit boxes, then sends it to the
 * server. onCreate finds the mobile number and shows the stored wallet balance. It then wires the
 * eight boxes so typing a digit moves focus forward and backspace on an empty box steps back.
 * changeMpin joins the digits, checks that both rows match, and posts them. On a success flag it
 * shows a non-cancelable sheet whose OK button clears the stored tokens and restarts the task at
 * the MPIN login screen.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.ResetMpinRequest;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeMPINActivity extends AppCompatActivity {

    /**
     * Each box holds one digit. initViews must fill these fields before setupMpinBoxes or
     * changeMpin touch them.
     */
    private EditText etNewMpin1, etNewMpin2, etNewMpin3, etNewMpin4;
    private EditText etConfirmMpin1, etConfirmMpin2, etConfirmMpin3, etConfirmMpin4;
    private Button btnChangeMpin;
    /**
     * Resolved once in onCreate, then used both in the request and in the login intent. It is
     * never null or empty once onCreate finishes without closing the screen.
     */
    private String mobile;
    private ApiService apiService;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mpin);

        // Shared by onCreate and onSuccessOk. The balance and the mobile fallbacks are read from
        // it, and the token keys are later removed from it.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        apiService = ApiClient.getClient().create(ApiService.class);

        ImageButton ivBack = findViewById(R.id.iv_back);
        TextView tvMarketName = findViewById(R.id.tv_market_name);
        TextView tvWalletBalance = findViewById(R.id.tv_wallet_balance);

        if (tvMarketName != null) {
            tvMarketName.setText("CHANGE MPIN");
        }

        // The stored balance is a string shown without decimals, so "1234.56" becomes "1235". Any
        // value that won't parse, such as "abc", shows as 0.
        if (tvWalletBalance != null) {
            String balance = sharedPreferences.getString("wallet_balance", "0");
            try {
                double amount = Double.parseDouble(balance);
                tvWalletBalance.setText(String.format("%.0f", amount));
            } catch (Exception e) {
                tvWalletBalance.setText("0");
            }
        }

        if (ivBack != null) {
            ivBack.setOnClickListener(this::onBackClick);
        }

        // The intent extra wins. If it is absent or empty, "user_mobile" is read, and
        // "user_number" applies only when that key is missing, with "" as the last default.
        mobile = getIntent().getStringExtra("mobile");
        if (mobile == null || mobile.isEmpty()) {
            mobile = sharedPreferences.getString("user_mobile", sharedPreferences.getString("user_number", ""));
        }

        // A request can't be built without a number. The return stops initViews and the click
        // listener from running on a closing screen.
        if (mobile == null || mobile.isEmpty()) {
            Toast.makeText(this, "Mobile number not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();
        setupMpinBoxes();

        btnChangeMpin.setOnClickListener(this::onSubmitClick);
    }

    private void initViews() {
        etNewMpin1 = findViewById(R.id.et_new_mpin1);
        etNewMpin2 = findViewById(R.id.et_new_mpin2);
        etNewMpin3 = findViewById(R.id.et_new_mpin3);
        etNewMpin4 = findViewById(R.id.et_new_mpin4);

        etConfirmMpin1 = findViewById(R.id.et_confirm_mpin1);
        etConfirmMpin2 = findViewById(R.id.et_confirm_mpin2);
        etConfirmMpin3 = findViewById(R.id.et_confirm_mpin3);
        etConfirmMpin4 = findViewById(R.id.et_confirm_mpin4);

        btnChangeMpin = findViewById(R.id.btn_change_mpin);
    }

    /**
     * Forms one chain of eight boxes: input moves focus to the next box and delete moves it to the
     * previous one. The last new-MPIN box hands over to the first confirm box.
     */
    private void setupMpinBoxes() {
        // New MPIN auto-advance
        etNewMpin1.addTextChangedListener(new MpinTextWatcher(etNewMpin1, etNewMpin2));
        etNewMpin2.addTextChangedListener(new MpinTextWatcher(etNewMpin2, etNewMpin3));
        etNewMpin3.addTextChangedListener(new MpinTextWatcher(etNewMpin3, etNewMpin4));
        etNewMpin4.addTextChangedListener(new MpinTextWatcher(etNewMpin4, etConfirmMpin1));

        // Confirm MPIN auto-advance
        etConfirmMpin1.addTextChangedListener(new MpinTextWatcher(etConfirmMpin1, etConfirmMpin2));
        etConfirmMpin2.addTextChangedListener(new MpinTextWatcher(etConfirmMpin2, etConfirmMpin3));
        etConfirmMpin3.addTextChangedListener(new MpinTextWatcher(etConfirmMpin3, etConfirmMpin4));
        // A null next marks the end of the chain, so filling the last box leaves focus where it
        // is.
        etConfirmMpin4.addTextChangedListener(new MpinTextWatcher(etConfirmMpin4, null));

        // Backspace handling
        etNewMpin1.setOnKeyListener(new MpinKeyListener(null, etNewMpin1));
        etNewMpin2.setOnKeyListener(new MpinKeyListener(etNewMpin1, etNewMpin2));
        etNewMpin3.setOnKeyListener(new MpinKeyListener(etNewMpin2, etNewMpin3));
        etNewMpin4.setOnKeyListener(new MpinKeyListener(etNewMpin3, etNewMpin4));
        etConfirmMpin1.setOnKeyListener(new MpinKeyListener(etNewMpin4, etConfirmMpin1));
        etConfirmMpin2.setOnKeyListener(new MpinKeyListener(etConfirmMpin1, etConfirmMpin2));
        etConfirmMpin3.setOnKeyListener(new MpinKeyListener(etConfirmMpin2, etConfirmMpin3));
        etConfirmMpin4.setOnKeyListener(new MpinKeyListener(etConfirmMpin3, etConfirmMpin4));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSubmitClick(View view) {
        changeMpin();
    }

    /**
     * Checks run in order: any empty new box, then any empty confirm box, then a mismatch. Each
     * failure shows a toast, moves focus and returns before any network call.
     */
    private void changeMpin() {
        String newMpin1 = etNewMpin1.getText().toString();
        String newMpin2 = etNewMpin2.getText().toString();
        String newMpin3 = etNewMpin3.getText().toString();
        String newMpin4 = etNewMpin4.getText().toString();

        String confirmMpin1 = etConfirmMpin1.getText().toString();
        String confirmMpin2 = etConfirmMpin2.getText().toString();
        String confirmMpin3 = etConfirmMpin3.getText().toString();
        String confirmMpin4 = etConfirmMpin4.getText().toString();

        if (newMpin1.isEmpty() || newMpin2.isEmpty() || newMpin3.isEmpty() || newMpin4.isEmpty()) {
            Toast.makeText(this, "Please enter new MPIN", Toast.LENGTH_SHORT).show();
            etNewMpin1.requestFocus();
            return;
        }

        if (confirmMpin1.isEmpty() || confirmMpin2.isEmpty() || confirmMpin3.isEmpty() || confirmMpin4.isEmpty()) {
            Toast.makeText(this, "Please confirm your MPIN", Toast.LENGTH_SHORT).show();
            etConfirmMpin1.requestFocus();
            return;
        }

        // Boxes are joined in order, so the digits 1, 2, 3, 4 give "1234".
        String newMpin = newMpin1 + newMpin2 + newMpin3 + newMpin4;
        String confirmMpin = confirmMpin1 + confirmMpin2 + confirmMpin3 + confirmMpin4;

        // On a mismatch only the confirm row is cleared, so the new MPIN stays in place for
        // another try.
        if (!newMpin.equals(confirmMpin)) {
            Toast.makeText(this, "MPINs do not match", Toast.LENGTH_SHORT).show();
            clearConfirmBoxes();
            etConfirmMpin1.requestFocus();
            return;
        }

        // The button stays disabled until a callback runs, which stops a second tap from sending a
        // duplicate request. Both callbacks hide the loader and re-enable the button.
        LoadingUtils.showLoading(ChangeMPINActivity.this);
        btnChangeMpin.setEnabled(false);

        ResetMpinRequest request = new ResetMpinRequest(mobile, newMpin);
        apiService.updatePassword(request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                LoadingUtils.hideLoading(ChangeMPINActivity.this);
                btnChangeMpin.setEnabled(true);

                // A non-2xx status or a missing body gets the generic message. A parsed body with
                // a false success flag shows the server's message when it is non-empty.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        // Show success bottom sheet
                        showSuccessBottomSheet();
                    } else {
                        String message = apiResponse.getMessage();
                        Toast.makeText(ChangeMPINActivity.this,
                                message != null && !message.isEmpty() ? message : "Failed to change MPIN",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ChangeMPINActivity.this,
                            "Failed to change MPIN", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LoadingUtils.hideLoading(ChangeMPINActivity.this);
                btnChangeMpin.setEnabled(true);
                Toast.makeText(ChangeMPINActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clearing drives each watcher's length to 0, so it does not move focus. The caller sets focus
     * afterwards.
     */
    private void clearConfirmBoxes() {
        etConfirmMpin1.setText("");
        etConfirmMpin2.setText("");
        etConfirmMpin3.setText("");
        etConfirmMpin4.setText("");
    }

    /**
     * The sheet ignores back presses and outside taps, so the OK button is the way onward.
     */
    private void showSuccessBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_mpin_success, null);

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);

        Button btnOk = view.findViewById(R.id.btn_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(v -> handleSuccessOk(this, bottomSheetDialog, v));
        }

        bottomSheetDialog.show();
    }

    /**
     * Static entry point that forwards to the private onSuccessOk of the given activity.
     */
    public static void handleSuccessOk(ChangeMPINActivity activity, BottomSheetDialog dialog, View v) {
        activity.onSuccessOk(dialog, v);
    }

    private void onSuccessOk(BottomSheetDialog bottomSheetDialog, View v) {
        bottomSheetDialog.dismiss();

        // Remove the auth tokens so the user must log in again with the new MPIN
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("auth_token");
        editor.remove("api_token").remove("session_token");
        // apply writes to disk asynchronously, but the in-memory preferences lack the tokens at
        // once, before the next screen starts.
        editor.apply();

        // Navigate to MPIN login screen
        Intent intent = new Intent(ChangeMPINActivity.this, MPINLoginActivity.class);
        // The resolved number is passed under the same "mobile" key this screen reads from its own
        // intent.
        intent.putExtra("mobile", mobile);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back from the
        // login screen can't return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // TextWatcher for MPIN auto-advance
    public static class MpinTextWatcher implements TextWatcher {
        private final EditText current;
        private final EditText next;

        public MpinTextWatcher(EditText current, EditText next) {
            this.current = current;
            this.next = next;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. A box holding exactly one character sends focus on, while
            // clearing a box (length 0) or pasting several characters leaves focus alone.
            if (s.length() == 1 && next != null) {
                next.requestFocus();
            }
        }
    }

    // KeyListener for backspace handling
    public static class MpinKeyListener implements View.OnKeyListener {
        private final EditText previous;
        private final EditText current;

        public MpinKeyListener(EditText previous, EditText current) {
            this.previous = previous;
            this.current = current;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of a delete is handled, so each press acts once. A box that
            // still holds its digit returns false so the default delete removes it. An empty box
            // moves focus back and erases the previous digit, and returning true consumes the key.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (current.getText().toString().isEmpty() && previous != null) {
                    previous.requestFocus();
                    previous.setText("");
                    return true;
                }
            }
            return false;
        }
    }
}
