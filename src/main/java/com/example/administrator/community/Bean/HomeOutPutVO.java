/*
 * Holds the home page payload as five sections: a list of recent articles, one test, a list of
 * advertisement slots, one course and one problem entry. Gson fills the private fields by
 * reflection, so each field name must match its JSON key. There are no setters, so callers only
 * read the parsed values. A section absent from the JSON stays null, and the getters hand out the
 * stored references, so callers check for null before they iterate or dereference.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 首页数据（Gson 解析 GetHomeOutput 的 result）。
 */
public class HomeOutPutVO {
    /**
     * Null when the response has no articleList key; otherwise it holds the entries in the order
     * of the JSON array.
     */
    private List<ArticleListBean> articleList;
    private TestInfoBean testInfo;
    /**
     * Each slot carries its own sequence number, which is kept apart from its position in this
     * list.
     */
    private List<AdvertiseInfoBean> advertiseInfo;
    private CourseInfoBean courseInfo;
    private ProblemInfoBean problemInfo;

    public List<ArticleListBean> getArticleList() {
        return articleList;
    }

    public TestInfoBean getTestInfo() {
        return testInfo;
    }

    public List<AdvertiseInfoBean> getAdvertiseInfo() {
        return advertiseInfo;
    }

    public CourseInfoBean getCourseInfo() {
        return courseInfo;
    }

    public ProblemInfoBean getProblemInfo() {
        return problemInfo;
    }

    //最新推荐文章
    public static class ArticleListBean {
        private String id;
        private String url;
        private String title;
        private String summary;
        /**
         * Counts are ints, so a missing key leaves 0, the Java default.
         */
        private int likeNumber;
        private int hits;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public int getLikeNumber() {
            return likeNumber;
        }

        public int getHits() {
            return hits;
        }
    }

    //今日推荐测试
    public static class TestInfoBean {
        private String id;
        private String imageUrl;
        private String name;
        private String summary;

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getSummary() {
            return summary;
        }
    }

    //广告位 1-4
    public static class AdvertiseInfoBean {
        /**
         * An int; a slot without a sequence key reads 0.
         */
        private int sequence;
        private String imageUrl;
        /**
         * A raw int code that is paired with url; this class does not interpret it.
         */
        private int type;
        private String url;

        public int getSequence() {
            return sequence;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    //正在热播课程
    public static class CourseInfoBean {
        /**
         * The course id is an int, while the article and test ids are strings, so comparing them
         * needs a conversion.
         */
        private int id;
        private String backgroundUrl;
        private String name;
        private String summary;
        private int browseNumber;

        public int getId() {
            return id;
        }

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getName() {
            return name;
        }

        public String getSummary() {
            return summary;
        }

        public int getBrowseNumber() {
            return browseNumber;
        }
    }

    //问题库
    public static class ProblemInfoBean {
        private String id;
        private String face;
        private String nickName;
        private String gradeName;
        private String typeName;
        /**
         * The date stays as the server's text; nothing here parses it.
         */
        private String createdDate;
        private String title;
        /**
         * The answer count arrives as text, not as an int, so a reader parses it before doing
         * arithmetic.
         */
        private String answerNumber;
        private String answerContent;

        public String getId() {
            return id;
        }

        public String getFace() {
            return face;
        }

        public String getNickName() {
            return nickName;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getTitle() {
            return title;
        }

        public String getAnswerNumber() {
            return answerNumber;
        }

        public String getAnswerContent() {
            return answerContent;
        }
    }
}
