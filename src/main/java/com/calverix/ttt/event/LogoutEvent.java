package com.calverix.ttt.event;

/**
 * 注销事件
 */
public class LogoutEvent {
}
