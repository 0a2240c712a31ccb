/*
 * Binds a list of consultant records to list rows, reusing recycled rows through a holder kept in
 * each row's tag. getView maps the record's face URL, sex code, status code, nickname, grade and
 * city onto the row's views, then installs a click handler on the row. That handler reads the
 * ISLOGIN and USERID values from DemoContext's shared preferences. It sends a logged-out user to
 * the login screen, answers a user's click on their own entry with a toast, and otherwise opens
 * the reservation screen with the record's id and an isEap flag of "true".
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.EAPConsultantVO;
import com.example.administrator.community.R;
import com.example.administrator.community.ReservationConsultationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;

import java.util.List;

public class EAPConsultantAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, and getCount and getView read it on every call, so
     * changes made through this field are seen by the next call.
     */
    public List<EAPConsultantVO.EAPConsulantMessage> mList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the holder of the row being bound. It is overwritten at the start of every getView
     * call, so it is only meaningful inside that call.
     */
    private ViewHolder mHolder;

    public EAPConsultantAdapter(Context context, List<EAPConsultantVO.EAPConsulantMessage> list) {
        this.context = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EAPConsultantVO.EAPConsulantMessage mEAPConsultantMessage = mList.get(position);
        synchronized (mEAPConsultantMessage) {
            // A null convertView means no recycled row is available, so a new row is inflated, its
            // child views are looked up once, and they are stored in the tag so later reuse skips
            // findViewById.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_eap_consultant_item, null);
                mHolder.eap_item = (LinearLayout) convertView.findViewById(R.id.eap_item);
                mHolder.eap_consultant_head = (ImageView) convertView.findViewById(R.id.eap_consultant_head);
                mHolder.eap_consultant_sex = (ImageView) convertView.findViewById(R.id.eap_consultant_sex);
                mHolder.eap_consultant_nick = (TextView) convertView.findViewById(R.id.eap_consultant_nick);
                mHolder.eap_consultant_state = (ImageView) convertView.findViewById(R.id.eap_consultant_state);
                mHolder.eap_consultant_grade = (TextView) convertView.findViewById(R.id.eap_consultant_grade);
                mHolder.eap_consultant_location = (TextView) convertView.findViewById(R.id.eap_consultant_location);
                mHolder.eap_consultant_attention = (ImageView) convertView.findViewById(R.id.eap_consultant_attention);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // A null or empty face URL shows the bundled default icon instead of starting a load,
            // which also replaces any picture left from the row's previous item.
            if (mEAPConsultantMessage.face != null && !mEAPConsultantMessage.face.equals("")) {
                ImageLoader.getInstance().displayImage(mEAPConsultantMessage.face, mHolder.eap_consultant_head);
            } else {
                mHolder.eap_consultant_head.setImageResource(R.mipmap.icon_normal);
            }

            // The sex code "1" shows the male icon, "2" shows the female icon, and "0" hides the
            // view; any other value leaves the view as it was.
            if (mEAPConsultantMessage.sex.equals("1")) {
                mHolder.eap_consultant_sex.setVisibility(View.VISIBLE);
                mHolder.eap_consultant_sex.setImageResource(R.mipmap.icon_male);
            } else if (mEAPConsultantMessage.sex.equals("2")) {
                mHolder.eap_consultant_sex.setVisibility(View.VISIBLE);
                mHolder.eap_consultant_sex.setImageResource(R.mipmap.icon_female);
            } else if (mEAPConsultantMessage.sex.equals("0")) {
                mHolder.eap_consultant_sex.setVisibility(View.GONE);
            }

            // Each status code from "0" to "4" picks one state icon; any other value leaves the
            // icon already on the view.
            if (mEAPConsultantMessage.status.equals("0")) {
                mHolder.eap_consultant_state.setImageResource(R.mipmap.icon_free_green);
            } else if (mEAPConsultantMessage.status.equals("1")) {
                mHolder.eap_consultant_state.setImageResource(R.mipmap.icon_leave_organge);
            } else if (mEAPConsultantMessage.status.equals("2")) {
                mHolder.eap_consultant_state.setImageResource(R.mipmap.icon_consulting_red);
            } else if (mEAPConsultantMessage.status.equals("3")) {
                mHolder.eap_consultant_state.setImageResource(R.mipmap.icon_offline_gray);
            } else if (mEAPConsultantMessage.status.equals("4")) {
                mHolder.eap_consultant_state.setImageResource(R.mipmap.icon_consulting_greed);
            }

            // The empty-string prefix turns the field into text, so a null name or grade is
            // displayed as the word null.
            mHolder.eap_consultant_nick.setText("" + mEAPConsultantMessage.nickName);
            mHolder.eap_consultant_grade.setText("" + mEAPConsultantMessage.gradeName);
            // Only a null city falls back to the fixed placeholder text; an empty city shows as
            // blank.
            if (mEAPConsultantMessage.cityName != null) {
                mHolder.eap_consultant_location.setText("" + mEAPConsultantMessage.cityName);
            } else {
                mHolder.eap_consultant_location.setText("未知");
            }

            mHolder.eap_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's record, and a new listener replaces it on
                    // each bind, so a click acts on the item bound last to this row.
                    String uId = mEAPConsultantMessage.id;
                    // The user counts as logged in only when the ISLOGIN preference holds exactly
                    // "true"; a missing key or any other value opens the login screen.
                    if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        String userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                        // A logged-in user whose stored USERID equals the record id gets a toast
                        // and no navigation.
                        if (uId.equals(userId)) {
                            WinToast.toast(context, "自己不能咨询自己");
                        } else {
                            context.startActivity(new Intent(context, ReservationConsultationActivity.class).putExtra("id", mEAPConsultantMessage.id).putExtra("isEap", "true"));
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that a rebind uses field access instead of view lookups.
     */
    private class ViewHolder {
        LinearLayout eap_item;
        public ImageView eap_consultant_head;
        public ImageView eap_consultant_sex;
        public TextView eap_consultant_nick;
        public ImageView eap_consultant_state;
        public TextView eap_consultant_grade;
        public TextView eap_consultant_location;
        public ImageView eap_consultant_attention;
    }
}
