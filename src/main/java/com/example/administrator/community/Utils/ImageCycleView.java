/*
 * A FrameLayout holding a ViewPager of remote images, an overlaid row of dot indicators, and
 * optional auto-advance. setImageResources copies the URLs, rebuilds the dots and resets to the
 * first page. The pager's adapter reads mImageUrls and loads each page with Glide, and page
 * changes repaint the dots. Auto-advance is a self-reposting Runnable on mHandler, governed by
 * mCycling. Start and stop set the flag and post or remove the task, and setImageResources
 * restarts the timer when the flag is set.
 */
package com.example.administrator.community.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 轮播图：一组图片地址横向翻页，下方小圆点标出当前页；自动轮播时每 3 秒翻到下一张，末张之后回到首张。
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000;
    private ViewPager mAdvPager;
    private LinearLayout mDots;
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    private ImageCycleViewListener mListener;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Whether auto-advance is requested. It is kept across setImageResources, so new images keep
     * cycling, and detaching does not change it.
     */
    private boolean mCycling;
    private final Handler mHandler = new Handler();
    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself even with zero or one image, so cycling resumes on its
            // own once several images are set. Example: with 3 images, index 2 advances to (2+1)%3
            // = 0.
            if (mImageUrls.size() > 1) {
                mAdvPager.setCurrentItem((mAdvPager.getCurrentItem() + 1) % mImageUrls.size());
            }
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdvPager = new ViewPager(context);
        mAdvPager.setAdapter(new ImageCycleAdapter());
        mAdvPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        addView(mAdvPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        mDots.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        dotsParams.bottomMargin = dp(6);
        addView(mDots, dotsParams);
    }

    /**
     * 换上一组图片并从第一张显示；正在轮播时接着轮播。
     *
     * @param scaleType 1 裁满显示（横幅），0 完整显示（正文配图）
     */
    public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener, int scaleType) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // this method is called again.
        mImageUrls = new ArrayList<String>(imageUrls);
        mListener = listener;
        mScaleType = scaleType == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        mDots.removeAllViews();
        // Dots are added only for two or more images, so for a single image showDot finds no
        // children.
        if (mImageUrls.size() > 1) {
            for (int i = 0; i < mImageUrls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
                params.leftMargin = params.rightMargin = dp(3);
                mDots.addView(dot, params);
            }
        }
        // getItemPosition returns POSITION_NONE, so this notify discards the existing pages and
        // rebuilds them with the new URLs and scale type.
        mAdvPager.getAdapter().notifyDataSetChanged();
        mAdvPager.setCurrentItem(0, false);
        showDot(0);
        // Restarting resets the 3-second timer, so the first new image gets a full interval.
        if (mCycling) {
            startImageCycle();
        }
    }

    /**
     * 开始自动轮播（没有图片时也可调用，图片到了就轮播）。
     */
    public void startImageCycle() {
        mCycling = true;
        // Removing first keeps a single chain of the task. Without it, two calls to start would
        // post two tasks and advance twice per interval.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    public void stopImageCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycleTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the pending task so no page change is posted after the view leaves the window.
        // mCycling is left unchanged.
        mHandler.removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The selected dot is solid white and the others are white at alpha 0x80. A position
            // with no matching child highlights nothing.
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            mDots.getChildAt(i).setBackgroundDrawable(shape);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. Example: 7 dp at density 1.5 is 10.5 + 0.5, which gives 11
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ImageCycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(mScaleType);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // position is the index captured when this page was created.
                        mListener.onImageClick(position, imageView);
                    }
                }
            });
            Glide.with(getContext()).load(mImageUrls.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }
}
