/*
 * Holds an article detail response. Every field in the nested result is text, including the flags
 * isVideo, isShortSententce, isFavorite and isLike.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 文章详情（Gson 解析），字段按原样以字符串读取。
 */
public class RecommenDetailVO {
    public Result result;

    public class Result {
        public String userId;
        //作者头像
        public String face;
        public String title;
        public String nickName;
        public String createdDate;
        public String isVideo;
        //是否短句
        public String isShortSententce;
        public String summary;
        //正文；视频文章为播放地址
        public String content;
        /**
         * Null when the JSON has no articleImages key; each entry carries one image address.
         */
        public List<ArticleImage> articleImages;
        //是否已收藏 1/0
        public String isFavorite;
        //是否已点赞 1/0
        public String isLike;
    }

    public class ArticleImage {
        public String imagesUrl;
    }
}
