/*
 * Wraps a single SeekBar in a frame and forwards max, progress, enabled state and listeners to it,
 * so callers drive the slider only through this view.
 */
package com.weldemex.kuozhi.clean.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class SlideView extends FrameLayout {

    private final SeekBar mSeekBar;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar);
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A FrameLayout does not pass its enabled state to its children, so without this line the
        // inner SeekBar would stay draggable.
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarTouchListener(OnTouchListener listener) {
        mSeekBar.setOnTouchListener(listener);
    }
}
