/*
 * Draws a white 4-pixel outline of the crop rectangle over a FIT_CENTER image and moves it when
 * dragged. It holds the same Rect that CropImage keeps, so a drag here changes what
 * CropImage.cropAndSave cuts.
 */
package com.cocos.game.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image to crop, fitted to the view, with the crop square drawn over it; dragging moves
 * the square over the image. The square is held in the image's pixels.
 */
public class CropImageView extends ImageView {

    private final Paint paint = new Paint();
    private Rect cropRect;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    void setCropRect(Rect rect) {
        cropRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect != null) {
            // The rectangle is in image pixels, so the image matrix maps it into the content area
            // and the padding shifts it into view coordinates.
            RectF shown = new RectF(cropRect);
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] scale = new float[9];
            getImageMatrix().getValues(scale);
            // Index 0 is the x scale, and FIT_CENTER scales x and y equally: an image 2000 pixels
            // wide shown at 500 gives 0.25, so a 10-pixel drag moves the rectangle 40 image
            // pixels. A zero scale falls back to 1 to avoid dividing by zero.
            float factor = scale[0] == 0 ? 1 : scale[0];
            int dx = Math.round((event.getX() - lastX) / factor);
            int dy = Math.round((event.getY() - lastY) / factor);
            int w = getDrawable().getIntrinsicWidth();
            int h = getDrawable().getIntrinsicHeight();
            // The clamp keeps the rectangle inside the image: with left at 5, a dx of -20 becomes
            // -5.
            dx = Math.max(-cropRect.left, Math.min(dx, w - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, h - cropRect.bottom));
            cropRect.offset(dx, dy);
            invalidate();
        }
        // The last position is updated on every event, including the first touch, so the first
        // move is measured from where the finger went down.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
