package com.evvorix.msis.utils;

/**
 * App-wide constants: the push-registration alarm interval, the usage-tracking protocol version
 * and the SQL that DBAdapter.onUpgrade runs to patch installed copies of mba.db older than the
 * bundled one (a fresh install copies the asset and runs none of it).
 *
 * The question rows are placeholder quiz content. Each statement names its columns, as laid out
 * in src/main/db/mba.sql and in DBAdapter's CREATE TABLE ga_questions; the id column is left out
 * so SQLite assigns it. correct_option is "1".."5", the form the quiz screens compare the marked
 * option against; option_marked and time_taken start empty and is_bookmarked "F".
 */
public class AppConstants {

    /**
     * Delay before the first ConnectivityService alarm and interval between repeats, in ms
     * (15 minutes, AlarmManager.INTERVAL_FIFTEEN_MINUTES).
     */
    public static final long BootAlarmTime = 15 * 60 * 1000L;

    /**
     * Stored in events.g_protocol_version of appusage.db with every tracked event.
     */
    public static final String APPUSAGE_PROTOCOL_VERSION = "1";

    /**
     * Questions of the free General Awareness qsets 1792203 to 1792205 (product 3384), whose
     * qsets rows onUpgrade inserts just before these. Table questions.
     */
    public static final String[] GA_QUESTIONS_INSERT = {
            "INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1792203, 9000001, '', '<p>Which planet is known as the Red Planet?</p>', '<p>Venus</p>', '<p>Mars</p>', '<p>Jupiter</p>', '<p>Saturn</p>', '<p>Mercury</p>', "
                    + "'2', '<p>Iron oxide on its surface gives Mars its red colour.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1792204, 9000002, '', '<p>How many days are there in a leap year?</p>', '<p>364</p>', '<p>365</p>', '<p>366</p>', '<p>367</p>', '<p>360</p>', "
                    + "'3', '<p>A leap year adds 29 February, giving 366 days.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1792205, 9000003, '', '<p>Which gas do plants take in for photosynthesis?</p>', '<p>Oxygen</p>', '<p>Nitrogen</p>', '<p>Helium</p>', '<p>Carbon dioxide</p>', '<p>Hydrogen</p>', "
                    + "'4', '<p>Plants take in carbon dioxide and give out oxygen.</p>', 'Basic', '', '', 'F');"
    };

    /**
     * Questions of the paid SNAP/XAT General Awareness qsets (ga_qsets type 'Paid', product 3462).
     * Table ga_questions; runs right after DBAdapter creates it, before
     * GA_XAT_FREE_QUESTIONS_INSERT.
     */
    public static final String[] GA_XAT_QUESTIONS_INSERT = {
            "INSERT INTO ga_questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1801971, 9100001, '', '<p>Which is the largest ocean on Earth?</p>', '<p>Atlantic</p>', '<p>Indian</p>', '<p>Arctic</p>', '<p>Southern</p>', '<p>Pacific</p>', "
                    + "'5', '<p>The Pacific is the largest and deepest ocean.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO ga_questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1801984, 9100002, '', '<p>How many continents are there?</p>', '<p>Five</p>', '<p>Six</p>', '<p>Seven</p>', '<p>Eight</p>', '<p>Nine</p>', "
                    + "'3', '<p>Africa, Antarctica, Asia, Australia, Europe, North America and South America.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO ga_questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1801997, 9100003, '', '<p>What does a balance sheet list besides assets?</p>', '<p>Liabilities and equity</p>', '<p>Only revenue</p>', '<p>Only expenses</p>', '<p>Share prices</p>', '<p>Tax rates</p>', "
                    + "'1', '<p>Assets equal liabilities plus equity.</p>', 'Basic', '', '', 'F');"
    };

    /**
     * Questions of the free SNAP/XAT General Awareness qsets 1801970 (Static GA), 1801983
     * (Current GA) and 1801996 (Current Business Awareness). Table ga_questions.
     */
    public static final String[] GA_XAT_FREE_QUESTIONS_INSERT = {
            "INSERT INTO ga_questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1801970, 9200001, '', '<p>What is the boiling point of water at sea level?</p>', '<p>90 &deg;C</p>', '<p>100 &deg;C</p>', '<p>110 &deg;C</p>', '<p>120 &deg;C</p>', '<p>80 &deg;C</p>', "
                    + "'2', '<p>At standard pressure water boils at 100 &deg;C.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO ga_questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1801983, 9200002, '', '<p>How many minutes are there in a day?</p>', '<p>1240</p>', '<p>1340</p>', '<p>1440</p>', '<p>1540</p>', '<p>1640</p>', "
                    + "'3', '<p>24 hours times 60 minutes gives 1440.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO ga_questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1801996, 9200003, '', '<p>What is a company that makes goods in a factory called?</p>', '<p>A retailer</p>', '<p>A bank</p>', '<p>A manufacturer</p>', '<p>An insurer</p>', '<p>A broker</p>', "
                    + "'3', '<p>A manufacturer turns materials into goods.</p>', 'Basic', '', '', 'F');"
    };

    /**
     * Free Test Gym questions that refill qsets whose questions the version-6 upgrade deletes
     * (DBAdapter.onUpgrade runs the DELETE first, in the same transaction). Table questions.
     */
    public static final String[] TGYM_FREE_QUESTIONS_INSERT = {
            "INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1208161, 9300001, '', '<p>What is 20% of 150?</p>', '<p>20</p>', '<p>25</p>', '<p>30</p>', '<p>35</p>', '<p>40</p>', "
                    + "'3', '<p>150 &times; 20 / 100 = 30.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1510738, 9300002, '<p>Choose the word closest in meaning to the word in capitals.</p>', '<p>RAPID</p>', '<p>Slow</p>', '<p>Quick</p>', '<p>Quiet</p>', '<p>Heavy</p>', '<p>Late</p>', "
                    + "'2', '<p>Rapid means quick.</p>', 'Basic', '', '', 'F');",
            "INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) "
                    + "VALUES (1792203, 9300003, '', '<p>Which is the longest river in the world?</p>', '<p>Amazon</p>', '<p>Nile</p>', '<p>Yangtze</p>', '<p>Danube</p>', '<p>Volga</p>', "
                    + "'2', '<p>The Nile is usually listed as the longest river.</p>', 'Basic', '', '', 'F');"
    };
}
