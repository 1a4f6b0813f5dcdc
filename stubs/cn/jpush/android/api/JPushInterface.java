/* Stand-in for JPush (cn.jpush, a push service not rebuilt here): init gives the install a registration id. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains("rid")) {
            sp.edit().putString("rid", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
        }
    }

    /** The id init gave this install, or "" before init. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("rid", "");
    }
}
