/*
 * Routes a click to one of eleven static handlers, passing the stored owner, the stored payload
 * and the clicked view. Both objects are typed as Object because each index pairs different
 * classes: an adapter with its row holder, an activity with the bottom sheet it opened, or a
 * layout with an arrow image. onClick casts both without checking, so the listener must be built
 * with objects that match its index.
 */
package com.miratix.rana567;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miratix.rana567.models.Market;

/**
 * Shared click listener carrying an owner and a payload; the index selects
 * which handler receives the click.
 */
public final class DialogClickListener implements View.OnClickListener {

    /**
     * Receives the handler call. Depending on index it is an adapter, an activity or, for index 3,
     * a LinearLayout.
     */
    public final Object owner;
    /**
     * Second argument of the handler. Depending on index it is a row holder, a BottomSheetDialog,
     * an ImageView or a Market.
     */
    public final Object payload;
    public final int index;

    public DialogClickListener(Object owner, Object payload, int index) {
        this.owner = owner;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                DoublePanaBulkGameActivity.BulkBetAdapter.handleDeleteClick((DoublePanaBulkGameActivity.BulkBetAdapter) owner, (DoublePanaBulkGameActivity.BulkBetAdapter.VH) payload, view);
                return;
            case 1:
                SinglePanaBulkGameActivity.BulkBetAdapter.onDeleteButtonClicked((SinglePanaBulkGameActivity.BulkBetAdapter) owner, (SinglePanaBulkGameActivity.BulkBetAdapter.VH) payload, view);
                return;
            case 2:
                ChangeMPINActivity.handleSuccessOk((ChangeMPINActivity) owner, (BottomSheetDialog) payload, view);
                return;
            case 3:
                GameRatesActivity.toggleAccordion((LinearLayout) owner, (ImageView) payload, view);
                return;
            case 4:
                MPINLoginActivity.onTryAgainClick((MPINLoginActivity) owner, (BottomSheetDialog) payload, view);
                return;
            case 5:
                MainActivity.onExitAppClick((MainActivity) owner, (BottomSheetDialog) payload, view);
                return;
            case 6:
                MarketsAdapter.handleInfoClick((MarketsAdapter) owner, (Market) payload, view);
                return;
            case 7:
                SingleDigitBulkGameActivity.handleSuccessOkClick((SingleDigitBulkGameActivity) owner, (BottomSheetDialog) payload, view);
                return;
            case 8:
                SingleDigitGameActivity.handleSuccessOkClick((SingleDigitGameActivity) owner, (BottomSheetDialog) payload, view);
                return;
            case 9:
                UserIdeaActivity.handleSheetOkClick((UserIdeaActivity) owner, (BottomSheetDialog) payload, view);
                return;
            // Any index above 9 or below 0 opens the add-bank flow. Here owner must be a
            // WithdrawalActivity and payload a BottomSheetDialog.
            default:
                WithdrawalActivity.openAddBankFromSheet((WithdrawalActivity) owner, (BottomSheetDialog) payload, view);
                return;
        }
    }

}
