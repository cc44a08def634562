/*
 * Wraps SQLite access for the app's tables in static helpers: generic insert, replace, update,
 * delete and read calls each get the database from DatabaseUtil, run one operation and hand the
 * resources to DatabaseUtil.closeResource in a finally block. Reads turn each cursor row into a
 * wrapper of column-name-to-string pairs inside a ReadResponse. The video loaders map those
 * wrappers into VideoModel objects and fetch each video's download row through getDownloadModel.
 * Configuration lives as name/value rows in tb_configuration, seeded by insertConfigValues and
 * read or changed by name. Most helpers print exceptions and return a default such as an empty
 * string, zero or the list built so far.
 */
package com.app.ethos.stories.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.app.ethos.stories.model.DownloadModel;
import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DBTransactionFunctions {

    /**
     * Read only inside the constructor, which passes it to DatabaseUtil.init; no static helper
     * uses it.
     */
    private Context context;

    /**
     * Sets up DatabaseUtil with the app's database name and version, the same DatabaseUtil from
     * which every static helper below gets its database.
     */
    public DBTransactionFunctions(Context context){
        this.context = context;
        DatabaseUtil.init(this.context, Utilities.DB_NAME, Utilities.DB_VERSION, null);

    }
    /**
     * Seeds tb_configuration with four name/value rows through plain inserts, not replaces, and
     * returns true whatever the inserts report.
     */
    public static boolean insertConfigValues(){

        ContentValues cv = new ContentValues();
        try {
            cv = new ContentValues();
            cv.put("configName", "app_link");
            cv.put("configValue", "http://app-host.example/Application/app/");

            DB_InsertRow("tb_configuration", cv);

            cv = new ContentValues();
            cv.put("configName", "device_id");
            cv.put("configValue", "0");

            DB_InsertRow("tb_configuration", cv);

            cv = new ContentValues();
            cv.put("configName", "sync_item_count");
            cv.put("configValue", "0");

            DB_InsertRow("tb_configuration", cv);


            cv = new ContentValues();
            cv.put("configName", "total_item_count");
            cv.put("configValue", "0");

            DB_InsertRow("tb_configuration", cv);



        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the insert fails
     * inside SQLite.
     */
    public static long DB_InsertRow(String tablename, ContentValues cv)
    {
        SQLiteDatabase db = null;
        DBResponseDataTypes.InserResponse response = new DBResponseDataTypes.InserResponse();
        try
        {
            DBResponseDataWrapper.InsertResponseData data = new DBResponseDataWrapper.InsertResponseData();
            db = DatabaseUtil.getDatabaseInstance();
            data.data = db.insert(tablename, null, cv);
            response.responsedata = data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, null, null);
        }

        return response.responsedata.data;
    }

    /**
     * Uses SQLiteDatabase.replace, which removes a row that clashes on a unique constraint before
     * inserting cv, and returns the new row id or -1.
     */
    public static long DB_InsertorReplaceRow(String tablename, ContentValues cv)
    {
        SQLiteDatabase db = null;
        DBResponseDataTypes.InserResponse response = new DBResponseDataTypes.InserResponse();
        try
        {
            DBResponseDataWrapper.InsertResponseData data = new DBResponseDataWrapper.InsertResponseData();
            db = DatabaseUtil.getDatabaseInstance();
            data.data = db.replace(tablename, null, cv);
            response.responsedata = data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, null, null);
        }

        return response.responsedata.data;
    }
    public static void DB_DeleteRow(String tablename,String filters ,String[] fields)
    {
        SQLiteDatabase db = null;
        try
        {
            db = DatabaseUtil.getDatabaseInstance();
            // SQLite treats a null filter as matching every row, so DB_DeleteRow(table, null,
            // null) empties the table; the deleted-row count is discarded.
            db.delete(tablename, filters, fields);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, null, null);
        }
    }

    public static int DB_UpdateRow(String tablename, ContentValues cv, String filters, String[] fields)
    {
        SQLiteDatabase db = null;
        DBResponseDataTypes.UpdateResponse response = new DBResponseDataTypes.UpdateResponse();

        try
        {
            DBResponseDataWrapper.UpdateResponseData data = new DBResponseDataWrapper.UpdateResponseData();
            db = DatabaseUtil.getDatabaseInstance();

            // update returns the number of rows changed, which is 0 when the filter matches
            // nothing.
            data.data = db.update(tablename, cv, filters, fields);
            response.responsedata = data;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, null, null);
        }
        return response.responsedata.data;
    }


    /**
     * Runs a structured query and copies every row into the response as text; empty strings for
     * groupBy, having and orderBy add no clause, and a null or empty columns array selects all
     * columns.
     */
    public static DBResponseDataTypes.ReadResponse DB_ReadRow(String tablename,
                                                              String[] columns,
                                                              String selection,
                                                              String[] selectionArgs,
                                                              String groupBy,
                                                              String having,
                                                              String orderBy,
                                                              String limit)
    {
        SQLiteDatabase db = null;
        Cursor cr = null;
        DBResponseDataTypes.ReadResponse response= null;

        try
        {
            response = new DBResponseDataTypes.ReadResponse();

            db = DatabaseUtil.getDatabaseInstance();
            // a limit of "0" means the query is run without a limit
            if("0".equals(limit)) {
                cr = db.query(tablename, columns, selection, selectionArgs, groupBy,
                        having, orderBy);
            }
            else
            {
                // Any limit other than "0" is passed through; an empty string adds no LIMIT
                // clause, so "" also reads every matching row, while "10" caps the result at ten
                // rows.
                cr = db.query(tablename, columns, selection, selectionArgs, groupBy,
                        having, orderBy, limit);
            }
            // count equals the number of wrappers added below, and the loaders use it as their
            // loop bound.
            response.count = (cr.getCount());
            if (cr.getCount() > 0)
            {
                cr.moveToFirst();

                while (!cr.isAfterLast())
                {
                    DBResponseDataWrapper.ReadResponseData wrapper = new DBResponseDataWrapper.ReadResponseData();
                    for (int i = 0; i < cr.getColumnCount(); i++)
                    {
                        // Every value is stored as text; a NULL column becomes the string "null"
                        // through the concatenation, and an integer 5 becomes "5".
                        wrapper.data.put(cr.getColumnName(i), "" + cr.getString(i));
                    }

                    response.responsedata.add(wrapper);
                    cr.moveToNext();
                }



            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, null,cr);
        }
        return response;
    }

    /**
     * Runs a complete SQL string with no bind arguments, so the caller must build the whole
     * statement; rows are copied exactly as in DB_ReadRow.
     */
    public static DBResponseDataTypes.ReadResponse DB_ReadRowquery(String sqlquery)
    {
        SQLiteDatabase db = null;
        Cursor cr = null;

        DBResponseDataTypes.ReadResponse response = null;

        try
        {
            response = new DBResponseDataTypes.ReadResponse();
            db = DatabaseUtil.getDatabaseInstance();
            cr = db.rawQuery(sqlquery,null);

            response.count = (cr.getCount());
            if (cr.getCount() > 0)
            {
                cr.moveToFirst();
                while (!cr.isAfterLast())
                {
                    DBResponseDataWrapper.ReadResponseData wrapper = new DBResponseDataWrapper.ReadResponseData();
                    for (int i = 0; i < cr.getColumnCount(); i++)
                    {
                        wrapper.data.put(cr.getColumnName(i), "" + cr.getString(i));
                    }

                    response.responsedata.add(wrapper);
                    cr.moveToNext();
                }



            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, null, cr);
        }
        return response;
    }

    /**
     * Returns the configValue of the first row whose configName matches, or an empty string when
     * the lookup throws.
     */
    public static String getConfigvalue (String column){

        Cursor c1 = null;
        SQLiteDatabase db = null;
        String returnvalue="";
        try
        {
            db = DatabaseUtil.getDatabaseInstance();
            c1 = db.rawQuery("SELECT * FROM tb_configuration where configName = ?", new String[]{String.valueOf(column)});
            // With no matching row moveToFirst returns false and the getString below throws, so
            // the catch returns "".
            c1.moveToFirst();
            // String.valueOf turns a NULL configValue into "null" rather than returning null.
            returnvalue =  String.valueOf(c1.getString(c1.getColumnIndex("configValue")));
            return returnvalue;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            // Runs after the return value is chosen, so the cursor and database are released on
            // both paths.
            DatabaseUtil.closeResource(db, null, c1);
        }
    }

    /**
     * Updates only; a name with no existing row changes nothing and no row is added.
     */
    public static void updateConfigvalues (String name, String value){
        SQLiteDatabase db = null;
        SQLiteStatement updateStmt = null;

        try {
            db = DatabaseUtil.getDatabaseInstance();
            String sql = "UPDATE tb_configuration SET  configValue= ?   WHERE configName= ?";

            updateStmt = db.compileStatement(sql);
            // bindString rejects null, so String.valueOf passes a null value or name as the text
            // "null".
            updateStmt.bindString(1, String.valueOf(value));
            updateStmt.bindString(2, String.valueOf(name));
            updateStmt.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DatabaseUtil.closeResource(db, updateStmt, null);
        }
    }

    /**
     * Counts rows by opening a cursor over the whole table and reading its size; returns 0 if the
     * query throws.
     */
    public static int getTotalVideoCount (){
        Cursor c1= null;
        SQLiteDatabase db = null;

        try {
            db = DatabaseUtil.getDatabaseInstance();
            c1 = db.rawQuery("SELECT * FROM tb_Video_Table ", null);
            return c1.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DatabaseUtil.closeResource(db, null, c1);
        }
    }

    /**
     * Loads videos whose sl is greater than the given value; "0" returns all of them, and any
     * other value returns up to ten.
     */
    public static List<VideoModel> loadVideos(String sl){

        List<VideoModel> videoModels = new ArrayList<>();

        try {
            DBResponseDataTypes.ReadResponse response;
            if("0".equals(sl)) {
                 // Bound arguments are text, so "?*1" makes SQLite treat the argument as a number:
                 // with sl "0" this reads every row with sl above 0, and the empty limit adds no
                 // cap.
                 response = DBTransactionFunctions.DB_ReadRow("tb_Video_Table", new String[]{}, "sl>?*1", new String[]{sl}, "", "", "", "");
            }
            else
            {
                // With sl "20" this reads up to ten rows with sl above 20; no orderBy is given, so
                // SQLite chooses which ten.
                response = DBTransactionFunctions.DB_ReadRow("tb_Video_Table", new String[]{}, "sl>?*1", new String[]{sl}, "", "", "", "10");
            }
            videoModels = new ArrayList<>();
            for (int i = 0; i < response.count; i++) {
                int status = Utilities.parseToInt(response.responsedata.get(i).data.get("status"));
                int videoSeen = Utilities.parseToInt(response.responsedata.get(i).data.get("videoSeen"));
                int favourite = Utilities.parseToInt(response.responsedata.get(i).data.get("favourite"));
                int downloadStatus = Utilities.parseToInt(response.responsedata.get(i).data.get("downloadStatus"));
                // Issues one extra query per video to attach its download row.
                DownloadModel downloadModel = getDownloadModel(response.responsedata.get(i).data.get("sl"));
                videoModels.add(new VideoModel(response.responsedata.get(i).data.get("sl"),
                        response.responsedata.get(i).data.get("episode"),
                        response.responsedata.get(i).data.get("title"),
                        response.responsedata.get(i).data.get("duration"),
                        response.responsedata.get(i).data.get("imagePath"),
                        response.responsedata.get(i).data.get("videoPath"),
                        response.responsedata.get(i).data.get("imageByte"),
                        videoSeen,
                        status,
                        favourite,
                        downloadStatus,
                        response.responsedata.get(i).data.get("imagestorepath"),
                        response.responsedata.get(i).data.get("adddate"),
                        downloadModel,
                        response.responsedata.get(i).data.get("imagelink"),
                        response.responsedata.get(i).data.get("videolink")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoModels;
    }

    /**
     * Loads up to ten videos whose downloadStatus is "2", mapping each row to a VideoModel the
     * same way loadVideos does.
     */
    public static List<VideoModel> loadSavedVideos(){

        List<VideoModel> videoModels = new ArrayList<>();

        try {
            DBResponseDataTypes.ReadResponse response;

                response = DBTransactionFunctions.DB_ReadRow("tb_Video_Table", new String[]{}, "downloadStatus=?", new String[]{"2"}, "", "", "", "10");

            videoModels = new ArrayList<>();
            for (int i = 0; i < response.count; i++) {
                int status = Utilities.parseToInt(response.responsedata.get(i).data.get("status"));
                int videoSeen = Utilities.parseToInt(response.responsedata.get(i).data.get("videoSeen"));
                int favourite = Utilities.parseToInt(response.responsedata.get(i).data.get("favourite"));
                int downloadStatus = Utilities.parseToInt(response.responsedata.get(i).data.get("downloadStatus"));
                DownloadModel downloadModel = getDownloadModel(response.responsedata.get(i).data.get("sl"));
                videoModels.add(new VideoModel(response.responsedata.get(i).data.get("sl"),
                        response.responsedata.get(i).data.get("episode"),
                        response.responsedata.get(i).data.get("title"),
                        response.responsedata.get(i).data.get("duration"),
                        response.responsedata.get(i).data.get("imagePath"),
                        response.responsedata.get(i).data.get("videoPath"),
                        response.responsedata.get(i).data.get("imageByte"),
                        videoSeen,
                        status,
                        favourite,
                        downloadStatus,
                        response.responsedata.get(i).data.get("imagestorepath"),
                        response.responsedata.get(i).data.get("adddate"),
                        downloadModel,
                        response.responsedata.get(i).data.get("imagelink"),
                        response.responsedata.get(i).data.get("videolink")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoModels;
    }

    /**
     * Loads up to ten videos whose favourite flag is "1", with the same row-to-VideoModel mapping
     * as loadVideos.
     */
    public static List<VideoModel> loadFavouriteVideos(){

        List<VideoModel> videoModels = new ArrayList<>();

        try {
            DBResponseDataTypes.ReadResponse response;

            response = DBTransactionFunctions.DB_ReadRow("tb_Video_Table", new String[]{}, "favourite=?", new String[]{"1"}, "", "", "", "10");

            videoModels = new ArrayList<>();
            for (int i = 0; i < response.count; i++) {
                int status = Utilities.parseToInt(response.responsedata.get(i).data.get("status"));
                int videoSeen = Utilities.parseToInt(response.responsedata.get(i).data.get("videoSeen"));
                int favourite = Utilities.parseToInt(response.responsedata.get(i).data.get("favourite"));
                int downloadStatus = Utilities.parseToInt(response.responsedata.get(i).data.get("downloadStatus"));
                DownloadModel downloadModel = getDownloadModel(response.responsedata.get(i).data.get("sl"));
                videoModels.add(new VideoModel(response.responsedata.get(i).data.get("sl"),
                        response.responsedata.get(i).data.get("episode"),
                        response.responsedata.get(i).data.get("title"),
                        response.responsedata.get(i).data.get("duration"),
                        response.responsedata.get(i).data.get("imagePath"),
                        response.responsedata.get(i).data.get("videoPath"),
                        response.responsedata.get(i).data.get("imageByte"),
                        videoSeen,
                        status,
                        favourite,
                        downloadStatus,
                        response.responsedata.get(i).data.get("imagestorepath"),
                        response.responsedata.get(i).data.get("adddate"),
                        downloadModel,
                        response.responsedata.get(i).data.get("imagelink"),
                        response.responsedata.get(i).data.get("videolink")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoModels;
    }

        /**
         * Reads at most one tb_video_dowload row for the given video id; with no row it returns a
         * DownloadModel from the no-argument constructor.
         */
        static DownloadModel getDownloadModel(String sl) {

            DownloadModel models = new DownloadModel();
            DBResponseDataTypes.ReadResponse readResponse = DB_ReadRow("tb_video_dowload", null, "video_id=?", new String[]{sl}, "", "", "", "1");

            if (readResponse.responsedata.size() > 0) {
                DBResponseDataWrapper.ReadResponseData readResponseData = readResponse.responsedata.get(0);
                models = new DownloadModel(sl, readResponseData.data.get("status"), readResponseData.data.get("path"),
                        readResponseData.data.get("down_time"),
                        Integer.parseInt(readResponseData.data.get("progress_value")),
                        readResponseData.data.get("pause_statys"));
            }

            return models;
        }


}
