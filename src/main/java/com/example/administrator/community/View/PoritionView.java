/*
 * Draws one bitmap at an offset set by setBitmapShow; each call stores the bitmap and its
 * position, and invalidate schedules a redraw.
 */
package com.example.administrator.community.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 在给定位置画一张（裁好的评分星条）图。
 */
public class PoritionView extends View {
    private Bitmap bitmap;
    private int left;
    private int top;

    public PoritionView(Context context) {
        super(context);
    }

    public void setBitmapShow(Bitmap bitmap, int left, int top) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setBitmapShow supplies a bitmap, nothing is drawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, left, top, null);
        }
    }
}
