/*
 * Grid that reorders its adapter's list in place while the user drags. Long-pressing any cell but
 * the last turns on edit mode. After that, a touch that starts on a movable cell and travels past
 * the touch slop moves the item into the cell under the finger on each move event. Edit mode lasts
 * until stopEditMode() is called. The adapter must be a DragAdapter.
 */
package com.example.administrator.community.View.draggridview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.example.administrator.community.Fragment.NavFragment;
import com.example.administrator.community.View.draggridview.adapter.DragAdapter;

/**
 * 可拖动排序的入口网格（放在 ScrollView 中，按全部行高测量）。
 * 长按进入编辑状态（NavFragment.isMove、isItemShake），按住拖动即调整顺序；最后一格（添加/完成）不参与拖动。
 */
public class DragGrid extends GridView {
    private boolean isEditMode = false;
    private int dragPosition = INVALID_POSITION;
    private boolean isDragged = false;
    private float downX, downY;
    private int touchSlop;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is excluded; returning false leaves the press unconsumed.
                if (position == getCount() - 1) {
                    return false;
                }
                isEditMode = true;
                NavFragment.isMove = true;
                dragPosition = position;
                // Keeps the enclosing scroll container from taking over the move events that
                // follow.
                getParent().requestDisallowInterceptTouchEvent(true);
                setWobbleInEditMode(true);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, so
        // with AT_MOST the grid measures every row instead of scrolling itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded on every down, in or out of edit mode, as the start point for the slop
            // test.
            downX = ev.getX();
            downY = ev.getY();
        }
        if (isEditMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    // The last cell and points outside any cell both give INVALID_POSITION, so
                    // that touch cannot drag.
                    dragPosition = position < getCount() - 1 ? position : INVALID_POSITION;
                    isDragged = false;
                    if (dragPosition != INVALID_POSITION) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragPosition == INVALID_POSITION) {
                        break;
                    }
                    // Movement inside the slop is consumed without reordering, so a small wobble
                    // of the finger neither drags nor reaches the grid.
                    if (!isDragged && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                        return true;
                    }
                    if (!isDragged) {
                        // 拖动开始：取消网格自己的点击与长按检测
                        isDragged = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    // Dragging from 2 over cell 5 calls exchange(2, 5) and the item now sits at 5,
                    // so dragPosition follows it; the last cell is never a target.
                    if (to != INVALID_POSITION && to < getCount() - 1 && to != dragPosition) {
                        ((DragAdapter) getAdapter()).exchange(dragPosition, to);
                        dragPosition = to;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragPosition = INVALID_POSITION;
                    // After a drag the grid has already received a cancel, so the up is consumed
                    // and no item click fires; a plain tap falls through to super and clicks
                    // normally.
                    if (isDragged) {
                        isDragged = false;
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 退出编辑状态
     */
    public void stopEditMode() {
        // Only isMove is cleared; isItemShake stays set until setWobbleInEditMode(false) is
        // called.
        isEditMode = false;
        NavFragment.isMove = false;
        dragPosition = INVALID_POSITION;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * 编辑状态下入口抖动
     */
    public void setWobbleInEditMode(boolean wobble) {
        NavFragment.isItemShake = wobble;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
