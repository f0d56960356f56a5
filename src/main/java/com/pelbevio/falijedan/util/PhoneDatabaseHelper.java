/*
 * Defines and creates the SQLite table that caches contact numbers together with their E.164 form,
 * which PhoneNumberDao opens and queries. Each row holds an autoincrement id, the raw phone and
 * the formatted phone, and neither phone column has a uniqueness rule.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PhoneDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = PhoneDatabaseHelper.class.getSimpleName();

    /*
    * Table name.
    */
    static final String TABLE_PHONES = "phoneNumbers";

    /*
    * Column names.
    */
    static final String COLUMN_ID = "phoneId";
    static final String COLUMN_PHONE = "phone";
    static final String COLUMN_PHONE_FORMATTED = "phoneFormatted";

    /*
    * Database name and version.
    */
    private static final String DATABASE_NAME = "falijedan.db";
    /**
     * Raising this number makes onUpgrade run on devices that already have the database.
     */
    private static final int DATABASE_VERSION = 1;

    /*
    * The table creation query.
    */
    private static final String PHONES_TABLE_CREATE =
            "CREATE TABLE " + TABLE_PHONES + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_PHONE + " TEXT, " +
                    COLUMN_PHONE_FORMATTED + " TEXT" +
                    ")";

    PhoneDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(PHONES_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the whole table and recreates it empty, so every cached conversion is
        // lost and numbers are parsed again the next time they are seen.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONES);
        onCreate(db);
    }
}
