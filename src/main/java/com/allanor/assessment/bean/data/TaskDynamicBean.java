/*
 * Holds the single text line shown as the scrolling task-dynamic message.
 */
package com.allanor.assessment.bean.data;

/**
 * @description 首页任务动态（跑马灯文字）
 */
public class TaskDynamicBean {

    public String taskDynamic;
}
