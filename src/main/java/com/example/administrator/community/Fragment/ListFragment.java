/*
 * A topic list for one tag. newInstance stores every tag id plus the index to use, and onCreate
 * builds the base address from them before the inherited view code requests data.
 */
package com.example.administrator.community.Fragment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 社交页--某个标签的话题：tagIds 是所有标签的 id，index 是本页的标签
 */
public class ListFragment extends AllTopicFragment {

    public static ListFragment newInstance(List<String> tagIds, int index) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("tagIds", new ArrayList<String>(tagIds));
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // For example, tagIds [a, b, c] with index 1 gives "api/Topic/GetTopicList?tagId=b&", and
        // the page query is appended after the trailing &.
        url = "api/Topic/GetTopicList?tagId=" + bundle.getStringArrayList("tagIds").get(bundle.getInt("index")) + "&";
    }
}
