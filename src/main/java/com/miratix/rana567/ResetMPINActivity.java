/*
 * Collects a new four-character code twice across eight single-character boxes, checks that both
 * entries are complete and equal, and sends the code with the user's mobile number through
 * apiService.updatePassword. onCreate resolves the mobile number before anything else, from the
 * intent extra or else from two stored preference keys, and closes the screen if none is found, so
 * resetMpin can always rely on it. Two inner listener classes chain the boxes: focus moves forward
 * after a character is typed and moves back when delete is pressed in an empty box. After a
 * successful reply the task stack is cleared and MPINLoginActivity opens with the same mobile
 * number, while back navigation depends on whether an auth token is stored.
 */
package com.miratix.rana567;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miratix.rana567.models.ApiResponse;
import com.miratix.rana567.models.ResetMpinRequest;
import com.miratix.rana567.utils.LoadingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetMPINActivity extends AppCompatActivity {

    /**
     * resetMpin reads the boxes in order 1 to 4 and joins them; the focus chain runs through the
     * "New" row and then on into the "Confirm" row.
     */
    private EditText etNewMpin1, etNewMpin2, etNewMpin3, etNewMpin4;
    private EditText etConfirmMpin1, etConfirmMpin2, etConfirmMpin3, etConfirmMpin4;
    private Button btnResetMpin;
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * Set once in onCreate and never null or empty afterwards, because onCreate finishes the
     * activity otherwise; it goes into the request and is passed on to the login screen.
     */
    private String mobile;
    private void onResetClick(View view) {
        resetMpin();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_mpin);

        etNewMpin1 = findViewById(R.id.et_new_mpin1);
        etNewMpin2 = findViewById(R.id.et_new_mpin2);
        etNewMpin3 = findViewById(R.id.et_new_mpin3);
        etNewMpin4 = findViewById(R.id.et_new_mpin4);

        etConfirmMpin1 = findViewById(R.id.et_confirm_mpin1);
        etConfirmMpin2 = findViewById(R.id.et_confirm_mpin2);
        etConfirmMpin3 = findViewById(R.id.et_confirm_mpin3);
        etConfirmMpin4 = findViewById(R.id.et_confirm_mpin4);

        btnResetMpin = findViewById(R.id.btn_reset_mpin);

        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);

        // Mobile number from the intent, falling back to stored preferences
        mobile = getIntent().getStringExtra("mobile");

        if (mobile == null || mobile.isEmpty()) {
            // "user_number" is read only as the default value, so it matters only when
            // "user_mobile" is absent; an empty string is the last fallback and leads to the check
            // below.
            mobile = sharedPreferences.getString(
                    "user_mobile",
                    sharedPreferences.getString("user_number", "")
            );
        }

        // The return after finish() keeps setupMpinBoxes and the click listener from being wired
        // on a screen that is already closing.
        if (mobile == null || mobile.isEmpty()) {
            Toast.makeText(this, "Mobile number not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupMpinBoxes();

        btnResetMpin.setOnClickListener(this::onResetClick);
    }

    private void setupMpinBoxes() {
        // Auto-focus next box logic
        etNewMpin1.addTextChangedListener(new MpinTextWatcher(etNewMpin1, etNewMpin2));
        etNewMpin2.addTextChangedListener(new MpinTextWatcher(etNewMpin2, etNewMpin3));
        etNewMpin3.addTextChangedListener(new MpinTextWatcher(etNewMpin3, etNewMpin4));
        // The last new box hands focus to the first confirm box, joining both rows into one chain;
        // the final confirm box gets null, so typing there leaves focus in place.
        etNewMpin4.addTextChangedListener(new MpinTextWatcher(etNewMpin4, etConfirmMpin1));

        etConfirmMpin1.addTextChangedListener(new MpinTextWatcher(etConfirmMpin1, etConfirmMpin2));
        etConfirmMpin2.addTextChangedListener(new MpinTextWatcher(etConfirmMpin2, etConfirmMpin3));
        etConfirmMpin3.addTextChangedListener(new MpinTextWatcher(etConfirmMpin3, etConfirmMpin4));
        etConfirmMpin4.addTextChangedListener(new MpinTextWatcher(etConfirmMpin4, null));

        // Auto-focus previous box on backspace
        etNewMpin1.setOnKeyListener(new MpinKeyListener(null, etNewMpin1));
        etNewMpin2.setOnKeyListener(new MpinKeyListener(etNewMpin1, etNewMpin2));
        etNewMpin3.setOnKeyListener(new MpinKeyListener(etNewMpin2, etNewMpin3));
        etNewMpin4.setOnKeyListener(new MpinKeyListener(etNewMpin3, etNewMpin4));

        // The first confirm box steps back into the last new box, mirroring the forward chain
        // across the two rows.
        etConfirmMpin1.setOnKeyListener(new MpinKeyListener(etNewMpin4, etConfirmMpin1));
        etConfirmMpin2.setOnKeyListener(new MpinKeyListener(etConfirmMpin1, etConfirmMpin2));
        etConfirmMpin3.setOnKeyListener(new MpinKeyListener(etConfirmMpin2, etConfirmMpin3));
        etConfirmMpin4.setOnKeyListener(new MpinKeyListener(etConfirmMpin3, etConfirmMpin4));

        etNewMpin1.requestFocus();
    }

    /**
     * Moves focus only when a box holds exactly one character after an edit, so clearing a box or
     * pasting two characters leaves focus where it is.
     */
    public class MpinTextWatcher implements TextWatcher {
        private EditText currentView;
        private EditText nextView;

        public MpinTextWatcher(EditText currentView, EditText nextView) {
            this.currentView = currentView;
            this.nextView = nextView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing "7" into an empty box gives length 1 and focus jumps to nextView;
            // clearing it gives length 0 and nothing moves.
            if (s.toString().length() == 1 && nextView != null) {
                nextView.requestFocus();
            }
        }
    }

    /**
     * Acts only when delete is pressed in a box that is already empty: it moves focus to the
     * previous box and clears that box, so one press both steps back and erases the earlier
     * character. It returns true to consume the event in that case, and false otherwise so the box
     * handles delete normally.
     */
    public class MpinKeyListener implements View.OnKeyListener {
        private EditText previousView;
        private EditText currentView;

        public MpinKeyListener(EditText previousView, EditText currentView) {
            this.previousView = previousView;
            this.currentView = currentView;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Checking ACTION_DOWN means a single press, which also produces an ACTION_UP, is
            // handled once.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (currentView.getText().toString().isEmpty() && previousView != null) {
                    previousView.requestFocus();
                    previousView.setText("");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A non-empty auth_token just closes this screen; without one, PhoneNumberActivity opens and
     * finishAffinity removes this screen and those below it in the task, so back cannot return
     * here.
     */
    @Override
    public void onBackPressed() {
        String token = sharedPreferences.getString("auth_token", "");
        if (!token.isEmpty()) {
            finish();
        } else {
            Intent intent = new Intent(this, PhoneNumberActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Checks run in a fixed order: new row complete, confirm row complete, then both rows equal.
     * Each failed check shows a message, moves focus to the row to fix and returns before any
     * network call.
     */
    private void resetMpin() {
        String mpin1 = etNewMpin1.getText().toString();
        String mpin2 = etNewMpin2.getText().toString();
        String mpin3 = etNewMpin3.getText().toString();
        String mpin4 = etNewMpin4.getText().toString();
        String confirmMpin1 = etConfirmMpin1.getText().toString();
        String confirmMpin2 = etConfirmMpin2.getText().toString();
        String confirmMpin3 = etConfirmMpin3.getText().toString();
        String confirmMpin4 = etConfirmMpin4.getText().toString();

        // Boxes holding "1", "2", "3", "4" give "1234"; the confirm row is joined the same way.
        String newMpin = mpin1 + mpin2 + mpin3 + mpin4;
        String confirmMpin = confirmMpin1 + confirmMpin2 + confirmMpin3 + confirmMpin4;

        // Validation
        if (mpin1.isEmpty() || mpin2.isEmpty() || mpin3.isEmpty() || mpin4.isEmpty()) {
            Toast.makeText(this, "Please enter new MPIN", Toast.LENGTH_SHORT).show();
            etNewMpin1.requestFocus();
            return;
        }

        if (confirmMpin1.isEmpty() || confirmMpin2.isEmpty() || confirmMpin3.isEmpty() || confirmMpin4.isEmpty()) {
            Toast.makeText(this, "Please confirm your MPIN", Toast.LENGTH_SHORT).show();
            etConfirmMpin1.requestFocus();
            return;
        }

        // On a mismatch such as "1234" against "1243", only the confirm row is cleared, so the
        // user retypes just the confirmation.
        if (!newMpin.equals(confirmMpin)) {
            Toast.makeText(this, "MPINs do not match", Toast.LENGTH_SHORT).show();
            clearConfirmMpinBoxes();
            etConfirmMpin1.requestFocus();
            return;
        }

        // The button stays disabled until a callback runs so repeated taps cannot send duplicate
        // requests; both callback paths hide the loading view and re-enable it.
        LoadingUtils.showLoading(this);
        btnResetMpin.setEnabled(false);

        ResetMpinRequest request = new ResetMpinRequest(
                mobile,
                newMpin
        );

        // Retrofit's enqueue runs the call in the background and delivers these callbacks on the
        // main thread on Android, so Toasts and view changes are allowed here.
        apiService.updatePassword(request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                LoadingUtils.hideLoading(ResetMPINActivity.this);
                btnResetMpin.setEnabled(true);

                // Success needs an HTTP 2xx status, a non-null body and isSuccess() true; a
                // refusal in the body shows the server's message or the fallback text, while an
                // HTTP error shows only the generic text.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        Toast.makeText(ResetMPINActivity.this, "MPIN reset successfully!", Toast.LENGTH_SHORT).show();
                        
                        // Navigate back to MPINLoginActivity
                        Intent intent = new Intent(ResetMPINActivity.this, MPINLoginActivity.class);
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                        // Clearing the task means back from the login screen does not return to
                        // this reset screen.
                        finishAffinity();
                    } else {
                        String errorMessage = apiResponse.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            errorMessage = "Failed to reset MPIN";
                        }
                        Toast.makeText(ResetMPINActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ResetMPINActivity.this, "Failed to reset MPIN", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                LoadingUtils.hideLoading(ResetMPINActivity.this);
                btnResetMpin.setEnabled(true);
                Toast.makeText(ResetMPINActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used only after a mismatch; each setText("") fires MpinTextWatcher with length 0, so focus
     * does not move during clearing.
     */
    private void clearConfirmMpinBoxes() {
        etConfirmMpin1.setText("");
        etConfirmMpin2.setText("");
        etConfirmMpin3.setText("");
        etConfirmMpin4.setText("");
    }

    // ── Static entry points for listeners ──────────────────────────────────

    public static void handleBackClick(ResetMPINActivity activity, View v) {
        // Delegates to onBackPressed so the token-based back behaviour also applies to this entry
        // point.
        activity.onBackPressed();
    }
}
