/*
 * Lets the user pick an image, shows it at once, uploads it as Base64 with the stored user id, and
 * on server success hands the new face URL back to the caller and closes. onClick opens the
 * picker, onActivityResult reads the bytes and sends the request, and mHandler parses the JSON
 * reply found in msg.obj.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像：从相册选一张图片上传，以 RESULT_OK 和新头像地址 face 返回。
 */
public class HeadPortraitActivity extends Activity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult so only the picker's result is handled.
     */
    private static final int PICK_IMAGE = 1;
    private ImageView mIvHead;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_portrait);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        findViewById(R.id.ll_return).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.btn_gallery:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri is ignored, leaving the screen unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Copies the whole stream into memory in 4 KB chunks; the same bytes feed both the
                // preview and the upload.
                InputStream in = getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                in.close();
            } catch (IOException e) {
                // A read failure toasts and returns before the dialog is shown or any request is
                // sent.
                WinToast.toast(this, "读取图片失败");
                return;
            }
            // decodeByteArray returns null for data it cannot decode, which clears the image view,
            // but the upload below still goes ahead.
            mIvHead.setImageBitmap(BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()));
            dialog = new LoadingDialog(this);
            dialog.show();
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", DemoContext.getInstance().getSharedPreferences().getString("USERID", ""));
            // NO_WRAP keeps the Base64 text on a single line, with no newline characters inside
            // the form value.
            map.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            new RequestTokenMore(mHandler);
            RequestTokenMore.postResult("api/Users/UploadFace", this, dialog, map, 1);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    String path = jsonObject.getJSONObject("result").getString("face");
                    // The first three characters of the returned path are dropped before
                    // HTTP_IMAGE_URL is prefixed; for example "abcfaces/1.jpg" becomes
                    // HTTP_IMAGE_URL + "faces/1.jpg".
                    setResult(RESULT_OK, new Intent().putExtra("face", XlzxUtil.HTTP_IMAGE_URL + path.substring(3)));
                    finish();
                } else {
                    WinToast.toast(HeadPortraitActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and nothing is returned to the caller.
                e.printStackTrace();
            }
        }
    };
}
