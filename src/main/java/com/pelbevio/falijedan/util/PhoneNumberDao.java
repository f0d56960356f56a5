/*
 * Reads and writes the phone cache table through a SQLiteDatabase obtained from
 * PhoneDatabaseHelper, carrying each row in an AuthCredentials object. The access token holds the
 * raw phone, the refresh token the E.164 form and the expiry time the row id. open must run before
 * any query, insert or delete, because the database field is null until then, and close releases
 * the helper when the caller is done.
 */
package com.pelbevio.falijedan.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevio.falijedan.model.AuthCredentials;

import java.util.ArrayList;
import java.util.List;

class PhoneNumberDao {

    public static final String TAG = PhoneNumberDao.class.getSimpleName();

    private SQLiteDatabase database;
    private PhoneDatabaseHelper helper;

    /*
    * Column names.
    */
    private static final String[] PHONE_PROJECTION = {
            PhoneDatabaseHelper.COLUMN_ID,
            PhoneDatabaseHelper.COLUMN_PHONE,
            PhoneDatabaseHelper.COLUMN_PHONE_FORMATTED
    };

    PhoneNumberDao(Context context) {
        // create the helper
        helper = new PhoneDatabaseHelper(context);
    }

    /*
    * Converts phone cursor to instance.
    */
    private List<AuthCredentials> cursorToPhones(Cursor cursor) {

        // Reads every row into a list and closes the cursor in all cases, so the caller must not
        // use the cursor afterwards; an empty cursor gives an empty list.
        List<AuthCredentials> phones = new ArrayList<>();

        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AuthCredentials phone = new AuthCredentials();
                phone.setExpiryTime(cursor.getLong(cursor.getColumnIndex(PhoneDatabaseHelper.COLUMN_ID)));
                phone.setAccessToken(cursor.getString(cursor.getColumnIndex(PhoneDatabaseHelper.COLUMN_PHONE)));
                phone.setRefreshToken(cursor.getString(cursor.getColumnIndex(PhoneDatabaseHelper.COLUMN_PHONE_FORMATTED)));

                phones.add(phone);
            }
        }
        cursor.close();

        return phones;
    }

    /*
    * Find a phone number.
    */
    public AuthCredentials findByPhone(String phone) {
        String selection = PhoneDatabaseHelper.COLUMN_PHONE + " = ?";
        // String.valueOf turns a null phone into the text "null", so a null lookup searches for
        // that literal text instead of failing.
        String[] selectionArgs = {String.valueOf(phone)};
        List<AuthCredentials> phones = cursorToPhones(database.query(
                PhoneDatabaseHelper.TABLE_PHONES,
                PHONE_PROJECTION, selection, selectionArgs, null, null, null
        ));

        // With no unique constraint, the same raw phone can have several rows; only the first one
        // returned is used.
        if(!phones.isEmpty()) {
            return phones.get(0);
        }

        return null;
    }

    /*
    * Open the database.
    */
    void open() {
        database = helper.getWritableDatabase();
    }

    /*
    * Insert a phone.
    */
    boolean insertPhone(AuthCredentials phone) {
        ContentValues values = new ContentValues();
        values.put(PhoneDatabaseHelper.COLUMN_PHONE, phone.getAccessToken());
        values.put(PhoneDatabaseHelper.COLUMN_PHONE_FORMATTED, phone.getRefreshToken());

        long insertId = database.insert(PhoneDatabaseHelper.TABLE_PHONES, null, values);

        // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that maps to
        // false here.
        return(insertId != -1);
    }

    /*
    * Close the database.
    */
    void close() {
        helper.close();
    }

    /*
    * Delete a phone.
    */
    boolean deletePhone(AuthCredentials phone) {
        long id = phone.getExpiryTime();

        // The id is a long, so putting it straight into the clause gives SQL such as phoneId=42.
        // The method returns true only when exactly one row was deleted.
        String whereClause = PhoneDatabaseHelper.COLUMN_ID + "=" + id;
        int count = database.delete(PhoneDatabaseHelper.TABLE_PHONES, whereClause, null);

        return (count == 1);
    }

    /*
    * Gather all phones.
    */
    List<AuthCredentials> getAllPhones() {
        Cursor cursor = database.query(
                PhoneDatabaseHelper.TABLE_PHONES,
                PHONE_PROJECTION, null, null, null, null, null
        );

        return cursorToPhones(cursor);
    }
}
