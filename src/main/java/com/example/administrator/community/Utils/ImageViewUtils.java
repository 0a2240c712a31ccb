/*
 * Displays images from full URLs through the ImageLoader singleton, using two fixed option sets
 * built once. Avatars show the default head image while loading, for an empty address and on
 * failure. Other images get no placeholder. Both option sets cache in memory and on disk.
 */
package com.example.administrator.community.Utils;

import android.widget.ImageView;

import com.example.administrator.community.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用 ImageLoader 按完整地址显示图片。
 */
public class ImageViewUtils {

    private static final DisplayImageOptions FACE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_head)
            .showImageForEmptyUri(R.mipmap.default_head)
            .showImageOnFail(R.mipmap.default_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 头像；地址为空或加载失败时显示默认头像。
     */
    public static void displayImageFace(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, FACE_OPTIONS);
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, IMAGE_OPTIONS);
    }
}
