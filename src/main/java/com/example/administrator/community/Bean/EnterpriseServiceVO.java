/*
 * Holds a reply envelope with success, msg and a nested result, all behind getters only, so none
 * of them can be changed through this class. success reads false and result reads null when
 * absent, so callers should check both before reaching into the result. ResultBean and
 * ListArticleBean are static nested classes, so they need no enclosing instance.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 默认企业服务（api/EAP/GetDefaultEa，Gson）：广告图、简介 HTML 和案例文章。
 */
public class EnterpriseServiceVO {

    private boolean success;
    private String msg;
    private ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String advImage;
        private String advUrl;
        private String content;
        /**
         * listArticle is null until filled, and its element ids are strings.
         */
        private List<ListArticleBean> listArticle;

        public String getAdvImage() {
            return advImage;
        }

        public String getAdvUrl() {
            return advUrl;
        }

        public String getContent() {
            return content;
        }

        public List<ListArticleBean> getListArticle() {
            return listArticle;
        }

        public static class ListArticleBean {
            private String id;
            private String imageUrl;
            private String title;
            private String summary;

            public String getId() {
                return id;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getTitle() {
                return title;
            }

            public String getSummary() {
                return summary;
            }
        }
    }
}
