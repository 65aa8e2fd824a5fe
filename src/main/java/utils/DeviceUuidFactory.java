package utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device id made once and kept in the preferences, and the account e-mail.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private Context mContext;
    private UUID mUuid;

    public DeviceUuidFactory(Context context) {
        mContext = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        mUuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return mUuid;
    }

    /**
     * The first Google account's name, or "" when there is none.
     */
    public String getEmail() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "";
    }
}
