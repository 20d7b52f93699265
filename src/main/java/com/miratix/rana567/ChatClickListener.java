/*
 * Routes clicks on six chat controls to static ChatActivity handlers, each handed the stored
 * activity and the clicked view. One instance is made per control, and its selector fixes which
 * handler it calls.
 */
package com.miratix.rana567;

import android.view.View;

// ChatActivity
public final class ChatClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final int selector;

    public ChatClickListener(ChatActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Selectors 0 to 4 map to back, send, attach, mic and record cancel. Every other value,
        // including negatives, reaches record send.
        switch (selector) {
            case 0:
                ChatActivity.onBackButtonClick(activity, v);
                break;
            case 1:
                ChatActivity.onSendButtonClick(activity, v);
                break;
            case 2:
                ChatActivity.onAttachButtonClick(activity, v);
                break;
            case 3:
                ChatActivity.onMicButtonClick(activity, v);
                break;
            case 4:
                ChatActivity.onRecordCancelButtonClick(activity, v);
                break;
            default:
                ChatActivity.onRecordSendButtonClick(activity, v);
                break;
        }
    }
}
