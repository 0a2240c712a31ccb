/*
 * Lists the articles the server returns for the user id in the "id" argument, fetched once when
 * the view is created and capped at the first 20. getData sends a GET for page 1. articleHandler
 * builds a RecommenReadVO from each result object with typed getters, refills articleList and
 * refreshes the RecommenReadAdapter that shares that list. When no articles come back, the empty
 * label reads 暂无文章.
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

import com.example.administrator.community.Adapter.RecommenReadAdapter;
import com.example.administrator.community.Bean.RecommenReadVO;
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
 * 用户详情--文章：他发表的文章
 */
public class ConsultingArticleFragment extends Fragment {

    private MyListView consulting_list;
    private TextView consulting_list_empty;
    /**
     * The adapter holds this same list object, so the handler updates the screen by clearing and
     * refilling it in place and then notifying.
     */
    private List<RecommenReadVO> articleList = new ArrayList<RecommenReadVO>();
    private RecommenReadAdapter recommenReadAdapter;
    private String GetUserArticles = "api/Article/GetUserArticles";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consulting_list_fragment, container, false);
        consulting_list = (MyListView) view.findViewById(R.id.consulting_list);
        consulting_list_empty = (TextView) view.findViewById(R.id.consulting_list_empty);
        consulting_list.setFocusable(false);
        recommenReadAdapter = new RecommenReadAdapter(getActivity(), articleList);
        consulting_list.setAdapter(recommenReadAdapter);
        // 资料未返回前切到本页时没有参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without "id" passes null, which string concatenation turns into "uid=null"
            // in the query.
            getData(bundle.getString("id"));
        }
        return view;
    }

    private void getData(String id) {
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
        } else {
            new RequestNormalMore(articleHandler);
            // For example, id 42 gives
            // "api/Article/GetUserArticles?uid=42&pageindex=1&pagesize=20". This fragment asks for
            // only one page.
            RequestNormalMore.getResult(GetUserArticles + "?uid=" + id + "&pageindex=1&pagesize=20", getActivity(), null, 1);
        }
    }

    private Handler articleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // This guard skips replies that arrive once the fragment is no longer
                    // attached, before any toast or view update.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            // Clearing first makes each reply replace the list. A JSONException
                            // partway through leaves only the articles read so far, and the
                            // adapter is not notified.
                            articleList.clear();
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jo = result.getJSONObject(i);
                                RecommenReadVO bean = new RecommenReadVO();
                                // getInt accepts a number or a numeric string such as "12", but a
                                // non-numeric value or a missing key throws and ends the loop.
                                bean.setId(jo.getInt("id"));
                                bean.setUserId(jo.getInt("userId"));
                                bean.setTypeId(jo.getInt("typeId"));
                                bean.setTitle(jo.getString("title"));
                                bean.setSummary(jo.getString("summary"));
                                bean.setContent(jo.getString("content"));
                                // getBoolean accepts true/false or the strings "true"/"false";
                                // anything else throws. The key name must match the server's
                                // spelling exactly as written.
                                bean.setIsShortSententce(jo.getBoolean("isShortSententce"));
                                bean.setIsRecommend(jo.getBoolean("isRecommend"));
                                bean.setIsVideo(jo.getBoolean("isVideo"));
                                bean.setLikeNumber(jo.getInt("likeNumber"));
                                bean.setHits(jo.getInt("hits"));
                                // getString turns a JSON null imageUrl into the text "null" rather
                                // than a Java null.
                                bean.setImageUrl(jo.getString("imageUrl"));
                                bean.setCreatedDate(jo.getString("createdDate"));
                                articleList.add(bean);
                            }
                            recommenReadAdapter.notifyDataSetChanged();
                            // The label is shown only when the reply held zero articles, and
                            // nothing in this class hides it again.
                            if (articleList.size() == 0) {
                                consulting_list_empty.setText("暂无文章");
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
