/*
 * Holds one region filter entry, with its id, parent id, name and sequence all as text.
 */
package com.example.administrator.community.Bean;

/**
 * 地域筛选的一条（省或市）；parentld 为 "0" 的是省。
 */
public class ViewAreaInfo {
    private String id;
    /**
     * Held as text, so a province test compares it with the string "0".
     */
    private String parentld;
    private String name;
    /**
     * sequence has a setter but no getter, so it cannot be read back here.
     */
    private String sequence;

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

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
