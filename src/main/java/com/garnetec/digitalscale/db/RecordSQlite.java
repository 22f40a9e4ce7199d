/*
 * Creates and migrates the "record" SQLite database that RecordDB uses, holding one inbound table
 * and one outbound table whose fields are all declared as text. New installs get the version 4
 * schema directly from onCreate; older databases are brought up step by step in onUpgrade.
 */
package com.garnetec.digitalscale.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordSQlite extends SQLiteOpenHelper {

    public final static String CREATE_TABLE_INBOUND = "create table record_inbound(id integer primary key autoincrement,"
            + "material_id text,material_name text,litpic text,barcode text,brand text,spec text,time text,gross_weight text,"
            + "rukuId text,number text,unit text,net_weight text,expire_date text,price text)";


    /**
     * Same columns as the inbound table, minus price.
     */
    public final static String CREATE_TABLE_OUTBOUND = "create table record_outbound(id integer primary key autoincrement,"
            + "material_id text,material_name text,litpic text,barcode text,brand text,spec text,time text,gross_weight text,"
            + "rukuId text,number text,unit text,net_weight text,expire_date text)";

    public RecordSQlite(Context context) {
        super(context, "record", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INBOUND);
        db.execSQL(CREATE_TABLE_OUTBOUND);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The steps are cumulative: a version 1 database runs all three blocks in order, while a
        // version 3 database runs only the last.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("alter table record_inbound add unit text default 0");
            sqLiteDatabase.execSQL("alter table record_outbound add unit text default 0");
        }
        if (oldVersion < 3) {
            sqLiteDatabase.execSQL("alter table record_inbound add column expire_date text");
            sqLiteDatabase.execSQL("alter table record_outbound add column expire_date text");
        }
        if (oldVersion < 4) {
            // Only the inbound table gets price, matching what addInbound writes.
            sqLiteDatabase.execSQL("alter table record_inbound add column price text");
        }
    }
}
