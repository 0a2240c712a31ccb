/*
 * Hosts the registration form. The layout's return row finishes the activity, and a MemberFragment
 * is placed into the register container.
 */
package io.rong.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.administrator.community.Fragment.MemberFragment;
import com.example.administrator.community.R;

/**
 * 新用户注册：注册表单在 MemberFragment 中，注册成功后它自己登录并转到完善个人信息。
 */
public class RegisterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing MemberFragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_register, new MemberFragment()).commit();
        }
    }
}
