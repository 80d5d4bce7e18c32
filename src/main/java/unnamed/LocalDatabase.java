package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's SQLite store: cached pages and startup images. */
public class LocalDatabase extends SQLiteOpenHelper {
    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(context.getApplicationContext(), "webaxn.db", null, 1);
    }

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cached (key TEXT PRIMARY KEY, data BLOB)");
        db.execSQL("CREATE TABLE startup_images (id INTEGER, key TEXT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public void compact() {
        getWritableDatabase().execSQL("VACUUM");
    }

    /** The image stored under this id (and key, when one is given), or null. */
    public byte[] getImage(String key, int id, String table) {
        String where = key == null ? "id = ?" : "id = ? AND key = ?";
        String[] args = key == null ? new String[]{String.valueOf(id)} : new String[]{String.valueOf(id), key};
        try (Cursor c = getReadableDatabase().query(table, new String[]{"data"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        instance = null;
    }
}
