/*
 * Holds a tenant's id and name. Serializable lets it be stored through Java serialization with the
 * login data.
 */
package com.allanor.assessment.bean.data;

import java.io.Serializable;

/**
 * @description 主体公司（租户），登录和切换公司时选择；作为companyInfo随登录数据保存
 */
public class TenantsBean implements Serializable {

    public String id;
    public String tenantName;
}
