/*
 * Pairs the captcha presenter, which requests a captcha and validates a token with an answer, with
 * the view calls it drives: show the captcha, report success with a reversed Base64 string, toggle
 * loading and the slider.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import com.weldemex.kuozhi.clean.bean.DragCaptcha;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.clean.module.base.BaseView;

interface CaptchaValidateContract {
    interface Presenter extends BasePresenter {

        void onRequestCaptcha();

        void onValidateCaptcha(String token, String captcha);
    }

    interface View extends BaseView<Presenter> {
        void onShowCaptcha(DragCaptcha captcha);

        void onValidateSuccess(String reverseBase64);

        void showLoading(boolean isShow);

        void setEnableSlideView(boolean enable);
    }
}
