/*
 * Content provider over one SQLite table "posts" in posts.db; every operation ignores the passed
 * URI and sends its selection, values and sort order straight to that table. The helper opens the
 * database on first use, creating the table then.
 */
package ir.fenrinia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The saved posts: bookmarks (dbtype G.FAVETYPE) and downloaded posts with their page
 * (dbtype G.DOWNLOADTYPE).
 */
public class PostProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://ir.fenrinia.db.PostProvider/posts");
    private static final String TABLE = "posts";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: raising the version number would leave the existing
        // table unchanged.
        helper = new SQLiteOpenHelper(getContext(), "posts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id autoincrements and is the id insert returns; apart from dbtype every field
                // is stored as TEXT.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, idserver TEXT,"
                        + " time TEXT, title TEXT, expname TEXT, tag TEXT, exid TEXT, cnum TEXT, fnum TEXT,"
                        + " lnum TEXT, typeshowm TEXT, dbtype INTEGER, pagecontent TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure, and that value is appended to the URI as it
        // stands.
        return ContentUris.withAppendedId(CONTENT_URI, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
