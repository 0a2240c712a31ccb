/*
 * Lists the evaluations the server returns for the id in the "id" argument, sent as consultid,
 * fetched once when the view is created and capped at 20. getData sends a GET for page 1.
 * evaluateHandler copies each result object's fields as strings into a ConsultingEvaluateInfo,
 * refills consultingEvaluateInfoList and refreshes the ConsultingEvaluateAdapter that holds the
 * same list. An empty result shows 暂无评价.
 */
package com.example.administrator.community.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.community.Adapter.ConsultingEvaluateAdapter;
import com.example.administrator.community.Bean.ConsultingEvaluateInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.View.MyListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询师详情--评价
 */
public class ConsultingEvaluateFragment extends Fragment {

    private MyListView consulting_list;
    private TextView consulting_list_empty;
    /**
     * The adapter and the handler share this one list object, so it must be refilled in place
     * rather than reassigned for the screen to follow.
     */
    private List<ConsultingEvaluateInfo> consultingEvaluateInfoList = new ArrayList<ConsultingEvaluateInfo>();
    private ConsultingEvaluateAdapter consultingEvaluateAdapter;
    private String GetConsultEvaluate = "api/Advisory/GetConsultEvaluate";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consulting_list_fragment, container, false);
        consulting_list = (MyListView) view.findViewById(R.id.consulting_list);
        consulting_list_empty = (TextView) view.findViewById(R.id.consulting_list_empty);
        consulting_list.setFocusable(false);
        consultingEvaluateAdapter = new ConsultingEvaluateAdapter(getActivity(), consultingEvaluateInfoList);
        consulting_list.setAdapter(consultingEvaluateAdapter);
        // 咨询师资料未返回前切到本页时没有参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "id" key yields null, which string concatenation puts into the query as
            // "consultid=null".
            getData(bundle.getString("id"));
        }
        return view;
    }

    private void getData(String id) {
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
        } else {
            new RequestNormalMore(evaluateHandler);
            // For example, id 42 gives
            // "api/Advisory/GetConsultEvaluate?consultid=42&pageindex=1&pagesize=20", which is the
            // only page fetched.
            RequestNormalMore.getResult(GetConsultEvaluate + "?consultid=" + id + "&pageindex=1&pagesize=20", getActivity(), null, 1);
        }
    }

    private Handler evaluateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A reply that lands after the fragment is detached is dropped here before it
                    // touches views or toasts.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            // The clear makes each reply replace the list. If a field throws
                            // partway through, the list keeps only the entries read so far and the
                            // adapter is not notified.
                            consultingEvaluateInfoList.clear();
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                ConsultingEvaluateInfo info = new ConsultingEvaluateInfo();
                                info.setOrderId(object.getString("orderId"));
                                info.setUserId(object.getString("userId"));
                                info.setFace(object.getString("face"));
                                info.setNickName(object.getString("nickName"));
                                info.setCommentDate(object.getString("commentDate"));
                                info.setCommentContent(object.getString("commentContent"));
                                // getString converts numbers to text, so a score of 4.5 is stored
                                // as "4.5", and a JSON null is stored as the text "null". A
                                // missing key throws.
                                info.setCommentScore(object.getString("commentScore"));
                                info.setTotalComment(object.getString("totalComment"));
                                consultingEvaluateInfoList.add(info);
                            }
                            consultingEvaluateAdapter.notifyDataSetChanged();
                            // The empty label is made visible only for a reply with no items, and
                            // nothing in this class hides it again.
                            if (consultingEvaluateInfoList.size() == 0) {
                                consulting_list_empty.setText("暂无评价");
                                consulting_list_empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            WinToast.toast(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
