/*
 * Holds the names shared by the open helper, storage and populator: the database name, schema
 * version and message column.
 */
package com.am.bottle.storage;

import android.provider.BaseColumns;

public class ChallengesTables {
    public static final String DB_NAME = "challenges";
    public static final int DB_VERSION = 1;

    /**
     * BaseColumns supplies the _ID column name used as the primary key.
     */
    public static class ChallengeTable implements BaseColumns {
        public static final String TABLE_NAME = "challenges";
        public static final String CHALLENGE_MESSAGE = "message";
    }
}
