// Stand-in for the Umeng share SDK: the Weibo share callback screen (the stand-in shares nothing through Weibo, so it only closes).
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
