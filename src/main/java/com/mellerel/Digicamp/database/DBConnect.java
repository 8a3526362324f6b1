/*
 * Creates and holds the app's SQLite database. SQLiteOpenHelper calls onCreate when the database
 * file is missing, and onCreate builds all twelve tables and seeds one custom_data row; onUpgrade
 * runs only when DATABASE_VERSION is raised. Reads go through execQuery, which hands the cursor to
 * the caller, and writes go through the two execNonQuery forms, the second of which passes values
 * separately from the SQL text.
 */
package com.mellerel.Digicamp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database once, in the constructor, and keeps it open until the inherited close(),
 * so screens and background tasks share one connection. Every column is TEXT, and the column order
 * of each table is the order DigicampProDB's readers use by position. Each table's UNIQUE key is
 * what makes DigicampProDB's INSERT OR REPLACE replace a stored row instead of adding a second one.
 */
public class DBConnect extends SQLiteOpenHelper {
    
    /**
     * The helper opens the database by this file name, so changing it opens a different, newly
     * created database.
     */
    private static final String DATABASE_NAME = "local.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade is
     * empty, so raising the version alone changes no existing table.
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Readers take columns by position, so a column added anywhere but the end of its table shifts
     * every positional read after it. UNIQUE(key) makes custom_data a key-value store with one
     * value per key.
     */
    private static final String[] CREATE_TABLES = {
        "CREATE TABLE project(user_id TEXT, project_id TEXT, name TEXT, status TEXT, company_id TEXT,"
                + " company_name TEXT, created_date TEXT, last_change_date TEXT, UNIQUE(user_id, project_id))",
        "CREATE TABLE recent_projects(user_id TEXT, project_id TEXT, last_access_date TEXT,"
                + " UNIQUE(user_id, project_id))",
        "CREATE TABLE milestones(project_id TEXT, milestone_id TEXT, title TEXT, author_id TEXT, author_name TEXT,"
                + " responsible_party_id TEXT, responsible_party_name TEXT, completed TEXT, comment_count TEXT,"
                + " created_date TEXT, start_date TEXT, deadline_date TEXT, UNIQUE(project_id, milestone_id))",
        "CREATE TABLE people(project_id TEXT, author_id TEXT, first_name TEXT, last_name TEXT, title TEXT,"
                + " email_id TEXT, mobile_number TEXT, image_url TEXT, UNIQUE(project_id, author_id))",
        "CREATE TABLE category(project_id TEXT, category_id TEXT, category TEXT, UNIQUE(project_id, category_id))",
        "CREATE TABLE custom_data(key TEXT, value TEXT, UNIQUE(key))",
        "CREATE TABLE message(project_id TEXT, message_id TEXT, title TEXT, display_body TEXT, post_date TEXT,"
                + " author_id TEXT, author_name TEXT, category_id TEXT, comment_count TEXT, attachment_count TEXT,"
                + " private TEXT, UNIQUE(project_id, message_id))",
        "CREATE TABLE message_read(user_id TEXT, message_id TEXT, UNIQUE(user_id, message_id))",
        "CREATE TABLE todo(project_id TEXT, todo_id TEXT, name TEXT, description TEXT, milestone_id TEXT,"
                + " complete_count TEXT, uncomplete_count TEXT, completed TEXT, private TEXT, UNIQUE(project_id, todo_id))",
        "CREATE TABLE todo_item(todo_id TEXT, todo_item_id TEXT, content TEXT, created_date TEXT, due_date TEXT,"
                + " updated_date TEXT, author_id TEXT, author_name TEXT, responsible_party_id TEXT,"
                + " responsible_party_name TEXT, comment_count TEXT, completed TEXT, UNIQUE(todo_id, todo_item_id))",
        "CREATE TABLE attachment(project_id TEXT, attachment_id TEXT, name TEXT, description TEXT, byte_size TEXT,"
                + " owner_id TEXT, person_id TEXT, private TEXT, version TEXT, created_date TEXT, download_url TEXT,"
                + " UNIQUE(project_id, attachment_id))",
        "CREATE TABLE time_entry(project_id TEXT, time_entry_id TEXT, time_entry_date TEXT, description TEXT,"
                + " hours TEXT, person_id TEXT, todo_item_id TEXT, UNIQUE(project_id, time_entry_id))"
    };
    
    /**
     * Opened once by the constructor; every exec method goes through this one connection, so each
     * sees the others' writes at once.
     */
    private SQLiteDatabase database;
    
    public DBConnect(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase creates the file and runs onCreate when the file is missing, so the
        // first construction also does the table setup, on whatever thread builds the helper.
        database = getWritableDatabase();
    }
    
    /**
     * Creates the tables and seeds DONATION_REMINDER_STATUS as "true", since the app itself only
     * ever writes "false" there.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
        // half-built schema.
        for(String sql : CREATE_TABLES){
            db.execSQL(sql);
        }
        // The seed row exists only in a newly created database, because onCreate does not run
        // again once the file exists.
        db.execSQL("INSERT INTO custom_data(key, value) VALUES(?, ?)",
                new Object[] { "DONATION_REMINDER_STATUS", "true" });
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Only version 1 exists so far.
    }
    
    /**
     * Runs a query with no bind args. The cursor is never null; the caller closes it.
     */
    public Cursor execQuery(String sql){
        // Takes complete SQL text only; of these methods, only execNonQuery has a form that binds
        // values.
        return database.rawQuery(sql, null);
    }
    
    public void execNonQuery(String sql){
        // execSQL is for statements that return no rows; a SELECT belongs in execQuery.
        database.execSQL(sql);
    }
    
    public void execNonQuery(String sql, Object[] bindArgs){
        // Each bindArgs entry fills the next ? in sql, in order, as onCreate does for its seed
        // row.
        database.execSQL(sql, bindArgs);
    }
}
