package com.calverix.ttt.smack;

import com.calverix.ttt.App;
import com.calverix.ttt.event.BalanceChangeEvent;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.utils.CommonUtilities;
import com.calverix.ttt.utils.Utils;

public class TranslatedListener {
	protected final String TAG = "com.calverix.ttt." + TranslatedListener.class.getSimpleName();

	/**
	 * The balance event is posted even when no local message matches.
	 */
	public static void processExtension(App mApp, Message message) {
		processTranslated(mApp, message.getId(), message.getTo_content(), message.getFee(), message.getAuto_translate());
		mApp.mBus.post(new BalanceChangeEvent());
	}

	public static void processTranslated(App mApp, long messageId, String toContent, double cost, int auto_translate) {
		Message message = mApp.messageDAO.fetchMessage(messageId);
		if (message != null) {
			// An empty translation leaves the stored fields untouched, but the notification still
			// fires.
			if (!Utils.isEmpty(toContent)) {
				message.setTo_content(toContent);
				message.setFee(cost);
				message.setAuto_translate(auto_translate);
				// 3: translated
				message.setMessage_status(3);
			}
			CommonUtilities.messageNotification(mApp, message);
		}
	}
}
