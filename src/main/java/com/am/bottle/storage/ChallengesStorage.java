/*
 * Returns one challenge message picked at random from the challenges table, or null when the table
 * has no rows. Each call opens a readable database through its own open helper and closes it
 * before returning.
 */
package com.am.bottle.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ChallengesStorage {

    private final ChallengesDBOpenHelper challengesDBOpenHelper;

    public ChallengesStorage(Context context) {
        challengesDBOpenHelper = new ChallengesDBOpenHelper(context);
    }

    public String getRandomChallengeMessage(){
        SQLiteDatabase db = challengesDBOpenHelper.getReadableDatabase();
        // RANDOM() orders every row and only the first is read, so the query's work grows with the
        // number of stored challenges.
        String getAllChallengesSortedRandomly = String.format("SELECT * FROM %s ORDER BY RANDOM();",
                ChallengesTables.DB_NAME);
        String challengeMessage = null;
        Cursor cursor = db.rawQuery(getAllChallengesSortedRandomly, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            challengeMessage = cursor.getString(cursor.getColumnIndex(ChallengesTables.ChallengeTable.CHALLENGE_MESSAGE));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closing here means the next call reopens the database.
        db.close();
        return challengeMessage;
    }
}
