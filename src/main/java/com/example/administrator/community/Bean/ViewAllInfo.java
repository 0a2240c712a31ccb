/*
 * Holds one filter option with its id, parent id, name and content, each read and written through
 * a getter and a setter.
 */
package com.example.administrator.community.Bean;

/**
 * 筛选项（id、parentld、name）；content 是分类下已选项的名称。
 */
public class ViewAllInfo {
    private String id;
    /**
     * The name is spelled parentld with a lowercase l, and getParentld and setParentld follow that
     * spelling, so callers must use it too.
     */
    private String parentld;
    private String name;
    /**
     * content is separate from name and stays null until it is set.
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentld() {
        return parentld;
    }

    public void setParentld(String parentld) {
        this.parentld = parentld;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
