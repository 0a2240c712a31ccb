/*
 * Turns height changes of this layout into keyboard events: a shrink reports -3 to the listener
 * and any growth reports -2.
 */
package com.example.administrator.community.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局随软键盘变高变矮（activity 用 adjustResize）：变矮报 -3（键盘弹出），变回原高报 -2（键盘收起）。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
    private static final int KEYBOARD_STATE_SHOW = -3;
    private static final int KEYBOARD_STATE_HIDE = -2;
    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        onKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An oldh of 0 is the first layout, not a keyboard change; an unchanged height, as in a
        // width-only change, also reports nothing.
        if (oldh == 0 || oldh == h || onKeyboardStateChangedListener == null) {
            return;
        }
        // e.g. 1800 to 1100 reports -3, and 1100 back to 1800 reports -2.
        onKeyboardStateChangedListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
    }

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
