/*
 * Event object that carries a tab position and a badge count, both as strings.
 */
package com.allanor.assessment.bean.eventbus;

/** @description 事件总线:底部导航栏Tab红点通知 */
public class TabbarRedDotEvent {

  public String position;
  public String number;

  public TabbarRedDotEvent(String position, String number) {
    this.position = position;
    this.number = number;
  }
}
