/*
 * A base for fragments that load when they become visible. Both visibility callbacks store the
 * state in isVisible and call mzhLoad() each time it turns true, so subclasses may load more than
 * once.
 */
package com.example.administrator.community.Fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment：可见时（ViewPager 选中，或由 hide 变为 show）调用 mzhLoad()。
 * 不在 ViewPager 中且未被隐藏时视为可见。
 */
public abstract class MzhFragment extends Fragment {
    protected boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible) {
            mzhLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        if (isVisible) {
            mzhLoad();
        }
    }

    protected abstract void mzhLoad();
}
