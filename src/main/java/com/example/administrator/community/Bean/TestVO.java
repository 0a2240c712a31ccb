/*
 * Holds one psychological test response whose result gives the id, name, summary and image path as
 * text.
 */
package com.example.administrator.community.Bean;

/**
 * 心理测试（Gson 解析）。
 */
public class TestVO {
    public Result result;

    public static class Result {
        public String id;
        public String name;
        public String summary;
        //图片相对路径
        public String imageUrl;
    }
}
