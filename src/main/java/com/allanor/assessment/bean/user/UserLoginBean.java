/*
 * Serializable login result: the login name, authorization and refresh token strings, with the
 * user and company models.
 */
package com.allanor.assessment.bean.user;

import com.allanor.assessment.bean.data.TenantsBean;

import java.io.Serializable;

/**
 * @description 用户登录成功后的数据模型: 用户登录信息
 */
public class UserLoginBean implements Serializable {

    public String loginName;
    public String authorization;
    public String refreshToken;
    public UserInfoBean userInfo;
    public TenantsBean companyInfo;
}
