/*
 * Wraps one writable SQLiteDatabase from DatabaseHelper and runs inserts, updates, deletes and
 * queries on the apps table. The constructor opens the database; openDatabase only creates what is
 * missing, and releaseDatabase closes both handles and clears them so that a later openDatabase
 * can reopen them. Each data method uses mDatabase directly, so openDatabase must have run since
 * the last releaseDatabase. Queries return the columns of queryColumns in that order.
 */
package com.bribetia.autostartmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bribetia.autostartmanager.Constants;

public class DatabaseOperater {

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;

    /**
     * Callers read cursors by position, so reordering this array changes their results:
     * ManagerActivity takes index 2 as package_name, 3 as app_name and 7 as allow.
     */
    public static String[] queryColumns = new String[]{
        DatabaseHelper.DB_COLUMNS.ID,
        DatabaseHelper.DB_COLUMNS.UID,
        DatabaseHelper.DB_COLUMNS.PNAME,
        DatabaseHelper.DB_COLUMNS.APPNAME,
        DatabaseHelper.DB_COLUMNS.CNAME,
        DatabaseHelper.DB_COLUMNS.STATE,
        DatabaseHelper.DB_COLUMNS.AUTO,
        DatabaseHelper.DB_COLUMNS.ALLOW,
        DatabaseHelper.DB_COLUMNS.ACTION
    };

    public DatabaseOperater(Context context){
        this.mContext = context;
        openDatabase();
    }

    public void openDatabase(){

        Log.d("DatabaseOperater","openDatebase()");

        // Each field is created only when it is null, so a second call does nothing.
        if(mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(mContext);
        if(mDatabase == null)
            mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void releaseDatabase(){

        Log.d("DatabaseOperater","closeDatabase()");

        // The database is closed before its helper; after this call a second release finds both
        // fields null and does nothing.
        if(mDatabase != null){
            mDatabase.close();
            mDatabase = null;
        }

        if(mDatabaseHelper != null){
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    /**
     * insert one record to database
     */
    public long insertData(ContentValues values){

        // Returns the new row id, or -1 on failure; passing _id as the null-column hack lets an
        // empty ContentValues still insert a row.
        return mDatabase.insert(Constants.TABLE_NAME, 
            DatabaseHelper.DB_COLUMNS.ID, values);
    }

    public boolean updateDataWithId(String id,ContentValues values){

        // The id is bound as an argument; the result is true when at least one row changed.
        int result = mDatabase.update(Constants.TABLE_NAME, values, 
            DatabaseHelper.DB_COLUMNS.ID+" = ?", new String[]{id});

        return result > 0;
    }

    public boolean updateDataWithPackageName(String name,ContentValues values){

        // Updates every row that has this package name, not just one.
        return mDatabase.update(Constants.TABLE_NAME, 
            values, DatabaseHelper.DB_COLUMNS.PNAME+" = ?", 
            new String[]{name}) > 0;
    }

    /**
     * update when you set 'where' clause
     * @param selection
     * @param values
     */
    public boolean updateData(String selection,ContentValues values){

        // The selection is used as written with no bound arguments, so the caller must put any
        // values into the string.
        return mDatabase.update(Constants.TABLE_NAME, values,selection,null) > 0;
    }


    /**
     * query data from database
     * @param selection  the where clause
     * @param params arguments of selection
     * @param groupby if need to group the records
     */
    public Cursor fetchDataWithGroupBy(String selection,String[] params,boolean groupby){
        
        // With groupby true the result has one row per package_name, and each row's other columns
        // come from one of that package's rows.
        return groupby ? queryData(selection,params,DatabaseHelper.DB_COLUMNS.PNAME) :
            queryData(selection,params,null);
    }

    private Cursor queryData(String selection,String[] params,String groupBy){

        // No having clause or ordering is applied, so rows come back in whatever order SQLite
        // returns them.
        return mDatabase.query(Constants.TABLE_NAME, 
            queryColumns, selection, params, groupBy, null, null);
    }

    public boolean deleteDataWithPackageName(String name){

        // Deletes every row for the package and returns true if any existed.
        int result = mDatabase.delete(Constants.TABLE_NAME, 
            DatabaseHelper.DB_COLUMNS.PNAME+" = ?", new String[]{name});

        return result > 0;
    }
}
