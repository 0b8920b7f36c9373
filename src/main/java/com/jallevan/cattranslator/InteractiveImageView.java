/*
 * Image view that handles its own touches to give press feedback and a click that fires only when
 * the finger lifts inside the view. Down tints the image and calls the down listener; up clears
 * the tint, calls the click listener if the lift point is within bounds, then calls the up
 * listener; cancel only clears the tint.
 */
package com.jallevan.cattranslator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Interactive img view
 */
public class InteractiveImageView extends ImageView {

    /**
     * color which will be displayed when in pressed state
     */
    private int color = Color.argb(100, 0, 0, 0);

    /**
     * Listeners for events
     */
    private OnClickListener onClickListener = null;
    private OnDownListener onDownListener = null;
    private OnUpListener onUpListener = null;

    public InteractiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning true consumes every event, so the normal View click handling is never reached
        // and only the listener fields here are used.
        this.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == getId()) {
                    ImageView img = (ImageView) v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The default color is black at alpha 100 of 255, darkening the
                            // pressed image by roughly 39 percent.
                            img.setColorFilter(color);
                            if (onDownListener != null) {
                                onDownListener.onDown(v);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A zero color filter is fully transparent, which removes the pressed
                            // tint.
                            img.setColorFilter(0);

                            // Coordinates are local to the view; for example pressing, sliding off
                            // to the left and lifting gives a negative x, so no click fires but
                            // onUp still does.
                            if (onClickListener != null && event.getX() >= 0 && event.getX() < v.getWidth()
                                    && event.getY() >= 0 && event.getY() < v.getHeight()) {
                                onClickListener.onClick(v);
                            }
                            if (onUpListener != null) {
                                onUpListener.onUp(v);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            img.setColorFilter(0);
                            break;
                    }
                }
                return true;
            }


        });
    }

    public OnDownListener getOnDownListener() {
        return onDownListener;
    }

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    public OnUpListener getOnUpListener() {
        return onUpListener;
    }

    public void setOnUpListener(OnUpListener onUpListener) {
        this.onUpListener = onUpListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, since it takes this class's own
     * OnClickListener type.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public interface OnClickListener {
        void onClick(View view);
    }

    public interface OnDownListener {
        void onDown(View view);
    }

    public interface OnUpListener {
        void onUp(View view);
    }
}
