package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.View;

/**
 * The view that draws the picture passed to it by GoogleAdView, scaled into
 * the rectangle set via {@link #setSize(int, int)}.
 */
class PictureView extends View {
    /**
     * Drawn scaled into the rectangle from setSize; width and height stay 0 until setSize is
     * called.
     */
    private Picture picture;
    private int width;
    private int height;
    final GoogleAdView view;

    /**
     * Constructs a new view. The initial picture is unset, but can be set via
     * {@link #setPicture(Picture)}.
     * 
     * @param context
     *                The context passed into the view.
     */
    public PictureView(GoogleAdView view, Context context) {
        super(context);
        this.view = view;
    }

    /**
     * Sets the picture that will be displayed in this PictureView.
     * 
     * @param picture
     *                The picture that will be displayed.
     */
    public void setPicture(Picture picture) {
        // Only stores the reference; it is used from the next onDraw on, since nothing here
        // triggers a redraw.
        this.picture = picture;
    }

    /**
     * Sets the size at which the picture is drawn.
     * 
     * @param width
     *                The desired width of the displayed picture.
     * @param height
     *                The desired height of the displayed picture.
     */
    public void setSize(int width, int height) {
        // Does not trigger a redraw; the new size applies from the next draw.
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The picture is stretched to fill width by height from the top-left corner, whatever its
        // own size.
        canvas.drawPicture(picture, new Rect(0, 0, width, height));
    }
}
