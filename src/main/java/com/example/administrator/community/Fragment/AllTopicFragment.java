/*
 * Shows a paged list of topics from a list endpoint whose base address is the protected url field;
 * subclasses change only that field. getData appends the page number and a page size of 10, then
 * sends a GET. topicHandler parses the JSON result into TopicDetail objects with Gson and either
 * replaces the list (page 1) or appends to it. Pull-down, onResume and pull-up all go through
 * getData and differ only in how they set page. TopicAdapter draws topicList, and tapping a row
 * opens TopicActivity with that topic's id.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.community.Bean.TopicDetailVO;
import com.example.administrator.community.R;
import com.example.administrator.community.TopicActivity;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交页--全部：所有话题，新的在前；下拉刷新，上拉加载更多，点一行打开话题
 */
public class AllTopicFragment extends Fragment {

    /**
     * 列表地址，后面接 pageindex / pagesize
     */
    protected String url = "api/Topic/GetTopicList?";
    private PullToRefreshListView mLvTopic;
    private TextView mTvEmpty;
    private List<TopicDetailVO.TopicDetail> topicList = new ArrayList<TopicDetailVO.TopicDetail>();
    private TopicAdapter topicAdapter;
    /**
     * This is the 1-based index of the page last requested. Pull-up raises it before the request,
     * and the handler steps it back when that page comes back empty.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_topic_list, container, false);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_topic_empty);
        mLvTopic = (PullToRefreshListView) view.findViewById(R.id.lv_topic);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page), which map to the
        // two callbacks below.
        mLvTopic.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mLvTopic);
        topicAdapter = new TopicAdapter();
        mLvTopic.setAdapter(topicAdapter);
        mLvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the parent rather than from topicList by position, and a
                // null item is skipped without opening anything.
                TopicDetailVO.TopicDetail topic = (TopicDetailVO.TopicDetail) parent.getItemAtPosition(position);
                if (topic != null) {
                    startActivity(new Intent(getActivity(), TopicActivity.class).putExtra("topicId", topic.id));
                }
            }
        });
        mLvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the handler clear topicList before adding the reply, so a
                // refresh replaces the list instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request so getData asks for the next page; a later
                // empty reply undoes this step.
                page++;
                getData();
            }
        });
        return view;
    }

    /**
     * 每次回到本页都从第一页重新取，新发的话题和新的评论数、点赞数因此能看到
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        getData();
    }

    private void getData() {
        // With no network, onRefreshComplete is still called so the pull indicator does not keep
        // spinning.
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            WinToast.toast(getActivity(), R.string.network_error_info);
            mLvTopic.onRefreshComplete();
        } else {
            new RequestNormalMore(topicHandler);
            // For example, page 3 with the default base gives
            // "api/Topic/GetTopicList?pageindex=3&pagesize=10". The dialog argument is null, so
            // only the pull indicator shows progress.
            RequestNormalMore.getResult(url + "pageindex=" + page + "&pagesize=10", getActivity(), null, 1);
        }
    }

    private Handler topicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The reply can arrive after the fragment has left its activity, and returning
                    // here avoids toasting or updating views with no context.
                    if (getActivity() == null) {
                        return;
                    }
                    // The indicator is stopped before parsing, so it stops even when the reply is
                    // not valid JSON.
                    mLvTopic.onRefreshComplete();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            List<TopicDetailVO.TopicDetail> rows = new Gson().fromJson(jsonObject.getJSONArray("result").toString(),
                                    new TypeToken<List<TopicDetailVO.TopicDetail>>() {
                                    }.getType());
                            // Page 1 replaces the list. A later page with no rows steps page back:
                            // if page 4 returns [], page becomes 3, so the next pull-up asks for
                            // page 4 again.
                            if (page == 1) {
                                topicList.clear();
                            } else if (rows.size() == 0) {
                                page--;
                                WinToast.toast(getActivity(), "没有更多了");
                            }
                            // For an empty later page this adds nothing, so the rows already shown
                            // stay as they were.
                            topicList.addAll(rows);
                            topicAdapter.notifyDataSetChanged();
                            // The empty label shows only when the whole list is empty, not just
                            // the latest page.
                            mTvEmpty.setVisibility(topicList.size() == 0 ? View.VISIBLE : View.GONE);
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

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topicList.size();
        }

        @Override
        public Object getItem(int position) {
            return topicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position, since TopicDetail ids are read from the item
            // itself when a row is tapped.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every field below must be set on each call or
            // it would keep the previous topic's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_topic_item, parent, false);
            }
            TopicDetailVO.TopicDetail topic = topicList.get(position);
            RoundImageView head = (RoundImageView) convertView.findViewById(R.id.topic_item_head);
            // A null or empty face sets the default icon explicitly, so a recycled row does not
            // keep another topic's avatar.
            if (topic.face != null && !topic.face.equals("")) {
                ImageLoader.getInstance().displayImage(topic.face, head);
            } else {
                head.setImageResource(R.mipmap.icon_normal);
            }
            ((TextView) convertView.findViewById(R.id.topic_item_nick)).setText(topic.nickName);
            ((TextView) convertView.findViewById(R.id.topic_item_date)).setText(topic.createdDate);
            ((TextView) convertView.findViewById(R.id.topic_item_tag)).setText(topic.tagName);
            ((TextView) convertView.findViewById(R.id.topic_item_content)).setText(topic.content);
            ((TextView) convertView.findViewById(R.id.topic_item_count)).setText("评论 " + topic.commentNumber
                    + "    赞 " + topic.likeNumber);
            return convertView;
        }
    }
}
