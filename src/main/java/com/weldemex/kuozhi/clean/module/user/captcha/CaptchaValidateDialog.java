/*
 * Shows a slide-to-fit captcha in a centered dialog backed by CaptchaValidatePresenter. Creating
 * the view builds the presenter and requests a captcha. When the presenter delivers one, Glide
 * loads the background image, the jigsaw piece is decoded from Base64, and the slider moves the
 * piece across it. Lifting the finger sends the offset, in original image pixels, for validation.
 * On success the dismiss listener receives the encoded payload and the dialog closes.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weldemex.eslive.GlideApp;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.DragCaptcha;
import com.weldemex.kuozhi.clean.module.base.BaseDialogFragment;
import com.weldemex.kuozhi.clean.utils.ImageUtils;
import com.weldemex.kuozhi.clean.widget.ValidateImageView;
import com.weldemex.kuozhi.clean.widget.slide.SlideView;

public class CaptchaValidateDialog extends BaseDialogFragment<CaptchaValidateContract.Presenter>
        implements CaptchaValidateContract.View {

    /**
     * Argument key for the captcha type; newInstance stores it and onViewCreated passes it on to
     * the presenter.
     */
    public final static String TYPE = "type";

    SlideView sbValidate;

    ValidateImageView vivCaptcha;

    View esLoading;

    int width;

    int originalWidth;  //原始图片的宽度

    /**
     * Must be set before a validation can succeed, because onValidateSuccess calls it with no null
     * check.
     */
    DismissListener mDismissListener;

    String mType;

    public interface DismissListener {
        void close(String reverseBase64);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width wraps the content and the background is transparent, so only the inflated
        // layout is visible around the captcha.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_validate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sbValidate = view.findViewById(R.id.sv_validate);
        vivCaptcha = view.findViewById(R.id.viv_captcha);
        esLoading = view.findViewById(R.id.es_loading);
        // The arguments exist only when the dialog was built through newInstance.
        mType = getArguments().getString(TYPE);
        // A range of 10000 steps maps onto the fraction 0..1 passed to setMove. For example,
        // progress 2500 times 0.0001 gives 0.25.
        sbValidate.setMax(10000);
        sbValidate.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vivCaptcha.setMove(progress * 0.0001);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The presenter is created here, so onDestroyView can unsubscribe only after the view has
        // been created.
        mPresenter = new CaptchaValidatePresenter(this, mType);
        mPresenter.onRequestCaptcha();
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cleared before the views go away, so late callbacks don't update
        // detached widgets.
        mPresenter.unsubscribe();
        super.onDestroyView();
    }

    public static CaptchaValidateDialog newInstance(String type) {
        Bundle args = new Bundle();
        CaptchaValidateDialog fragment = new CaptchaValidateDialog();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void onShowCaptcha(DragCaptcha captcha) {
        SimpleTarget<Bitmap> bitmapSimpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {

                    // Runs once the image has loaded: the spinner is hidden, the slider is
                    // enabled, and the piece and slider are reset for this captcha.
                    showLoading(false);
                    sbValidate.setEnabled(true);
                    initValidate();
                    originalWidth = resource.getWidth();
                    String slice = captcha.getJigsaw();
                    // Text up to and including the first comma is dropped before decoding. With no
                    // comma, indexOf gives -1, so the whole string is decoded.
                    Bitmap bgWithSlice = ImageUtils.bytes2Bitmap(Base64.decode(slice.substring(slice.indexOf(",") + 1), Base64.DEFAULT));
                    //图片的显示宽度应该（dialog宽度 -　2 * margin）
                    int imgShowWidth = getDialog().getWindow().getDecorView().getWidth()
                            - 2 * getResources().getDimensionPixelSize(R.dimen.captcha_margin);
                    vivCaptcha.setResource(resource, bgWithSlice, imgShowWidth);
                    vivCaptcha.invalidate();
                    // Installed again for each captcha, so the token sent is always the one for
                    // the image being shown.
                    sbValidate.setSeekBarTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                // The piece offset fraction is scaled to the loaded bitmap's own
                                // width. For example, a 300-pixel-wide image with a delta of 0.4
                                // sends "120".
                                mPresenter.onValidateCaptcha(captcha.getToken(),
                                        "" + (int) (resource.getWidth() * vivCaptcha.getBitmapDeltaX()));
                            }
                            // Returns false so the touch is not marked consumed.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    // Any failure while setting up is only logged, and the captcha stays as it is.
                    Log.e("flag--", "onResourceReady: " + e.getMessage());
                }
            }
        };
        // Glide delivers the bitmap to the target above; the loading spinner shown by the
        // presenter stays up until then.
        GlideApp.with(this)
                .asBitmap()
                .load(captcha.getUrl())
                .into(bitmapSimpleTarget);
    }

    @Override
    public void onValidateSuccess(String reverseBase64) {
        // The listener receives the same reversed Base64 string that the presenter sent to the
        // server.
        mDismissListener.close(reverseBase64);
        dismiss();
    }

    @Override
    public void showLoading(boolean isShow) {
        esLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnableSlideView(boolean enable) {
        sbValidate.setEnabled(enable);
    }

    /**
     * 初始化验证码
     */
    private void initValidate() {
        // Clears the piece position and puts the slider back at the start before a new image is
        // shown.
        vivCaptcha.init();
        sbValidate.setProgress(0);
    }
}
