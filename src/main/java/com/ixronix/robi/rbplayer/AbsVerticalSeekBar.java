/*
 * Turns a ProgressBar upright. The track and thumb are laid out in a horizontal frame, where x
 * runs along the bar's length, and touches move the thumb up and down. Sizes flow from onMeasure
 * into onSizeChanged, which sets the drawable bounds. Every change to progress or max goes through
 * setThumbPos, so the thumb always follows getScale(). A touch is turned into a 0–1 scale and sent
 * back through setProgress with mFromUser raised. Subclasses can override the refresh, drag-start
 * and drag-stop hooks to react.
 */
package com.ixronix.robi.rbplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * 縦置きのシークバー。下端が0、上端が最大値。
 * スタイルのトラック(progressDrawable)とつまみ(thumb)を -90度回転して描き、タッチで上下に動かす。
 */
public abstract class AbsVerticalSeekBar extends ProgressBar {
    /**
     * Null when the style gives no thumb; every method that uses it checks for null first.
     */
    private Drawable mThumb;
    /**
     * Inset in pixels from each end of the length. The track is shortened by this much at both
     * ends, and the thumb centre travels only between the two insets. It defaults to half the
     * thumb's intrinsic width.
     */
    private int mThumbOffset;
    /**
     * Fraction taken from the theme, or 0.5 if unset, that scales the track alpha while the view
     * is disabled.
     */
    private float mDisabledAlpha;
    /**
     * True only during the setProgress call made from trackTouchEvent, so onProgressRefresh can
     * tell touches from code.
     */
    private boolean mFromUser = false;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyle, 0);
        mThumb = a.getDrawable(R.styleable.SeekBar_android_thumb);
        if (mThumb != null) {
            // The callback lets the thumb ask this view to redraw; verifyDrawable has to accept
            // the thumb for that to work.
            mThumb.setCallback(this);
        }
        mThumbOffset = a.getDimensionPixelOffset(R.styleable.SeekBar_android_thumbOffset,
                mThumb == null ? 0 : mThumb.getIntrinsicWidth() / 2);
        a.recycle();
        // A second lookup reads the theme's disabledAlpha; each TypedArray is recycled before the
        // next one is obtained.
        a = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        mDisabledAlpha = a.getFloat(R.styleable.Theme_android_disabledAlpha, 0.5f);
        a.recycle();
    }

    // 進捗が変わるたびに呼ばれる (scale = progress / max)
    void onProgressRefresh(float scale, boolean fromUser) {
        setThumbPos(getWidth(), getHeight(), scale);
        invalidate();
    }

    // ドラッグ開始
    void onStartTrackingTouch() {
    }

    // ドラッグ終了
    void onStopTrackingTouch() {
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Progress is read before and after because the superclass clamps the value. The refresh
        // runs only when the clamped result really changed, so repeated touches on the same spot
        // call onProgressRefresh only once.
        int old = getProgress();
        super.setProgress(progress);
        if (old != getProgress()) {
            onProgressRefresh(getScale(), mFromUser);
        }
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // A new max changes the scale even when progress stays the same, so the thumb is placed
        // again here without going through onProgressRefresh.
        setThumbPos(getWidth(), getHeight(), getScale());
        invalidate();
    }

    private float getScale() {
        // A max of 0 or less gives 0 instead of dividing by zero. For example, progress 30 of max
        // 120 gives 0.25.
        return getMax() > 0 ? (float) getProgress() / getMax() : 0;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 横向きとして測り、縦横を入れ替える
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The minimum thickness is the thumb height plus the horizontal padding, so a thumb
        // thicker than the measured track still fits.
        int thumb = mThumb == null ? 0 : mThumb.getIntrinsicHeight() + getPaddingLeft() + getPaddingRight();
        // Width and height are swapped back: the horizontal height becomes the width, but never
        // less than the thumb needs, and the horizontal width becomes the height.
        setMeasuredDimension(Math.max(getMeasuredHeight(), thumb), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 回転後の座標: 横 = 縦の長さ、縦 = 幅
        int length = h - getPaddingTop() - getPaddingBottom();
        int thickness = w - getPaddingLeft() - getPaddingRight();
        Drawable track = getProgressDrawable();
        if (track != null) {
            // The track spans the length minus mThumbOffset at each end, across the full
            // thickness, in the frame where x grows from bottom to top.
            track.setBounds(mThumbOffset, 0, length - mThumbOffset, thickness);
        }
        setThumbPos(w, h, getScale());
    }

    private void setThumbPos(int w, int h, float scale) {
        if (mThumb == null) {
            return;
        }
        int thumbWidth = mThumb.getIntrinsicWidth();
        int thumbHeight = mThumb.getIntrinsicHeight();
        // つまみの中心はトラックの両端から mThumbOffset 内側の範囲を動く
        int available = h - getPaddingTop() - getPaddingBottom() - mThumbOffset * 2;
        // Example: height 200, no padding and offset 10 give available 180. At scale 0.5 the thumb
        // centre sits at 10 + 90 = 100 along the length, and left is that minus half the thumb
        // width.
        int left = mThumbOffset - thumbWidth / 2 + (int) (scale * available);
        // Centres the thumb across the thickness of the bar.
        int top = (w - getPaddingLeft() - getPaddingRight() - thumbHeight) / 2;
        mThumb.setBounds(left, top, left + thumbWidth, top + thumbHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // 下端を原点にして上向きに描く
        canvas.rotate(-90);
        // After the rotation a point (x, y) lands at screen (y + paddingLeft, height -
        // paddingBottom - x). So x = 0 sits on the bottom padding edge and grows upward.
        canvas.translate(-getHeight() + getPaddingBottom(), getPaddingLeft());
        Drawable track = getProgressDrawable();
        if (track != null) {
            track.draw(canvas);
        }
        if (mThumb != null) {
            mThumb.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without accepting the thumb here, the redraw requests it sends through the callback set
        // in the constructor would be ignored.
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable track = getProgressDrawable();
        if (track != null) {
            // Example: with the default 0.5, a disabled track is drawn at alpha 127, since 255 *
            // 0.5 is cast down to int.
            track.setAlpha(isEnabled() ? 255 : (int) (255 * mDisabledAlpha));
        }
        if (mThumb != null && mThumb.isStateful()) {
            mThumb.setState(getDrawableState());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar takes no touches, so they pass on to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while the thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                onStartTrackingTouch();
                // The press itself already sets progress, so a tap without movement jumps straight
                // to that spot.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without reading its position, so progress keeps the last
                // tracked value.
                onStopTrackingTouch();
                setPressed(false);
                break;
        }
        // Returns true for every action, including the ones not listed, so the whole gesture stays
        // with this view.
        return true;
    }

    // タッチ位置(下端0、上端max)を進捗にする
    private void trackTouchEvent(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom() - mThumbOffset * 2;
        // Distance from the lower inset up to the touch. Example: height 200, no padding, offset
        // 10 and touch y 110 give 80. With available 180 the scale is 0.44, and max 100 yields
        // progress 44.
        float y = getHeight() - getPaddingBottom() - mThumbOffset - event.getY();
        // Touches beyond either inset clamp to 0 or 1; a view too short to have any travel always
        // gives 0.
        float scale = available <= 0 ? 0 : Math.max(0, Math.min(1, y / available));
        // The flag is raised only around this call and reset right after, even when the progress
        // did not change.
        mFromUser = true;
        setProgress(Math.round(scale * getMax()));
        mFromUser = false;
    }
}
