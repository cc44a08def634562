/*
 * Exercises the static DBTransactionFunctions calls on Robolectric's SQLite: rows go in through
 * DB_InsertRow and come back through the generic readers, the config helpers, insert-or-replace
 * and delete, and the paged, saved and favourite video loads.
 */
package com.app.ethos.stories;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.app.ethos.stories.databases.DBResponseDataTypes;
import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBTransactionFunctionsTest {

    @Before
    public void openDatabase() {
        // Runs before every test with that test's application, as StartApp.seedConfig does, ahead
        // of the static calls.
        new DBTransactionFunctions(RuntimeEnvironment.getApplication());
    }

    static long storeVideo(int sl, String title) {
        ContentValues values = new ContentValues();
        // sl goes in as text, but the column is INTEGER PRIMARY KEY, so SQLite stores it as a
        // number and a second row with the same sl clashes.
        values.put("sl", "" + sl);
        values.put("title", title);
        return DBTransactionFunctions.DB_InsertRow("tb_Video_Table", values);
    }

    static List<String> sls(List<VideoModel> videos) {
        List<String> sls = new ArrayList<>();
        for (VideoModel video : videos) {
            sls.add(video.getSl());
        }
        return sls;
    }

    static DBResponseDataTypes.ReadResponse readVideos(String limit) {
        // Only the table and the limit are set; limit "0" reads every row, as the first assertion
        // below shows.
        return DBTransactionFunctions.DB_ReadRow("tb_Video_Table", null, null, null, "", "", "", limit);
    }

    @Test
    public void rowsAreReadWithAndWithoutLimitAndNullReadsAsText() {
        storeVideo(1, null);
        storeVideo(2, "Story 2");
        storeVideo(3, "Story 3");
        assertEquals(3, readVideos("0").count);
        assertEquals(2, readVideos("2").count);
        // The title stored as null comes back as the text "null", and loadVideos turns the unset
        // favourite into 0.
        assertEquals("null", readVideos("1").responsedata.get(0).data.get("title"));
        assertEquals(0, DBTransactionFunctions.loadVideos("0").get(0).getFavourite());
        assertEquals(3, DBTransactionFunctions.getTotalVideoCount());
        assertEquals(1, DBTransactionFunctions.DB_ReadRowquery("SELECT sl FROM tb_Video_Table WHERE sl > 2").count);
    }

    @Test
    public void configValuesAreReadAndUpdatedByName() {
        DBTransactionFunctions.insertConfigValues();
        // configName is UNIQUE, so seeding twice still leaves one app_link row.
        DBTransactionFunctions.insertConfigValues();
        assertEquals(1, DBTransactionFunctions.DB_ReadRow("tb_configuration", null, "configName=?", new String[]{"app_link"}, "", "", "", "0").count);
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "5");
        assertEquals("5", DBTransactionFunctions.getConfigvalue("sync_item_count"));
        // Updating a name that has no row adds none, and reading it back gives "".
        DBTransactionFunctions.updateConfigvalues("missing", "x");
        assertEquals("", DBTransactionFunctions.getConfigvalue("missing"));
    }

    @Test
    public void aRepeatedSlIsRefusedAndReplaceOrDeleteChangeTheRow() {
        storeVideo(1, "Story 1");
        assertEquals(-1, storeVideo(1, "Again"));
        ContentValues replaced = new ContentValues();
        replaced.put("sl", "1");
        replaced.put("title", "Replaced");
        // Insert-or-replace swaps the clashing row for the new one, so the count stays 1.
        DBTransactionFunctions.DB_InsertorReplaceRow("tb_Video_Table", replaced);
        assertEquals("Replaced", readVideos("0").responsedata.get(0).data.get("title"));
        assertEquals(1, DBTransactionFunctions.getTotalVideoCount());
        DBTransactionFunctions.DB_DeleteRow("tb_Video_Table", "sl=?", new String[]{"1"});
        assertEquals(0, DBTransactionFunctions.getTotalVideoCount());
    }

    @Test
    public void videosArePagedBySlInNumberOrder() {
        for (int sl = 1; sl <= 12; sl++) {
            storeVideo(sl, "Story " + sl);
        }
        assertEquals(12, DBTransactionFunctions.loadVideos("0").size());
        // Paging starts after the given sl and compares numbers: after 8 come 9 to 12, where a
        // text comparison would drop "10" to "12"; from 1 the page is sl 2 to 11, ten rows.
        assertEquals(Arrays.asList("9", "10", "11", "12"), sls(DBTransactionFunctions.loadVideos("8")));
        assertEquals(10, DBTransactionFunctions.loadVideos("1").size());
    }

    @Test
    public void savedAndFavouriteLoadsPickTheirRows() {
        for (int sl = 1; sl <= 3; sl++) {
            storeVideo(sl, "Story " + sl);
        }
        // Video 2 gets a download record with this path and video 3 the favourite flag; each load
        // must pick only its own row, and the saved one carries the path.
        SyncedAppTest.storeDownload("2", "/files/Videos/story_2.mp4");
        ContentValues favourite = new ContentValues();
        favourite.put("favourite", 1);
        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", favourite, "sl=?", new String[]{"3"});

        List<VideoModel> savedVideos = DBTransactionFunctions.loadSavedVideos();
        assertEquals(Collections.singletonList("2"), sls(savedVideos));
        assertEquals("/files/Videos/story_2.mp4", savedVideos.get(0).getDownloadModel().getPath());
        assertEquals(Collections.singletonList("3"), sls(DBTransactionFunctions.loadFavouriteVideos()));
    }
}
