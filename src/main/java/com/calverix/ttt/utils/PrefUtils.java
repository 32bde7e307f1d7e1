/*
 * Wraps the app's default SharedPreferences as a typed store for user, server, message,
 * notification, language, push-registration and password settings. Every accessor goes through
 * getPref, which opens the preferences on first use and then reuses them, and every write is
 * committed at once. Most values map one key to one value, while some keys are built per user, per
 * tab index or per phone number by adding to a base key. User and ServerAppInfo objects are stored
 * as Java-serialized bytes encoded as Base64 text, with writeObject and readObject as the matching
 * pair.
 */
package com.calverix.ttt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.calverix.ttt.App;
import com.calverix.ttt.BuildConfig;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

public class PrefUtils {
    private final String TAG = PrefUtils.class.getSimpleName();
    /**
     * Key names are instance fields, so callers reach them through a PrefUtils instance; changing
     * a string value orphans data already saved under the old key.
     */
    public final String PREF_USERINFO = "USER_INFO";
    public final String PREF_SERVER_APP_INFO = "SERVER_APP_INFO";
    public final String PREF_MESSAGE_LAST_UPDATE = "pref_message_last_update";
    public final String PREF_POPULAR_TYPE = "pref_popular_type";
    public final String PREF_GCM_REGISTRATION_ID = "pref_gcm_registration_id";
    public final String PREF_PASSWORD = "PREF_PASSWORD";
    public final String PREF_ENCRYPT_PASSWORD = "PREF_ENCRYPT_PASSWORD";
    public final String PREF_BAIDU_REGISTRATION_ID = "pref_baidu_registration_id";
    public final String PREF_TTT_LAST_SELECTED_LANG = "pref_ttt_old_select_lang";
    public final String PREF_MESSAGE_LIST = "pref_message_list";
    public final String PREF_SHOW_ANNOUNCEMENT_DIALOG_LAST_UPDATE = "pref_show_announcement_dialog_last_update";
    public final String PREF_TRANSLATED_NOTICE_MESSAGE = "pref_translated_notice_message";
    public final String PREF_TRANSLATED_NOTICE_INTERRUPT_SWITCH = "pref_translated_notice_interrupt_switch";
    public final String PREF_TRANSLATED_NOTICE_INTERRUPT_START_HOUR = "pref_translated_notice_interrupt_start_hour";
    public final String PREF_TRANSLATED_NOTICE_INTERRUPT_DURATION = "pref_translated_notice_interrupt_start_duration";
    public final String PREF_VERSION_CHECKED_TIME = "PREF_VERSION_CHECKED_TIME";
    public final String PREF_LAST_APK_VERSION = "pref_last_apk_version";
    public final String PREF_PREFER_LANG = "PREF_PREFER_LANG";
    public final String PREF_EXCEPTION = "PREF_EXCEPTION";
    public final String AVAILABLE = "available";
    public final String PREF_GCM_ENABLE = "PREF_GCM_ENABLE";
    /**
     * Base key only; the phone number is appended after an underscore, giving one flag per number.
     */
    public static final String PREF_SHOW_SYS_FREE_RECHARGE_POINT_INFORM = "SHOW_SYS_FREE_RECHARGE_POINT_INFORM";

    private final Context context;
    /**
     * Cached handle filled lazily by getPref; null until the first access.
     */
    private SharedPreferences mPref;

    public PrefUtils(Context context) {
        this.context = context;
    }

    /**
     * Checks the message id, as decimal text, against the comma-separated id list; for example,
     * list "3,17" gives true for id 17 and false for id 1, since elements are matched whole.
     */
    public boolean existsMessage(Message message) {
        String messageids[] = getPrefMessages();
        boolean exists = false;
        // The split always yields at least one element, so this test passes even for an empty
        // store, whose single element is an empty string that no id matches.
        if (messageids.length > 0) {
            List<String> messagelist = Arrays.asList(messageids);
            exists = messagelist.contains(String.valueOf(message.getMessageid()));
        }

        return exists;
    }

    public boolean existsPrefUserInfo() {
        if (getPref().contains(PREF_USERINFO))
            return true;
        return false;
    }

    /**
     * Single access point for the store; it relies on the context given to the constructor.
     */
    private SharedPreferences getPref() {
        if (mPref == null)
            mPref = PreferenceManager.getDefaultSharedPreferences(context);

        return mPref;
    }

    public long getPrefLastApkVersion() {
        return getPref().getLong(PREF_LAST_APK_VERSION, 0);
    }

    /**
     * The user id is placed directly in front of the base name, so user 42 reads
     * "42pref_message_last_update"; null means nothing is saved.
     */
    public String getPrefMessageLastUpdateDate(long userId) {
        return getPref().getString(userId + PREF_MESSAGE_LAST_UPDATE, null);
    }

    /**
     * An absent list reads as the empty string, and splitting that gives a one-element array
     * holding "", not an empty array.
     */
    public String[] getPrefMessages() {
        String messageids = getPref().getString(PREF_MESSAGE_LIST, "");
        return messageids.split(",");
    }

