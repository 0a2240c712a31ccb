// Stand-in for the RongCloud IM SDK: the chat screen fragment (message list of the conversation kept on the device, text input and send button), built in code.
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Builds its views in code and handles text only. The list is refilled from the device store on
 * each onResume and otherwise grows only by what this screen sends. The RongCloud fragment also
 * sends images and voice and adds incoming messages while it is shown.
 */
public class ConversationFragment extends Fragment {

    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private BaseAdapter adapter;

    /** rong://&lt;package&gt;/conversation/&lt;private|group&gt;?targetId=&lt;id&gt;; without it the host activity's Uri is read. */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = uri != null ? uri : getActivity().getIntent().getData();
        // Only "private" and "group" parse here, because the stub's type enum has just those two,
        // and any other segment throws IllegalArgumentException. The SDK also knows discussion,
        // chat room and other types.
        conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        targetId = data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));

        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Message message = messages.get(position);
                boolean mine = message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
                row.setPadding(16, 8, 16, 8);
                TextView text = new TextView(parent.getContext());
                String content = ((TextMessage) message.getContent()).getContent();
                text.setText(mine || conversationType == Conversation.ConversationType.PRIVATE
                        ? content : message.getSenderUserId() + ": " + content);
                text.setTextColor(Color.BLACK);
                text.setTextSize(16);
                text.setPadding(20, 12, 20, 12);
                text.setBackgroundColor(mine ? Color.rgb(0xA0, 0xE7, 0x5A) : Color.WHITE);
                row.addView(text);
                return row;
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        inputBar.setBackgroundColor(Color.WHITE);
        final EditText input = new EditText(getActivity());
        input.setHint("请输入消息");
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0) {
                    return;
                }
                Message sent = RongIM.getInstance().sendMessage(new Message(conversationType, targetId,
                        RongIMClient.getInstance().getCurrentUserId(), TextMessage.obtain(text), System.currentTimeMillis()));
                if (sent != null) {
                    messages.add(sent);
                    adapter.notifyDataSetChanged();
                    input.setText("");
                }
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** Shows the conversation as stored and marks it read. */
    @Override
    public void onResume() {
        super.onResume();
        messages.clear();
        if (RongIM.getInstance().getRongIMClient() != null) {
            messages.addAll(RongIMClient.getInstance().getLatestMessages(conversationType, targetId));
            RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
        adapter.notifyDataSetChanged();
    }
}
