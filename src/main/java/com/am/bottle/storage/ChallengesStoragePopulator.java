/*
 * Fills the challenges table from the text asset named challenges, inserting one row per line
 * through a writable database from its own open helper.
 */
package com.am.bottle.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ChallengesStoragePopulator {

    private final Context context;
    private ChallengesDBOpenHelper challengesDBOpenHelper;

    public ChallengesStoragePopulator(Context context) {
        this.context = context;
        challengesDBOpenHelper = new ChallengesDBOpenHelper(context);
    }

    /**
     * Each call inserts every line again, so calling it twice stores every message twice; the
     * autoincrement id keeps the duplicate rows distinct.
     */
    public void populate() throws Exception {
        SQLiteDatabase sqLiteDatabase = challengesDBOpenHelper.getWritableDatabase();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("challenges")));
        ContentValues contentValues = new ContentValues();
        // readLine strips the line terminator and returns null at end of stream, so every line, an
        // empty one included, becomes a message.
        for (String challengeMessage = reader.readLine(); challengeMessage != null; challengeMessage = reader.readLine()) {
            contentValues.put(ChallengesTables.ChallengeTable.CHALLENGE_MESSAGE, challengeMessage);
            sqLiteDatabase.insert(ChallengesTables.DB_NAME, null, contentValues);
            // Clearing lets the same ContentValues be reused for the next row.
            contentValues.clear();
        }
        reader.close();
        sqLiteDatabase.close();
    }
}
