/*
 * Builds a SpannableStringBuilder of wholeStr with one foreground-colored range. The constructor
 * only stores its inputs, fillColor builds the span, and getResult returns it, so fillColor must
 * run first or getResult returns null.
 */
package com.example.administrator.community.Utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 给一段文字里的一部分上色，如 "共5条评论" 中的 "5"。
 */
public class StringFormatUtil {
    private Context context;
    private String wholeStr;
    private String highlightStr;
    private int color;
    private SpannableStringBuilder spBuilder;

    /**
     * @param color 颜色资源 id，如 R.color.wire
     */
    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
        this.context = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.color = color;
    }

    /**
     * 给 highlightStr 在 wholeStr 中第一次出现的地方上色；找不到时文字不变。
     */
    public StringFormatUtil fillColor() {
        spBuilder = new SpannableStringBuilder(wholeStr);
        if (highlightStr != null && highlightStr.length() > 0) {
            // indexOf finds only the first match: for wholeStr "共5条评论" and highlightStr "5", start
            // is 1 and the span covers index 1 up to 2.
            int start = wholeStr.indexOf(highlightStr);
            if (start >= 0) {
                // color is a resource id that is resolved to a color value here;
                // EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncolored.
                spBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        start, start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}
