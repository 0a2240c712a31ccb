/*
 * Token login result as a mutable bean: access token, token type, lifetime, refresh token and user
 * id. The fields keep the reply's underscore names, the same names (access_token, token_type) that
 * VollyUtil reads from preferences when it builds the Authorization header.
 */
package io.rong.app.model;

/**
 * 登录（token）的结果
 */
public class User {
    private String access_token;
    private String token_type;
    private int expires_in;
    private String refresh_token;
    private String userId;

    public User() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
