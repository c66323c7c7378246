package com.allanor.assessment.bean.eventbus;

/**
 * @description 事件总线:登录成功
 */
public class LoginSuccess {
}
