/*
 * Provides a read-only SQLite database copied from a prebuilt asset file. createDataBase first
 * tries to open the database path; if nothing opens there, it lets SQLiteOpenHelper create an
 * empty file and then overwrites that file byte for byte with the asset of the same name.
 * openDataBase then opens the copy read-only into the database field, which close releases along
 * with the helper's own connection. onCreate and onUpgrade do nothing, so the schema comes only
 * from the asset.
 */
package com.am.bottle.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    /**
     * Formatted with the package name and DB_NAME; a package com.am.bottle gives
     * /data/data/com.am.bottle/databases/challenges.db.
     */
    private static final String DB_PATH = "/data/data/%s/databases/%s";
    private static final String DB_NAME = "challenges.db";

    private final Context context;
    private SQLiteDatabase database;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDBExistance();
        if (!dbExist) {
            // Opening through the helper creates the databases directory and an empty file, so the
            // FileOutputStream below has somewhere to write.
            this.getReadableDatabase();
            try {
                overwriteSystemDatabaseWithOurDatabase();
            } catch (IOException e) {
                // Callers see an unchecked RuntimeException here, not the declared IOException.
                throw new RuntimeException("Error overwriting database", e);
            }
        }
    }

    private boolean checkDBExistance() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = getDbPath();
            // A missing or unreadable file makes openDatabase throw SQLiteException, leaving
            // checkDB null, which the method reports as false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void overwriteSystemDatabaseWithOurDatabase() throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = getDbPath();
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDataBase() throws SQLException {
        String myPath = getDbPath();
        // Needs createDataBase to have run first; the handle stays in the field until close.
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    private String getDbPath() {
        return String.format(DB_PATH, context.getPackageName(), DB_NAME);
    }

    @Override
    public synchronized void close() {
        // database is null when openDataBase was never called.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
