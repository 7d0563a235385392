/*
 * Stores safes and their name/value entries in two SQLite tables. SafeTable holds one row per
 * safe, and PasswordSafe_table holds entries linked to a safe through DatabaseId, which carries
 * that safe's ID. Each method gets the writable database from SQLiteOpenHelper and runs one
 * insert, update, delete or query. It then either reports the outcome as a boolean or returns an
 * open Cursor, which the caller is responsible for closing. Deleting a safe also deletes its
 * entries, so no entry is left pointing at a removed safe.
 */
package com.qualevik.passwordsafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DbName = "PasswordSafe.db";
    public static final String TableName = "PasswordSafe_table";
    public static final String SafeTable = "SafeTable";
    /**
     * Column name constants; COL_5 is the entry column that links to a safe's ID, and the
     * numbering does not follow the column order in the tables.
     */
    public static final String COL_1 = "ID";
    public static final String COL_5 = "DatabaseId";
    public static final String COL_2 = "SafeName";
    public static final String COL_3 = "Name";
    public static final String COL_4 = "Value";

    public DatabaseHelper(Context context){
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade, which
        // discards all stored rows.
        super(context, DbName,null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // DatabaseId holds the ID of a SafeTable row; the link is not declared as a foreign key,
        // so deleteSafe removes matching entries itself.
        db.execSQL("create table " + TableName + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,DatabaseId INTEGER,Name Varchar(255),Value Varchar(255))");

        db.execSQL("create table " + SafeTable + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,SafeName Varchar(255))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){
        // Upgrading keeps no data: both tables are dropped and then recreated empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TableName);
        db.execSQL("DROP TABLE IF EXISTS " + SafeTable);
        onCreate(db);
    }

    public boolean insertData(int DataBaseId,String name,String psw){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

        contentValues.put(COL_5,DataBaseId);
        contentValues.put(COL_3,name);
        contentValues.put(COL_4,psw);

        // insert returns the new row ID, or -1 when the row could not be written, and -1 is what
        // maps to false.
        long result= db.insert(TableName,null,contentValues);

        if (result == -1)
            return false;
        else
            return true;
    }

    public boolean addSafe(String name){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

        contentValues.put(COL_2,name);

        long result= db.insert(SafeTable,null,contentValues);

        if (result == -1)
            return false;
        else
            return true;
    }

    public Cursor getAllData(){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor result= db.rawQuery("select * from "+TableName,null);
        return result;
    }

    public boolean updateData(int ID,int DatabaseId,String name,String psw){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

        // ID is written with the same value the row is matched on, so the row keeps its key.
        contentValues.put(COL_1,ID);
        contentValues.put(COL_5,DatabaseId);
        contentValues.put(COL_3,name);
        contentValues.put(COL_4,psw);

        db.update(TableName,contentValues,"ID = ?",new String[]{String.valueOf(ID)});

        return true;
    }

    public boolean updateSafe(int ID,String name){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

        contentValues.put(COL_1,ID);
        contentValues.put(COL_2,name);

        db.update(SafeTable,contentValues,"ID = ?",new String[]{String.valueOf(ID)});

        return true;
    }


    public Boolean deleteData(int ID){
        SQLiteDatabase db=this.getWritableDatabase();

        db.delete(TableName,"ID = ?",new String[]{String.valueOf(ID)});
        return true;

    }

    public Boolean deleteSafe(int ID){
        SQLiteDatabase db=this.getWritableDatabase();

        db.delete(SafeTable,"ID = ?",new String[]{String.valueOf(ID)});
        // Entries belonging to the removed safe are removed as well
        db.delete(TableName,"DatabaseId = ?",new String[]{String.valueOf(ID)});
        return true;
    }

    public Cursor getSafe(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Columns come back in table order, ID then SafeName, which showSafes reads as indexes 0
        // and 1.
        Cursor result= db.rawQuery("select * from "+SafeTable,null);
        return result;
    }

    public int getSafeNo(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Only the row count is used, and the cursor is closed before returning it.
        Cursor cursor= db.rawQuery("select SafeName from "+SafeTable,null);
        int count=cursor.getCount();
        cursor.close();

        return count;
    }

    public Cursor getOneSafe(int ID){
        SQLiteDatabase db=this.getWritableDatabase();
        // ID is the primary key, so this yields zero or one row; getMySafe runs the same query.
        Cursor cursor= db.rawQuery("select SafeName from " + SafeTable + " where ID='"+ID+"'",null);
        return cursor;
    }

    public Cursor getMyData(int ID){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor= db.rawQuery("select Name,Value from " + TableName + " where ID='"+ID+"'",null);
        return cursor;
    }

    public Cursor getMySafe(int ID){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor= db.rawQuery("select SafeName from " + SafeTable + " where ID='"+ID+"'",null);
        return cursor;
    }

    public Cursor getMySafeData(int ID){
        SQLiteDatabase db=this.getWritableDatabase();
        // Returns all columns of every entry belonging to safe ID, e.g. ID 3 gives all rows whose
        // DatabaseId is 3.
        Cursor cursor= db.rawQuery("select * from " + TableName + " where DatabaseId='" + ID + "'" , null);
        return cursor;
    }

    public Boolean safePresent(String selectedName){
        SQLiteDatabase db=this.getWritableDatabase();
        // Case-insensitive match on the safe name
        Cursor cursor= db.rawQuery("select * from "+SafeTable+" where upper(SafeName)=upper(?)",new String[]{String.valueOf(selectedName)});
        int count=cursor.getCount();
        cursor.close();

        // Any number of matches above zero counts as present.
        if(count<1)
            return false;
        return true;
    }

    public Boolean dataPresent(int ID,String name,String psw){
        SQLiteDatabase db=this.getWritableDatabase();

        // An entry counts as present only when both name and value match ignoring case within the
        // same safe; e.g. "Mail"/"abc" matches a stored "MAIL"/"ABC" in safe 3 but not the same
        // pair in safe 4.
        Cursor cursor= db.rawQuery("select * from "+TableName+" where upper(Name)=upper(?) AND upper(Value)=upper(?) AND DatabaseId="+ID,
                new String[]{String.valueOf(name),String.valueOf(psw)});
        int count=cursor.getCount();
        cursor.close();

        if(count<1)
            return false;
        return true;
    }
}