    public String getPrefException() {
        return getPref().getString(PREF_EXCEPTION, null);
    }

    /**
     * Defaults apply until a value is saved: the quiet period starts at hour 22 and lasts 10, and
     * both the switch and the notice message default to on.
     */
    public int getPrefTranslatedNoticeInterruptDuration() {
        return getPref().getInt(PREF_TRANSLATED_NOTICE_INTERRUPT_DURATION, 10);
    }

    public int getPrefTranslatedNoticeInterruptStartHour() {
        return getPref().getInt(PREF_TRANSLATED_NOTICE_INTERRUPT_START_HOUR, 22);
    }

    public boolean getPrefTranslatedNoticeInterruptSwitch() {
        return getPref().getBoolean(PREF_TRANSLATED_NOTICE_INTERRUPT_SWITCH, true);
    }

    public boolean getPrefTranslatedNoticeMessage() {
        return getPref().getBoolean(PREF_TRANSLATED_NOTICE_MESSAGE, true);
    }

    /**
     * Reads the language saved for one tab index; returns the empty string when none is saved.
     */
    public String getPrefTTTLastSelectedLang(int number) {
        return getPref().getString(PREF_TTT_LAST_SELECTED_LANG + "_" + number, "");
    }

    /**
     * Reverses writeObject by Base64-decoding and deserializing in one stream chain. Returns null
     * when the key is absent or empty, and also when decoding or deserializing fails, after
     * logging the error.
     */
    private Object readObject(String key) {
        Object readObject = null;
        String string = readStr(key);
        // getBytes uses the platform charset; Base64 text is ASCII, so the bytes match what
        // writeObject stored.
        byte[] data = string.getBytes();
        if (data.length == 0)
            return readObject;
        try {
            ByteArrayInputStream bs = new ByteArrayInputStream(data);
            // DEFAULT must match the flag used in writeObject so the line-wrapped Base64 decodes.
            Base64InputStream b64 = new Base64InputStream(bs, Base64.DEFAULT);
            ObjectInputStream in = new ObjectInputStream(b64);
            readObject = in.readObject();
            in.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return readObject;
    }

    /**
     * Returns null when nothing is stored or the stored data cannot be read back.
     */
    public ServerAppInfo readServerAppInfo() {

        return (ServerAppInfo) readObject(PREF_SERVER_APP_INFO);
    }

    private String readStr(String keyName) {
        return getPref().getString(keyName, "");
    }

    public User readUser() {
        return (User) readObject(PREF_USERINFO);
    }

    /**
     * commit writes synchronously on the calling thread; its success result is dropped here and in
     * every other writer.
     */
    private void remove(String prefName) {
        getPref().edit().remove(prefName).commit();
    }

    public void removePrefPopularType() {
        remove(PREF_POPULAR_TYPE);
    }

    public void removePrefPreferLang() {
        remove(PREF_PREFER_LANG);
    }

    public void removePrefException() {
        remove(PREF_EXCEPTION);
    }

    public void removePrefShowAnnouncementDialogLastUpdateDate() {
        remove(PREF_SHOW_ANNOUNCEMENT_DIALOG_LAST_UPDATE);
    }

    /**
     * Only tab indexes 1 and 2 are cleared; entries saved under other indexes stay.
     */
    public void removePrefTTTLastSelectedLangs() {
        remove(PREF_TTT_LAST_SELECTED_LANG + "_1");
        remove(PREF_TTT_LAST_SELECTED_LANG + "_2");
    }

    public void removePrefUser() {
        remove(PREF_USERINFO);
    }

    /**
     * Stores this build's version code.
     */
    public void savePrefLastApkVersion() {
        getPref().edit().putLong(PREF_LAST_APK_VERSION,
                BuildConfig.VERSION_CODE).commit();
    }

    /**
     * Saves whichever is later of the given date and the newest date in the message DAO, comparing
     * the strings lexicographically, so dates need a fixed-width sortable format. For example,
     * given "0009" with a DB max of "0015", "0015" is saved; with a null argument the DB value is
     * taken as is.
     */
    public void savePrefMessageLastUpdateDate(App application, long userId, String lastupdatedate) {
        String dbLastupdatedate = application.messageDAO.getMaxLastUpdatedate();
        if (lastupdatedate == null) {
            lastupdatedate = dbLastupdatedate;
        } else if (dbLastupdatedate != null
                && dbLastupdatedate.compareTo(lastupdatedate) > 0) {
            lastupdatedate = dbLastupdatedate;
        }
        // If both values were null, putString with null removes the key, so the getter then
        // returns null.
        getPref().edit().putString(userId + PREF_MESSAGE_LAST_UPDATE, lastupdatedate)
                .commit();
    }

    public void savePrefTranslatedNoticeInterruptDuration(
            int duration) {
        getPref().edit().putInt(
                PREF_TRANSLATED_NOTICE_INTERRUPT_DURATION, duration)
                .commit();
    }

    public void savePrefTranslatedNoticeInterruptStartHour(
            int hour) {
        getPref().edit().putInt(
                PREF_TRANSLATED_NOTICE_INTERRUPT_START_HOUR, hour)
                .commit();
    }

    public void savePrefTranslatedNoticeInterruptSwitch(boolean enable) {
        getPref().edit()
                .putBoolean(PREF_TRANSLATED_NOTICE_INTERRUPT_SWITCH,
                        enable).commit();
    }

    public void savePrefTranslatedNoticeMessage(boolean enable) {
        getPref().edit()
                .putBoolean(PREF_TRANSLATED_NOTICE_MESSAGE,
                        enable).commit();
    }

    /**
     * tabIndex is appended after an underscore and must match the number later passed to
     * getPrefTTTLastSelectedLang.
     */
    public void savePrefTTTLastSelectedLang(int tabIndex, String lang) {
        getPref().edit().putString(PREF_TTT_LAST_SELECTED_LANG + "_" + tabIndex, lang).commit();
    }

    public void saveVersionCheckedTime() {
        // Write the version check time to Pref.
        getPref().edit().putLong(PREF_VERSION_CHECKED_TIME,
                System.currentTimeMillis()).commit();
    }

    public void savePrefException(String text) {
        getPref().edit().putString(PREF_EXCEPTION, text).commit();
    }

    /**
     * A null object deletes the key instead of storing anything, so readObject then returns null.
     * Otherwise the object is serialized, Base64-encoded and saved as text; failures, such as a
     * non-serializable object, are logged and leave the old value in place.
     */
    public void writeObject(Object obj, String key) {
        if (obj == null) {
            remove(key);
        } else {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream objectOutput = new ObjectOutputStream(bos);

                objectOutput.writeObject(obj);
                byte[] data = bos.toByteArray();
                objectOutput.close();
                bos.close();

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Base64OutputStream b64 = new Base64OutputStream(out, Base64.DEFAULT);
                b64.write(data);
                // Closing the Base64 stream flushes the final partial group and padding, so out
                // must be read only after this.
                b64.close();
                out.close();
                String string = new String(out.toByteArray());
                getPref().edit().putString(key, string).commit();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void writeServerAppInfo(ServerAppInfo serverAppInfo) {
        writeObject(serverAppInfo, PREF_SERVER_APP_INFO);
    }

    public void writeUser(User user) {
        writeObject(user, PREF_USERINFO);
    }

    /**
     * The stored value is the number itself, so the check below only needs a non-empty value under
     * the per-number key.
     */
    public void saveShowSystemFreeRechargePointInform(String tel) {
        getPref().edit().putString(PREF_SHOW_SYS_FREE_RECHARGE_POINT_INFORM + "_" + tel, tel).commit();
    }

    /**
     * An absent per-number key yields the empty default.
     */
    public boolean isShowSystemFreeRechargePointInform(String tel) {
        String result = getPref().getString(PREF_SHOW_SYS_FREE_RECHARGE_POINT_INFORM + "_" + tel, "");
        return !Utils.isEmpty(result);
    }

    public void removeShowSystemFreeRechargePointInform(String tel) {
        getPref().edit().remove(PREF_SHOW_SYS_FREE_RECHARGE_POINT_INFORM + "_" + tel).commit();
    }

    public void savePrefGCMEnable(boolean enable) {
        getPref().edit().putBoolean(PREF_GCM_ENABLE, enable).commit();
    }

    /**
     * Push messaging defaults to enabled until savePrefGCMEnable stores false.
     */
    public boolean isPrefGcmEnable() {
        return getPref().getBoolean(PREF_GCM_ENABLE, true);
    }

    /**
     * The empty string means no registration id has been saved.
     */
    public String getPrefGcmRegistrationId() {
        return getPref().getString(PREF_GCM_REGISTRATION_ID, "");
    }

    public void savePrefGcmRegistrationId(String registrationId){
        getPref().edit().putString(PREF_GCM_REGISTRATION_ID, registrationId).commit();
    }

    public void savePrefBaiduRegistrationId(String registrationId) {
        getPref().edit().putString(PREF_BAIDU_REGISTRATION_ID, registrationId).commit();
    }

    public void removePrefGcmRegistrationId() {
        remove(PREF_GCM_REGISTRATION_ID);
    }

    public void removePrefBaiduRegistrationId() {
        remove(PREF_BAIDU_REGISTRATION_ID);
    }

    /**
     * The plain and encrypted password forms live under separate keys and are read and written
     * independently; each reads as empty when unset.
     */
    public String getPassword() {
        return getPref().getString(PREF_PASSWORD, "");
    }

    public void savePassword(String password) {
        getPref().edit().putString(PREF_PASSWORD, password).commit();
    }

    public String getEncryptPassword() {
        return getPref().getString(PREF_ENCRYPT_PASSWORD, "");
    }

    public void saveEncryptPassword(String password) {
        getPref().edit().putString(PREF_ENCRYPT_PASSWORD, password).commit();
    }
}
