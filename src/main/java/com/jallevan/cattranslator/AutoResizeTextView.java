/*
 * Shrinks the font, one pixel at a time from the size set at inflation, until a StaticLayout of
 * the text, wrapped to the inner width, fits the inner height; it reruns on each text or size
 * change.
 */
package com.jallevan.cattranslator;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks until its text fits its bounds
 */
public class AutoResizeTextView extends TextView {

    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each fit starts again from this pixel ceiling, so shorter text can grow back.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    private void fitText(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the size is zero, so fitting waits for onSizeChanged.
        if (textWidth <= 0 || textHeight <= 0) {
            return;
        }
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Stops at 1px even if it still overflows; from 40px, text fitting at 32px takes eight
        // steps.
        while (size > 1) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth).build();
            if (layout.getHeight() <= textHeight) {
                break;
            }
            size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
