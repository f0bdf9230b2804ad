/*
 * Holds app-wide session values for the process and persists them in a private SharedPreferences
 * file opened in onCreate. Most values have both a cached field and a preferences key: save
 * methods write both and commit synchronously, and getters fill a null field from preferences on
 * first use. getInstance and every preferences-backed method depend on onCreate having run,
 * because until then the static instance and pref are null. The class also derives a hashed device
 * id, caches system services and compares the installed version code with the last saved one.
 */
package com.qihoo.express;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.express.model.ArticleItem;
import com.qihoo.express.util.LogUtil;
import com.qihoo.express.util.Md5Utils;

public class MyApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before that.
     */
    private static MyApplication app = null;

    String deviceId = null;

    String pushToken = null;

    String toId = null;

    String tokey = null;

    String permitCode = null;

    boolean needPermit = false;

    String createTime = null;

    private SharedPreferences pref;

    ArticleItem userInfo = null;

    WindowManager winManager = null;

    private PackageManager pm = null;

    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any save or get call, because every one of them dereferences pref.
        pref = getSharedPreferences("360EMS", MODE_PRIVATE);
        app = this;
    }

    public static MyApplication getInstance() {
        return app;
    }

    /**
     * A null or empty token is ignored, leaving both the field and the stored value unchanged.
     */
    public final void savePushToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            this.pushToken = token;
            LogUtil.debug(TAG, "save push token");
            pref.edit().putString("push_token", pushToken).commit();
        }
    }

    /**
     * Unlike saveToId, this writes null or empty values through without a check.
     */
    private void setCreateTime(String time) {
        this.createTime = time;
        pref.edit().putString("createtime", time).commit();
    }

    private String getCreateTime() {
        if (createTime == null)
            createTime = pref.getString("createtime", null);
        return createTime;
    }

    /**
     * info must be non-null. The tokey is stored twice: first as given (skipped if empty), then
     * again after the permit and time fields. The second time, an empty tokey falls back to the
     * toId; for example, tokey "" and toId "a7" leave "a7" stored as the tokey. Permit code, the
     * need-permit flag and create time are written even when null or empty, while empty ids and
     * push tokens keep their earlier values.
     */
    public final void saveUserInfo(ArticleItem info) {
        this.userInfo = info;
        saveToId(info.getToId());
        saveTokey(info.getTokey());
        savePermitCode(info.getPermitCode());
        setNeedPermit(info.isNeedPermit());
        setCreateTime(info.getCreateTime());
        if (TextUtils.isEmpty(info.getTokey())) {
            saveTokey(info.getToId());
        } else {
            saveTokey(info.getTokey());
        }
        savePushToken(info.getPushToken());
    }

    public final void saveToId(String id) {
        if (!TextUtils.isEmpty(id)) {
            this.toId = id;
            pref.edit().putString("toid", id).commit();
        }
    }

    public final void saveTokey(String tokey) {
        if (!TextUtils.isEmpty(tokey)) {
            this.tokey = tokey;
            pref.edit().putString("tokey", tokey).commit();
        }
    }

    /**
     * Stored as given, with no empty check; getLastId returns "0" when nothing was saved.
     */
    public final void saveLastId(String id) {
        pref.edit().putString("lastid", id).commit();
    }

    public final String getLastId() {
        return pref.getString("lastid", "0");
    }

    public final void savePermitCode(String code) {
        this.permitCode = code;
        pref.edit().putString("permitcode", code).commit();
    }

    public final void setNeedPermit(boolean need) {
        this.needPermit = need;
        pref.edit().putBoolean("needpermit", need).commit();
    }

    public final SharedPreferences getPreferences() {
        return pref;
    }

    public final String getPushToken() {
        if (pushToken == null) {
            pushToken = pref.getString("push_token", null);
        }
        return pushToken;
    }

    /**
     * Ignores the cached field and checks the stored value; null and empty both count as missing.
     */
    public final Boolean hasNoPushToken() {
        return TextUtils.isEmpty(pref.getString("push_token", null));
    }

    public final String getToId() {
        if (toId == null)
            toId = pref.getString("toid", null);
        return toId;
    }

    public final String getTokey() {
        if (tokey == null)
            tokey = pref.getString("tokey", null);
        return tokey;
    }

    public final String getPermitCode() {
        if (permitCode == null)
            permitCode = pref.getString("permitcode", null);
        return permitCode;
    }

    /**
     * Unlike the other getters, this always rereads preferences and overwrites the field, so it
     * returns false when nothing was ever saved.
     */
    public final boolean isNeedPermit() {
        needPermit = pref.getBoolean("needpermit", false);
        return needPermit;
    }

    /**
     * Synchronized on this instance, but the other writers to pref are not, so the lock orders
     * only timestamp saves against each other.
     */
    public final synchronized void saveLocalTimestamp(String timestamp) {
        pref.edit().putString("localtimestamp", timestamp).commit();
    }

    public final String getLocalTimestamp() {
        return pref.getString("localtimestamp", null);
    }

    /**
     * Resolved from the field, then from the stored value, and only then computed and saved. When
     * the telephony id is null or empty, the current time in milliseconds is hashed instead, so
     * that id depends on when it was first made but stays fixed once stored. The MD5 hex digest is
     * uppercased before it is saved.
     */
    public final String getHashedDeviceId() {
        if (deviceId == null) {
            deviceId = pref.getString("deviceID", null);
            if (deviceId == null) {
                TelephonyManager teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String did = teleManager.getDeviceId();

                if (TextUtils.isEmpty(did)) {
                    did = String.valueOf(System.currentTimeMillis());
                }

                deviceId = Md5Utils.md5Hex(did).toUpperCase();
                pref.edit().putString("deviceID", deviceId).commit();
            }
        }
        return deviceId;
    }

    /**
     * Fetched lazily from the base context and reused afterwards.
     */
    public final WindowManager getWindowManager() {
        if (winManager == null) {
            winManager = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return winManager;
    }

    /**
     * Caches the base context's package manager; getVersionName and getVersionCode both reach it
     * through this override.
     */
    @Override
    public PackageManager getPackageManager() {
        if (pm == null) {
            pm = getBaseContext().getPackageManager();
        }
        return pm;
    }

    /**
     * Returns null if the package lookup fails.
     */
    public final String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * True when no code was ever saved (-1) or the installed code is higher. For example, stored 5
     * and installed 6 give true, while stored 6 and installed 6 give false, as does a downgrade.
     * Call saveVersionCode afterwards so the next check compares against the new code.
     */
    public final boolean isVersionChanged() {
        int versionCode = pref.getInt("version_code", -1);
        return versionCode == -1 || getVersionCode() > versionCode;
    }

    /**
     * Gives -1 when the lookup fails. saveVersionCode would then store -1, which isVersionChanged
     * reads as never saved.
     */
    private int getVersionCode() {
        int versionCode = -1;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public final void saveVersionCode() {
        pref.edit().putInt("version_code", getVersionCode()).commit();
    }
}
