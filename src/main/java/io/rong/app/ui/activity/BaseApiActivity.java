/*
 * Abstract activity base whose subclasses receive each API call's outcome through two callbacks:
 * one with the result object, one with the request's exception.
 */
package io.rong.app.ui.activity;

import android.support.v4.app.FragmentActivity;

import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;

/**
 * 带接口回调的 Activity 基类
 */
public abstract class BaseApiActivity extends FragmentActivity {

    public abstract void onCallApiSuccess(AbstractHttpRequest request, Object obj);

    public abstract void onCallApiFailure(AbstractHttpRequest request, BaseException e);
}
