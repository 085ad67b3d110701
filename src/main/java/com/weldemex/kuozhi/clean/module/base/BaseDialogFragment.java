/*
 * Dialog fragment base holding a presenter of type P and a short-toast helper.
 */
package com.weldemex.kuozhi.clean.module.base;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

public class BaseDialogFragment<P> extends DialogFragment {

    protected P mPresenter;

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
