/*
 * Holds one test result record. It is built field by field through setters after the no-argument
 * constructor, not parsed from JSON. Every field is text, including score, and any field that is
 * never set stays null.
 */
package com.example.administrator.community.Bean;

/**
 * 测试结果（评价），由结果页逐字段填入。
 */
public class PsyTestCommentVO {
    private String testId;
    private String testTitle;
    private String testDescription;
    private String score;
    private String testImage;
    private String title;
    private String consultName;

    /**
     * Starts with all fields null; callers fill them through the setters.
     */
    public PsyTestCommentVO() {
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestTitle() {
        return testTitle;
    }

    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    public String getTestDescription() {
        return testDescription;
    }

    public void setTestDescription(String testDescription) {
        this.testDescription = testDescription;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTestImage() {
        return testImage;
    }

    public void setTestImage(String testImage) {
        this.testImage = testImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * consultName has a setter but no getter, so this class stores the value but cannot give it
     * back.
     */
    public void setConsultName(String consultName) {
        this.consultName = consultName;
    }
}
