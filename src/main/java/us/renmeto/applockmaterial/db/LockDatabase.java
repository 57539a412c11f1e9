/*
 * Keeps a SQLite table that maps each file's old name and path to a new name and path, stored in a
 * database file under ImageStore.storageRoot. Callers share one helper through getInstance and
 * look up the original location of a file by its new path with findByNewPath. onCreate and
 * onUpgrade both create the same four-column table, so the schema after an upgrade matches a fresh
 * install.
 */
package us.renmeto.applockmaterial.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;

import us.renmeto.applockmaterial.core.ImageStore;

public class LockDatabase extends SQLiteOpenHelper {
    /**
     * The helper is given a full path under ImageStore.storageRoot rather than a bare name, so the
     * database file sits beside the stored files.
     */
    private static final String databasePath = ImageStore.storageRoot + File.separator + "lock.db";

    public LockDatabase(Context context) {
        super(context, databasePath, null, 1);
    }

    private static LockDatabase instance = null;

    /**
     * Synchronized so that concurrent first calls build only one helper. The application context
     * is stored, so the static field holds no activity.
     */
    public static synchronized LockDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static class LockRecord {
        public LockRecord(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String name;
        public String path;
    }

    /**
     * Returns the old name and old path of the first row whose new_path equals newPath. It returns
     * null when newPath is null or empty, when no row matches, or when any exception is thrown
     * along the way.
     */
    public LockRecord findByNewPath(String newPath) {
        try {
            if (TextUtils.isEmpty(newPath)) {
                return null;
            }
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(" lock", new String[]{"old_name", "new_name", "new_path", "old_path"}, "new_path=?", new String[]{newPath}, null, null, null, null);

            if (cursor != null) {
                cursor.getCount();
            }
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("old_path");
                String path = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("old_name");
                String name = cursor.getString(columnIndex);
                // The cursor is closed here because this early return skips the close further
                // down.
                cursor.close();
                return new LockRecord(name, path);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS  lock (old_name TEXT NOT NULL," +
                "old_path TEXT NOT NULL," +
                "new_name TEXT NOT NULL," +
                "new_path TEXT NOT NULL" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Drops the table and creates it again, so any version change discards every stored mapping.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String table = "lock";
        String sql = "DROP TABLE IF EXISTS  " + table;
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS  lock (old_name TEXT NOT NULL," +
                "old_path TEXT NOT NULL," +
                "new_name TEXT NOT NULL," +
                "new_path TEXT NOT NULL" +
                ");";
        db.execSQL(sql);
    }
}
