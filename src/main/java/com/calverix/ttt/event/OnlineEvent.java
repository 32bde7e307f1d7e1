/*
 * Event type that carries no data; the class alone identifies it.
 */
package com.calverix.ttt.event;

public class OnlineEvent {
}
