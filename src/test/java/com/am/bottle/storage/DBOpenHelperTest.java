/*
 * Checks that DBOpenHelper installs the bundled challenges database at the app's databases path
 * only when no file is there yet. The @Before method creates that folder on the host file system
 * and records the highest folder it had to create. The @After method deletes that tree again,
 * while a folder that already existed is left as it was. The test reads the installed file
 * directly with SQLiteDatabase.
 */
package com.am.bottle.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

    /**
     * An absolute path, created on the machine that runs the tests.
     */
    private static final File DATABASES = new File("/data/data/com.am.bottle/databases");
    private static final File INSTALLED = new File(DATABASES, "challenges.db");
    /**
     * The topmost folder this test created. It is null when the databases folder already existed,
     * and then nothing is removed.
     */
    private File made;

    /** Makes the app's databases folder, as installing the app does on a phone. */
    @Before
    public void makeDatabasesFolder() {
        if (!DATABASES.exists()) {
            made = DATABASES;
            // Walks up to the highest missing ancestor: if only /data/data/com.am.bottle is
            // missing, made ends there.
            while (!made.getParentFile().exists()) {
                made = made.getParentFile();
            }
            assertTrue(DATABASES.mkdirs());
        }
    }

    @After
    public void removeWhatWasMade() throws Exception {
        if (made != null) {
            try (Stream<java.nio.file.Path> paths = Files.walk(made.toPath())) {
                // Reverse order puts each path after its contents, so files and subfolders are
                // deleted before the folder that holds them.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void createDataBaseInstallsTheBundledChallengesOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBOpenHelper helper = new DBOpenHelper(context);
        helper.createDataBase();
        helper.openDataBase();
        helper.close();
        // The installed rows, in _ID order, are expected to match the asset's lines.
        assertEquals(Files.readAllLines(Paths.get("src/main/assets/challenges")), messages());

        SQLiteDatabase database = SQLiteDatabase.openDatabase(INSTALLED.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put(ChallengesTables.ChallengeTable.CHALLENGE_MESSAGE, "added after the install");
        database.insert(ChallengesTables.DB_NAME, null, values);
        database.close();
        // The second helper finds the file already in place. The added row surviving shows that
        // the file was not replaced.
        new DBOpenHelper(context).createDataBase();
        assertTrue(messages().contains("added after the install"));
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(INSTALLED.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.query(ChallengesTables.DB_NAME, new String[] {ChallengesTables.ChallengeTable.CHALLENGE_MESSAGE},
                null, null, null, null, ChallengesTables.ChallengeTable._ID)) {
            while (cursor.moveToNext()) {
                messages.add(cursor.getString(0));
            }
        }
        database.close();
        return messages;
    }
}
