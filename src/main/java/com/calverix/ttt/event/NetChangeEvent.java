/*
 * Event carrying an int connectivity value, fixed when it is created.
 */
package com.calverix.ttt.event;

/**
 * 网络改变事件
 */
public class NetChangeEvent {
    public final int connectivity;

    public NetChangeEvent(int connectivity) {
        this.connectivity = connectivity;
    }
}
