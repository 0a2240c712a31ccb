/*
 * Hosts the main bottom navigation. onCreate first saves the last known network location to shared
 * preferences, then checks the home button, and that check builds the first page through
 * onCheckedChanged. onCheckedChanged swaps fragments inside navbar_content. The home fragment is
 * hidden and later found again by its tag, while every other tab's fragment is removed and created
 * anew on each visit. The community button starts a separate activity instead and restores the
 * previous check. mCurrent and mCheckedId carry the current page between onCheckedChanged,
 * onRestart and onNewIntent.
 */
package com.example.administrator.community;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.administrator.community.Fragment.BusinessEnterpriseFragment;
import com.example.administrator.community.Fragment.FriendsFragment;
import com.example.administrator.community.Fragment.HomeFragment;
import com.example.administrator.community.Fragment.MyFragment;
import com.example.administrator.community.Fragment.NavFragment;
import com.example.administrator.community.activity.CommunityActivity;

import io.rong.app.DemoContext;

/**
 * 主界面：底部导航（首页、企业、社区、客服、我的）。社区打开 CommunityActivity，其余切换 Fragment；
 * 首页另带快捷入口 NavFragment。
 * 以 singleTask 启动；extra "home" 回到首页。
 */
public class NavbarActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mGroup;
    /**
     * Fragment now shown in navbar_content; onCheckedChanged hides or removes it on the next
     * switch.
     */
    private Fragment mCurrent;
    /**
     * Id of the last handled button; starts at 0, which matches no button, so the first check gets
     * past the duplicate guard.
     */
    private int mCheckedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 手机最近一次的网络定位（用户已允许定位时），存为附近的人、课程距离和登录上报所读的 LATITUDE/LONGITUDE
        Location location = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ? null : ((LocationManager) getSystemService(LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            DemoContext.getInstance().getSharedPreferences().edit()
                    .putString("LATITUDE", String.valueOf(location.getLatitude()))
                    .putString("LONGITUDE", String.valueOf(location.getLongitude())).apply();
        }
        setContentView(R.layout.activity_navbar);
        mGroup = (RadioGroup) findViewById(R.id.navbar_group);
        // The listener must be set before the setChecked call below, otherwise checking home would
        // not build the home fragment.
        mGroup.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.navbar_home)).setChecked(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
        if ("home".equals(intent.getStringExtra("home"))) {
            ((RadioButton) findViewById(R.id.navbar_home)).setChecked(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从其他页面回来（登录、修改资料之后）：非首页的当前页像切换时一样新建
        if (!(mCurrent instanceof HomeFragment)) {
            // Resetting mCheckedId to 0 defeats the equality guard, so the current tab is rebuilt.
            // For example, on the My tab the id is saved, the field becomes 0, and the call
            // removes the old MyFragment and adds a new one.
            int checkedId = mCheckedId;
            mCheckedId = 0;
            onCheckedChanged(mGroup, checkedId);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.navbar_community) {
            startActivity(new Intent(this, CommunityActivity.class));
            ((RadioButton) findViewById(mCheckedId)).setChecked(true);
            return;
        }
        if (checkedId == mCheckedId) {
            return;
        }
        mCheckedId = checkedId;
        // The button id as a string is the fragment tag, so the hidden home fragment can be found
        // again with findFragmentByTag.
        String tag = String.valueOf(checkedId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 首页布局里放着快捷入口，只隐藏；其余页每次显示都新建，显示当前用户的最新数据
        if (mCurrent instanceof HomeFragment) {
            ft.hide(mCurrent);
        } else if (mCurrent != null) {
            ft.remove(mCurrent);
        }
        // Only the home fragment is hidden rather than removed, so it is the only fragment this
        // lookup can return and show again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof HomeFragment) {
            ft.show(fragment);
        } else {
            switch (checkedId) {
                case R.id.navbar_enterprise:
                    fragment = new BusinessEnterpriseFragment();
                    break;
                case R.id.navbar_friends:
                    fragment = new FriendsFragment();
                    break;
                case R.id.navbar_my:
                    fragment = new MyFragment();
                    break;
                default:
                    // The home button and any unlisted id fall through to a new HomeFragment.
                    fragment = new HomeFragment();
                    break;
            }
            ft.add(R.id.navbar_content, fragment, tag);
            if (fragment instanceof HomeFragment) {
                // 快捷入口网格放在首页布局的 home_nav 里
                ft.add(R.id.home_nav, new NavFragment());
            }
        }
        // Commits even if the activity state was already saved, so a switch started from onRestart
        // or onNewIntent does not throw.
        ft.commitAllowingStateLoss();
        // Recorded after queuing the transaction so the next switch knows whether to hide or
        // remove this fragment.
        mCurrent = fragment;
    }

    /**
     * 切换到客服（好友）页
     */
    public void setFriends() {
        ((RadioButton) findViewById(R.id.navbar_friends)).setChecked(true);
    }
}
