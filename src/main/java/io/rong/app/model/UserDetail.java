/*
 * Reply shape of the user-info query: success and msg, plus one Result with the profile fields.
 * Every field is a String, counts and flags included, so numeric values such as fansNumber or
 * point must be parsed by whoever reads them.
 */
package io.rong.app.model;

/**
 * api/Users/GetUserInfo 的回复
 */
public class UserDetail {
    public String success;
    public String msg;
    public Result result;

    public static class Result {
        public String id;
        public String userName;
        public String face;
        public String nickName;
        public String trueName;
        public String email;
        public String phone;
        public String sex;
        public String marriage;
        public String birthdate;
        public String cityid;
        public String cityName;
        public String summary;
        public String tag;
        public String gradeName;
        public String companyId;
        public String userType;
        public String status;
        public String isExpert;
        public String attentionNumber;
        public String fansNumber;
        public String point;
        public String userTraceNumber;
    }
}
