/*
 * Full-screen image viewer built on a ViewPager. Its adapter builds one ImageView per page, loads
 * the URL into it with Glide and closes the screen on tap. The indicator text is refreshed on each
 * page change and once after the start page is set.
 */
package com.example.administrator.community.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.R;

import java.util.ArrayList;

/**
 * 全屏看图：左右翻看 "image_urls" 中的图片，从第 "image_index" 张开始；点图片返回。
 */
public class ImagePagerActivity extends Activity {
    private ArrayList<String> urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // Starts at the first image when the extra is absent.
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.image_pager_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // Set without animation. The pager clamps an out-of-range index, so the indicator reads
        // getCurrentItem() instead of index. For index 0 no page change fires, so the direct call
        // is needed.
        pager.setCurrentItem(index, false);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Position 2 of 5 urls shows "3/5".
        indicator.setText((position + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView itself as its key, so identity is the
            // whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the pager drop pages that move out of its kept range.
            container.removeView((View) object);
        }
    }
}
