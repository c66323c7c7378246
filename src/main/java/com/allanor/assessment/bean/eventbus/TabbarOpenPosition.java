/*
 * Event object that carries one bottom tab index, which HomeFragment posts as 0.
 */
package com.allanor.assessment.bean.eventbus;

/**
 * @description 事件总线:底部导航栏不同Tab打开
 */
public class TabbarOpenPosition {

    public Integer position;

    public TabbarOpenPosition(Integer position) {
        this.position = position;
    }
}
