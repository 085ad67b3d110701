/*
 * On creation, shows the login captcha dialog and toasts whatever result string the dialog hands
 * to its dismiss listener.
 */
package com.weldemex.kuozhi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.weldemex.kuozhi.clean.module.user.captcha.CaptchaValidateDialog;

public class LauncherActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptchaValidateDialog dialog = CaptchaValidateDialog.newInstance("login");
        dialog.setDismissListener(result -> Toast.makeText(this, result, Toast.LENGTH_LONG).show());
        // The tag "captcha" is how the dialog is found again in the fragment manager.
        dialog.show(getSupportFragmentManager(), "captcha");
    }
}
