/*
 * Untitled dialog that, on the back key, calls the Cancelable set through setOnBackListener, if
 * any, then dismisses itself and consumes the key; every other key goes to the default Dialog
 * handling.
 */
package com.android.star.filemanager.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.task.Cancelable;

/**
 * <p>BackKeyDialog class
 */
public final class BackKeyDialog extends Dialog{
    /**
     * Null until setOnBackListener is called, and may be set back to null; the back-key handler
     * checks for that.
     */
    private Cancelable mBackListener;

    /**
     * <p>Constructor BackKeyDialog
     * @param context The Context the view is running in
     */
    public BackKeyDialog(Context context) {
        super(context, R.style.NotTitleDialog);
    }

    /**
     * <p>Method setOnBackListener
     * @param listener The Cancelable object
     */
    public final void setOnBackListener(Cancelable listener) {
        mBackListener = listener;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mBackListener != null){
                    // cancel runs before dismiss, so the attached work is told to stop as the
                    // dialog closes.
                    mBackListener.cancel();
                }
                dismiss();
                // Returning true marks the back key as handled so it is not passed on.
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
