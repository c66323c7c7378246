package com.allanor.assessment.bean.eventbus;

/** @description 事件总线:退出登录成功 */
public class QuitLoginSuccess {
}
