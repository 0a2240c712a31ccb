/*
 * Holds one help question-and-answer entry as public title and content text.
 */
package com.example.administrator.community.Bean;

/**
 * 一条帮助问答（api/System/GetHelpList 的一项）
 */
public class HelpVO {
    public String title;
    public String content;
}
