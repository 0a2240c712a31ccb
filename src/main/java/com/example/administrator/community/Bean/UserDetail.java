/*
 * Holds a user's profile, which is set through setters and, because it implements Serializable,
 * can be carried between components. It has setters only, so values go in but cannot be read back
 * through this class. Every field is text, including age and birthdate.
 */
package com.example.administrator.community.Bean;

import java.io.Serializable;

/**
 * 用户资料（GetUserInfo）；作为 "userinfo" 传给头像页。
 */
public class UserDetail implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
     * removing a field changes it.
     */
    private String id;
    private String face;
    private String nickName;
    private String email;
    private String signature;
    private String trueName;
    private String sex;
    private String birthdate;
    /**
     * Age is text and is stored apart from birthdate; nothing here keeps the two consistent.
     */
    private String age;
    /**
     * The city is held as an id, not as a name.
     */
    private String cityid;
    private String marriage;
    private String constellation;
    private String blood;
    private String education;
    private String profession;
    private String annualIncome;
    private String summary;

    public void setId(String id) {
        this.id = id;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setAnnualIncome(String annualIncome) {
        this.annualIncome = annualIncome;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
