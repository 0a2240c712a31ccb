/*
 * Holds one help category as a public int id and a name.
 */
package com.example.administrator.community.Bean;

/**
 * 帮助分类（api/System/GetHelpType 的一项）
 */
public class HelpTypeVO {
    public int id;
    public String name;
}
