/*
 * Runs a chat page. It reads the conversation type, target id and title from the launch URI, loads
 * a conversation fragment into rong_content and, for private chats whose target id has no letter
 * a, asks the server for an order whose end time drives two one-second timers. Server replies
 * arrive as Handler messages keyed by what codes. quitHandler takes the topic details (7, 88) and
 * the result of leaving a group (9). moreHandler takes the chat log (100), the order (5) and the
 * friend check (6). timerHandler turns each tick into the one-minute and five-minute warnings and
 * closes the page when the order's time runs out, while the send listener reads mark to hold back
 * outgoing messages.
 */
package io.rong.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.community.Bean.RongChatVO;
import com.example.administrator.community.Bean.TopicDetailVO;
import com.example.administrator.community.DialogCalloneActivity;
import com.example.administrator.community.DialogCalltimeActivity;
import com.example.administrator.community.Fragment.ConversationFragmentEx;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.CustomDialog;
import com.example.administrator.community.Utils.lib.WheelTime;
import com.example.administrator.community.View.RoundImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;

import io.rong.app.App;
import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.model.SealExtensionModule;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面。
 */

public class ConversationActivity extends BaseApiActivity {

    private String TAG = ConversationActivity.class.getSimpleName();

    /**
     * The last four views are looked up from the CustomDialog each time the group dialog opens,
     * and quitHandler's case 7 fills them.
     */
    private TextView chattitleTextView, titletis, content, datetime, tagname;
    /**
     * quit_delete is the title-bar button that opens the leave-group dialog and shows the topic
     * image; personage_haed is the avatar view taken from that dialog.
     */
    private RoundImageView quit_delete, personage_haed;

    private ConversationFragmentEx fragment;
    private Conversation.ConversationType mConversationType;
    private String mTargetId, title;
    /**
     * callType starts at 0. moreHandler's case 5 sets it to 1 when the order's end time has
     * already passed and to 0 otherwise, and it reaches the fragment as its type argument.
     */
    private int callType = 0;

    /**
     * timer posts what 1 and calltimer posts what 2 to timerHandler. Both are created only in
     * moreHandler's case 5 and are cancelled in onDestroy.
     */
    private Timer timer, calltimer;
    /**
     * count holds the messages sent without error since the last received one: onSent adds one,
     * onReceived resets it, and each change is written to COUNT. For example, three sends followed
     * by one receive leave COUNT at "3" and then at "0".
     */
    private int count = 0;
    private RequestTokenMore requestTokenMore;
    private Gson gson = new Gson();
    private TopicDetailVO topicDetailVO;
    private RongChatVO rongChatVO;
    /**
     * mark gates outgoing messages in MySendMessageListener.onSend, where 1 or 2 returns null in
     * place of the message and 0 passes it on. moreHandler's case 6 sets it to 2 when the pair are
     * not friends.
     */
    private int mark = 0;
    private String isFriend;
    /**
     * Both message listeners share one editor; apply() queues each batch of writes without waiting
     * for the disk.
     */
    SharedPreferences.Editor edit = DemoContext.getInstance().getSharedPreferences().edit();

    /**
     * The same pattern stamps beginTime and endTime and parses the order's end time in
     * timerHandler, so those strings must match it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * beginTime is stamped when the page is created and endTime when the back button is pressed,
     * and both are sent with the chat log.
     */
    private String beginTime, endTime;

    /**
     * Google api client.
     */
    private GoogleApiClient client;

