/*
 * Fetches a drag captcha for the given type and hands it to the view, then checks the slider
 * offset the view reports. The token and offset are serialized to JSON, Base64-encoded without
 * line wraps and reversed before being sent. A true status passes that same reversed string to the
 * view. An error shows its message and fetches a new captcha. Every request joins one
 * CompositeSubscription, which unsubscribe clears.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import android.util.Base64;

import com.weldemex.kuozhi.clean.api.ValidateApi;
import com.weldemex.kuozhi.clean.bean.DragCaptcha;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.utils.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CaptchaValidatePresenter implements CaptchaValidateContract.Presenter {

    private CaptchaValidateContract.View mView;

    private String mType;

    /**
     * clear() cancels the requests in flight but leaves the composite usable, so a captcha can be
     * requested again later.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public CaptchaValidatePresenter(CaptchaValidateContract.View view, String type) {
        mView = view;
        mType = type;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void onRequestCaptcha() {
        // The spinner stays visible and the slider stays disabled until the dialog has loaded the
        // new image.
        mView.showLoading(true);
        mView.setEnableSlideView(false);
        mSubscriptions.add(HttpUtils.getInstance().createApi(ValidateApi.class)
                .getDragCaptcha(mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<DragCaptcha>() {
                    @Override
                    public void onNext(DragCaptcha captcha) {
                        mView.onShowCaptcha(captcha);
                    }
                }));
    }

    @Override
    public void onValidateCaptcha(String token, String captcha) {
        try {
            // The map keeps insertion order, so "token" comes before "captcha" in the serialized
            // object.
            LinkedTreeMap<String, String> linkedTreeMap = new LinkedTreeMap<>();
            linkedTreeMap.put("token", token);
            linkedTreeMap.put("captcha", captcha);
            byte[] bytes = GsonUtils.parseString(linkedTreeMap).trim().getBytes();
            String base64 = Base64.encodeToString(bytes, 0, bytes.length,
                    Base64.NO_WRAP);
            // The Base64 text is reversed character by character; for example, "abc" becomes
            // "cba".
            String reverseBase64 = new StringBuilder(base64).reverse().toString();
            mSubscriptions.add(HttpUtils.getInstance().createApi(ValidateApi.class)
                    .validateDragCaptcha(reverseBase64)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberProcessor<JsonObject>() {
                        @Override
                        public void onNext(JsonObject object) {
                            // A missing or false status reaches no view callback, so the dialog
                            // stays open with the slider where it was released.
                            if (object.has("status") && object.get("status").getAsBoolean()) {
                                mView.onValidateSuccess(reverseBase64);
                            }
                        }

                        @Override
                        public void onError(ErrorResult.Error error) {
                            mView.showToast(error.message);
                            // A failed check always starts a fresh captcha, which shows the
                            // spinner and disables the slider again.
                            onRequestCaptcha();
                        }
                    }));
        } catch (Exception e) {
            // If encoding throws, the exception is only printed and no validation request is sent.
            e.printStackTrace();
        }
    }
}
