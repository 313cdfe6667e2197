-- Schema of mba.db, the asset database that dbadapter/DBAdapter opens through SQLiteAssetHelper
-- (assets/databases/mba.db). The build runs:
--   sqlite3 target/assets/databases/mba.db < src/main/db/mba.sql
-- Tables and columns are those that dao/DAO.java and DBAdapter.java read and write.
-- Id columns are NUMERIC so that ids bound as strings ("1792203") compare with ids written as
-- numbers, and read back with getString or getInt alike. Flags are 'T'/'F', 'Y'/'N'/'F' text.
-- No content rows here; only the one userstats row the vocabulary timer needs.

-- Test Gym question sets. Same layout as ga_qsets (DBAdapter.onUpgrade), is_attempted as TEXT.
-- section = module name; type 'Free'/'Paid'; is_attempted and is_synced 'Y'/'N' ('F' in shipped rows).
CREATE TABLE qsets (
    id INTEGER PRIMARY KEY,
    qsetid NUMERIC,
    productid NUMERIC,
    section TEXT,
    difficulty_level TEXT,
    type TEXT,
    is_attempted TEXT,
    is_synced TEXT,
    correct_count NUMERIC,
    incorrect_count NUMERIC,
    unattempted_count NUMERIC
);

-- Test Gym questions. Same layout as ga_questions. correct_option and option_marked hold
-- '1'..'5' or 'a'..'e'; option_marked '' or 'N' when unanswered; is_bookmarked 'T'/'F'/''.
CREATE TABLE questions (
    id INTEGER PRIMARY KEY,
    qsetid NUMERIC,
    question_id NUMERIC,
    instruction TEXT,
    description TEXT,
    option_1 TEXT,
    option_2 TEXT,
    option_3 TEXT,
    option_4 TEXT,
    option_5 TEXT,
    correct_option TEXT,
    solution TEXT,
    difficulty_level TEXT,
    time_taken TEXT,
    option_marked TEXT,
    is_bookmarked TEXT
);

-- Diagnostic question sets: as qsets, plus is_unlocked ('T' once unlocked).
-- section is 'QA', 'VA' or 'DI'.
CREATE TABLE diagnostic_qsets (
    id INTEGER PRIMARY KEY,
    qsetid NUMERIC,
    productid NUMERIC,
    section TEXT,
    difficulty_level TEXT,
    type TEXT,
    is_attempted TEXT,
    is_synced TEXT,
    is_unlocked TEXT,
    correct_count NUMERIC,
    incorrect_count NUMERIC,
    unattempted_count NUMERIC
);

CREATE TABLE diagnostic_questions (
    id INTEGER PRIMARY KEY,
    qsetid NUMERIC,
    question_id NUMERIC,
    instruction TEXT,
    description TEXT,
    option_1 TEXT,
    option_2 TEXT,
    option_3 TEXT,
    option_4 TEXT,
    option_5 TEXT,
    correct_option TEXT,
    solution TEXT,
    difficulty_level TEXT,
    time_taken TEXT,
    option_marked TEXT,
    is_bookmarked TEXT
);

-- General Awareness tables: exactly the definitions DBAdapter.onUpgrade creates.
CREATE TABLE ga_qsets (type TEXT, id INTEGER PRIMARY KEY, difficulty_level TEXT, section TEXT, unattempted_count NUMERIC, qsetid NUMERIC, productid NUMERIC, is_attempted NUMERIC, correct_count NUMERIC, incorrect_count NUMERIC, is_synced TEXT);

CREATE TABLE ga_questions (id INTEGER PRIMARY KEY, qsetid NUMERIC, question_id NUMERIC, instruction TEXT, description TEXT, option_1 TEXT, option_2 TEXT, option_3 TEXT, option_4 TEXT, option_5 TEXT, correct_option TEXT, solution TEXT, difficulty_level TEXT, time_taken TEXT, option_marked TEXT, is_bookmarked TEXT);

-- Vocabulary words. status 'M' (mastered) / 'U' (unmastered); syncstatus 'F' unsynced / 'T' synced.
CREATE TABLE wordlist (
    _id INTEGER PRIMARY KEY,
    word TEXT,
    part_of_speech TEXT,
    meaning TEXT,
    synonym TEXT,
    status TEXT,
    syncstatus TEXT
);

-- Vocabulary builder timer: total_time is decimal milliseconds as text, in the row _id = 1.
CREATE TABLE userstats (
    _id INTEGER PRIMARY KEY,
    total_time TEXT
);
-- Needed on a fresh install: DAO only UPDATEs row 1 (no insert) and WordFlashCard/ShowSummary Long.parseLong its total_time.
INSERT INTO userstats (_id, total_time) VALUES (1, '0');

-- Purchased (downloaded) products. difficulty 'ALL' marks a module's all-difficulties product.
CREATE TABLE products (
    product_id TEXT,
    product_title TEXT,
    product_description TEXT,
    difficulty TEXT
);

-- Payment attempts: status 'init', then 'purchased'; gateway e.g. 'PAYTM'.
CREATE TABLE payment_status (
    order_id TEXT,
    product_id TEXT,
    status TEXT,
    gateway TEXT
);

-- Test Gym product per module and difficulty; type 'All' or a difficulty label such as 'Basic'.
CREATE TABLE product_id_mapping (
    id INTEGER PRIMARY KEY,
    product_id TEXT,
    module TEXT,
    type TEXT
);

PRAGMA user_version = 7;
