/*
 * Holds the home-page task counts. The boxed Integer fields stay null when absent. total is its
 * own field and is not computed from the others.
 */
package com.allanor.assessment.bean.data;

/**
 * @description 首页我的任务数量；未返回的数量为null
 */
public class HomeMyTaskCountBean {

    public Integer newTask;       // 新分配
    public Integer processTask;   // 进行中
    public Integer delayTask;     // 延期中
    public Integer timeoutTask;   // 超期未完成
    public Integer completeTask;  // 已完成
    public Integer rollbackTask;  // 已回退
    public Integer total;
}
