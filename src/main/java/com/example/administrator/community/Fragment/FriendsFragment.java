/*
 * Lists customer-service contacts fetched from the server, sorted by the first pinyin letter of
 * each name, with each contact's unread private-message count from RongIM. The view is built once.
 * Loading starts only after onActivityCreated marks the fragment as prepared and the inherited
 * isVisible flag is set, and every mzhLoad call that passes these checks fetches the list again.
 * The network response replaces the contents of list, which is then sorted and the adapter
 * notified; the unread-count listener updates the counts in place on the same list. The side bar
 * jumps to the first contact under a touched letter. Tapping a contact opens a private chat when
 * the user is logged in, or the login screen otherwise.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.MyFriendsAdapter;
import com.example.administrator.community.Bean.FriendsVO;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.CharacterParser;
import com.example.administrator.community.Utils.FriendsPinyinComparator;
import com.example.administrator.community.View.SideBar;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends MzhFragment implements AdapterView.OnItemClickListener {

    private ListView mLvMyFriends;
    private MyFriendsAdapter myFriendsAdapter;
    private SideBar sideBar;
    private TextView dialog;
    private View view;
    private List<FriendsVO> list = new ArrayList<>();
    private CharacterParser characterParser;
    /**
     * Set in onActivityCreated; mzhLoad does nothing until it is true.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    private FriendsPinyinComparator pinyinComparator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.friends_item, container, false);
            initViews();
            initData();
        }
        // The cached view is detached from its previous parent, because a view that already has a
        // parent cannot be added to another one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        // Tries the first load now; the fetch happens only if isVisible is already set.
        mzhLoad();
    }

    @Override
    protected void mzhLoad() {
        // Both the prepared flag and the visible flag must hold, and every call that passes
        // fetches the list again.
        if (!isPrepared || !isVisible) {
            return;
        }
        getFriendList();
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
    }

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new FriendsPinyinComparator();

        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = myFriendsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLvMyFriends.setSelection(position);
                }
            }
        });
        mLvMyFriends = (ListView) view.findViewById(R.id.lv_my_friends);
        // The list is still empty here; it is filled and sorted again once the server responds.
        Collections.sort(list, pinyinComparator);
        myFriendsAdapter = new MyFriendsAdapter(getActivity(), list);
        mLvMyFriends.setAdapter(myFriendsAdapter);
        mLvMyFriends.setOnItemClickListener(this);
    }

    private void initData() {
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE};
        // Only private conversations are watched, which matches the per-contact counts read below.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
    }

    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            // Acts only when there are contacts and the reported total is above zero. Each
            // contact's count is then read fresh from RongIM by its friend id, and the list is
            // sorted again.
            if (list.size() > 0) {
                if (count > 0) {
                    int counts;
                    for (int i = 0; i < list.size(); i++) {
                        counts = RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, list.get(i).getFriendId());
                        if (count == 0) {
                            list.get(i).setUnReadCount(0);
                        } else {
                            list.get(i).setUnReadCount(counts);
                        }
                    }
                    Collections.sort(list, pinyinComparator);
                    myFriendsAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    //获取联系人列表
    private void getFriendList() {

        // A new Volley queue is created on every fetch; the three-argument StringRequest sends a
        // GET.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetCustomerService",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The response is expected as {"success": bool, "result": [...]}. When
                            // success is false, its "msg" string is shown as a toast. Each result
                            // entry needs userID, userName and face, or getString throws a
                            // JSONException that is only printed.
                            if (jsonObject.getBoolean("success")) {
                                //获取列表
                                JSONArray result = jsonObject.getJSONArray("result");
                                int count;
                                if (result.length() > 0) {
                                    // The list is cleared only when the result is non-empty, so an
                                    // empty result keeps the previous contacts.
                                    list.clear();
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject object = result.getJSONObject(i);
                                        FriendsVO bean = new FriendsVO();
                                        bean.setFriendId(object.getString("userID"));
                                        bean.setFriendName(object.getString("userName"));
                                        bean.setFriendFace(object.getString("face"));
                                        // Unread counts are filled in only when ISLOGIN is "true";
                                        // otherwise the bean keeps its default count.
                                        if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                                            count = RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, object.getString("userID"));
                                            if (count == 0) {
                                                bean.setUnReadCount(0);
                                            } else {
                                                bean.setUnReadCount(count);
                                            }
                                        }
                                        String pinyin = characterParser.getSelling(object.getString("userName"));
                                        // The sort key is the first pinyin letter in upper case,
                                        // so a pinyin of "zhang" gives "Z", while any first
                                        // character outside A to Z gives "#". An empty pinyin
                                        // string makes substring throw.
                                        String sortString = pinyin.substring(0, 1).toUpperCase();
                                        if (sortString.matches("[A-Z]")) {
                                            bean.setgetNamePinyin(sortString.toUpperCase());
                                        } else {
                                            bean.setgetNamePinyin("#");
                                        }
                                        list.add(bean);
                                    }

                                    // 根据a-z进行排序源数据
                                    Collections.sort(list, pinyinComparator);
                                    myFriendsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                WinToast.toast(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every network or server error shows the same generic toast.
                WinToast.toast(getActivity(), "网络错误...");
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
            // The click position is used directly as an index into list.
            FriendsVO bean = list.get(position);
            String friendId = bean.getFriendId();
            String friendName = bean.getFriendName();
            // Nothing happens when the id or the name is null, or when the id is "0".
            if (RongIM.getInstance() != null && DemoContext.getInstance() != null && friendId != null && friendName != null && !friendId.equals("0")) {
                RongIM.getInstance().startPrivateChat(getActivity(), friendId, friendName);
            }
        } else {
            // Without a login flag of "true", tapping a contact opens the login screen instead of
            // a chat.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }
}
