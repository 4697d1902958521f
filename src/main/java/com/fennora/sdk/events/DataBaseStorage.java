/*
 * Stores local records in one SQLite file: queued events and errors, analytics records, several
 * offer lists, cached resource downloads and cached cover images, each in its own table. The data
 * methods open the shared connection through getDataBaseWithRetries, which retries with a growing
 * pause and takes an extra reference. Each then reads or writes and closes that reference in a
 * finally block. Most of them catch and log every failure, so callers get an empty list, null,
 * zero or a skipped write instead of an exception. Saving a resource also trims the resource
 * cache, and reading covers drops expired ones, deleting both their rows and their files.
 */
package com.fennora.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.fennora.sdk.model.AdDisplayInfo;
import com.fennora.sdk.model.AdWallCredits;
import com.fennora.sdk.model.AppDownloadItem;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helps to keep track of what kind of entries we've already saved in database.
 */
public class DataBaseStorage extends SQLiteOpenHelper implements
        IEventsStorageHelper {

    /* Inner class that defines the table contents for events */
    abstract static class EventEntry implements BaseColumns {
        /**
         * Rows carry a caller-chosen type string, so this one table holds several independent
         * queues; loadEvents and clearEvents pick a queue out by that string.
         */
        public static final String TABLE_NAME = "events";

        public static final String COLUMN_NAME_EVENT_ID = "eventid";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DATA = "data";

        /**
         * Used only as the initial capacity of the ContentValues built in
         * getContentValuesForEvent. It counts the four written columns and leaves out _ID, which
         * SQLite fills in.
         */
        public static final int NUMBER_OF_COLUMNS = 4;
    }

    /* Inner class that defines the table contents for errors */
    abstract static class ErrorEntry implements BaseColumns {
        public static final String TABLE_NAME = "errors";

        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";

        public static final String COLUMN_NAME_SESSION_ID = "sessionid";
        public static final String COLUMN_NAME_PLACEMENT_ID = "placement_id";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_ADTYPE = "ad_type";
        public static final String COLUMN_NAME_REASON = "reason";
        public static final String COLUMN_NAME_USER = "user";
        public static final String COLUMN_NAME_OFFERID = "offerid";
        public static final String COLUMN_NAME_PERLOADTIME = "preload_time";
        public static final String COLUMN_NAME_BROADCASTTIME = "broadcast_time";
        /**
         * The column behind this constant is named reqid. loadErrors reads it back and passes it
         * as the reqid argument of ErrorData.
         */
        public static final String COLUMN_NAME_OLD_SESSION_ID = "reqid";

        public static final String COLUMN_NAME_IS_OL = "is_ol";

        /**
         * Initial capacity for getContentValuesForError, which puts twelve values. The schema also
         * has _id, filled by SQLite, and a tid column that no method in this class writes.
         */
        public static final int NUMBER_OF_COLUMNS = 13;
    }

    /* Inner class that defines the table contents for eventAnylize */
    abstract static class EventAnalyzeEntry implements BaseColumns {
        /**
         * Each row holds one analytics record. Its _ID is handed back by loadEventAnylizes through
         * set_id, and clearEventAnylizes deletes rows by their position in _ID order.
         */
        public static final String TABLE_NAME = "eventAnylize";

        public static final String COLUMN_NAME_EXTRA = "extra_params";
        public static final String COLUMN_NAME_EVENT_NAME = "event_name";
        public static final String COLUMN_NAME_EVENT_ID = "event_id";
    }

    /*
     * Inner class that defines the table contents for the resource cache
     * database
     */
    abstract static class ResourceEntry implements BaseColumns {
        /**
         * One row per cached download. insertOrUpdateCacheStatus matches rows on creativeid
         * together with offerType, so that pair acts as the key even though the schema does not
         * enforce it.
         */
        public static final String TABLE_NAME = "resources";

        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_APPSIZE = "app_size";

        public static final String COLUMN_NAME_TIMESTAMP_CREATE = "timestamp_create";
        public static final String COLUMN_NAME_TIMESTAMP_UPDATE = "timestamp_update";
        public static final String COLUMN_NAME_STATUS_DOWNLOAD = "status_download";
        public static final String COLUMN_NAME_VERSION = "version";
        // offerType: 4 play Icon
        public static final String COLUMN_NAME_OFFERTYPE = "offerType";
        /**
         * Filled from AppDownloadItem.getStatusDownload(). getCachedCreativeIds and
         * getErrorCreativeIds select rows by the text values of this column.
         */
        public static final String COLUMN_NAME_AVAILABLE = "status_available";
        /**
         * When a row is evicted, deletedFile removes the parent directory of this path, so
         * anything else stored in that directory goes with it.
         */
        public static final String COLUMN_NAME_CACHE_PATH = "cache_path";
        public static final String COLUMN_NAME_PRECACHE_PATH = "precache_path";

        public static final int NUMBER_OF_COLUMNS = 10;
    }

    /*
     * Inner class that defines the table contents for the initOffer or AppWall
     * Data database
     */
    abstract static class OfferEntry implements BaseColumns {
        /**
         * Holds the current offer list. refreshAvailableOffers replaces it wholesale, while
         * initOffers upserts by campaignid. getContentValuesForOffer never writes app_size, so
         * that column stays null here.
         */
        public static final String TABLE_NAME = "offers";

        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_APPSIZE = "app_size";

        public static final String COLUMN_NAME_VERSION = "version";
        /**
         * INTEGER in this table, unlike the TEXT offerType column of resources. getAllOffers(2)
         * filters on it with the value 4.
         */
        public static final String COLUMN_NAME_TYPE = "offerType";

    }

    /*
     * Inner class that defines the table contents for the initOffer or
     * PlayIcon Data database
     */
    abstract static class PlayIconEntry implements BaseColumns {
        /**
         * Same layout as offers. It is filled only by refreshAvailablePlayIcon and read by
         * getAllPlayIcon, whose creative ids decide which type-4 resources count as still offered
         * when the cache is trimmed.
         */
        public static final String TABLE_NAME = "playIcon";

        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";

        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_APPSIZE = "app_size";

        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TYPE = "offerType";

    }

    /*
     * Inner class that defines the table contents for the Reward Offer
     * database
     */
    abstract static class BestOfferEntry implements BaseColumns {
        /**
         * Stored as rewardOffer, with the offer columns except app_size. refreshAvailableBestOffer
         * replaces its contents wholesale.
         */
        public static final String TABLE_NAME = "rewardOffer";

        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";

        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";

        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TYPE = "offerType";

    }

    /*
     * Inner class that defines the table contents for the Local Icon url Data
     * database
     */
    abstract static class LocalIconCache implements BaseColumns {
        /**
         * Rows are identified by cover_path, not by _ID: both the mode-2 update and
         * deletedCoverFile match on that column. The times are TEXT, but getCacheCoverBeans parses
         * updata_time as epoch milliseconds.
         */
        public static final String TABLE_NAME = "LocalIcon";

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_CREATETIME = "create_time";
        public static final String COLUMN_NAME_UPDATATIME = "updata_time";
        public static final String COLUMN_NAME_COVERPATH = "cover_path";
    }

    private final String TAG = "DataBaseStorage";
    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates every
     * table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "dalveFen.db";
    /**
     * One shared helper, so that the synchronized methods of this class exclude each other. Every
     * method opens the shared connection and closes it when done; each open takes a reference of
     * its own, so a close on one thread does not shut the connection under another.
     */
    private static DataBaseStorage mInstance = null;

    /**
     * Total open attempts, the first one included. Three failures are followed by a pause, and the
     * fourth failure is rethrown.
     */
    private final int DB_RETRY_NUM = 4;
    /**
     * Milliseconds, multiplied by the failure count. The pauses grow 400, 800, 1200, so a caller
     * waits at most 2400 ms before the last attempt.
     */
    private final int DB_OPEN_BACKOFF_TIME = 400;

    private final String SQL_DELETE_TABLE_EVENT = "DROP TABLE IF EXISTS "
            + EventEntry.TABLE_NAME;

    /**
     * Declaring _ID as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so inserts that
     * omit it get the next id automatically.
     */
    private final String SQL_CREATE_TABLE_EVENT = 
    		"CREATE TABLE " + EventEntry.TABLE_NAME 
    		+ " (" + EventEntry._ID
    		+ " INTEGER PRIMARY KEY," 
            + EventEntry.COLUMN_NAME_EVENT_ID + " INTEGER,"
            + EventEntry.COLUMN_NAME_TIMESTAMP + " INTEGER,"
            + EventEntry.COLUMN_NAME_TYPE + " TEXT,"
            + EventEntry.COLUMN_NAME_DATA + " TEXT )";

    private final String SQL_DELETE_TABLE_ERROR = "DROP TABLE IF EXISTS "
            + ErrorEntry.TABLE_NAME;

    /**
     * The timestamp and time columns are declared LONG, which SQLite stores with numeric affinity.
     * The tid column is created here, but loadErrors reads the sessionid column for the value it
     * names tid.
     */
    private final String SQL_CREATE_TABLE_ERROR = 
    		"CREATE TABLE "
            + ErrorEntry.TABLE_NAME 
            + " (" + ErrorEntry._ID + " INTEGER PRIMARY KEY, " 
            + ErrorEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," 
            + ErrorEntry.COLUMN_NAME_SESSION_ID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_OLD_SESSION_ID + " TEXT," 
            + ErrorEntry.COLUMN_NAME_PLACEMENT_ID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_ADTYPE + " TEXT," 
            + "tid TEXT,"
            + ErrorEntry.COLUMN_NAME_USER + " TEXT," 
            + ErrorEntry.COLUMN_NAME_REASON + " TEXT, "
            + ErrorEntry.COLUMN_NAME_TIMESTAMP + " LONG ,"
            + ErrorEntry.COLUMN_NAME_OFFERID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_PERLOADTIME + " LONG," 
            + ErrorEntry.COLUMN_NAME_BROADCASTTIME + " LONG, "
            + ErrorEntry.COLUMN_NAME_IS_OL + " INTEGER)";

    private final String SQL_DELETE_TABLE_EVENTANYLY = "DROP TABLE IF EXISTS "
            + EventAnalyzeEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_EVENTANYLY = 
    		"CREATE TABLE "
            + EventAnalyzeEntry.TABLE_NAME 
            + " (" + EventAnalyzeEntry._ID + " INTEGER PRIMARY KEY, "
            + EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME + " TEXT," 
            + EventAnalyzeEntry.COLUMN_NAME_EXTRA + " TEXT, "
            + EventAnalyzeEntry.COLUMN_NAME_EVENT_ID + " INTEGER)";

    private final String SQL_DELETE_TABLE_RESOURCE = "DROP TABLE IF EXISTS "
            + ResourceEntry.TABLE_NAME;

    /**
     * app_size is TEXT and is parsed with Double.parseDouble when insertOrUpdateCacheStatus totals
     * the cache. A row with a missing or non-numeric size therefore stops the trimming.
     */
    private final String SQL_CREATE_TABLE_RESOURCE = 
    		"CREATE TABLE " + ResourceEntry.TABLE_NAME
            + " (" + ResourceEntry._ID + " INTEGER PRIMARY KEY," 
            + ResourceEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + ResourceEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + ResourceEntry.COLUMN_NAME_MD5 + " TEXT," 
            + ResourceEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE + " LONG,"
            + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " LONG," 
            + ResourceEntry.COLUMN_NAME_VERSION + " INTEGER, "
            + ResourceEntry.COLUMN_NAME_STATUS_DOWNLOAD + " INTEGER, "
            + ResourceEntry.COLUMN_NAME_AVAILABLE + " INTEGER, " 
            + ResourceEntry.COLUMN_NAME_CACHE_PATH + " TEXT, "
            + ResourceEntry.COLUMN_NAME_PRECACHE_PATH + " TEXT,"
            + ResourceEntry.COLUMN_NAME_OFFERTYPE + " TEXT, "
            + ResourceEntry.COLUMN_NAME_APPSIZE + " TEXT)";

    private final String SQL_DELETE_TABLE_OFFER = "DROP TABLE IF EXISTS "
            + OfferEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_OFFER = 
    		"CREATE TABLE " + OfferEntry.TABLE_NAME
            + " (" + OfferEntry._ID + " INTEGER PRIMARY KEY," 
            + OfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + OfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + OfferEntry.COLUMN_NAME_MD5 + " TEXT," 
            + OfferEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + OfferEntry.COLUMN_NAME_VERSION + " TEXT,"
            + OfferEntry.COLUMN_NAME_TYPE + " INTEGER ,"
            + OfferEntry.COLUMN_NAME_APPSIZE + " TEXT)";

    private final String SQL_DELETE_TABLE_PLAYICON = "DROP TABLE IF EXISTS "
            + PlayIconEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_PLAYICON = 
    		"CREATE TABLE "
            + PlayIconEntry.TABLE_NAME 
            + " (" + PlayIconEntry._ID + " INTEGER PRIMARY KEY," 
            + PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," 
            + PlayIconEntry.COLUMN_NAME_MD5 + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_VERSION + " TEXT," 
            + PlayIconEntry.COLUMN_NAME_TYPE + " INTEGER,"
            + PlayIconEntry.COLUMN_NAME_APPSIZE + " TEXT )";

    private final String SQL_DELETE_TABLE_LOCALICON = "DROP TABLE IF EXISTS "
            + LocalIconCache.TABLE_NAME;

    /**
     * The times are TEXT columns. getContentValuesForCacheCover stores whatever strings
     * AdWallCredits returns, and getCacheCoverBeans expects updata_time to parse as a long.
     */
    private final String SQL_CREATE_TABLE_LOCALICON = 
    		"CREATE TABLE "
            + LocalIconCache.TABLE_NAME 
            + " (" + LocalIconCache._ID + " INTEGER PRIMARY KEY," 
            + LocalIconCache.COLUMN_NAME_SRCURL + " TEXT,"
            + LocalIconCache.COLUMN_NAME_CREATETIME + " TEXT," 
            + LocalIconCache.COLUMN_NAME_UPDATATIME + " TEXT,"
            + LocalIconCache.COLUMN_NAME_COVERPATH + " TEXT )";

    private final String SQL_DELETE_TABLE_REWARD = "DROP TABLE IF EXISTS "
            + BestOfferEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_REWARD = 
    		"CREATE TABLE "
            + BestOfferEntry.TABLE_NAME 
            + " (" + BestOfferEntry._ID + " INTEGER PRIMARY KEY," 
            + BestOfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," 
            + BestOfferEntry.COLUMN_NAME_MD5 + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_SRCURL + " TEXT," 
            + BestOfferEntry.COLUMN_NAME_VERSION + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_TYPE + " INTEGER )";

    /**
     * getInstance builds the shared instance with DATABASE_NAME and DATABASE_VERSION. A helper
     * made directly has its own monitor, so its synchronized methods do not exclude those of the
     * shared one.
     */
    public DataBaseStorage(Context context, String databaseName,
                           int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Lazily creates the helper under the class lock, so concurrent first calls still build only
     * one. The context of the first call is the one used, and later contexts are ignored.
     */
    public static synchronized DataBaseStorage getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DataBaseStorage(context, DATABASE_NAME,
                    DATABASE_VERSION);
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file has no tables yet, and again from onUpgrade after the drops. No table
        // references another, so the order of these statements does not matter.
        db.execSQL(SQL_CREATE_TABLE_EVENT);
        db.execSQL(SQL_CREATE_TABLE_ERROR);
        db.execSQL(SQL_CREATE_TABLE_RESOURCE);
        db.execSQL(SQL_CREATE_TABLE_OFFER);
        db.execSQL(SQL_CREATE_TABLE_PLAYICON);
        db.execSQL(SQL_CREATE_TABLE_REWARD);
        db.execSQL(SQL_CREATE_TABLE_EVENTANYLY);
        db.execSQL(SQL_CREATE_TABLE_LOCALICON);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored. Every upgrade drops all eight tables and rebuilds
        // them through onCreate, so queued events, errors and cache records are discarded rather
        // than migrated.
        db.execSQL(SQL_DELETE_TABLE_EVENT);
        db.execSQL(SQL_DELETE_TABLE_ERROR);
        db.execSQL(SQL_DELETE_TABLE_RESOURCE);
        db.execSQL(SQL_DELETE_TABLE_OFFER);
        db.execSQL(SQL_DELETE_TABLE_PLAYICON);
        db.execSQL(SQL_DELETE_TABLE_REWARD);
        db.execSQL(SQL_DELETE_TABLE_EVENTANYLY);
        db.execSQL(SQL_DELETE_TABLE_LOCALICON);
        onCreate(db);
    }

    @Override
    public synchronized void saveEvents(List<EventData> listEvents, String evType) {
        SQLiteDatabase db = null;
        // A null or empty list returns before any database work, so no connection is opened and
        // nothing is logged.
        if (listEvents == null || listEvents.isEmpty())
            return;
        try {

            // Each event is inserted on its own, with no transaction around the batch. If
            // something throws partway, the events already inserted stay and the rest of the list
            // is skipped.
            db = getDataBaseWithRetries(true);

            ContentValues contentValues = null;
            for (EventData event : listEvents) {
                // A null event gives null values and is skipped. evType is stored with every row
                // so that loadEvents and clearEvents can pick this batch out by it.
                contentValues = getContentValuesForEvent(event, evType);
                // SQLiteDatabase.insert returns -1 for a row it could not write. The value is not
                // checked here, so such a row is dropped without a log entry.
                if (db != null && contentValues != null)
                    db.insert(EventEntry.TABLE_NAME, null, contentValues);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while saving events: ", t);
        } finally {
            // Gives back the reference taken in getDataBaseWithRetries. It runs on success, on
            // failure and when nothing was inserted.
            if (db != null && db.isOpen())
                db.close();
        }

    }

    public synchronized void saveError(ErrorData errorData) {
        SQLiteDatabase db = null;
        // Null input is dropped before the database is opened.
        if (errorData == null)
            return;
        try {
            db = getDataBaseWithRetries(true);
            // The error's fields map column by column. The timestamp and both time values go in as
            // the numbers ErrorData returns.
            ContentValues contentValues = getContentValuesForError(errorData);
            if (db != null && contentValues != null)
                db.insert(ErrorEntry.TABLE_NAME, null, contentValues);
        } catch (Throwable t) {
            Log.e(TAG, "Exception while saving error: ", t);
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

    }

    public synchronized void saveEventAnylize(EventAnalyzeData eventAnyData) {
        SQLiteDatabase db = null;
        if (eventAnyData == null)
            return;
        try {
            db = getDataBaseWithRetries(true);
            // extra_params receives the whole record serialized by toJsonObj, not only its extras.
            // loadEventAnylizes passes that JSON back to the EventAnalyzeData constructor.
            ContentValues values = getContentValuesForEventAnylize(eventAnyData);
            if (db != null && values != null) {

                db.insert(EventAnalyzeEntry.TABLE_NAME, null, values);
                SenLogger.d(TAG, "插入数据库埋点=" + eventAnyData.toJsonObj().toString());
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while saving eventAnylize: ", t);
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }


    @Override
    public synchronized ArrayList<EventData> loadEvents(String evType) {
        SQLiteDatabase db = null;
        ArrayList<EventData> listEvents = new ArrayList<EventData>();
        Cursor cursor = null;
        try {
            // If every open attempt fails, the exception lands in the catch below and the empty
            // list is returned.
            db = getDataBaseWithRetries(false);

            // Oldest first by stored timestamp. Rows with equal timestamps come back in an order
            // SQLite does not define.
            cursor = db.query(EventEntry.TABLE_NAME, null,
                    EventEntry.COLUMN_NAME_TYPE + " = ?", new String[]{evType},
                    null, null, EventEntry.COLUMN_NAME_TIMESTAMP + " ASC");

            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                        .moveToNext()) {
                    int eventid = cursor.getInt(cursor
                            .getColumnIndex(EventEntry.COLUMN_NAME_EVENT_ID));
                    long timestamp = cursor.getLong(cursor
                            .getColumnIndex(EventEntry.COLUMN_NAME_TIMESTAMP));

                    String additionalData = cursor.getString(cursor
                            .getColumnIndex(EventEntry.COLUMN_NAME_DATA));

                    // A row whose data column does not parse as JSON throws here and ends the
                    // loop. The events read before it are still returned.
                    EventData event = new EventData(eventid, timestamp,
                            new JSONObject(additionalData));
                    listEvents.add(event);
                }
                // Closed early on the normal path. The isClosed check in finally then skips a
                // second close.
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while loading events: ", t);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return listEvents;
    }

    public synchronized ArrayList<ErrorData> loadErrors() {
        ArrayList<ErrorData> listErrors = new ArrayList<ErrorData>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDataBaseWithRetries(false);

            // There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
            cursor = db.query(ErrorEntry.TABLE_NAME, null, null, null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                        .moveToNext()) {
                    String campaignId = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_COMPAIGN_ID));

                    long timestamp = cursor.getLong(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_TIMESTAMP));

                    String tag = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_PLACEMENT_ID));

                    String adType = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_ADTYPE));

                    String reason = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_REASON));
                    String user = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_USER));
                    // The sessionid column feeds the argument this method calls tid.
                    String tid = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_SESSION_ID));

                    long perload_time = cursor.getLong(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_PERLOADTIME));

                    long broadcast_time = cursor
                            .getLong(cursor
                                    .getColumnIndex(ErrorEntry.COLUMN_NAME_BROADCASTTIME));

                    String offerid = cursor.getString(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_OFFERID));

                    int is_ol = cursor.getInt(cursor
                            .getColumnIndex(ErrorEntry.COLUMN_NAME_IS_OL));

                    String reqid = cursor
                            .getString(cursor
                                    .getColumnIndex(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID));

                    // The arguments follow the ErrorData constructor, not the column order of the
                    // table. reqid is the value read from the column named by
                    // COLUMN_NAME_OLD_SESSION_ID.
                    ErrorData event = new ErrorData(campaignId, tag, timestamp,
                            adType, reason, user, tid, offerid, reqid,
                            perload_time, broadcast_time, is_ol);
                    listErrors.add(event);
                }
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while loading errors: ", t);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return listErrors;
    }

    public synchronized ArrayList<EventAnalyzeData> loadEventAnylizes() {
        SQLiteDatabase db = null;
        ArrayList<EventAnalyzeData> listEvents = new ArrayList<EventAnalyzeData>();
        Cursor cursor = null;
        try {

            db = getDataBaseWithRetries(false);

            // The query has no ORDER BY. clearEventAnylizes works by _id, so callers that pair the
            // two can use the _id set on each record to tell which rows they received.
            cursor = db.query(EventAnalyzeEntry.TABLE_NAME, null, null, null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                        .moveToNext()) {
                    String event_name = cursor.getString(cursor
                            .getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME));
                    int event_id = cursor.getInt(cursor
                            .getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID));
                    String extra_params = cursor.getString(cursor
                            .getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EXTRA));
                    // The row's _id is copied onto each record with set_id so the caller knows
                    // which rows it holds.
                    int _id = cursor.getInt(cursor.getColumnIndex(EventAnalyzeEntry._ID));

                    // A record whose stored JSON fails to parse ends the loop. Records read before
                    // it are returned.
                    JSONObject obj = new JSONObject(extra_params);
                    EventAnalyzeData event = new EventAnalyzeData(event_name,
                            event_id, obj);
                    event.set_id(_id);
                    listEvents.add(event);

                }
                cursor.close();
            }

        } catch (Throwable t) {
            Log.e(TAG, "Exception while loading events: ", t);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return listEvents;
    }

    @Override
    public synchronized void clearEvents(String evType) {
        SQLiteDatabase db = null;
        // The only filter is the type. Rows of that type saved after the caller's last loadEvents
        // are deleted as well.
        String selection = EventEntry.COLUMN_NAME_TYPE + " = ?";
        String[] selectionArgs = {evType};
        try {

            db = getDataBaseWithRetries(true);

            db.delete(EventEntry.TABLE_NAME, selection, selectionArgs);
        } catch (Throwable t) {
            Log.e(TAG, "Exception while clearing events: ", t);
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    public synchronized void clearErrors() {
        SQLiteDatabase db = null;
        try {
            db = getDataBaseWithRetries(true);
            // A null where clause deletes every row in the table.
            db.delete(ErrorEntry.TABLE_NAME, null, null);
        } catch (Throwable t) {
            Log.e(TAG, "Exception while clearing errors: ", t);
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    public synchronized void clearEventAnylizes(int num) {
        SQLiteDatabase db = null;
        try {
            db = getDataBaseWithRetries(true);
            // Deletes the num rows with the smallest _id; for example, num = 50 removes the first
            // 50 rows in _id order. num is concatenated, not bound. With num = 0 nothing is
            // deleted, and a negative limit means no limit in SQLite, so every row goes.
            String sql = "delete from " + EventAnalyzeEntry.TABLE_NAME + " where "
                    + EventAnalyzeEntry._ID + " in (select " + EventAnalyzeEntry._ID
                    + " from " + EventAnalyzeEntry.TABLE_NAME
                    + " order by _id limit 0," + num + ")";
            db.execSQL(sql);
            Log.e(TAG, "sql : " + sql);
        } catch (Throwable t) {
            Log.e(TAG, "Exception while clearing events: ", t);
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }


    /**
     * Returns null for a null event so that saveEvents can skip it. The data column gets what
     * getAdditionalData returns, and loadEvents later parses that column as JSON.
     */
    private ContentValues getContentValuesForEvent(EventData event, String evType) {
        ContentValues contentValues = null;
        if (event != null) {
            contentValues = new ContentValues(EventEntry.NUMBER_OF_COLUMNS);
            contentValues.put(EventEntry.COLUMN_NAME_EVENT_ID,
                    event.getEventId());
            contentValues.put(EventEntry.COLUMN_NAME_TIMESTAMP,
                    event.getTimeStamp());
            contentValues.put(EventEntry.COLUMN_NAME_TYPE, evType);
            contentValues.put(EventEntry.COLUMN_NAME_DATA,
                    event.getAdditionalData());
        }
        return contentValues;
    }

    /**
     * A null error yields null values, so saveError inserts nothing.
     */
    private ContentValues getContentValuesForError(ErrorData error) {
        ContentValues contentValues = null;
        if (error != null) {
            contentValues = new ContentValues(ErrorEntry.NUMBER_OF_COLUMNS);
            contentValues.put(ErrorEntry.COLUMN_NAME_COMPAIGN_ID,
                    error.getCampaignid());
            contentValues.put(ErrorEntry.COLUMN_NAME_SESSION_ID,
                    error.getSessionid());
            contentValues.put(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID,
                    error.getOldSessionid());
            contentValues.put(ErrorEntry.COLUMN_NAME_TIMESTAMP,
                    error.getTimeStamp());
            contentValues.put(ErrorEntry.COLUMN_NAME_PLACEMENT_ID,
                    error.getPlacementId());
            contentValues.put(ErrorEntry.COLUMN_NAME_REASON, error.getReason());
            contentValues.put(ErrorEntry.COLUMN_NAME_USER, error.getUser());
            contentValues.put(ErrorEntry.COLUMN_NAME_ADTYPE,
                    error.getAdType());

            contentValues.put(ErrorEntry.COLUMN_NAME_PERLOADTIME,
                    error.getPreload_time());

            contentValues.put(ErrorEntry.COLUMN_NAME_BROADCASTTIME,
                    error.getBroadcast_time());

            contentValues.put(ErrorEntry.COLUMN_NAME_OFFERID,
                    error.getOfferid());

            contentValues.put(ErrorEntry.COLUMN_NAME_IS_OL,
                    error.getIs_ol());

        }
        return contentValues;
    }

    /**
     * Capacity 3 matches the three columns written, and _id is left to SQLite.
     */
    private ContentValues getContentValuesForEventAnylize(EventAnalyzeData data) {
        ContentValues contentValues = null;
        if (data != null) {
            contentValues = new ContentValues(3);
            contentValues.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID,
                    data.getEvent_id());
            contentValues.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME,
                    data.getEvent_name());
            contentValues.put(EventAnalyzeEntry.COLUMN_NAME_EXTRA, data
                    .toJsonObj().toString());

        }
        return contentValues;
    }

    /**
     * Shared by the offers, playIcon and rewardOffer writers. No app_size is put, which also fits
     * rewardOffer, since that table has no such column.
     */
    private ContentValues getContentValuesForOffer(Offer offer) {
        ContentValues contentValues = null;
        if (offer != null) {
            contentValues = new ContentValues();
            contentValues.put(OfferEntry.COLUMN_NAME_COMPAIGN_ID,
                    offer.getCampaignid());
            contentValues.put(OfferEntry.COLUMN_NAME_SRCURL,
                    offer.getResourceUrl());
            contentValues.put(OfferEntry.COLUMN_NAME_TYPE, offer.getOfferType());
            contentValues.put(OfferEntry.COLUMN_NAME_MD5, offer.getMdfive());
            contentValues.put(OfferEntry.COLUMN_NAME_VERSION,
                    offer.getVersion());
            contentValues.put(OfferEntry.COLUMN_NAME_CREATIVE_ID,
                    offer.getCreativeid());

        }
        return contentValues;
    }

    private ContentValues getContentValuesForCacheResouce(
            AppDownloadItem appCache) {
        ContentValues contentValues = null;
        if (appCache != null) {
            contentValues = new ContentValues();
            contentValues.put(ResourceEntry.COLUMN_NAME_COMPAIGN_ID,
                    appCache.getCampaignid());
            contentValues.put(ResourceEntry.COLUMN_NAME_CREATIVE_ID,
                    appCache.getCreativeid());

            contentValues.put(ResourceEntry.COLUMN_NAME_SRCURL,
                    appCache.getSrcUrl());
            contentValues.put(ResourceEntry.COLUMN_NAME_AVAILABLE,
                    appCache.getStatusDownload());
            contentValues.put(ResourceEntry.COLUMN_NAME_CACHE_PATH,
                    appCache.getCachePath());

            // The creation time comes from the item each time, so an update overwrites the stored
            // value with whatever the item carries.
            contentValues.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE,
                    appCache.getStampCreate());

            // timestamp_update is stamped with the wall clock on every insert or update. The
            // resource just saved therefore sorts last in the ascending query of
            // insertOrUpdateCacheStatus and is the last candidate for removal.
            long curTime = System.currentTimeMillis();

            contentValues.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE,
                    curTime);


            contentValues.put(ResourceEntry.COLUMN_NAME_VERSION, appCache.getVersion());
            contentValues.put(ResourceEntry.COLUMN_NAME_OFFERTYPE, appCache.getOfferType());
            contentValues.put(ResourceEntry.COLUMN_NAME_APPSIZE, appCache.getApp_size());
        }
        return contentValues;
    }

    private ContentValues getContentValuesForCacheCover(AdWallCredits coverBean
            , int mode) {
        ContentValues contentValues = null;
        if (coverBean != null) {
            contentValues = new ContentValues();
            contentValues.put(LocalIconCache.COLUMN_NAME_SRCURL,
                    coverBean.getSrcUrl());
            contentValues.put(LocalIconCache.COLUMN_NAME_COVERPATH,
                    coverBean.getCoverPath());
            // create_time is written only in mode 1, so a mode-2 update keeps the row's original
            // creation time.
            if (mode == 1) {
                contentValues.put(LocalIconCache.COLUMN_NAME_CREATETIME,
                        coverBean.getCreateTime());
            }

            contentValues.put(LocalIconCache.COLUMN_NAME_UPDATATIME,
                    coverBean.getUpdateTime());
        }
        return contentValues;
    }

    /*
     * Opens the database, retrying with a growing delay; after the last
     * failed try the error is thrown.
     */
    private synchronized SQLiteDatabase getDataBaseWithRetries(
            boolean writableIsNeeded) {
        // Counts failed attempts. It drives both the pause length and the give-up test.
        int counter = 0;
        while (true) {
            try {
                // Once the connection is open, both getters hand back the helper's cached
                // connection. onCreate or onUpgrade run inside the first successful call.
                SQLiteDatabase db = writableIsNeeded ? this.getWritableDatabase()
                        : this.getReadableDatabase();
                // The caller's close() in its finally block gives back exactly this reference.
                db.acquireReference();
                return db;
            } catch (Throwable t) {
                counter++;
                // After the fourth failure the throwable goes to the caller, whose catch logs it.
                if (counter >= DB_RETRY_NUM)
                    throw t;
                // The pause happens while this object's lock is held, so other synchronized calls
                // on the helper wait too: 400 ms, then 800, then 1200.
                SystemClock.sleep(counter * DB_OPEN_BACKOFF_TIME);
            }
        }
    }

    public void refreshAvailableOffers(List<Offer> listOffer, String adZone) {
        SQLiteDatabase database = null;
        // A null or empty list leaves the stored offers untouched instead of clearing the table.
        if (listOffer == null || listOffer.isEmpty()) {
            return;
        }
        try {
            ContentValues values = null;
            // The delete and the inserts are separate statements with no transaction. Readers on
            // other threads can see an empty or partly filled table, and an exception partway
            // leaves only the offers inserted so far.
            database = getDataBaseWithRetries(true);
            // 清空之前的offers, 然后重新插入
            int index = database.delete(OfferEntry.TABLE_NAME, null, null);
            Log.e(TAG, "refreshAvailableOffers delete offer Number=" + index);

            for (Offer offer : listOffer) {
                values = getContentValuesForOffer(offer);
                if (database != null && values != null && database.isOpen()) {
                    database.insert(OfferEntry.TABLE_NAME, null, values);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while refresh offers: ", t);
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
    }

    public void refreshAvailablePlayIcon(List<Offer> listOffer, String adZone) {
        SQLiteDatabase database = null;
        if (listOffer == null || listOffer.isEmpty()) {
            return;
        }
        try {
            ContentValues values = null;
            database = getDataBaseWithRetries(true);
            // Same replace-all pattern as refreshAvailableOffers, applied to the playIcon table
            // that getAllPlayIcon reads.
            int index = database.delete(PlayIconEntry.TABLE_NAME, null, null);
            Log.e(TAG, "refreshAvailablePlayIcon delete offer Number=" + index);

            for (Offer offer : listOffer) {
                values = getContentValuesForOffer(offer);
                if (database != null && values != null && database.isOpen()) {
                    database.insert(PlayIconEntry.TABLE_NAME, null, values);
                }

            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while refresh PlayIcon: ", t);
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
    }

    public void refreshAvailableBestOffer(List<Offer> listOffer, String adZone) {
        SQLiteDatabase database = null;
        if (listOffer == null || listOffer.isEmpty()) {
            return;
        }
        try {
            ContentValues values = null;
            database = getDataBaseWithRetries(true);
            // Replaces the rewardOffer contents with the given list. An empty list returns earlier
            // and keeps the old rows.
            int index = database.delete(BestOfferEntry.TABLE_NAME, null, null);
            Log.e(TAG, "refreshAvailablePlayIcon delete offer Number=" + index);

            for (Offer offer : listOffer) {
                values = getContentValuesForOffer(offer);
                if (database != null && values != null && database.isOpen()) {
                    database.insert(BestOfferEntry.TABLE_NAME, null, values);
                }

            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while refresh PlayIcon: ", t);
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
    }

    public ArrayList<Offer> getAllPlayIcon() {
        SQLiteDatabase db = null;
        ArrayList<Offer> listOffer = new ArrayList<Offer>();
        Cursor cursor = null;
        // The lock is taken explicitly because the method is not declared synchronized.
        // insertOrUpdateCacheStatus calls it while holding only the item's lock, so this is what
        // serializes it with the other table readers.
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                cursor = db.query(PlayIconEntry.TABLE_NAME, null, null, null, null,
                        null, null);
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor
                                .getString(cursor
                                        .getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID));

                        String srcurl = cursor.getString(cursor
                                .getColumnIndex(PlayIconEntry.COLUMN_NAME_SRCURL));

                        String version = cursor.getString(cursor
                                .getColumnIndex(PlayIconEntry.COLUMN_NAME_VERSION));

                        String mdfive = cursor.getString(cursor
                                .getColumnIndex(PlayIconEntry.COLUMN_NAME_MD5));

                        int type = cursor.getInt(cursor
                                .getColumnIndex(PlayIconEntry.COLUMN_NAME_TYPE));

                        String creativeid = cursor
                                .getString(cursor
                                        .getColumnIndex(PlayIconEntry.COLUMN_NAME_CREATIVE_ID));

                        // The empty string fills the Offer argument between type and creativeid,
                        // since no column feeds it. app_size is not read back from this table.
                        Offer offer = new Offer(campaignid, srcurl, version,
                                mdfive, type, "", creativeid);

                        listOffer.add(offer);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllPlayIcon: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();

            }
            return listOffer;

        }
    }

    public ArrayList<Offer> getAllBestOffer() {
        SQLiteDatabase db = null;
        ArrayList<Offer> listOffer = new ArrayList<Offer>();
        Cursor cursor = null;
        // Same read as getAllPlayIcon, over rewardOffer. A failed open or query yields the empty
        // list.
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                cursor = db.query(BestOfferEntry.TABLE_NAME, null, null, null, null,
                        null, null);
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor
                                .getString(cursor
                                        .getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID));

                        String srcurl = cursor.getString(cursor
                                .getColumnIndex(BestOfferEntry.COLUMN_NAME_SRCURL));

                        String version = cursor.getString(cursor
                                .getColumnIndex(BestOfferEntry.COLUMN_NAME_VERSION));

                        String mdfive = cursor.getString(cursor
                                .getColumnIndex(BestOfferEntry.COLUMN_NAME_MD5));

                        int type = cursor.getInt(cursor
                                .getColumnIndex(BestOfferEntry.COLUMN_NAME_TYPE));

                        String creativeid = cursor
                                .getString(cursor
                                        .getColumnIndex(BestOfferEntry.COLUMN_NAME_CREATIVE_ID));

                        Offer offer = new Offer(campaignid, srcurl, version,
                                mdfive, type, "", creativeid);

                        listOffer.add(offer);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllPlayIcon: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();

            }
            return listOffer;

        }
    }

    public void initOffers(List<Offer> listOffer, String type) {
        SQLiteDatabase database = null;
        SenLogger.d(TAG, "DataBaseStorage init Offers begin: " + (listOffer == null ? 0 : listOffer.size()));
        if (listOffer == null || listOffer.isEmpty()) {
            SenLogger.e(TAG, "DataBaseStorage init Offers is empty");
            return;
        }
        try {
            ContentValues values = null;
            database = getDataBaseWithRetries(true);

            // Upsert by campaignid: every existing row with that id is overwritten, and a row is
            // inserted only when none matched. Two offers in the list with the same campaign id
            // leave one row, holding the later offer's values.
            for (Offer offer : listOffer) {
                values = getContentValuesForOffer(offer);
                if (database != null && values != null && database.isOpen()) {
                    // 如果存在就修改，不存在就插入
                    int num = database.update(OfferEntry.TABLE_NAME, values, OfferEntry.COLUMN_NAME_COMPAIGN_ID + "=?",
                            new String[]{offer.getCampaignid()});
                    if (num <= 0) {
                        SenLogger.d(TAG, "insert Offer to db result=" + database.insert(OfferEntry.TABLE_NAME, null, values));
                    } else {
                        SenLogger.d(TAG, "update Offer to db result=" + num);
                    }
                }
            }
        } catch (Throwable t) {
            SenLogger.e(TAG, "Exception while insert offers: ", t);
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
    }

    public ArrayList<Offer> getCachedOffers(String adZone) {
        // Returns null, not an empty list, whatever adZone is, so callers must check for null.
        return null;
    }

    public ArrayList<String> getCachedCreativeIds() {
        SQLiteDatabase db = null;
        ArrayList<String> listStr = new ArrayList<String>();
        Cursor cursor = null;
        try {
            db = getDataBaseWithRetries(false);
            // Selects rows whose status_available is the text '0'. A creative with several such
            // rows appears once per row.
            cursor = db
                    .rawQuery(
                            "select creativeid from resources where status_available='0'",
                            null);
            // moveToNext on a fresh cursor moves to the first row, so this loop visits every row
            // and stops at once on an empty result.
            while (cursor.moveToNext()) {
                String creativeid = cursor.getString(cursor
                        .getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
                listStr.add(creativeid);
            }
            cursor.close();
        } catch (Throwable t) {
            Log.e(TAG, "Exception while getCachedCreativeids: ", t);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();

        }
        return listStr;
    }

    public ArrayList<String> getErrorCreativeIds() {

        SQLiteDatabase db = null;
        ArrayList<String> listStr = new ArrayList<String>();
        Cursor cursor = null;
        try {
            db = getDataBaseWithRetries(false);
            // Reads the ids first and deletes afterwards. Every resources row with status '1' or
            // '4' is removed, and the ids are returned to the caller. Only database rows go;
            // unlike deletedFile, nothing here touches files on disk.
            cursor = db
                    .rawQuery(
                            "select creativeid from resources where status_available='1' or status_available='4'",
                            null);
            while (cursor.moveToNext()) {
                String creativeid = cursor.getString(cursor
                        .getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
                listStr.add(creativeid);
            }
            cursor.close();
            if (listStr != null && listStr.size() > 0) {
                // Deletes by creativeid, so an id removes all of its rows the first time it comes
                // up. A repeated id in the list deletes nothing on its second pass.
                for (int i = 0; i < listStr.size(); i++) {
                    // Each open holds its own reference, so a close made elsewhere leaves this
                    // handle open; the check only guards the deletes.
                    if (!db.isOpen()) {
                        db = getDataBaseWithRetries(true);
                    }
                    db.delete(ResourceEntry.TABLE_NAME,
                            ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=?",
                            new String[]{String.valueOf(listStr.get(i))});
                }

            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while getErrorCreativeIds: ", t);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();

        }
        return listStr;
    }

    public ArrayList<String> getAllResouceCampaignIds() {
        SQLiteDatabase db = null;
        ArrayList<String> listStr = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                // One entry per resources row, duplicates included. A failure returns whatever was
                // collected, which is the empty list when the query itself fails.
                cursor = db.rawQuery("select campaignid from resources", null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor.getString(cursor
                                .getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID));
                        listStr.add(campaignid);
                    }
                    cursor.close();
                }

            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllResouceCampaignIds: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();

            }
            return listStr;
        }
    }

    public ArrayList<String> getAllInitOfferOrAppWallCampaignIds() {
        SQLiteDatabase db = null;
        ArrayList<String> listStr = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                // Reads the offers table. ResourceEntry's column constant works below because its
                // text, campaignid, is the same column name in offers.
                cursor = db.rawQuery("select campaignid from offers", null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor.getString(cursor
                                .getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID));
                        listStr.add(campaignid);
                    }
                    cursor.close();
                }

            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllResouceCampaignIds: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();

            }
            return listStr;
        }
    }

    public ArrayList<String> getAllBestOfferCampaignIds() {
        SQLiteDatabase db = null;
        ArrayList<String> listStr = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                // Reads rewardOffer. The ids come back in the order SQLite returns them, with one
                // entry per row.
                cursor = db.rawQuery("select campaignid from rewardOffer", null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor.getString(cursor
                                .getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID));
                        listStr.add(campaignid);
                    }
                    cursor.close();
                }

            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllResouceCampaignIds: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();

            }
            return listStr;
        }
    }

    public ArrayList<String> getAllPlayIconCampaignIds() {
        SQLiteDatabase db = null;
        ArrayList<String> listStr = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                // Reads the playIcon table that refreshAvailablePlayIcon fills.
                cursor = db.rawQuery("select campaignid from playIcon", null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor.getString(cursor
                                .getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID));
                        listStr.add(campaignid);
                    }
                    cursor.close();
                }

            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllResouceCampaignIds: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();
            }
            return listStr;
        }
    }

    /**
     * filterType = 1: all offers; filterType = 2: offers whose offerType is not 4
     */
    public ArrayList<Offer> getAllOffers(int filterType) {
        SQLiteDatabase db = null;
        ArrayList<Offer> listOffer = new ArrayList<Offer>();
        Cursor cursor = null;
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                switch (filterType) {
                    case 1:
                        cursor = db.query(OfferEntry.TABLE_NAME, null, null, null, null, null, null);
                        break;
                    case 2:
                        cursor = db.query(OfferEntry.TABLE_NAME, null, OfferEntry.COLUMN_NAME_TYPE + " != ?",
                                new String[]{"4"}, null, null, null);
                        break;
                    // Any other filterType leaves cursor null, so the getCount call throws. The
                    // catch logs it and the empty list is returned.
                    default:
                        break;
                }
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String campaignid = cursor.getString(cursor
                                .getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));

                        String srcurl = cursor.getString(cursor
                                .getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));

                        String version = cursor.getString(cursor
                                .getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));

                        String mdfive = cursor.getString(cursor
                                .getColumnIndex(OfferEntry.COLUMN_NAME_MD5));

                        int type = cursor.getInt(cursor
                                .getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));

                        String creativeid = cursor.getString(cursor
                                .getColumnIndex(OfferEntry.COLUMN_NAME_CREATIVE_ID));

                        Offer offer = new Offer(campaignid, srcurl, version, mdfive, type, "", creativeid);

                        listOffer.add(offer);
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                Log.e(TAG, "Exception while getAllOffers: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();
            }
        }
        // The log and the return happen after the lock is released. The list is local, so no other
        // call can change it.
        SenLogger.d(TAG, "getAllOffers : " + listOffer.size());
        return listOffer;
    }

    public int getOffersSize() {
        SQLiteDatabase db = null;
        int num = 0;
        Cursor cursor = null;
        try {
            db = getDataBaseWithRetries(false);
            // count(*) always returns exactly one row, so getInt(0) is the table size. A failed
            // open leaves num at 0.
            cursor = db.rawQuery("select count(*) from " + OfferEntry.TABLE_NAME,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                num = cursor.getInt(0);
                cursor.close();

            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception while getOffersSize: ", t);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return num;
    }

    public void insertOrUpdateCacheStatus(AppDownloadItem appCache, int downLoadStatus) {
        SenLogger.d(TAG, "DataBaseStorage init CacheResouce begin");
        if (appCache == null) {
            SenLogger.e(TAG, "DataBaseStorage init CacheResouce is empty");
            return;
        }
        // Locks on the item, not on this, so calls for different items can run at once. The nested
        // getAllPlayIcon or getAllOffers call still takes this object's lock.
        synchronized (appCache) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = getDataBaseWithRetries(true);
                ContentValues values = getContentValuesForCacheResouce(appCache);

                if (database != null && values != null) {

                    // Upsert keyed on creativeid plus offerType. offerType is bound as its string
                    // form to match the TEXT column, and a row is inserted only when no row
                    // matched.
                    int num = database.update(ResourceEntry.TABLE_NAME, values,
                            ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=? and " + ResourceEntry.COLUMN_NAME_OFFERTYPE + "=?",
                            new String[]{appCache.getCreativeid(), appCache.getOfferType() + ""});
                    if (num <= 0) {
                        SenLogger.d(TAG, "insert CacheResouce to db result=" + database.insert(ResourceEntry.TABLE_NAME, null, values));
                    } else {
                        SenLogger.d(TAG, "update CacheResouce to db result=" + num);
                    }

                    // These defaults apply when no config is loaded: 20 entries for play icons,
                    // and a size limit of 30 in whatever unit app_size uses.
                    int cacheCount = 20;
                    double cacheSize = 30;

                    if (DalveFenManager.getInstance().isConfigReady()) {
                        // Both checks guard the lookups. Without a ready config, or with a null
                        // inner config, the defaults above stay in force.
                        if (DalveFenManager.getInstance().getConfig().getConfig() != null) {
                            if (appCache.getOfferType() == 4) {
                                cacheCount = DalveFenManager.getInstance().getConfig().getConfig().getPlayIconCacheCount();
                            } else if (appCache.getOfferType() == 1 || appCache.getOfferType() == 2) {
                                // Types 1 and 2 take the sum of the two config strings as their
                                // size limit. If either string fails to parse, the method ends
                                // through the outer catch after the upsert but before any
                                // trimming. Other types keep the default of 30.
                                String str_cacheSizeMax = DalveFenManager.getInstance().getConfig().getConfig().getCacheSizeLimit();
                                String str_oftenSize = DalveFenManager.getInstance().getConfig().getConfig().getControlLimit();
                                cacheSize = CommonUtils.preciseAdd(Double.parseDouble(str_cacheSizeMax), Double.parseDouble(str_oftenSize));
                            }
                        }
                    }

                    ArrayList<Offer> resultList;
                    // The in-use list comes from the table that feeds each kind: playIcon for type
                    // 4, the full offers table for every other type.
                    if (appCache.getOfferType() == 4) {
                        // These calls open and close their own reference to the shared connection.
                        resultList = getAllPlayIcon();
                    } else {
                        resultList = getAllOffers(1);
                    }
                    ArrayList<String> list = new ArrayList<String>();
                    if (resultList != null && resultList.size() > 0) {
                        for (Offer offer : resultList) {
                            // Offers of type 3 are left out, so a resource used only by such
                            // offers counts as not offered and is among the first trimmed.
                            if (offer.getOfferType() != 3) {
                                list.add(offer.getCreativeid());
                            }
                        }
                    }

                    // The helper hands every caller the same SQLiteDatabase object, but each open
                    // holds its own reference, so the closes in getAllPlayIcon and getAllOffers
                    // leave this method's handle open; the check only guards the next query.
                    if (!database.isOpen()) {
                        database = getDataBaseWithRetries(true);
                    }

                    if (appCache.getOfferType() == 4) {
                        // Oldest update first, so both trimming loops below remove the least
                        // recently saved resources first.
                        cursor = database.rawQuery("select _id, cache_path, creativeid, timestamp_update, app_size from resources where offerType = "
                                + appCache.getOfferType() + " ORDER BY timestamp_update ASC", null);
                    } else {
                        // Every type except play icons shares this one size budget, whatever the
                        // type of the item just saved.
                        cursor = database.rawQuery("select _id, cache_path, creativeid, timestamp_update, app_size from resources where offerType != 4 ORDER BY timestamp_update ASC", null);
                    }

                    ArrayList<AdDisplayInfo> arrayList = new ArrayList<AdDisplayInfo>();
                    ArrayList<AdDisplayInfo> arrayListNot = new ArrayList<AdDisplayInfo>();
                    double totalSize = 0;

                    // On an empty result moveToFirst returns false and the loop is skipped. Both
                    // lists then stay empty and nothing is trimmed.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            AdDisplayInfo info = new AdDisplayInfo();
                            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                            String creativeid = cursor.getString(cursor.getColumnIndex("creativeid"));
                            String cache_path = cursor.getString(cursor.getColumnIndex("cache_path"));
                            String updatTime = cursor.getLong(cursor.getColumnIndex("timestamp_update")) + "";
                            String app_size = cursor.getString(cursor.getColumnIndex("app_size"));
                            // A null or non-numeric app_size throws here and ends the method
                            // through the catch. At that point the upsert has already happened but
                            // no trimming has.
                            totalSize = CommonUtils.preciseAdd(totalSize, Double.parseDouble(app_size));

                            info.setUpdateTime(updatTime);
                            info.setRowId(_id);
                            info.setCreativeId(creativeid);
                            info.setCachePath(cache_path);
                            info.setAppSize(app_size);

                            // Splits the rows into still offered (arrayList) and not offered
                            // (arrayListNot). Each list keeps the oldest-first order of the query.
                            if (list.contains(creativeid)) {
                                arrayList.add(info);
                            } else {
                                arrayListNot.add(info);
                            }
                            SenLogger.e(TAG, appCache.getOfferType() + " updatTime = " + updatTime + " path= "
                                    + cache_path + " app_size: " + app_size);
                        } while (cursor.moveToNext());
                    }

                    // Play icons are bounded by entry count, every other type by the total
                    // app_size.
                    if (appCache.getOfferType() == 4) {
                        SenLogger.e(TAG, appCache.getOfferType() + " limit CacheCount = " + cacheCount);
                        int size = arrayList.size() + arrayListNot.size();
                        SenLogger.e(TAG, appCache.getOfferType() + " totalSize = " + size + " notList: " + arrayListNot.size() + " list: " + arrayList.size());
                        // Count trim: with size = 25 and cacheCount = 20, deletions continue while
                        // size - i is above 20, so i runs 0 to 4, five rows go, and the loop
                        // breaks at i = 5. Rows not offered are trimmed first, and offered rows
                        // only when there are no unoffered ones. With 3 unoffered rows and an
                        // excess of 5, the count stays at 22.
                        int i = 0;
                        // 删除文件
                        if (arrayListNot.size() > 0 && size > cacheCount) {
                            for (AdDisplayInfo info : arrayListNot) {
                                SenLogger.e(TAG, appCache.getOfferType() + " pos = " + i);
                                // size is not lowered by the deletions. i counts them instead, so
                                // size - i is the number of rows left.
                                if (size - i <= cacheCount) {
                                    break;
                                }
                                deletedFile(database, info);
                                i++;
                            }
                        } else if (arrayListNot.size() == 0 && size > cacheCount) {
                            for (AdDisplayInfo info : arrayList) {
                                SenLogger.e(TAG, appCache.getOfferType() + " pos = " + i);
                                if (size - i <= cacheCount) {
                                    break;
                                }
                                deletedFile(database, info);
                                i++;
                            }
                        }
                    } else {
                        SenLogger.e(TAG, appCache.getOfferType() + " limit CacheSize = " + cacheSize);
                        SenLogger.e(TAG, appCache.getOfferType() + " totalSize = " + totalSize);
                        // i == 1 marks that the row which first brings the total to or under the
                        // limit has not been deleted yet. That row is deleted too, then i becomes
                        // 2, and the next such row stops the loop.
                        int i = 1;
                        double posSize = 0;
                        int rs = 0;
                        // 删除文件
                        if (arrayListNot.size() > 0 && CommonUtils.compareDoubles(totalSize, cacheSize) > 0) {
                            // Example with totalSize 35, limit 30 and unoffered sizes 3, 4, 5.
                            // After 3 the rest is 32, above the limit, so that row is deleted.
                            // After 7 the rest is 28, not above, but i is 1, so that row goes as
                            // well. At 12 the loop breaks, leaving 28. If the unoffered rows run
                            // out first, offered rows are left alone.
                            for (AdDisplayInfo info : arrayListNot) {
                                posSize = posSize + Double.parseDouble(info.getAppSize());
                                // rs applies the same comparison as the outer condition to what
                                // would remain after removing every row up to this one. posSize
                                // only grows, so once rs is not positive it stays that way.
                                rs = CommonUtils.compareDoubles(CommonUtils.preciseSubtract(totalSize, posSize), cacheSize);
                                SenLogger.e(TAG, appCache.getOfferType() + " arrayListNot posSize = " + posSize + " rs: " + rs);
                                if (rs > 0) {
                                    deletedFile(database, info);
                                }
                                if (rs <= 0 && i == 1) {
                                    deletedFile(database, info);
                                    i++;
                                } else if (rs <= 0) {
                                    break;
                                }
                            }
                        } else if (arrayListNot.size() == 0 && CommonUtils.compareDoubles(totalSize, cacheSize) > 0) {
                            // Offered resources are trimmed by the same rule, but only when no
                            // unoffered resources exist at all.
                            for (AdDisplayInfo info : arrayList) {
                                posSize = posSize + Double.parseDouble(info.getAppSize());
                                rs = CommonUtils.compareDoubles(CommonUtils.preciseSubtract(totalSize, posSize), cacheSize);
                                SenLogger.e(TAG, appCache.getOfferType() + " is arrayList posSize = " + posSize + " rs: " + rs);
                                if (rs > 0) {
                                    deletedFile(database, info);
                                }
                                if (rs <= 0 && i == 1) {
                                    deletedFile(database, info);
                                    i++;
                                } else if (rs <= 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                SenLogger.e(TAG, "Exception while insert CacheResouce: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                // Releases the reference taken at the start. Nested calls took and released their
                // own.
                if (database != null && database.isOpen())
                    database.close();
            }
        }
    }

    /**
     * mode 1 inserts a new row, and mode 2 updates the rows whose cover_path equals
     * coverBean.getCoverPath(). Other modes write nothing.
     */
    public void insertOrUpdateCacheStatus(AdWallCredits coverBean, int mode) {
        SQLiteDatabase database = null;
        if (coverBean == null) {
            SenLogger.e(TAG, "DataBaseStorage init coverBean is empty");
            return;
        }
        try {
            // The database is opened even for a mode that writes nothing, and the finally block
            // still releases it.
            database = getDataBaseWithRetries(true);
            ContentValues values = getContentValuesForCacheCover(coverBean, mode);
            if (database != null && values != null) {
                if (mode == 1) {
                    // Mode 1 always inserts, so two calls for one cover path leave two rows. A
                    // later mode-2 update or a cover deletion then affects both.
                    SenLogger.d(TAG, "insert coverBean to db result=" + database.insert(LocalIconCache.TABLE_NAME, null, values));
                } else if (mode == 2) {
                    // Rows are matched on cover_path, the value getCoverPath() also writes. A cover
                    // that was never inserted is therefore not created here.
                    SenLogger.d(TAG, "update coverBean to db result=" + database.update(LocalIconCache.TABLE_NAME,
                            values, LocalIconCache.COLUMN_NAME_COVERPATH + "=?", new String[]{coverBean.getCoverPath()}));
                }
            }
        } catch (Throwable t) {
            SenLogger.e(TAG, "Exception while insert coverBean: ", t);
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
    }

    private void deletedFile(SQLiteDatabase database, AdDisplayInfo info) {
        // Removes the row by its _id. Files are touched only if a row was actually removed and a
        // path is known.
        int i = database.delete(ResourceEntry.TABLE_NAME, ResourceEntry._ID + "=?", new String[]{info.getRowId() + ""});
        String path = info.getCachePath();
        if (i > 0 && !TextUtils.isEmpty(path)) {
            SenLogger.e(TAG, "delete cache success cachPath= " + path + " update time: " + info.getUpdateTime());
            File file = new File(path);
            // A path with no parent makes getParentFile() return null. The resulting exception
            // reaches the caller's catch, after the row is already gone.
            String parent = file.getParentFile().getAbsolutePath();
            // The whole parent directory is passed to FileUtils, so every file beside the cached
            // one is removed along with it.
            FileUtils.deleteDirectory(parent);
            FileUtils.deleteEmptyDirectory(parent);
        } else {
            SenLogger.e(TAG, "delete cache Failed= " + path);
        }
    }

    public ArrayList<AppDownloadItem> getCacheResouces() {
        // Returns null rather than a list, so callers must check for null.
        return null;
    }

    public AppDownloadItem getCacheResouceByOffer(Offer offer) {
        SQLiteDatabase db = null;
        AppDownloadItem app = null;
        Cursor cursor = null;
        // Locks on the offer, so a null offer throws NullPointerException here, outside the try,
        // straight to the caller.
        synchronized (offer) {
            try {
                db = getDataBaseWithRetries(false);
                // Matches creative id and version. Only the first matching row is used, and null
                // comes back when nothing matches or the query fails.
                cursor = db.query(ResourceEntry.TABLE_NAME, null,
                        ResourceEntry.COLUMN_NAME_CREATIVE_ID + " = ? and " + ResourceEntry.COLUMN_NAME_VERSION + " = ?",
                        new String[]{offer.getCreativeid(), offer.getVersion()}, null, null, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(true);
                }

                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {
                        String version = cursor.getString(cursor
                                .getColumnIndex(ResourceEntry.COLUMN_NAME_VERSION));

                        String cache_path = cursor.getString(cursor
                                .getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));

                        // Only version and cache path are filled in; the item's other fields keep
                        // their defaults.
                        app = new AppDownloadItem();
                        app.setVersion(version);
                        app.setCachePath(cache_path);
                        break;
                    }
                    cursor.close();
                }

            } catch (Throwable t) {
                Log.e(TAG, "Exception while getCacheResouceByOffer ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();
            }
            return app;
        }
    }

    public ArrayList<AdWallCredits> getCacheCoverBeans() {
        SQLiteDatabase db = null;
        ArrayList<AdWallCredits> listOffer = new ArrayList<AdWallCredits>();
        Cursor cursor = null;
        synchronized (this) {
            try {
                db = getDataBaseWithRetries(false);
                // The expiry is read from config before the query. If the config or its value is
                // missing, the exception ends the method and the empty list is returned.
                long imageExpiryTime = Long.parseLong(DalveFenManager
                        .getInstance().getConfig().getConfig().getImageExpiryTime());
                SenLogger.e(TAG, "imageExpiryTime: " + imageExpiryTime);
                cursor = db.query(LocalIconCache.TABLE_NAME, null, null, null, null,
                        null, null);

                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor
                            .moveToNext()) {

                        String cover_path = cursor
                                .getString(cursor
                                        .getColumnIndex(LocalIconCache.COLUMN_NAME_COVERPATH));

                        String createTime = cursor
                                .getString(cursor
                                        .getColumnIndex(LocalIconCache.COLUMN_NAME_CREATETIME));

                        String updataTime = cursor
                                .getString(cursor
                                        .getColumnIndex(LocalIconCache.COLUMN_NAME_UPDATATIME));

                        AdWallCredits bean = new AdWallCredits();
                        bean.setCoverPath(cover_path);
                        bean.setCreateTime(createTime);
                        bean.setUpdateTime(updataTime);
                        // Each bean is added before its age is checked, so expired covers deleted
                        // below are still in the returned list.
                        listOffer.add(bean);
                        long nowTime = System.currentTimeMillis();
                        // Age in whole seconds since the stored update time. For example, an
                        // update 900000 ms ago gives 900, which is removed when the configured
                        // expiry is 600.
                        long disTime = (nowTime - Long.parseLong(updataTime)) / 1000;
                        SenLogger.e(TAG, "CacheCoverBeans: nowTime: " + nowTime + " updata_time: " + updataTime
                                + " disTime: " + disTime + " Cover_path: " + bean.getCoverPath());
                        if (disTime > imageExpiryTime) {
                            // Removes the expired row and the folder of its cover file through the
                            // handle this method opened.
                            deletedCoverFile(db, bean);
                        }
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                Log.e(TAG, "Exception while getCacheCoverBeans: ", t);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();

            }
            return listOffer;

        }
    }

    private void deletedCoverFile(SQLiteDatabase database, AdWallCredits bean) {
        String path = bean.getCoverPath();
        // Deletes every row with this cover path. The + "" turns a null path into the text null,
        // and the isEmpty check below then sends that case to the failure log without touching
        // files.
        int i = database.delete(LocalIconCache.TABLE_NAME, LocalIconCache.COLUMN_NAME_COVERPATH + "=?", new String[]{path
                + ""});
        if (i > 0 && !TextUtils.isEmpty(path)) {
            SenLogger.e(TAG, "delete cache success cachPath= " + path + " update time: " + bean.getUpdateTime());
            File file = new File(path);
            // As in deletedFile, the parent directory is removed, and a path without a parent
            // throws into the caller's catch.
            String parent = file.getParentFile().getAbsolutePath();
            FileUtils.deleteDirectory(parent);
            FileUtils.deleteEmptyDirectory(parent);
        } else {
            SenLogger.e(TAG, "delete cache Failed= " + path);
        }
    }

    public int removeUnusedCache() {
        // Always returns 0 and removes nothing. Trimming happens in insertOrUpdateCacheStatus and
        // getCacheCoverBeans instead.
        return 0;
    }

}
