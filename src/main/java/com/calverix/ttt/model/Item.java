/*
 * Declares nothing beyond a no-argument constructor; subclasses supply all fields.
 */
package com.calverix.ttt.model;

/**
 * Base of list entries such as OnlineVolunteer. Holds no state.
 */
public class Item {
	public Item() {
	}
}