    /**
     * Stamps the open time and wires the back button. It then reads the launch URI, which also
     * loads the fragment, and last installs the message listeners and builds the indexing client
     * that onStart and onStop use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "---------onCreate------");
        setContentView(R.layout.conversation);


        beginTime = sdf.format(new Date());
        chattitleTextView = (TextView) findViewById(R.id.chat_title);
        chattitleTextView.setHorizontallyScrolling(true);
        chattitleTextView.setFocusable(true);

        quit_delete = (RoundImageView) findViewById(R.id.quit_delete);

        findViewById(R.id.back_conversation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                endTime = sdf.format(new Date());
                String chat = "" + String.valueOf(rongChatVO);
                Log.i("", "开始：" + beginTime + "结束：" + endTime + "Test:" + chat);


                // The chat log is posted only once an order reply has been parsed, and never for
                // orderId "0". Its reply reaches moreHandler as what 100, and finish() runs either
                // way without waiting for it.
                if (rongChatVO != null &&
                        !rongChatVO.result.orderId.equals("0")) {
                    requestTokenMore = new RequestTokenMore(moreHandler);
                    Map<String, String> p = new HashMap<String, String>();
                    p.put("orderId", rongChatVO.result.orderId);
                    p.put("beginTime", beginTime);
                    p.put("endTime", endTime);
                    RequestTokenMore.postResult("api/Orders/AddOrderChatLog", ConversationActivity.this,
                            null, p, 100);
                }
                finish();
            }
        });

        Intent intent = getIntent();

        getIntentDate(intent);
        // The receive listener is set through a static RongIM method and the send listener on the
        // RongIM instance; both read this activity's fields, such as mTargetId, count and mark.
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());

        // The client is only built here; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * 展示如何从 Intent 中得到 融云会话id
     *
     * @param intent 会话页面传入的 Intent
     */
    private void getIntentDate(Intent intent) {

        // Without a data URI the method returns before isChatData, so no fragment is loaded and
        // mConversationType stays null.
        if (intent == null || intent.getData() == null)
            return;

        // targetId and title come from the URI's query parameters. A missing title shows as "null"
        // because it is joined to an empty string.
        mTargetId = intent.getData().getQueryParameter("targetId");
        title = intent.getData().getQueryParameter("title");
        chattitleTextView.setText("" + title);


        // The last path segment names the type and is upper-cased with Locale.US, so for example
        // .../conversation/private maps to PRIVATE. A segment with no matching constant makes
        // valueOf throw IllegalArgumentException.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
        int typeValue = mConversationType.getValue();
        String typeName = mConversationType.getName();

        Log.i("", "" + mConversationType + typeValue + typeName);


        quit_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(ConversationActivity.this);

                // The last argument, 7, is the what code of the reply that quitHandler uses to
                // fill the dialog. quitHandler handles that reply on the main thread only after
                // this click handler returns, and by then the dialog views below have been looked
                // up.
                new RequestTokenMore(quitHandler);
                RequestTokenMore.getResult("api/Topic/GetTopicsModel/" + mTargetId + "?uid="
                                + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), ConversationActivity.this,
                        null, 7);

                titletis = (TextView) dialog.title();
                content = (TextView) dialog.content();
                datetime = (TextView) dialog.datetime();
                tagname = (TextView) dialog.tagname();
                personage_haed = (RoundImageView) dialog.personage_haed();

                dialog.setOnPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // uid comes from USERID in shared preferences and is empty when unset. The
                        // reply is handled as what 9, which closes the page on success.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
                        map.put("topicId", mTargetId);

                        new RequestTokenMore(quitHandler);
                        RequestTokenMore.postResult("api/Topic/QuitTopic", ConversationActivity.this,
                                null, map, 9);

