/*
 * Holds a category list response whose entries each pair a text id with a type name.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 分类列表（Gson 解析）：id 与名称。
 */
public class PsyTestTypeVO {
    public String success;
    public String msg;
    public List<TypeInfo> result;

    public class TypeInfo {
        public String id;
        public String typeName;
    }
}
