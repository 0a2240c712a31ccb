/*
 * Lists entries with an avatar, nickname and converted creation time. Tapping an avatar hands
 * mHandler to a new RequestNormalMore and requests GetUserInfo for that row's id with message code
 * 1. mHandler handles that same code: it parses the JSON and opens the user profile or the
 * consultant profile according to userType. The context is an Activity so that both Glide and
 * startActivity use it.
 */
package com.example.administrator.community.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.RegistrationOfficerVO;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;
import com.example.administrator.community.Utils.ConversionTime;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationOfficerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity context;
    private List<RegistrationOfficerVO> list;

    public RegistrationOfficerAdapter(Activity context, List<RegistrationOfficerVO> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.registration_officer_list_item, null);
            mHolder.mIvFace = (CircleImageView) convertView.findViewById(R.id.iv_face);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        final RegistrationOfficerVO bean = list.get(position);
        // Glide shows the default head while the face loads and when loading fails.
        Glide.with(context)
                .load(bean.getFace())
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(mHolder.mIvFace);
        mHolder.mTvName.setText(bean.getNickName());
        mHolder.mTvTime.setText(ConversionTime.getConversionTime(bean.getCreatedDate()));

        mHolder.mIvFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is passed in before getResult is called. The lookup path uses the
                // row bean's own id, and the final argument 1 is the code that mHandler's switch
                // handles.
                new RequestNormalMore(mHandler);
                RequestNormalMore.getResult("/api/Users/GetUserInfo/" + bean.getId(), context, null, 1);
            }
        });

        return convertView;
    }

    // Opens the user or consultant profile depending on the returned userType
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This Handler is created as a field initializer, so it binds to the Looper of the
            // thread that constructs the adapter. Only what == 1 is acted on; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any success value other than "true" shows the server's msg. An empty
                        // result is not checked here, so a missing userType raises JSONException,
                        // which is only printed.
                        if (jsonObject.getString("success").equals("true")) {
                            JSONObject res = jsonObject.getJSONObject("result");
                            String userType = res.getString("userType");
                            // userType "0" opens UserInformationActivity with the id. "1" opens
                            // ConsultingInformationActivity with isFree and the id. Other types do
                            // nothing.
                            if (userType.equals("0")) {
                                context.startActivity(new Intent(context, UserInformationActivity.class).putExtra("id",res.getString("id")));
                            }else if (userType.equals("1")) {
                                context.startActivity(new Intent(context, ConsultingInformationActivity.class)
                                        .putExtra("isFree",res.getString("isFree"))
                                        .putExtra("id", res.getString("id")));
                            }
                        } else {
                            WinToast.toast(context, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Avatar, name and time views of one row, kept as the row's tag so recycled rows skip
     * findViewById.
     */
    private static class Holder {
        CircleImageView mIvFace;
        TextView mTvName;
        TextView mTvTime;
    }
}
