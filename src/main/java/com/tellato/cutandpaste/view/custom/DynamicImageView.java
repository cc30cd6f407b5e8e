/*
 * Take the width the view is offered and derive the height from its drawable's aspect ratio,
 * ignoring the height constraint; without a drawable of positive size it measures as a plain
 * ImageView.
 */
package com.tellato.cutandpaste.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its picture's aspect ratio at the width it is given.
 */
public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 600 and a 400x300 drawable give a height of 450.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
