package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 首页轮播广告（Gson 解析 GetAdvertiseList 的整个回复）。
 */
public class AdVO {
    /**
     * Null when the reply has no result key, so check it before iterating.
     */
    public List<AdBean> result;

    public static class AdBean {
        //图片相对路径
        public String imageUrl;
        //跳转类型 "0".."6"
        public String type;
        //目标 id 或网址
        public String url;
    }
}
