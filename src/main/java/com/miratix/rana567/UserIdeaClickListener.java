/*
 * Sends clicks on the user idea screen's back and submit buttons to static UserIdeaActivity
 * handlers, with the stored activity and the clicked view.
 */
package com.miratix.rana567;

import android.view.View;

// UserIdeaActivity
public final class UserIdeaClickListener implements View.OnClickListener {
    public final UserIdeaActivity activity;
    public final int selector;

    public UserIdeaClickListener(UserIdeaActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 is back; any other value reaches submit.
        switch (selector) {
            case 0:
                UserIdeaActivity.onBackButtonClick(activity, v);
                break;
            default:
                UserIdeaActivity.onSubmitButtonClick(activity, v);
                break;
        }
    }
}
