/*
 * Receives Weibo share callbacks through Umeng's base activity, adding nothing.
 */
package com.example.administrator.community;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
