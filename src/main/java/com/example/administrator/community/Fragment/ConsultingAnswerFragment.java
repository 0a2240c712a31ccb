/*
 * Lists the questions the server returns for the user id given in the "id" argument, fetched once
 * when the view is created and capped at the first 20. getData sends a GET for page 1.
 * answerHandler copies each result object field by field into an AskQuestionsInfo, refills
 * askQuestionsInfoList and refreshes the AskQuestionsAdapter that holds that same list. When the
 * server returns no items, the empty label reads 暂无回答.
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

import com.example.administrator.community.Adapter.AskQuestionsAdapter;
import com.example.administrator.community.Bean.AskQuestionsInfo;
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
 * 咨询师/用户详情--回答：他回答过的问题
 */
public class ConsultingAnswerFragment extends Fragment {

    private MyListView consulting_list;
    private TextView consulting_list_empty;
    /**
     * The adapter is given this list object itself, so the handler updates the screen by clearing
     * and refilling it and then notifying. Assigning a new list here would leave the adapter on
     * the old one.
     */
    private List<AskQuestionsInfo> askQuestionsInfoList = new ArrayList<AskQuestionsInfo>();
    private AskQuestionsAdapter askQuestionsAdapter;
    private String GetAnswerProblem = "api/Problem/GetAnswerProblem";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consulting_list_fragment, container, false);
        consulting_list = (MyListView) view.findViewById(R.id.consulting_list);
        consulting_list_empty = (TextView) view.findViewById(R.id.consulting_list_empty);
        consulting_list.setFocusable(false);
        askQuestionsAdapter = new AskQuestionsAdapter(getActivity(), askQuestionsInfoList);
        consulting_list.setAdapter(askQuestionsAdapter);
        // 资料未返回前切到本页时没有参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle has no "id" key, getString returns null, and string concatenation puts
            // the text "null" into the query.
            getData(bundle.getString("id"));
        }
        return view;
    }

    private void getData(String id) {
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
        } else {
            new RequestNormalMore(answerHandler);
            // For example, id 42 gives
            // "api/Problem/GetAnswerProblem?uid=42&pageindex=1&pagesize=20". There is no paging
            // beyond this first page of 20.
            RequestNormalMore.getResult(GetAnswerProblem + "?uid=" + id + "&pageindex=1&pagesize=20", getActivity(), null, 1);
        }
    }

    private Handler answerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The reply can arrive after the fragment is detached. Returning here avoids
                    // toasting or updating views with no activity.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            // The list is cleared before the loop, so a second reply replaces the
                            // items instead of appending to them. If a field is missing partway
                            // through, the JSONException leaves only the items read so far and
                            // skips the notify.
                            askQuestionsInfoList.clear();
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                AskQuestionsInfo info = new AskQuestionsInfo();
                                // getString converts non-string values to text, so a numeric id 7
                                // becomes "7" and a JSON null becomes "null". A key that is absent
                                // throws.
                                info.setId(object.getString("id"));
                                info.setUserId(object.getString("userId"));
                                info.setFace(object.getString("face"));
                                info.setNickName(object.getString("nickName"));
                                info.setGradeName(object.getString("gradeName"));
                                info.setCreatedDate(object.getString("createdDate"));
                                info.setTitle(object.getString("title"));
                                info.setTypeName(object.getString("typeName"));
                                info.setAnswerNumber(object.getString("answerNumber"));
                                info.setIsSolve(object.getString("isSolve"));
                                askQuestionsInfoList.add(info);
                            }
                            askQuestionsAdapter.notifyDataSetChanged();
                            // The empty label is only ever made visible here and is never hidden
                            // again by this class.
                            if (askQuestionsInfoList.size() == 0) {
                                consulting_list_empty.setText("暂无回答");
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
