package secureauth.android.token.provider;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

/**
 * The stored accounts as the data maps the watch reads.
 */
public final class AccountSnapshots {

    private AccountSnapshots() {
    }

    public static ArrayList<DataMap> snapshot(Context context) {
        ArrayList<DataMap> maps = new ArrayList<>();
        // Sorted by pos so the numbering below follows the stored order.
        try (Cursor cursor = context.getContentResolver().query(AccountsContract.CONTENT_URI, null, null, null, "pos")) {
            if (cursor == null) {
                // A null cursor gives an empty list, the same as having no accounts.
                return maps;
            }
            int position = 0;
            while (cursor.moveToNext()) {
                DataMap map = new DataMap();
                map.putString("pairingUid", string(cursor, "_id"));
                // Positions are renumbered from 1 in sort order, closing any gaps in the stored
                // pos values.
                map.putInt("pos", ++position);
                map.putString("acc_name", string(cursor, "accountName"));
                map.putString("name", string(cursor, "name"));
                map.putString("otp_seed", string(cursor, "otpSeed"));
                map.putInt("otp_period", cursor.getInt(cursor.getColumnIndexOrThrow("otpPeriod")));
                map.putInt("otp_len", cursor.getInt(cursor.getColumnIndexOrThrow("otpLen")));
                // Only whether a PIN config exists is sent, not the config itself.
                map.putBoolean("pin_config", !cursor.isNull(cursor.getColumnIndexOrThrow("pinConfig")));
                map.putBoolean("reconnect", false);
                maps.add(map);
            }
        }
        return maps;
    }

    private static String string(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        // Null columns become empty strings; the watch's account_table text columns are NOT NULL.
        return value == null ? "" : value;
    }
}
