/*
 * Creates the SQLite schema for challenge messages: when the database named by
 * ChallengesTables.DB_NAME is first created, it makes one table, named with that same constant,
 * holding an autoincrement id and a non-null text message. Version upgrades do nothing.
 */
package com.am.bottle.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChallengesDBOpenHelper extends SQLiteOpenHelper {

    private final String CHALLENGE_TABLE_CREATE_STATEMENT =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,%s TEXT NOT NULL);",
                    ChallengesTables.DB_NAME,
                    ChallengesTables.ChallengeTable._ID,
                    ChallengesTables.ChallengeTable.CHALLENGE_MESSAGE);

    public ChallengesDBOpenHelper(Context context) {
        super(context, ChallengesTables.DB_NAME, null, ChallengesTables.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper runs this only when the database file is first created, so installs
        // that already have the file keep their existing schema.
        database.execSQL(CHALLENGE_TABLE_CREATE_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
