-- Schema of appusage.db, the asset database that dbadapter/AppUsageDBAdapter opens through
-- SQLiteAssetHelper (assets/databases/appusage.db). The build runs:
--   sqlite3 target/assets/databases/appusage.db < src/main/db/appusage.sql
-- One row per queued analytics event (utils/AppUsageTrackAPI writes it, dao/AppUsageDao reads
-- batches of 10 and deletes them by event_id after upload). Every column below is written by
-- AppUsageTrackAPI and read back by AppUsageDao.getMoreEvents.

CREATE TABLE events (
    event_id INTEGER PRIMARY KEY AUTOINCREMENT,
    event_type TEXT,          -- ScreenView, PageView, ErrorEvent, TimingEvent, EcommTransaction
    event_datetime TEXT,

    -- screen view
    sv_name TEXT,
    sv_id TEXT,
    sv_eventid TEXT,

    -- page view
    pv_url TEXT,
    pv_eventId TEXT,
    pv_referrer TEXT,
    pv_title TEXT,
    pv_viewport_size TEXT,

    -- e-commerce transaction and its item
    ec_orderId INTEGER,       -- written as a String id, read with getLong
    ec_totalValue REAL,
    ec_affiliation TEXT,
    ec_currency TEXT,
    eci_itemid TEXT,
    eci_eventId TEXT,

    -- error event
    se_category TEXT,
    se_action TEXT,
    se_label TEXT,
    se_property TEXT,
    se_eventID TEXT,
    se_isfatal TEXT,

    -- timing event
    t_category TEXT,
    t_label TEXT,
    t_timing INTEGER,
    t_variable TEXT,
    t_eventid TEXT,

    -- android.os.Build
    b_BOARD TEXT,
    b_BOOTLOADER TEXT,
    b_BRAND TEXT,
    b_DEVICE TEXT,
    b_DISPLAY TEXT,
    b_HARDWARE TEXT,
    b_HOST TEXT,
    b_ID TEXT,
    b_MANUFACTURER TEXT,
    b_MODEL TEXT,
    b_TIME INTEGER,
    b_USER TEXT,
    b_PRODUCT TEXT,
    b_SERIAL TEXT,
    b_INCREMENTAL TEXT,
    b_RELEASE TEXT,
    b_SDK_INT INTEGER,
    b_CODENAME TEXT,

    -- general
    g_protocol_version TEXT,
    g_data_source TEXT,
    g_geo_data TEXT,
    g_screen_data TEXT,
    g_installation_id TEXT
);

PRAGMA user_version = 1;
