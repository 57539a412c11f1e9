package us.renmeto.applockmaterial.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Profiles live in table profile_name. Each row holds a name, a drawable id and a ';'-separated
 * list of locked packages.
 */
public class ProfileDbHelper extends SQLiteOpenHelper {
    private static ProfileDbHelper instance;
    public ProfileDbHelper(Context context) {
        // Raising version 4 runs onUpgrade, which drops every stored profile.
        super(context, "profile.db", null, 4);
    }

    public static synchronized ProfileDbHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no activity.
            instance = new ProfileDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ContentValues buildValues(String name,String lockPackageName,int drawableRes) {
        ContentValues values = new ContentValues(4);
        values.put("profile_name", name);
        values.put("lock_package_name", lockPackageName);
        values.put("drawable_res", drawableRes);
        return values;
    }

    public void insertDefaults() {
        SQLiteDatabase readDb = this.getReadableDatabase();
        Cursor cursor = readDb.query("profile_name", null, null, null, null, null, null, null);
        // Seeds only an empty table, so repeated calls add no duplicate rows.
        if (cursor == null || cursor.getCount() == 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            // Guest locks these five packages; Unlock All locks none.
            String guestLockList = "com.google.android.gm;com.google.android.talk;com.whatsapp;com.android.vending;com.android.settings";

            ContentValues guestValues=buildValues("Guest",guestLockList,1);
            ContentValues unlockValues=buildValues("Unlock All","",2);

            db.insert("profile_name", null, guestValues);
            db.insert("profile_name", null, unlockValues);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (cursor != null) cursor.close();
    }

    public void deleteProfile(int profileId){
        SQLiteDatabase db=this.getReadableDatabase();
        // Deletes by primary key; an unknown id removes nothing.
        db.delete("profile_name", "id = ?", new String[]{String.valueOf(profileId)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS profile_name (");
        builder.append("id");
        builder.append(" INTEGER PRIMARY KEY ");
        builder.append("AUTOINCREMENT,");
        builder.append("profile_name TEXT NOT NULL,");
        builder.append("drawable_res INTEGER,");
        builder.append("lock_package_name TEXT NOT NULL);");
        String createTable = builder.toString();
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade discards all rows, after which insertDefaults reseeds the two defaults. Keep
        // this table definition identical to the one in onCreate.
        db.execSQL("DROP TABLE IF EXISTS profile_name");
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS profile_name (");
        builder.append("id");
        builder.append(" INTEGER PRIMARY KEY ");
        builder.append("AUTOINCREMENT,");
        builder.append("profile_name TEXT NOT NULL,");
        builder.append("drawable_res INTEGER,");
        builder.append("lock_package_name TEXT NOT NULL);");
        String createTable = builder.toString();
        db.execSQL(createTable);
    }
}
