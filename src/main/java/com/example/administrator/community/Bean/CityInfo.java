/*
 * Holds one city entry as id, name, parentId and sequence, with ints for the numbers.
 */
package com.example.administrator.community.Bean;

/**
 * 城市列表的一条（GetCityList）；parentId 为 0 的是省。
 */
public class CityInfo {
    private int id;
    private String name;
    /**
     * An unset parentId reads as 0, the same value the class comment uses to mark a province.
     */
    private int parentId;
    private int sequence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
