/*
 * Event object that carries one URL string in its public url field.
 */
package com.allanor.assessment.bean.eventbus;

/**
 * @description 事件总线:打开指定地址到任务大厅
 */
public class OpenTaskTabEvent {

    public String url;

    public OpenTaskTabEvent(String url) {
        this.url = url;
    }
}
