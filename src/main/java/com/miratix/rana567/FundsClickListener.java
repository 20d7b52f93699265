package com.miratix.rana567;

import android.view.View;

// FundsActivity
public final class FundsClickListener implements View.OnClickListener {
    public final FundsActivity activity;
    public final int selector;

    public FundsClickListener(FundsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Six handlers: 0 through 4 are explicit, and 5 or any other value uses the sixth. A new
        // view needs a new case before default.
        switch (selector) {
            case 0:
                FundsActivity.onFirstClick(activity, v);
                break;
            case 1:
                FundsActivity.onSecondClick(activity, v);
                break;
            case 2:
                FundsActivity.onThirdClick(activity, v);
                break;
            case 3:
                FundsActivity.onFourthClick(activity, v);
                break;
            case 4:
                FundsActivity.onFifthClick(activity, v);
                break;
            default:
                FundsActivity.onSixthClick(activity, v);
                break;
        }
    }
}
