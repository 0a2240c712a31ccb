/*
 * Row of tab labels, each tied by index to a panel view. Opening a tab moves its panel into a
 * full-size dimmed container shown in a PopupWindow just below the row. One popup is reused for
 * every tab and holds at most one panel at a time: open first dismisses any popup that is showing,
 * and onDismiss then deselects the tab, calls hide(), empties the container and sets mSelected
 * back to -1.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.community.R;

import java.util.ArrayList;

/**
 * 列表上方的一排筛选标签：点一个标签，在它下方弹出对应的面板（setValue 时按下标对应），
 * 再点或点面板外的暗处收起。面板实现 ViewBaseAction 时，打开调 show()，收起调 hide()。
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
    /**
     * mTabs and mViews are matched by index; mSelected is the index of the open tab, or -1 when
     * none is open.
     */
    private ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private ArrayList<View> mViews = new ArrayList<View>();
    private FrameLayout mContainer;
    private PopupWindow mPopup;
    private int mSelected = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(getResources().getColor(R.color.shared_mask));
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBack();
            }
        });
        // Focusable, so the popup receives key events such as back while it is open.
        mPopup = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.setOnDismissListener(this);
    }

    /**
     * 每个标题一个标签，views 中同下标的是它的面板。
     */
    public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
        removeAllViews();
        mTabs.clear();
        // The caller's list is kept as is; it needs an entry for every title, or opening that tab
        // throws IndexOutOfBoundsException.
        mViews = viewArray;
        for (int i = 0; i < textArray.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.expand_tab_item, this, false);
            tab.setText(textArray.get(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected == index) {
                        onPressBack();
                    } else {
                        open(index);
                    }
                }
            });
            addView(tab);
            mTabs.add(tab);
        }
    }

    public void setTitle(String title, int index) {
        mTabs.get(index).setText(title);
    }

    public String getTitle(int index) {
        return mTabs.get(index).getText().toString();
    }

    /**
     * 收起打开着的面板；有面板被收起时返回 true。
     */
    public boolean onPressBack() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
            return true;
        }
        return false;
    }

    private void open(int index) {
        // Closing first runs onDismiss for the tab that was open before, so its selection and
        // panel are cleared before mSelected changes.
        onPressBack();
        mSelected = index;
        mTabs.get(index).setSelected(true);
        View panel = mViews.get(index);
        // A clickable panel consumes its own taps, so they do not reach the container's
        // close-on-click listener.
        panel.setClickable(true);
        mContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (panel instanceof ViewBaseAction) {
            ((ViewBaseAction) panel).show();
        }
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Popup height is the space from the bottom of this row to the bottom of the visible
        // frame; e.g. frame bottom 1920, row top 300 and row height 100 give 1520. A result of
        // zero or less falls back to MATCH_PARENT.
        int height = frame.bottom - location[1] - getHeight();
        mPopup.setHeight(height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.showAsDropDown(this);
    }

    @Override
    public void onDismiss() {
        // Returns early when the popup is dismissed with no tab recorded as open.
        if (mSelected < 0) {
            return;
        }
        mTabs.get(mSelected).setSelected(false);
        View panel = mViews.get(mSelected);
        if (panel instanceof ViewBaseAction) {
            ((ViewBaseAction) panel).hide();
        }
        mContainer.removeAllViews();
        mSelected = -1;
    }
}
