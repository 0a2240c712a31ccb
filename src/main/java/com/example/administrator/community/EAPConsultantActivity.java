/*
 * Loads the EAP consultants of the company whose id comes in the "eapid" extra and shows them in a
 * plain list. The request is made once in onCreate. Gson parses the reply into EAPConsultantVO. On
 * success its result list is appended to mList, and the adapter built with mList is notified. On
 * failure the server's message is toasted. The only registered click, the return button, finishes
 * the screen.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.community.Adapter.EAPConsultantAdapter;
import com.example.administrator.community.Bean.EAPConsultantVO;
import com.google.gson.Gson;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;

import java.util.ArrayList;
import java.util.List;

/**
 * EAP咨询：企业（extra "eapid"）的EAP咨询师，点一行预约。
 */
public class EAPConsultantActivity extends Activity implements View.OnClickListener {
    /**
     * The handler appends to this list, then notifies the adapter that was constructed with it.
     */
    private List<EAPConsultantVO.EAPConsulantMessage> mList = new ArrayList<EAPConsultantVO.EAPConsulantMessage>();
    private EAPConsultantAdapter eapConsultantAdapter;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eap_consultant);
        findViewById(R.id.eap_consultant_return).setOnClickListener(this);
        eapConsultantAdapter = new EAPConsultantAdapter(this, mList);
        ((ListView) findViewById(R.id.eap_consultant_list)).setAdapter(eapConsultantAdapter);
        // Created even when offline, but shown only when a request is actually sent.
        dialog = new LoadingDialog(this);

        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            dialog.show();
            new RequestTokenMore(eapHandler);
            // The dialog is handed to the helper along with the request; request code 1 matches
            // the handler's single case.
            RequestTokenMore.getResult("api/EAP/GetEapConsultant?eapid=" + getIntent().getStringExtra("eapid"), this, dialog, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the return view is registered with this listener, so every click finishes the
        // screen.
        finish();
    }

    private Handler eapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    EAPConsultantVO eapConsultantVO = new Gson().fromJson((String) msg.obj, EAPConsultantVO.class);
                    // Anything other than the exact text "true", including a null success, is
                    // treated as failure.
                    if ("true".equals(eapConsultantVO.success)) {
                        // Appended without clearing, since onCreate is the only place a request is
                        // made.
                        mList.addAll(eapConsultantVO.result);
                        eapConsultantAdapter.notifyDataSetChanged();
                    } else {
                        WinToast.toast(EAPConsultantActivity.this, eapConsultantVO.msg);
                    }
                    break;
            }
        }
    };
}
