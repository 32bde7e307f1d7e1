/*
 * Plain constants: the minimum balances and the per-unit fees that Utils.calMessageFee multiplies.
 */
package com.calverix.ttt.utils;

/**
 * Balance limits and the fee rule's prices. The server charges by the same rule.
 */
public class AppPreferences {
	public static final int MINI_BALANCE = 100;
	public static final int ON_CALL_MINI_BALANCE = 2000;

	// per weighted character (see Utils.textLength)
	public static final int TEXT_FEE_PER_CHAR = 2;
	/**
	 * A 15-second voice message costs 15 × 10 = 150.
	 */
	public static final int VOICE_FEE_PER_SECOND = 10;
	public static final int PHOTO_FEE = 300;
}
