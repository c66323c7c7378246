package com.allanor.assessment.bean.eventbus;

/** @description 事件总线:切换公司成功 */
public class ChangeCompanySuccess {
}
