// Stand-in for the Android support design library: a row of tabs that follows and switches a ViewPager.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    /**
     * The selected colour is fixed here, while the real TabLayout takes its indicator and
     * selected-text colours from its attributes and theme.
     */
    private static final int ACCENT = Color.rgb(0xFF, 0x66, 0x00);

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only HorizontalScrollView, so the tab attributes that the real
     * TabLayout reads, such as tabMode, tabGravity or tabIndicatorColor, have no effect in this
     * stub.
     */
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (tabs.size() == 1) {
            selectTab(0);
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** Tabs from the pager's pages; a tap on a tab shows its page, a page shown selects its tab. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        setTabsFromPagerAdapter(pager.getAdapter());
    }

    /** Replaces the tabs by one per page, titled with the page titles. */
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        tabs.clear();
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));
        }
        if (viewPager != null && viewPager.getCurrentItem() < tabs.size()) {
            selectTab(viewPager.getCurrentItem());
        }
    }

    private void selectTab(int position) {
        for (Tab tab : tabs) {
            boolean selected = tab.position == position;
            tab.view.setSelected(selected);
            tab.indicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        View view = tabs.get(position).view;
        smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
    }

    public final class Tab {

        private final LinearLayout view;
        private final FrameLayout content;
        private final TextView text;
        private final View indicator;
        private int position;

        private Tab() {
            Context context = getContext();
            float density = context.getResources().getDisplayMetrics().density;
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                    selectTab(position);
                }
            });
            content = new FrameLayout(context);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(15);
            text.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{ACCENT, Color.DKGRAY}));
            content.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            view.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
            indicator = new View(context);
            indicator.setBackgroundColor(ACCENT);
            indicator.setVisibility(View.INVISIBLE);
            view.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (2 * density)));
        }

        public Tab setText(CharSequence title) {
            text.setText(title);
            return this;
        }

        /** Shows this view in the tab instead of its text. */
        public Tab setCustomView(View custom) {
            content.removeAllViews();
            content.addView(custom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            return this;
        }
    }
}
