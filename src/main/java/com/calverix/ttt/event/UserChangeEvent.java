package com.calverix.ttt.event;

/**
 * 用户数据改变，要重新读数据
 */
public class UserChangeEvent {
}
