package com.example.administrator.community.Fragment;

import android.support.v4.app.Fragment;

/**
 * 预约咨询页的片段。ReservationConsultationActivity 只留了这个类型的字段，从不创建或显示它。
 */
public class ReservationConsultationFragment extends Fragment {
}
