/*
 * Draws the captcha background scaled to a given width and sizes the view to that width and the
 * matching height, with the piece drawn over it. setResource fixes the bitmaps and the scale;
 * setMove shifts the piece and redraws. Until setResource runs, the view measures zero high and
 * draws nothing.
 */
package com.weldemex.kuozhi.clean.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The captcha's background at the show width, and the piece over it at the slider's offset: 0 at
 * the left edge, 1 at the right.
 */
public class ValidateImageView extends View {

    private Bitmap mBackground;

    private Bitmap mPiece;

    private float mScale;

    private double mMove;

    public ValidateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(Bitmap background, Bitmap piece, int showWidth) {
        mBackground = background;
        mPiece = piece;
        // The scale maps image pixels to view pixels: for example, a 300-pixel background shown at
        // 600 gives 2.
        mScale = (float) showWidth / background.getWidth();
        requestLayout();
    }

    public void init() {
        setMove(0);
    }

    public void setMove(double move) {
        mMove = move;
        invalidate();
    }

    /** The piece's left edge as a fraction of the background's width. */
    public double getBitmapDeltaX() {
        // With a 300-pixel background and a 50-pixel piece, move 1 gives 250/300, which puts the
        // piece's right edge on the background's; move 0.5 gives 125/300.
        return mMove * (mBackground.getWidth() - mPiece.getWidth()) / mBackground.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBackground == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
        } else {
            setMeasuredDimension(Math.round(mBackground.getWidth() * mScale),
                    Math.round(mBackground.getHeight() * mScale));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackground == null) {
            return;
        }
        canvas.save();
        canvas.scale(mScale, mScale);
        canvas.drawBitmap(mBackground, 0, 0, null);
        canvas.drawBitmap(mPiece, (float) (getBitmapDeltaX() * mBackground.getWidth()), 0, null);
        canvas.restore();
    }
}
