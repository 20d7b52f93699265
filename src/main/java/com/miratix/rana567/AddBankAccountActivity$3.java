package com.miratix.rana567;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * The IFSC lookup's callback (AddBankAccountActivity.verifyIfscCode). A lookup that could not be
 * made shows its text in red on the status line; the IFSC stays unverified.
 */
class AddBankAccountActivity$3 {
    final AddBankAccountActivity this$0;
    final String val$ifsc;

    public AddBankAccountActivity$3(AddBankAccountActivity addBankAccountActivity, String str) {
        this.this$0 = addBankAccountActivity;
        this.val$ifsc = str;
    }

    public static void handleTextResult(AddBankAccountActivity$3 listener, String text) {
        TextView tvIfscStatus = listener.this$0.findViewById(R.id.tv_ifsc_status);
        tvIfscStatus.setVisibility(View.VISIBLE);
        tvIfscStatus.setTextColor(Color.parseColor("#E53935"));
        tvIfscStatus.setText(text);
    }
}
