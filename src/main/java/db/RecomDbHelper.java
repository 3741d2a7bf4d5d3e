package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The recommendation database: the developer's apps with their concepts, and the concepts of the
 * apps installed on this device.
 */
public class RecomDbHelper extends SQLiteOpenHelper {
    private static final String NAME = "recom.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate runs only
     * when the file is new.
     */
    private static final int VERSION = 1;

    public RecomDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ExaAppPackages (AppId INTEGER PRIMARY KEY, AppPackage TEXT NOT NULL)");
        // Concepts refer to ExaAppPackages by AppId, but no constraint enforces it, and one app
        // may have many phrases. UserConcepts is keyed by package name instead.
        db.execSQL("CREATE TABLE ExaAppConcepts (AppId INTEGER NOT NULL, Phrase TEXT NOT NULL, Relevance REAL NOT NULL)");
        db.execSQL("CREATE TABLE UserConcepts (AppPackage TEXT NOT NULL, Phrase TEXT NOT NULL, Relevance REAL NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
