/*
 * Binds a click to one digit position in JodiBulk2GameActivity and calls the left-digit or
 * right-digit toggle for that position, depending on index.
 */
package com.miratix.rana567;

import android.view.View;

public final class JodiBulk2IndexedClickListener
        implements View.OnClickListener {

    public final JodiBulk2GameActivity activity;
    public final int index;
	/**
	 * Fixed when the listener is built, so each digit view needs its own instance. The constructor
	 * takes position before index.
	 */
	public final int position;

    public JodiBulk2IndexedClickListener(JodiBulk2GameActivity activity, int position, int index) {
        this.activity = activity;
        this.index = index;
		this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                JodiBulk2GameActivity.toggleLeftDigit(activity, position, v);
                return;
            default:
                JodiBulk2GameActivity.toggleRightDigit(activity, position, v);
                return;
        }
    }

}
