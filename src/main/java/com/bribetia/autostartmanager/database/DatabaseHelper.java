/*
 * Creates and opens the SQLite database named by Constants.DATABASE_NAME, which holds a single
 * table, apps, with an autoincrement _id plus uid, package and class names, app name, state, an
 * autostart flag that defaults to 0, allow and action. SQLiteOpenHelper calls onCreate only when
 * the database does not exist yet, and that is where the table is built. DB_COLUMNS provides the
 * column names that DatabaseOperater and the activity use in their queries.
 */
package com.bribetia.autostartmanager.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribetia.autostartmanager.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, 
        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name,
        SQLiteDatabase.CursorFactory factory, int version,
        DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DatabaseHelper(Context context){
        // Version 1; with onUpgrade empty, a higher version would leave the existing table as it
        // is.
        this(context,Constants.DATABASE_NAME,null,DATABASE_VERSION);
    }

    private static int DATABASE_VERSION = 1 ;
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DatabaseHelper","onCreate()...");
        createTable(db);
    }

    public void createTable(SQLiteDatabase db){
        // The table name is written literally here, while DatabaseOperater refers to the table
        // through Constants.TABLE_NAME.
        db.execSQL("create table apps (" + DB_COLUMNS.ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "  
            + DB_COLUMNS.UID + " INTEGER, "
            + DB_COLUMNS.PNAME + " TEXT,"  
            + DB_COLUMNS.CNAME + " TEXT," 
            + DB_COLUMNS.APPNAME + " TEXT," 
            + DB_COLUMNS.STATE + " INTEGER," 
            + DB_COLUMNS.AUTO + " INTEGER DEFAULT 0,"
            + DB_COLUMNS.ALLOW+" INTEGER,"
            + DB_COLUMNS.ACTION+ " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Column names shared by the schema and the queries; cursor indexes follow the order of
     * DatabaseOperater.queryColumns, not the order in this class.
     */
    public static final class DB_COLUMNS{
        public static String ID = "_id";
        public static String UID = "uid";
        public static String PNAME="package_name";
        public static String CNAME="class_name";
        public static String APPNAME="app_name";
        public static String STATE="state";
        public static String AUTO="autostart";
        public static String ALLOW="allow";
        public static String ACTION="action";
    }
}
