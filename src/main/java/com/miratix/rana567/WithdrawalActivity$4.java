package com.miratix.rana567;

import android.widget.TextView;

/**
 * The withdraw-info callback of the rules sheet (WithdrawalActivity.showWithdrawRulesSheet). With
 * no rules cached or received, the sheet shows the general text.
 */
class WithdrawalActivity$4 {

    public static void updateText(TextView tvRulesContent) {
        tvRulesContent.setText("Please follow all withdrawal rules to ensure your requests are approved promptly.");
    }
}
