// Stand-in for the channel's sign-in, billing, ad and push services, which are not rebuilt here.
// It signs in one local account kept for the install, answers every order unpaid (only a test's
// own call makes it pay), has no ad to fill, and keeps the last role reported and the push switch.
package sdk.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelServices {
    public static final int OK = 0;
    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_UNPAID = 2001;
    public static final int ERROR_NO_AD_FILL = 3001;

    public interface LoginCallback {
        void onSuccess(JSONObject account);

        void onFailure(int code, String message);
    }

    private Context context;
    private JSONObject account;
    private boolean paysForTest;
    private final JSONArray unconsumed = new JSONArray();
    private String lastRoleEvent;
    private JSONObject lastRole;
    private boolean pushEnabled;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void login(String type, LoginCallback callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "channel services not initialized");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("channel_account", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        try {
            account = new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString()).put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onSuccess(account);
    }

    /** Returns the account signed out, or null when none was signed in. */
    public JSONObject logout() {
        JSONObject out = account;
        account = null;
        return out;
    }

    /** For tests only: the billing service pays the orders that follow. */
    public void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public int pay(JSONObject order) {
        if (!paysForTest) {
            return ERROR_UNPAID;
        }
        unconsumed.put(order);
        return OK;
    }

    public JSONArray queryUnconsumedPurchases() {
        return unconsumed;
    }

    public int requestAd(String posId) {
        return ERROR_NO_AD_FILL;
    }

    public void reportRole(String event, JSONObject role) {
        lastRoleEvent = event;
        lastRole = role;
    }

    public String getLastRoleEvent() {
        return lastRoleEvent;
    }

    public JSONObject getLastRole() {
        return lastRole;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
