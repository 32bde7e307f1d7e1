package com.calverix.ttt.event;

/**
 * 余额变化
 */
public class BalanceChangeEvent {
}
