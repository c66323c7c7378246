/*
 * Serializable user profile that UserLoginBean holds as userInfo; every field, the gender
 * included, is a plain string.
 */
package com.allanor.assessment.bean.user;

import java.io.Serializable;

/**
 * @description 用户登录成功后的数据模型: 用户信息
 */
public class UserInfoBean implements Serializable {

    public String userCode;
    public String username;
    public String phoneNumber;
    public String orgName;
    public String isSigned;

    public String userCategory; // 用户分类值
    public String email;    // 邮箱
    public String gender;    // 性别
}
