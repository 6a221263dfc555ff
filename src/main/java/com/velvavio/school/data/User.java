/*
 * Account record decoded from the login reply, with every field a string and getters only. The
 * password field is filled whenever the server includes that key, and getPassword returns it as
 * received. childs, role and isActive are text, so checks on them compare strings, and a missing
 * key leaves null.
 */
package com.velvavio.school.data;

public class User {
    private String id;
    private String userId;
    private String username;
    private String password;
    private String childs;
    private String role;
    private String verificationCode;
    private String langId;
    private String isActive;
    private String createdAt;
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getChilds() {
        return childs;
    }

    public String getRole() {
        return role;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getLangId() {
        return langId;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
