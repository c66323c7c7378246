/*
 * Holds one message-list entry as strings. isRead uses "N" and "Y", so compare the text rather
 * than a boolean.
 */
package com.allanor.assessment.bean.data;

/**
 * @description 消息列表项；isRead为"N"表示未读，"Y"表示已读
 */
public class MessageListBean {

    public String id;
    public String title;
    public String content;
    public String messageType;
    public String createTime;
    public String isRead;
    public String event;       // 事件编码，任务类消息打开前需检查是否回退
    public String businessId;  // 任务编号
    public String skipRouter;  // 点击后打开的页面地址
}
