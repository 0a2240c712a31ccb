/*
 * Variant of ImageCycleView whose setImageResources always starts auto-advance after loading
 * images, so the host never calls startImageCycle. Detaching or stopImageCycle still stops the
 * task.
 */
package com.example.administrator.community.Utils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 话题详情的图片轮播：与 ImageCycleView 相同，换上图片后自己开始轮播（宿主页不调 start/stop）。
 */
public class ImageCycleView2 extends ImageCycleView {

    public ImageCycleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener, int scaleType) {
        super.setImageResources(imageUrls, listener, scaleType);
        startImageCycle();
    }
}
