/*
 * Draws 27 index letters in equal vertical slots and maps touch y to a slot. choose holds the
 * touched slot for highlighting, the dialog TextView shows its letter, and the listener hears each
 * new letter. Lifting or cancelling the touch clears choose and hides the dialog.
 */
package com.example.administrator.community.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条（A-Z 和 #）：按住或滑过一个字母时回调它，并在中间的提示框里显示。
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 触摸时显示当前字母的提示框。
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = (float) getHeight() / LETTERS.length;
        // Text size is 80% of the slot height or the view width, whichever is smaller, so letters
        // fit a narrow or a short bar.
        paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#FF8C1A") : Color.parseColor("#666666"));
            // The baseline sits 80% of the way down each slot; with a height of 540 each slot is
            // 20, so "A" is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // e.g. y 100 of a 540 height gives 100/540*27 = 5, which is "F". A small negative y
        // truncates to 0, while y at the bottom edge gives 27 and is skipped.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Returning true keeps move events arriving for the whole gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