                        // The dialog closes at once, and quitHandler shows the result of leaving
                        // later.
                        dialog.dismiss();
                    }
                });
                dialog.setOnNegativeListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Runs last, so the title, target id and type are already set when the fragment loads.
        isChatData();


    }

    /**
     * Branches on the type's name. A private chat swaps in the input module, loads the fragment at
     * once and then asks for an order. Any other type shows the group button, asks for the topic
     * image as what 88 and loads the fragment. reconnect calls this again after a new connection
     * succeeds.
     */
    private void isChatData() {

        if (mConversationType.getName().equals("private")) {

            // callType still holds its current value here; case 5 later reloads the fragment with
            // the value it derives from the order.
            setInputProvider(mTargetId, callType);
            enterFragment(mConversationType, mTargetId, callType);
            TestPrivateletter(mTargetId);
        } else {
            quit_delete.setVisibility(View.VISIBLE);
            new RequestTokenMore(quitHandler);
            RequestTokenMore.getResult("api/Topic/GetTopicsModel/" + mTargetId + "?uid="
                            + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), ConversationActivity.this,
                    null, 88);
            // For a group chat, mark 0 lets messages through.
            mark = 0;
            enterFragment(mConversationType, mTargetId, callType);

        }
    }


    /**
     * 加载会话页面 ConversationFragment
     *
     * @param mConversationType 会话类型
     * @param mTargetId         会话 Id
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId, int type) {
        Log.e(TAG, "------------enterFragment--------");
        fragment = new ConversationFragmentEx();

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
        Bundle bundle = new Bundle();
        // The fragment's type argument carries callType, which is 0 or 1.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each call replaces the fragment in rong_content, so calling this again, after a reconnect
        // or an order reply, leaves one fragment.
        transaction.replace(R.id.rong_content, fragment);
        transaction.commit();
    }

    @Override
    public void onCallApiSuccess(AbstractHttpRequest request, Object obj) {

    }

    @Override
    public void onCallApiFailure(AbstractHttpRequest request, BaseException e) {

    }


    /**
     * App Indexing action describing this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Conversation Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing start call uses it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view is ended before the client disconnects, in the reverse order of onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * 接收消息的监听器。
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        /**
         * Each received message resets count and records in preferences that the app is active,
         * which target the page shows, the reset count and the current user as CHATID. The message
         * itself is not inspected, and false is returned.
         */
        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int left) {

            count = 0;

            edit.putString("APP_STATUS", "true");
            edit.putString("TARGETID", mTargetId);
            edit.putString("COUNT", "" + count);
            edit.putString("CHATID", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
            edit.apply();


            return false;
        }
    }

    /**
     * Works with mark to hold back outgoing messages and, after each send, counts the successful
     * ones and logs them by content type.
     */
    private class MySendMessageListener implements RongIM.OnSendMessageListener {


        @Override
        public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
            Log.i("", mark + "");
            // For mark 1 or 2 the method returns null in place of the message; any other mark
            // returns the message unchanged.
            if (mark == 1) {
                message = null;
            } else if (mark == 2) {
                message = null;
            }
            return message;
        }

        @Override
        public boolean onSent(final io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            // A null error code means the send succeeded, and only then is count raised and
            // stored, so failed sends are not counted.
            if (sentMessageErrorCode == null) {
                count++;
                edit.putString("COUNT", "" + count);
                edit.apply();
            }


            // The branches below only log, each picking one field of its content type, such as the
            // remote URI of an image.
            MessageContent messageContent = message.getContent();

            if (messageContent instanceof TextMessage) {//文本消息

                TextMessage textMessage = (TextMessage) messageContent;
                Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());

            } else if (messageContent instanceof ImageMessage) {//图片消息

                ImageMessage imageMessage = (ImageMessage) messageContent;
                Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());

            } else if (messageContent instanceof VoiceMessage) {//语音消息

                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());

            } else if (messageContent instanceof RichContentMessage) {//图文消息

                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());

            } else {

                Log.d(TAG, "onSent-其他消息，自己来判断处理");

            }

            return false;
        }
    }

    /**
     * A TOKEN of "default" means no token is stored, so the user is sent to LoginActivity and this
     * page closes; otherwise the stored token is used to reconnect. Nothing happens when
     * DemoContext has no instance.
     */
    private void isReconnect() {

        if (DemoContext.getInstance() != null) {
            String token = DemoContext.getInstance().getSharedPreferences().getString("TOKEN", "default");
            if (token.equals("default")) {

                startActivity(new Intent(ConversationActivity.this, LoginActivity.class));
                finish();

            } else {

                reconnect(token);
            }

        }
    }


    private void reconnect(String token) {

        // Connects only from the app's main process, whose name equals the package name; in any
        // other process the call does nothing.
        if (getApplicationInfo().packageName.equals(App.getCurProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {


                }

                @Override
                public void onSuccess(String userId) {


                    // After a successful connection the chat data loads again, so a private chat
                    // sends the order request again and reloads the fragment.
                    isChatData();

                    RongCloudEvent.getInstance().setOtherListener();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {


                }
            });
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The timers and their tasks are cancelled so no more ticks post to timerHandler after the
        // page is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (calltimer != null) {
            calltimer.cancel();
            calltimer = null;
        }
        if (calltask != null) {
            calltask.cancel();
            calltask = null;
        }
    }

    /**
     * Handles topic replies keyed by the what code passed with each request: 7 fills the leave
     * dialog, 88 sets the group button's image and 9 is the result of leaving.
     */
    private Handler quitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    String json = (String) msg.obj;
                    // result is read only when success is "true"; otherwise a network-error toast
                    // is the only effect.
                    topicDetailVO = gson.fromJson(json, TopicDetailVO.class);
                    if (topicDetailVO.success.equals("true")) {


                        titletis.setText("" + topicDetailVO.result.nickName);
                        content.setText("" + topicDetailVO.result.content);
                        datetime.setText("" + topicDetailVO.result.createdDate);
                        tagname.setText("" + topicDetailVO.result.tagName);
                        String face = topicDetailVO.result.face;
                        Log.i("", "" + face);
                        // An empty face shows the default icon in place of a loaded image.
                        if (!topicDetailVO.result.face.isEmpty()) {
                            ImageLoader.getInstance().displayImage(topicDetailVO.result.face, personage_haed);
                        } else {
                            personage_haed.setImageResource(R.mipmap.icon_normal);
                        }
                    } else {
                        WinToast.toast(ConversationActivity.this, "网络错误...");
                    }

                    break;
                case 88:

                    String json88 = (String) msg.obj;
                    topicDetailVO = gson.fromJson(json88, TopicDetailVO.class);
                    if (topicDetailVO.success.equals("true")) {
                        if (topicDetailVO.result.topicFace.isEmpty()) {
                            quit_delete.setImageResource(R.mipmap.icon_gj_topic);
                        } else {
                            String uri;
                            // A topicFace that starts with http is used as it is. Any other value
                            // loses its first three characters and the rest is appended to
                            // XlzxUtil.HTTP_IMAGE_URL, so "abcimg/1.png" becomes that base
                            // followed by "img/1.png".
                            if (topicDetailVO.result.topicFace.substring(0, 4).equals("http")) {
                                uri = topicDetailVO.result.topicFace;
                            } else {
                                uri = XlzxUtil.HTTP_IMAGE_URL + topicDetailVO.result.topicFace.substring(3);
                            }
                            Log.i("", "" + uri);
                            ImageLoader.getInstance().displayImage(uri, quit_delete);
                        }
                    } else {
                        WinToast.toast(ConversationActivity.this, "网络错误...");
                    }
                    break;
                case 9:

                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String success = jsonObject.getString("success");

                        // On success the page closes and a toast confirms leaving; on failure the
                        // server's msg is shown. A reply that is not valid JSON or has no success
                        // field is only logged.
                        if (success.equals("true")) {
                            finish();
                            WinToast.toast(ConversationActivity.this, "已退出该群...");

                        } else {
                            WinToast.toast(ConversationActivity.this, "" + jsonObject.getString("msg"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each tick posts what 1 to timerHandler, so the checks run on the main thread where the
     * handler was created. A TimerTask can be scheduled only once, so case 5 schedules it only
     * while timer is null.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            timerHandler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * Follows the same pattern for calltimer, posting what 2 on each tick.
     */
    TimerTask calltask = new TimerTask() {
        @Override
        public void run() {
            timerHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * isDailog makes sure the five-minute prompt opens at most once per page; isMinute, isEnd and
     * isCallEnd do the same for the one-minute warning and the two end-of-time checks.
     */
    private boolean isDailog = true, isMinute = true, isEnd = true, isCallEnd = true;

    /**
     * Both cases compare the current time with the order's end time in rongChatVO, which case 5
     * sets before it starts the timers. Case 1 shows the one-minute warning and ends the chat;
     * case 2 opens the five-minute prompt and the end-of-call screen.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            long nowMillis, endMillis;
            switch (msg.what) {
                case 1:
                    try {
                        // The current time is formatted and parsed back so that its milliseconds
                        // are dropped. This lets nowMillis land on whole seconds like the parsed end
                        // time.
                        nowMillis = sdf.parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).getTime();
                        // A ParseException from either time skips this tick, and the next tick
                        // tries again.
                        endMillis = sdf.parse(rongChatVO.result.endTime).getTime();

                        // Integer division truncates: 60,999 ms left gives 60, and 61,000 ms gives
                        // 61. The warning fires on the first tick with a minute or less left, so a
                        // late tick that skips that second does not miss it.
                        if (isMinute && nowMillis < endMillis && (endMillis - nowMillis) / 1000 <= 60) {
                            isMinute = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("距离聊天结束还剩一分钟！");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();

                        }
                        // The first tick at or past the end time of an order that had not ended
                        // when the page opened hangs up any active call before closing the page.
                        if (isEnd && nowMillis >= endMillis && sdf.parse(beginTime).getTime() <= endMillis) {
                            isEnd = false;
                            WinToast.toast(ConversationActivity.this, "你预约聊天已到时！");
                            RongCallSession session = RongCallClient.getInstance().getCallSession();
                            if (session != null) {
                                RongCallClient.getInstance().hangUpCall(mTargetId);
                            }
                            finish();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    try {
                        nowMillis = sdf.parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).getTime();
                        endMillis = sdf.parse(rongChatVO.result.endTime).getTime();

                        // secondsLeft is the number of whole seconds left. For example, 300,400 ms
                        // left gives secondsLeft = 300, which is the five-minute point.
                        long secondsLeft = (endMillis - nowMillis) / 1000;

                        // Past the end time the checks below run on until the end check has run
                        // once, and only for an order that had not ended when the page opened.
                        if (nowMillis <= endMillis || isCallEnd && sdf.parse(beginTime).getTime() <= endMillis) {
                            // With exactly 300 seconds left, the five-minute prompt opens and is
                            // marked as shown, without a check of isDailog.
                            if (secondsLeft == 5 * 60) {

                                isDailog = false;
                                Intent cintent = new Intent(ConversationActivity.this, DialogCalloneActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(cintent);

                            } else if (secondsLeft < 5 * 60) {
                                if (isDailog) {
                                    Intent cintent = new Intent(ConversationActivity.this, DialogCalloneActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(cintent);
                                    isDailog = false;
                                }
                                // Once the end time is reached, DialogCalltimeActivity opens once
                                // and the page closes. A negative secondsLeft also counts as below
                                // 300, so this branch is still reached after the end time.
                                if (isCallEnd && nowMillis >= endMillis) {
                                    isCallEnd = false;
                                    Intent cintent = new Intent(ConversationActivity.this, DialogCalltimeActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(cintent);
                                    finish();
                                }
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;


            }
        }
    };

    /**
     * Handles order and user replies: 100 is the chat log posted when leaving, 5 is the order for
     * a private chat and 6 is the friend check.
     */
    private Handler moreHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json;
            switch (msg.what) {
                case 100:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        String success = jsonObject.getString("success");
                        // Only a failure is shown to the user, because the page was already asked
                        // to finish when the log was posted.
                        if (!success.equals("true")) {
                            WinToast.toast(ConversationActivity.this, "" + jsonObject.getString("msg"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    String result = (String) msg.obj;
                    Log.i("devuser", "====" + result);
                    // rongChatVO stays set for the life of the page, and both the back button and
                    // timerHandler read it.
                    rongChatVO = gson.fromJson(result, RongChatVO.class);

                    if (rongChatVO.success.equals("true")) {

                        // Both are daemon timers that start after one second and fire every
                        // second. The null checks stop a later order reply, for example one after
                        // a reconnect, from scheduling the same task again.
                        if (timer == null) {
                            timer = new Timer(true);
                            timer.schedule(task, 1000, 1000);
                        }
                        if (calltimer == null) {
                            calltimer = new Timer(true);
                            calltimer.schedule(calltask, 1000, 1000);
                        }

                        Date now = Calendar.getInstance().getTime();

                        Date enddate = null;
                        try {
                            // Here WheelTime.dateFormat parses the end time, while timerHandler
                            // uses sdf, so the string must suit both patterns.
                            enddate = WheelTime.dateFormat.parse(rongChatVO.result.endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        // An order whose end time has already passed gives callType 1, otherwise
                        // 0; for example, an end of 10:00 checked at 10:05 gives 1.
                        if (enddate.before(now)) {
                            callType = 1;
                        } else {
                            callType = 0;
                        }
                        // The input module gets the order's orderType, which must be numeric for
                        // parseInt, while the fragment gets callType.
                        setInputProvider(mTargetId, Integer.parseInt(rongChatVO.result.orderType));
                        enterFragment(mConversationType, mTargetId, callType);
                        // Once the order loads, mark 0 lets messages through.
                        mark = 0;
                    } else {
                        WinToast.toast(ConversationActivity.this, "网络错误...");
                    }
                    break;

                case 6:
                    json = (String) msg.obj;

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String success = jsonObject.getString("success");
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        // isFriend is read from result. Any value other than "true" blocks sending
                        // with mark 2 and shows a dialog that cannot be cancelled and closes the
                        // page when confirmed.
                        isFriend = jsonObject1.getString("isFriend");
                        if (success.equals("true")) {
                            if (!isFriend.equals("true")) {
                                mark = 2;
                                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage("你们还不是好友！");
                                builder.setCancelable(false);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        finish();

                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                mark = 0;
                            }
                        } else {
                            WinToast.toast(ConversationActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
            }


        }
    };


    /**
     * Runs only for a target id without the letter a. It posts the current user's id and consultId
     * in the query string with an empty body map, and moreHandler handles the reply as what 5,
     * which loads the order.
     */
    private void TestPrivateletter(String consultId) {

        if (mTargetId.indexOf("a") == -1) {

            requestTokenMore = new RequestTokenMore(moreHandler);
            Map<String, String> p = new HashMap<String, String>();
            RequestTokenMore.postResult("api/Users/TestPrivateletter?uid=" +
                            DemoContext.getInstance().getSharedPreferences().getString("USERID", "") +
                            "&consultId=" + consultId,
                    this, null, p, 5);

        }

    }

    /**
     * Finds the first DefaultExtensionModule registered with RongExtensionManager and swaps it for
     * a SealExtensionModule built from this target and call type. When the list is null or holds
     * no DefaultExtensionModule, the registered modules are left as they are.
     */
    private void setInputProvider(String mTargetId, int callType) {

        final List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new SealExtensionModule(mTargetId, callType));
            }
        }
    }

}
