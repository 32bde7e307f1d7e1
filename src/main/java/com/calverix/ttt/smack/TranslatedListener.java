/*
 * Applies a server-side translation result to a locally stored Message and merges it back through
 * CommonUtilities, then tells listeners the balance may have changed.
 */
package com.calverix.ttt.smack;

import com.calverix.ttt.App;
import com.calverix.ttt.event.BalanceChangeEvent;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.utils.CommonUtilities;
import com.calverix.ttt.utils.Utils;

public class TranslatedListener {
	protected final String TAG = "com.calverix.ttt." + TranslatedListener.class.getSimpleName();

	public static void processExtension(App app, Message message) {
		processTranslated(app, message.getId(), message.getTo_content(), message.getFee(), message.getAuto_translate());
		// The balance event is posted even when no stored message matches the id.
		app.mBus.post(new BalanceChangeEvent());
	}

	public static void processTranslated(App app, long messageId, String toContent, double fee, int auto_translate) {
		// An id with no stored message is ignored, and nothing is merged.
		Message message = app.messageDAO.fetchMessage(messageId);
		if (message != null) {
			// An empty translation leaves the stored fields untouched, but the message is still
			// merged.
			if (!Utils.isEmpty(toContent)) {
				message.setTo_content(toContent);
				message.setFee(fee);
				message.setAuto_translate(auto_translate);
				// 3: translated
				message.setMessage_status(3);
			}
			CommonUtilities.mergeServerMessage(app, message);
		}
	}
}
