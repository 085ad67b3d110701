/*
 * Robolectric tests that launch the launcher activity against an in-process captcha server and
 * check the dialog's loading state, its layout, the slider-to-piece mapping and both check
 * outcomes. The server starts once on a free port, and its URL is set as the server property
 * before HttpUtils first reads it. await pumps the main looper between short real sleeps so
 * replies from background threads can reach the UI.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.weldemex.kuozhi.LauncherActivity;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.http.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubs.CaptchaServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CaptchaServer.PIECE;
import static stubs.CaptchaServer.WIDTH;

@RunWith(RobolectricTestRunner.class)
public class CaptchaValidateDialogTest {

    private static CaptchaServer server;

    private FragmentActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = new CaptchaServer(0);
        // HttpUtils.SERVER is a compile-time constant, so naming it here does not initialize
        // HttpUtils before the property is set.
        System.setProperty(HttpUtils.SERVER, "http://localhost:" + server.port() + "/");
    }

    private CaptchaValidateDialog launch() {
        activity = Robolectric.setupActivity(LauncherActivity.class);
        return (CaptchaValidateDialog) activity.getSupportFragmentManager().findFragmentByTag("captcha");
    }

    /** Its captcha is the only one the server holds. */
    private CaptchaValidateDialog launchLoaded() throws Exception {
        server.holes.clear();
        CaptchaValidateDialog dialog = launch();
        await(() -> dialog.esLoading.getVisibility() == View.GONE && dialog.vivCaptcha.getHeight() > 0);
        return dialog;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // At most 1000 rounds, each advancing the looper 10 ms and sleeping 5 ms, so a condition
        // never met fails after at least five seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SeekBar seekBar(CaptchaValidateDialog dialog) {
        return (SeekBar) dialog.sbValidate.getChildAt(0);
    }

    /** Slides the piece's left edge to x and lets go there; gives the edge sent. */
    private static int release(CaptchaValidateDialog dialog, int x) {
        SeekBar bar = seekBar(dialog);
        // Progress spans 0 to 10000 over the 250 pixels the piece can travel, so x = 125 gives
        // 5000.
        bar.setProgress(x * 10000 / (WIDTH - PIECE));
        // This is the edge the view now shows, in image pixels and truncated; the test compares it
        // with what the dialog sends.
        int edge = (int) (WIDTH * dialog.vivCaptcha.getBitmapDeltaX());
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Lifts at the thumb's spot, the same fraction of the track inside the padding as the
        // progress, so the release does not shift it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                bar.getPaddingLeft() + track * x / (WIDTH - PIECE), 0, 0));
        return edge;
    }

    @Test
    public void launcherShowsTheDialogLoadingWithTheSliderDisabled() {
        // An io scheduler that is never advanced holds back the captcha request, so the loading
        // state can be observed.
        TestScheduler held = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> held);
        CaptchaValidateDialog dialog = launch();
        RxJavaHooks.reset();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, dialog.esLoading.getVisibility());
        assertFalse(seekBar(dialog).isEnabled());
    }

    @Test
    public void captchaShowsAtTheDialogWidthLessMargins() throws Exception {
        CaptchaValidateDialog dialog = launchLoaded();
        assertTrue(seekBar(dialog).isEnabled());
        // Expected width is the dialog window less a margin on each side; the height check allows
        // one pixel for rounding of the 2:1 image.
        int showWidth = dialog.getDialog().getWindow().getDecorView().getWidth()
                - 2 * dialog.getResources().getDimensionPixelSize(R.dimen.captcha_margin);
        assertEquals(showWidth, dialog.vivCaptcha.getWidth());
        assertEquals(showWidth / 2, dialog.vivCaptcha.getHeight(), 1);
    }

    @Test
    public void sliderMovesThePieceFromTheLeftToTheRightEdge() throws Exception {
        CaptchaValidateDialog dialog = launchLoaded();
        assertEquals(0, dialog.vivCaptcha.getBitmapDeltaX(), 0);
        seekBar(dialog).setProgress(10000);
        // Full progress puts the piece's left edge at 250 of 300 image pixels, its right edge on
        // the background's.
        assertEquals(WIDTH - PIECE, dialog.vivCaptcha.getBitmapDeltaX() * WIDTH, 1e-9);
    }

    @Test
    public void releaseAtTheHoleHandsOnTheReversedBase64AndCloses() throws Exception {
        CaptchaValidateDialog dialog = launchLoaded();
        // The first key is therefore the token this dialog shows.
        String token = server.holes.keySet().iterator().next();
        int sent = release(dialog, server.holes.get(token));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("captcha") == null);
        // The launcher toasts the dialog's result, Base64 written backwards; reversed and decoded,
        // it must be the JSON of the token and the sent edge as a string.
        String result = new StringBuilder(ShadowToast.getTextOfLatestToast()).reverse().toString();
        assertEquals("{\"token\":\"" + token + "\",\"captcha\":\"" + sent + "\"}", new String(Base64.decode(result, Base64.DEFAULT)));
    }

    @Test
    public void releaseFarFromTheHoleShowsWhyAndBringsAFreshCaptcha() throws Exception {
        CaptchaValidateDialog dialog = launchLoaded();
        String token = server.holes.keySet().iterator().next();
        int hole = server.holes.get(token);
        // Moves 100 pixels from the hole, leftward when the hole is past 150, staying inside the 0
        // to 250 range and far beyond the server's 5-pixel tolerance.
        release(dialog, hole > 150 ? hole - 100 : hole + 100);
        assertTrue(seekBar(dialog).getProgress() > 0);
        // The check consumes the old token, and a new one appears once the dialog fetches a fresh
        // captcha.
        await(() -> !server.holes.isEmpty() && !server.holes.containsKey(token)
                && dialog.esLoading.getVisibility() == View.GONE);
        assertEquals("The piece does not fit, try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, seekBar(dialog).getProgress());
        assertEquals(0, dialog.vivCaptcha.getBitmapDeltaX(), 0);
    }
}
