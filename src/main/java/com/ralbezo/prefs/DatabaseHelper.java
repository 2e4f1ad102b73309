/*
 * Builds and migrates the app's SQLite schema through the SQLiteOpenHelper callbacks. onCreate
 * lays down the full current schema in one pass, including two triggers that keep
 * conversations_items.messages_count in step with messages. onUpgrade walks from the stored
 * version to the new one, one version at a time, inside a single transaction, calling one private
 * step per target version. Each step catches SQLException, logs it and returns false instead of
 * throwing, which is how the loop learns to stop and leave the transaction uncommitted.
 */
package com.ralbezo.prefs;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * A schema change has to be made twice, in onCreate for new databases and as a new numbered case
 * in onUpgrade for existing ones, or the two paths end with different tables.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Owning RalbezoDatabase, fixed at construction.
     */
    final RalbezoDatabase manager;

    /**
     * Passes name, cursor factory and version straight to SQLiteOpenHelper. That helper compares
     * this version with the one stored in the file to decide whether onCreate or onUpgrade runs.
     */
    public DatabaseHelper(RalbezoDatabase m, Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        manager = m;
    }

    /**
     * SQLiteOpenHelper calls this for a new database, and onUpgrade calls it after dropping
     * tables. It builds eleven tables, four indexes and two triggers. The triggers recompute
     * messages_count with COUNT(*) after each insert or delete on messages instead of adding or
     * subtracting one, so the stored count is always exact: a conversation with 3 messages gets 4
     * after an insert and 2 after one delete.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // max_text_length falls back to 160 when an insert leaves it out; the other INTEGER
        // columns have no default and read as NULL.
        db.execSQL("create table services (_id integer primary key autoincrement, "
                + "service_id INTEGER, sequence_id INTEGER, name VARCHAR, only_italian INTEGER, "
                + "captcha_length INTEGER, sign_in_msg INTEGER, description TEXT, "
                + "fst_msg_length INTEGER, fth_msg_length INTEGER, "
                + "captcha_case_sensitive INTEGER, max_text_length INTEGER DEFAULT 160, "
                + "num_username INTEGER, type INTEGER, max_image_size INTEGER, "
                + "always_in_list INTEGER, cost_for_sms INTEGER, cred_required INTEGER, "
                + "can_send_image INTEGER, image_link_length INTEGER);");

        // fk_svc_id links to a service, but no FOREIGN KEY clause is declared, so SQLite neither
        // checks the link nor cascades deletes.
        db.execSQL("create table accounts (_id integer primary key autoincrement, "
                + "sequence_id INTEGER, fk_svc_id INTEGER, name VARCHAR, username VARCHAR, "
                + "password VARCHAR, " + "sign VARCHAR, session_id VARCHAR, delete_sent INTEGER, "
                + "sms_total_sent INTEGER, sms_sent INTEGER, sms_sent_date DATETIME, "
                + "from_number TEXT, available_sms INTEGER, renew_interval INTEGER, "
                + "expiry_date DATETIME, start_date DATETIME, to_operator INTEGER, left_sms "
                + "INTEGER, left_sms_ri INTEGER, left_sms_ed DATETIME, left_sms_sd DATETIME, "
                + "left_sms_to INTEGER, left_sms_last_rd DATETIME, service_type INTEGER, "
                + "chosen_svc_update INTEGER, is_active INTEGER, cred_required INTEGER);");

        // phone is UNIQUE, so a second insert of the same number fails with a constraint error
        // unless the insert uses a conflict strategy such as replace or ignore.
        db.execSQL("create table sk_contacts (_id integer primary key autoincrement, "
                + "phone TEXT unique, carrier_id INTEGER, is_ralbezo INTEGER, analyzed INTEGER, "
                + "name TEXT);");

        // number is UNIQUE, with the same insert behaviour as sk_contacts.phone.
        db.execSQL("create table special_services (_id integer primary key autoincrement, "
                + "name TEXT, number TEXT unique, type INTEGER, savedInAb INTEGER );");

        // The later tables rely on defaults: conversations_items starts has_draft,
        // messaget_still_to_read and messages_count at 0 and can_reply at 1, and messages starts
        // type at 1 and read at 0. The trigger bodies match conversations_items.phone_number
        // against messages.message_phone_number.
        db.execSQL("CREATE INDEX PHONE ON sk_contacts (phone);");

        // create table conversations
        db.execSQL("CREATE TABLE conversations_items ("
                + "_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, "
                + "phone_number INTEGER, "
                + "last_message_date DATETIME, "
                + "last_message_text TEXT, "
                + "last_message_username TEXT, "
                + "last_message_pers_sender TEXT, "
                + "has_draft INTEGER DEFAULT 0, "
                + "open_in_new_message INTEGER DEFAULT 0, "
                + "multiple_recipient TEXT, "
                + "messaget_still_to_read INTEGER DEFAULT 0, "
                + "messages_count INTEGER DEFAULT 0, "
                + "draft_account_id INTEGER DEFAULT 0, "
                + "can_reply INTEGER DEFAULT 1" + ");");

        // create index on number conversations
        db.execSQL("CREATE INDEX PHONE_CONVERSATIONS ON conversations_items (phone_number);");

        // create table messages
        db.execSQL("CREATE TABLE " + "messages ("
                + "_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
                + "text TEXT NOT NULL , "
                + "date DATETIME, "
                + "account_id INTEGER, "
                + "type INTEGER NOT NULL  DEFAULT 1, "
                + "read INTEGER DEFAULT 0, "
                + "message_phone_number LONG," +
                "username TEXT," +
                "pers_sender TEXT," +
                "image_uri TEXT," +
                "image_thumbs_uri TEXT," +
                "image_link TEXT," +
                "adv_text TEXT," +
                "is_new_version_available INTEGER DEFAULT 0, " +
                "adv_text_position INTEGER DEFAULT 0, " +
                "server_timestamp LONG DEFAULT 0)");

        // create table counters_messages
        db.execSQL("create table counters_messages (_id integer primary key autoincrement, "
                + "recipient TEXT, account_id INTEGER, date DATETIME, count INTEGER );");

        //Create status update services table
        db.execSQL("create table status_update_service (_id integer primary key autoincrement, "
                + "service_id INTEGER, position INTEGER, service_name VARCHAR, username VARCHAR, "
                + "password VARCHAR, text_max_lenght INTEGER, description TEXT, "
                + "img_max_size INTEGER, show_even_not_configured INTEGER, "
                + "credentials_required INTEGER, user_selected INTEGER, img_link_lenght INTEGER);");

        //Create viral popup table
        db.execSQL("create table viral_popup (_id integer primary key autoincrement, "
                + "type INTEGER, text TEXT);");

        // Create the verified number table
        db.execSQL("create table verified_number (_id integer primary key autoincrement, " +
                "is_valid_for_ralbezo INTEGER, default_sms_classic INTEGER, " +
                "default_sms_ralbezo INTEGER, number LONG);");

        // create index on phone number on messages
        db.execSQL("CREATE INDEX PHONE_MESSAGES ON messages (message_phone_number);");

        // create index on date on messages
        db.execSQL("CREATE INDEX PHONE_MESSAGES_DATE ON messages (date ASC );");

        // create message templates table
        db.execSQL("create table message_template (_id integer primary key autoincrement, " +
                "count INTEGER NOT NULL  DEFAULT 0, text TEXT);");

        // add trigger on insert messages
        db.execSQL("CREATE TRIGGER increment_message_count_in_conversation AFTER INSERT ON messages" +
                " BEGIN " +
                "UPDATE conversations_items SET messages_count = " +
                "(SELECT COUNT(*) FROM messages WHERE message_phone_number = new.message_phone_number)" +
                " WHERE phone_number = new.message_phone_number; " +
                "END;");

        // add trigger on delete messages
        db.execSQL("CREATE TRIGGER decrement_message_count_in_conversation AFTER DELETE ON messages" +
                " BEGIN " +
                "UPDATE conversations_items SET messages_count = " +
                "(SELECT COUNT(*) FROM messages WHERE message_phone_number = old.message_phone_number)" +
                " WHERE phone_number = old.message_phone_number; " +
                "END;");
    }

    /**
     * In SQLite, dropping a table also removes its indexes and triggers, so the messages indexes
     * and triggers go with it. A missing table makes execSQL throw, and nothing here catches it.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("drop table services");
        db.execSQL("drop table accounts");
        db.execSQL("drop table conversations_items");
        db.execSQL("drop table counters_messages");
        db.execSQL("drop table messages");
        db.execSQL("drop table sk_contacts");
        db.execSQL("drop table special_services");
        db.execSQL("drop table message_template");
    }

    /**
     * Runs one step per version from oldVersion + 1 to newVersion. For example, 8 to 11 runs
     * createPhoneDateIndex (9), addMessagesCountColumn (10) and recreateMessageTriggers (11) in
     * that order. Steps build on earlier ones, since 11 drops the triggers that 10 creates.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(RalbezoDatabase.logTag, "onUpgrade");
        // Only an increase migrates in place; any other pair of versions drops the tables and
        // rebuilds them empty.
        if (newVersion > oldVersion) {
            // result stays true across versions with no case, so those are skipped without
            // stopping. One transaction wraps every step, so a later failure also undoes earlier
            // steps.
            boolean result = true;
            // Database needs upgrade
            db.beginTransaction();
            for (int i = oldVersion; i < newVersion; i++) {
                // i is the version the database is at, and the case chosen is the step that
                // produces i + 1.
                final int versionToBeUpgraded = i + 1;
                switch (versionToBeUpgraded) {
                    case 2:
                        result = createCountersAndServicesTables(db);
                        break;

                    case 3:
                        result = addCanReplyColumn(db);
                        break;

                    case 4:
                        result = addImageColumns(db);
                        break;

                    case 5:
                        result = addAdvTextColumns(db);
                        break;

                    case 6:
                        result = addNewVersionColumn(db);
                        break;

                    case 7:
                        result = createMessageTemplateTable(db);
                        break;

                    case 8:
                        result = addServerTimestampColumn(db);
                        break;

                    case 9:
                        result = createPhoneDateIndex(db);
                        break;

                    case 10:
                        result = addMessagesCountColumn(db);
                        break;

                    case 11:
                        result = recreateMessageTriggers(db);
                        break;

                    default:
                        break;
                }

                // Stop at the first failed step, because later steps expect the schema that step
                // would have made.
                if (!result) {
                    break;
                }
            }
            // Without setTransactionSuccessful, endTransaction rolls back every statement of this
            // upgrade.
            if (result) {
                db.setTransactionSuccessful();
            }

            db.endTransaction();
        } else {
            dropAllTables(db);

            // onCreate must come after the drops, because its CREATE statements fail on tables
            // that still exist.
            onCreate(db);
        }
    }

    /**
     * Version 11 step: drops both message triggers and recreates them with the same definitions as
     * onCreate. DROP TRIGGER without IF EXISTS throws when a trigger is absent, which makes this
     * step return false.
     */
    private boolean recreateMessageTriggers(SQLiteDatabase db) {
        boolean result = true;
        try {
            // Both drops come before either create, because CREATE TRIGGER fails while a trigger
            // of that name exists.
            db.execSQL("DROP trigger decrement_message_count_in_conversation;");
            db.execSQL("DROP trigger increment_message_count_in_conversation;");

            // add trigger on insert messages
            db.execSQL("CREATE TRIGGER increment_message_count_in_conversation AFTER INSERT ON messages" +
                    " BEGIN " +
                    "UPDATE conversations_items SET messages_count = " +
                    "(SELECT COUNT(*) FROM messages WHERE message_phone_number = new.message_phone_number)" +
                    " WHERE phone_number = new.message_phone_number; " +
                    "END;");

            // add trigger on delete messages
            db.execSQL("CREATE TRIGGER decrement_message_count_in_conversation AFTER DELETE ON messages" +
                    " BEGIN " +
                    "UPDATE conversations_items SET messages_count = " +
                    "(SELECT COUNT(*) FROM messages WHERE message_phone_number = old.message_phone_number)" +
                    " WHERE phone_number = old.message_phone_number; " +
                    "END;");
        } catch (SQLException e) {
            // When a later statement fails, earlier statements of the step remain until the
            // caller's transaction rolls them back.
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 10 step: adds messages_count, fills it for existing conversations, then installs the
     * counting triggers.
     */
    private boolean addMessagesCountColumn(SQLiteDatabase db) {
        boolean result = true;
        try {
            // Existing rows get the default 0, and the UPDATE that follows replaces it with each
            // conversation's real count; a number with five stored messages goes from 0 to 5.
            // Without this backfill, only conversations that later get an insert or delete would
            // be corrected.
            db.execSQL("ALTER TABLE conversations_items "
                    + "ADD COLUMN messages_count INTEGER DEFAULT 0;");

            // populate column for old conversations
            db.execSQL("UPDATE conversations_items SET " +
                    "messages_count = (SELECT COUNT(*) FROM messages " +
                    "WHERE message_phone_number = phone_number);");

            // add trigger on insert messages
            db.execSQL("CREATE TRIGGER increment_message_count_in_conversation " +
                    "AFTER INSERT ON messages" +
                    " BEGIN " +
                    "UPDATE conversations_items SET messages_count = " +
                    "(SELECT COUNT(*) FROM messages WHERE message_phone_number = new.message_phone_number)" +
                    " WHERE phone_number = new.message_phone_number; " +
                    "END;");

            // add trigger on delete messages
            db.execSQL("CREATE TRIGGER decrement_message_count_in_conversation " +
                    "AFTER DELETE ON messages" +
                    " BEGIN " +
                    "UPDATE conversations_items SET messages_count = " +
                    "(SELECT COUNT(*) FROM messages WHERE message_phone_number = old.message_phone_number)" +
                    " WHERE phone_number = old.message_phone_number; " +
                    "END;");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 3 step: existing conversations read can_reply as 1 through the column default.
     */
    private boolean addCanReplyColumn(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("ALTER TABLE conversations_items "
                    + "ADD COLUMN can_reply INTEGER DEFAULT 1;");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 4 step: adds two nullable TEXT columns; if the second ALTER fails, the outer
     * rollback also undoes the first.
     */
    private boolean addImageColumns(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("ALTER TABLE messages "
                    + "ADD COLUMN image_uri TEXT;");
            db.execSQL("ALTER TABLE messages "
                    + "ADD COLUMN image_thumbs_uri TEXT;");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 5 step: adv_text is nullable, and adv_text_position reads 0 on existing rows.
     */
    private boolean addAdvTextColumns(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("ALTER TABLE messages "
                    + "ADD COLUMN adv_text TEXT;");
            db.execSQL("ALTER TABLE messages "
                    + "ADD COLUMN adv_text_position INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 6 step: existing messages read is_new_version_available as 0.
     */
    private boolean addNewVersionColumn(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("ALTER TABLE messages "
                    + "ADD COLUMN is_new_version_available INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 7 step: same definition as onCreate; count cannot be NULL and starts at 0.
     */
    private boolean createMessageTemplateTable(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("create table message_template (" +
                    "_id integer primary key autoincrement, " +
                    "count INTEGER NOT NULL  DEFAULT 0, text TEXT);");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 8 step: existing messages read server_timestamp as 0.
     */
    private boolean addServerTimestampColumn(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("ALTER TABLE messages "
                    + "ADD COLUMN server_timestamp LONG DEFAULT 0;");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 9 step: builds the same date index as onCreate. CREATE INDEX without IF NOT EXISTS
     * throws if the index already exists, and the step then reports false.
     */
    private boolean createPhoneDateIndex(SQLiteDatabase db) {
        boolean result = true;
        try {
            // create index on date on messages
            db.execSQL("CREATE INDEX PHONE_MESSAGES_DATE ON messages (date ASC );");
        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Version 2 step: creates four tables with the same columns as onCreate, one after another; a
     * failure on a later table relies on the outer rollback to remove the earlier ones.
     */
    private boolean createCountersAndServicesTables(SQLiteDatabase db) {
        boolean result = true;
        try {
            db.execSQL("create table counters_messages (_id integer primary key autoincrement, "
                    + "recipient TEXT, account_id INTEGER, date DATETIME, count INTEGER );");

            db.execSQL("create table status_update_service (_id integer primary key autoincrement, "
                    + "service_id INTEGER, position INTEGER, service_name VARCHAR, username VARCHAR, "
                    + "password VARCHAR, text_max_lenght INTEGER, description TEXT, "
                    + "img_max_size INTEGER, show_even_not_configured INTEGER, "
                    + "credentials_required INTEGER, user_selected INTEGER, img_link_lenght INTEGER);");

            db.execSQL("create table viral_popup (_id integer primary key autoincrement, type INTEGER,"
                    + " text TEXT);");

            db.execSQL("create table verified_number (_id integer primary key autoincrement, " +
                    "is_valid_for_ralbezo INTEGER, default_sms_classic INTEGER, " +
                    "default_sms_ralbezo INTEGER, number LONG);");

        } catch (SQLException e) {
            result = false;
            Log.e(RalbezoDatabase.logTag, e.getMessage());
        }

        return result;
    }

}
