package cn.alvarel.alvarel2bv3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database behind messaging, one file per user and school (ImDatabaseUtils names it
 * "alvarel_2b_db__" + user_id + "_" + school_code). It holds the contacts (teachers, students,
 * moving-class students, parent relations, teacher groups), the recent conversation list and the
 * messages. Ids and times are INTEGER columns, so the text ids and millisecond times the queries
 * bind compare and sort as numbers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    /**
     * The helper of the signed-in user's database. Logging out or switching account closes it
     * and sets it to null, so the next getInstance opens the new user's file.
     */
    public static DatabaseHelper instance;

    private final String databaseName;

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.databaseName = name;
    }

    /**
     * The shared helper for the database called name. A different name than the open one (another
     * user or school) closes the old helper and opens the new file.
     */
    public static synchronized DatabaseHelper getInstance(Context context, String name) {
        if (instance == null || !instance.databaseName.equals(name)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(context.getApplicationContext(), name);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tacher_table ("
                + "id integer primary key autoincrement, "
                + "name text, first_letter text, avatar text, sex integer, user_id integer, "
                + "teacher_id integer, t_group text, t_group_id text)");
        db.execSQL("create table if not exists student_table ("
                + "id integer primary key autoincrement, "
                + "name text, avatar text, sex integer, user_id integer, class_id integer, class_name text)");
        db.execSQL("create table if not exists moving_student_table ("
                + "id integer primary key autoincrement, "
                + "name text, avatar text, sex integer, user_id integer, class_id integer, class_name text)");
        db.execSQL("create table if not exists stu_parent_relation_table ("
                + "id integer primary key autoincrement, "
                + "parent_user_id integer, student_user_id integer, parent_identity integer, mobile text)");
        db.execSQL("create table if not exists tea_group_table ("
                + "id integer primary key autoincrement, "
                + "group_id integer, group_name text, group_type integer)");
        db.execSQL("create table if not exists recent_communcation_table ("
                + "id integer primary key autoincrement, "
                + "other_id integer, person_type integer, unread_count integer, created integer)");
        db.execSQL("create table if not exists msg_table ("
                + "id integer primary key autoincrement, "
                + "msg_id text, content text, is_group integer, is_read integer, is_resend integer, "
                + "msg_created integer, msg_send_success integer, msg_type integer, other_id integer, "
                + "parent_type integer, receive_id integer, send_id integer, send_type integer, "
                + "student_id integer, voice_length integer)");
    }

    /**
     * The tables are a cache of the server's contacts and messages, so an upgrade starts them
     * afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = {"tacher_table", "student_table", "moving_student_table", "stu_parent_relation_table",
                "tea_group_table", "recent_communcation_table", "msg_table"};
        for (String table : tables) {
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }
}
