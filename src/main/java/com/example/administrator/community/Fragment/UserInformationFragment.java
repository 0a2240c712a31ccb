/*
 * Fills the profile tab from its argument Bundle, turning name, sex and marriage status into
 * display text, each with a fallback when the value is missing or unusable. With no arguments the
 * inflated layout is returned as it is.
 */
package com.example.administrator.community.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.community.ModifyDataActivity;
import com.example.administrator.community.R;

/**
 * 用户主页的“资料”页：姓名、性别、婚姻状况，取自 UserInformationActivity 传来的参数（参数为空时不显示内容）。
 */
public class UserInformationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_information, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A null, empty or literal "null" name shows 未填写; for sex, a missing value matches
            // neither "0" nor "1" and so shows 女.
            String name = bundle.getString("nickName");
            ((TextView) view.findViewById(R.id.tv_user_information_name)).setText(TextUtils.isEmpty(name) || name.equals("null") ? "未填写" : name);
            //性别（0未赋值,1:男,其他:女）
            String sex = bundle.getString("sex");
            ((TextView) view.findViewById(R.id.tv_user_information_sex)).setText("0".equals(sex) ? "保密" : "1".equals(sex) ? "男" : "女");
            String marriage = bundle.getString("marriage");
            // Starts at 0 so a missing or non-numeric value falls back to the first entry, since
            // Integer.parseInt throws NumberFormatException for null as well as for text.
            int index = 0;
            try {
                index = Integer.parseInt(marriage);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Out-of-range numbers also fall back to index 0; for example "7" with a three-entry
            // marriageList shows marriageList.get(0).
            if (index < 0 || index >= ModifyDataActivity.marriageList.size()) {
                index = 0;
            }
            ((TextView) view.findViewById(R.id.tv_user_information_marriage)).setText(ModifyDataActivity.marriageList.get(index));
        }
        return view;
    }
}
