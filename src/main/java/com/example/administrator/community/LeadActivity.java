/*
 * Shows intro pages built from parallel resource arrays for titles, contents and colours. Tapping
 * the start button or the skip text opens NavbarActivity and closes this screen, so Back does not
 * return here. The page count comes from titles, so contents and lead_colors need at least as many
 * entries.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 首次启动的引导页：几页介绍，最后一页“立即体验”（或随时“跳过”）进入主界面。
 */
public class LeadActivity extends Activity implements View.OnClickListener {
    private ViewPager mVpLead;
    private View mBtnStart;
    private String[] titles;
    private String[] contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        titles = getResources().getStringArray(R.array.lead_titles);
        contents = getResources().getStringArray(R.array.lead_contents);
        mVpLead = (ViewPager) findViewById(R.id.vp_lead);
        mBtnStart = findViewById(R.id.btn_lead_start);
        mBtnStart.setOnClickListener(this);
        findViewById(R.id.tv_lead_skip).setOnClickListener(this);
        mVpLead.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key, since instantiateItem returns the very view it
                // adds to the container.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(LeadActivity.this).inflate(R.layout.lead_page, container, false);
                ((TextView) page.findViewById(R.id.tv_lead_title)).setText(titles[position]);
                ((TextView) page.findViewById(R.id.tv_lead_content)).setText(contents[position]);
                // The colour array is read from resources again each time a page is created.
                page.setBackgroundColor(getResources().getIntArray(R.array.lead_colors)[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mVpLead.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The start button shows only on the last page; with four titles it appears at
                // position 3 and hides again when swiping back. No selection event fires for the
                // first page, so its initial visibility comes from the layout.
                mBtnStart.setVisibility(position == titles.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the start button and the skip text use this listener, so they behave the same.
        startActivity(new Intent(this, NavbarActivity.class));
        finish();
    }
}
