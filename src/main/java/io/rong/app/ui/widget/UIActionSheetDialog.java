/*
 * Option sheet anchored to the bottom of the screen. The constructor inflates the sheet, makes the
 * cancel button dismiss it and stretches the window to full width. Each item appended with
 * addSheetItem captures its own 1-based position, reports it to the current listener on click, and
 * then closes the sheet. The title view only becomes visible once setTitle is called.
 */
package io.rong.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.R;

/**
 * 底部选项菜单；点击的序号从 1 开始，按加入的顺序。
 */
public class UIActionSheetDialog extends Dialog {
    private TextView mTitle;
    private LinearLayout mItems;
    private OnActionSheetClickListener mListener;

    public interface OnActionSheetClickListener {
        void onClick(int which);
    }

    public UIActionSheetDialog(Context context) {
        super(context);
        // Must precede setContentView, because the window feature cannot be changed after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        mTitle = (TextView) view.findViewById(R.id.action_sheet_title);
        mItems = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void addSheetItem(String text, int color) {
        // Computed before the view is added, so the first item gets 1 and the second gets 2.
        // mListener is read at click time, so a listener set after items were added still receives
        // their clicks.
        final int which = mItems.getChildCount() + 1;
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_action_sheet, mItems, false);
        item.setText(text);
        item.setTextColor(color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(which);
                }
                // Dismisses even when no listener is set, so every item tap closes the sheet.
                dismiss();
            }
        });
        mItems.addView(item);
    }

    public void setOnActionSheetClickListener(OnActionSheetClickListener listener) {
        mListener = listener;
    }
}
