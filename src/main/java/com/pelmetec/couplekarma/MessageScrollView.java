/*
 * Scroll view whose height is capped at 200dp, so the message input area cannot grow past that and
 * scrolls inside it instead.
 */
package com.pelmetec.couplekarma;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

public class MessageScrollView extends ScrollView {
    public MessageScrollView(Context context) {
        super(context);
    }

    public MessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is replaced outright with an AT_MOST limit of 200dp in pixels;
        // on a screen with density 2.0 that is 400 pixels, and the view may still be shorter.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())), MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
