/*
 * Keeps a local SQLite cache of projects, recent projects, messages and their read marks,
 * milestones, to-do lists and items, attachments, time entries, people, categories and key-value
 * settings, using the execQuery and execNonQuery helpers inherited from DBConnect. Most writes
 * fill an ISql template through formatSql, which quotes each value, and run it with execNonQuery.
 * Reads run execQuery and copy each cursor row into a bean by column position, then close the
 * cursor. The readers assume SELECT * returns columns in the order the matching INSERT template
 * lists them, so a column change must be made in the template and in every reader of that table.
 * Booleans are stored as the text "true" or "false" and parsed back when read.
 */
package com.mellerel.Digicamp.database;

import android.content.Context;
import android.database.Cursor;

import com.mellerel.Digicamp.attachments.AttachmentBean;
import com.mellerel.Digicamp.attachments.FileBean;
import com.mellerel.Digicamp.comments.CommentBean;
import com.mellerel.Digicamp.message.CategoryBean;
import com.mellerel.Digicamp.message.MessageBean;
import com.mellerel.Digicamp.milestone.MilestoneBean;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.timeentry.TimeEntryBean;
import com.mellerel.Digicamp.todo.TodoBean;
import com.mellerel.Digicamp.todo.TodoItemBean;
import com.mellerel.Digicamp.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class DigicampProDB extends DBConnect {
    
    /**
     * SQL templates whose '%s' slots are filled only through formatSql, so every value lands
     * inside single quotes with its own quotes doubled; the argument count passed must equal the
     * number of '%s' slots or String.format throws MissingFormatArgumentException.
     */
    private interface ISql{
        /**
         * Column order here fixes the positions the project readers use: user_id is column 0,
         * which is why getProjects and getRecentProjects start reading at index 1.
         */
        String INSERT_PROJECT = "INSERT OR REPLACE INTO project"
                + "(user_id, project_id, name, status, company_id, company_name, created_date, last_change_date)"
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        
        /**
         * The subquery keeps the five project ids with the latest last_access_date for the user,
         * and the outer query returns those projects sorted by name; for example, if eight
         * projects were opened, only the five most recent appear, listed alphabetically rather
         * than by access time. The user id is passed twice because both queries filter on it.
         */
        String SELECT_RECENT_PROJECT = "SELECT * FROM project"
                + " WHERE user_id='%s' AND project_id IN (SELECT project_id FROM recent_projects "
                + "WHERE user_id='%s' ORDER BY datetime(last_access_date) DESC LIMIT 5) ORDER BY name";
        
        /**
         * The access time comes from SQLite's own clock in local time, so callers pass only the
         * two ids; INSERT OR REPLACE overwrites an existing row only when the new one conflicts
         * with a uniqueness constraint on the table.
         */
        String INSERT_RECENT_PROJECT = "INSERT OR REPLACE INTO recent_projects"
                + "(user_id, project_id, last_access_date)"
                + " VALUES('%s', '%s', datetime('now', 'localtime'))";
        
        String DELETE_RECENT_PROJECT = "DELETE FROM recent_projects WHERE user_id='%s'";
        
        String SELECT_PROJECT = "SELECT * FROM project WHERE user_id='%s' ORDER BY name";
        
        String DELETE_PROJECT = "DELETE FROM project WHERE user_id='%s'";
        
        String SELECT_MILESTONE = "SELECT * FROM milestones WHERE project_id='%s'";
        
        String INSERT_MILESTONE = "INSERT OR REPLACE INTO milestones"
                + "(project_id, milestone_id, title, author_id, author_name, responsible_party_id, responsible_party_name, completed, comment_count, created_date, start_date, deadline_date)" 
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
       
        /**
         * DISTINCT applies to the whole selected row, not just author_id, so the same person
         * appears once only when all seven columns match; the column order here is the order
         * getPeople reads.
         */
        String SELECT_PEOPLE = "SELECT DISTINCT(author_id), first_name, last_name, title, email_id, mobile_number, image_url"
                + " FROM people WHERE project_id='%s' ORDER BY first_name";
        
        String INSERT_PEOPLE = "INSERT OR REPLACE INTO people"
                + "(project_id, author_id, first_name, last_name, title, email_id, mobile_number, image_url)"
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        
        String SELECT_CATEGORY = "SELECT DISTINCT * FROM category WHERE project_id='%s'";
        
        String INSERT_CATEGORY = "INSERT OR REPLACE INTO category(project_id, category_id, category)"
                + " VALUES('%s', '%s', '%s')";
        
        String DELETE_CATEGORY = "DELETE FROM category WHERE project_id='%s'";
        
        /**
         * Together with UPDATE_CUSTOM_DATA and INSERT_CUSTOM_DATA this forms a key-value store;
         * the keys used are listed in CUSTOM_DATA_KEY.
         */
        String SELECT_CUSTOM_DATA = "SELECT value FROM custom_data WHERE key='%s'";
                
        /**
         * An UPDATE on a key with no row changes nothing, so a key must first be created with
         * INSERT_CUSTOM_DATA; note the value comes before the key in the argument list.
         */
        String UPDATE_CUSTOM_DATA = "UPDATE custom_data SET value='%s' WHERE key='%s'";
        
        String INSERT_CUSTOM_DATA = "INSERT OR REPLACE INTO custom_data(key, value) VALUES('%s', '%s')";
        
        String DELETE_PEOPLE = "DELETE FROM people WHERE project_id='%s'";  
        
        String SELECT_MESSAGE = "SELECT * FROM message WHERE project_id='%s' ORDER BY datetime(post_date) DESC";
        
        /**
         * project_id is column 0, so getMessages starts reading at index 1; the last three columns
         * are filled with the text form of two counts and a boolean.
         */
        String INSERT_MESSAGE = "INSERT OR REPLACE INTO message"
                + "(project_id, message_id, title, display_body, post_date, author_id, author_name, category_id, comment_count, attachment_count, private)"
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        
        /**
         * A message counts as read for a user exactly when a row for that user and message exists;
         * nothing ever stores an unread state.
         */
        String SELECT_MESSAGE_READ = "SELECT * FROM message_read WHERE user_id='%s' AND message_id='%s'";
        
        String INSERT_MESSAGE_READ = "INSERT OR REPLACE INTO message_read(user_id, message_id) VALUES('%s', '%s')";
        
        String DELETE_MESSAGE = "DELETE FROM message WHERE project_id='%s'";
        
        String DELETE_MILESTONE = "DELETE FROM milestones WHERE project_id='%s'";
        
        String SELECT_TODO = "SELECT * FROM todo WHERE project_id='%s' ORDER BY todo_id DESC";
        
        String INSERT_TODO = "INSERT OR REPLACE INTO todo"
                + "(project_id, todo_id, name, description, milestone_id, complete_count, uncomplete_count, completed, private)" 
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        
        String DELETE_TODO = "DELETE FROM todo WHERE project_id='%s'";
        
        /**
         * Newest items first; getTodoItem keeps this order inside each of its completed and open
         * lists.
         */
        String SELECT_TODO_ITEM = "SELECT * FROM todo_item WHERE todo_id='%s' ORDER BY datetime(created_date) DESC"; 
        
        String INSERT_TODO_ITEM = "INSERT OR REPLACE INTO todo_item"
                + "(todo_id, todo_item_id, content, created_date, due_date, updated_date, author_id, author_name, responsible_party_id, responsible_party_name, comment_count, completed)"
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        
        String DELETE_TODO_ITEM = "DELETE FROM todo_item WHERE todo_id='%s'";
        
        String INSERT_ATTACHMENT = "INSERT OR REPLACE INTO attachment"
                + "(project_id, attachment_id, name, description, byte_size, owner_id, person_id, private, version, created_date, download_url)"
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        
        String SELECT_ATTACHMENT = "SELECT * FROM attachment WHERE project_id='%s'";
        
        String DELETE_ATTACHMENT = "DELETE FROM attachment WHERE project_id='%s'";
        
        /**
         * date() strips the time of day, so all attachments created on the same calendar day
         * collapse into one row; getFiles runs one attachment query per returned day.
         */
        String SELECT_DISTINCT_ATTACHMENT_DATE = "SELECT DISTINCT date(created_date)"
                + " FROM attachment"
                + " WHERE project_id='%s'" 
                + " ORDER BY datetime(created_date) DESC";
        
        String DELETE_TIME_ENTRY = "DELETE FROM time_entry WHERE project_id='%s'";
        
        String INSERT_TIME_ENTRY = "INSERT OR REPLACE INTO time_entry"
                + "(project_id, time_entry_id, time_entry_date, description, hours, person_id, todo_item_id)"
                + " VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s')";
    }
    
    /**
     * Keys for rows of the custom_data table, read with getCustomData and written with
     * insertCustomData or updateCustomData.
     */
    public interface CUSTOM_DATA_KEY {
        final static String PROJECT_SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
        final static String DONATION_STATUS = "DONATION_STATUS";
        final static String DONATION_REMINDER_STATUS = "DONATION_REMINDER_STATUS";
        final static String DONATION_NEXT_REMINDER_DATE = "DONATION_NEXT_REMINDER_DATE";
    }
    
    public DigicampProDB(Context context){
        super(context);
    }
    
    /**
     * String.valueOf turns a null value into the text "null" instead of throwing, and doubling
     * each single quote lets the value sit inside a quoted SQL literal; for example O'Brien
     * becomes O''Brien.
     */
    private static String escapeSql(String value){
        return String.valueOf(value).replace("'", "''");
    }
    
    /**
     * Each argument, whatever its type, is first turned to text and escaped, so booleans become
     * "true"/"false" and ints their decimal digits before String.format places them; a null
     * argument is stored as the text "null".
     */
    private static String formatSql(String sql, Object... args){
        Object[] values = new Object[args.length];
        for(int i = 0; i < args.length; i++){
            values[i] = escapeSql(String.valueOf(args[i]));
        }
        return String.format(sql, values);
    }
    
    /**
     * Returns the first row for the item id, or null when no row matches; the column positions
     * follow INSERT_TODO_ITEM.
     */
    public TodoItemBean getSingleTodoItem(String todoItemId){
        
        TodoItemBean todoItemBean = null;
        
        String sql = "SELECT * FROM todo_item WHERE todo_item_id='" + escapeSql(todoItemId) + "'";
        
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                cursor.moveToNext();
                
                todoItemBean = new TodoItemBean();
                
                int idx = 0;
                
                todoItemBean.setTodoId(cursor.getString(idx++));
                todoItemBean.setTodoItemId(cursor.getString(idx++));
                todoItemBean.setContent(cursor.getString(idx++));
                todoItemBean.setCreatedDate(cursor.getString(idx++));
                todoItemBean.setDueDate(cursor.getString(idx++));
                todoItemBean.setUpdateDate(cursor.getString(idx++));
                todoItemBean.setAuthorId(cursor.getString(idx++));
                todoItemBean.setAuthorName(cursor.getString(idx++));
                todoItemBean.setResponsiblePartyId(cursor.getString(idx++));
                todoItemBean.setResponsiblePartyName(cursor.getString(idx++));
                // comment_count is stored as text, so a value that is not a number makes
                // Integer.parseInt throw NumberFormatException.
                todoItemBean.setCommentCount(Integer.parseInt(cursor.getString(idx++)));
                // Boolean.parseBoolean gives true only for "true" (any case), which matches how
                // insertTodoItem and markTodoItem write the column.
                todoItemBean.setCompleted(Boolean.parseBoolean(cursor.getString(idx++)));
                
                
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return todoItemBean;
    }
    
    public void insertTimeEntry(TimeEntryBean timeEntry){
        
        String sql = formatSql(ISql.INSERT_TIME_ENTRY, timeEntry.getProjectId(), 
                timeEntry.getTimeEntryId(), timeEntry.getDate(), timeEntry.getDescription(), 
                timeEntry.getHours(), timeEntry.getPersonId(), timeEntry.getTodoItemId());
        
        execNonQuery(sql);
    }
    
    /**
     * A null or blank timeEntryId leaves only the project filter, deleting every time entry of the
     * project.
     */
    public void deleteTimeEntry(String projectId, String timeEntryId){
        
        String sql = formatSql(ISql.DELETE_TIME_ENTRY, projectId);
        
        if(timeEntryId != null && timeEntryId.trim().length() != 0) {
            sql += " AND time_entry_id='" + escapeSql(timeEntryId) + "'";
        }
        
        execNonQuery(sql);
    }
    
    public ArrayList<TimeEntryBean> getTimeEntry(String userId, String projectId, String timeEntryId) {
        ArrayList<TimeEntryBean> timeEntryList = null;
        
        StringBuffer sql = new StringBuffer();
        
        // First half: entries linked to a to-do item, enriched with the item text, project name,
        // person name and to-do list name; inner joins drop an entry whose item, project, person
        // or list row is missing.
        sql.append("SELECT te.*, ti.content, prj.name, ppl.first_name || ' ' || ppl.last_name AS person_name, td.name AS todo_name");
        
        sql.append(" FROM time_entry te INNER JOIN todo_item ti ON te.todo_item_id=ti.todo_item_id"
                + " INNER JOIN project prj ON te.project_id=prj.project_id"
                + " INNER JOIN people ppl ON te.person_id=ppl.author_id AND te.project_id=ppl.project_id"
                + " INNER JOIN todo td ON te.project_id=td.project_id");
        
        sql.append(" WHERE te.project_id='"+ escapeSql(projectId) + "'");
        sql.append(" AND prj.user_id='"+ escapeSql(userId) + "'");
        sql.append(" AND td.todo_id=ti.todo_id");
        
        // The timeEntryId filter is added only to this first half; the second half still returns
        // every project entry that has no to-do item.
        if(timeEntryId != null && timeEntryId.trim().length() != 0) {
            sql.append(" AND te.time_entry_id='" + escapeSql(timeEntryId) + "'");
        }
        
        sql.append(" UNION");
        
        sql.append(" SELECT te.*, te.todo_item_id, prj.name, ppl.first_name || ' ' || ppl.last_name AS person_name, te.todo_item_id");
        
        // Left joins keep an entry whose person row is missing, giving a NULL person name; the
        // project filter on prj.user_id still requires a matching project row.
        sql.append(" FROM time_entry te LEFT JOIN project prj ON te.project_id=prj.project_id"
                + " LEFT JOIN people ppl ON te.person_id=ppl.author_id AND te.project_id=ppl.project_id");
        
        sql.append(" WHERE te.project_id='" + escapeSql(projectId) + "'");
        sql.append(" AND prj.user_id='" + escapeSql(userId) + "'");
        
        sql.append(" AND te.todo_item_id=''");
        
        // Column 3 is the third column of te.*, which by the INSERT_TIME_ENTRY order is
        // time_entry_date, so the newest dates come first; the ORDER BY and the LIMIT of 50 apply
        // to the combined result, and UNION also drops identical rows.
        sql.append(" ORDER BY 3 DESC");
        sql.append(" LIMIT 50");
        
        Cursor cursor = execQuery(sql.toString());
        
        if(cursor != null) {
            
            if(cursor.getCount() > 0){
                
                timeEntryList = new ArrayList<TimeEntryBean>();
                
                while(cursor.moveToNext()) {
                    
                    int idx = 0;
                    
                    TimeEntryBean timeEntry = new TimeEntryBean();
                    timeEntry.setProjectId(cursor.getString(idx++));
                    timeEntry.setTimeEntryId(cursor.getString(idx++));
                    timeEntry.setDate(cursor.getString(idx++));
                    timeEntry.setDescription(cursor.getString(idx++));
                    timeEntry.setHours(cursor.getString(idx++));
                    timeEntry.setPersonId(cursor.getString(idx++));
                    // Indexes 0 to 6 are the seven time_entry columns; the four joined values
                    // follow at indexes 7 to 10.
                    timeEntry.setTodoItemId(cursor.getString(idx++));
                    timeEntry.setTodoItemContent(cursor.getString(idx++));
                    timeEntry.setProjectName(cursor.getString(idx++));
                    timeEntry.setPersonName(cursor.getString(idx++));
                    timeEntry.setTodoName(cursor.getString(idx++));
                    
                    timeEntryList.add(timeEntry);
                }
            }
        }
        
        if(cursor != null) {
            cursor.close();
        }
        
        return timeEntryList;
    }
    
    
    /**
     * Returns "" when no person row matches; in SQLite, || yields NULL if either name part is
     * NULL, so getString can then return null.
     */
    public String getPersonName(String personId, String projectId) {
        
        String name = "";
        
        String sql = "SELECT first_name || ' ' || last_name FROM people WHERE project_id='" + 
                escapeSql(projectId) + "' AND author_id='" + escapeSql(personId) + "'"; 
        
        Cursor cursor = execQuery(sql);
        
        if(cursor != null) {
            
            if(cursor.getCount() > 0){
                
                cursor.moveToNext();
                
                int idx = 0;
                    
                name = cursor.getString(idx++);
            }
        }
        
        if(cursor != null) 
            cursor.close();
        
        return name;
    }
    
    /**
     * Called to mark a project as just opened; the timestamp it stores drives the ordering in
     * getRecentProjects.
     */
    public void insertRecentProject(String userId, String projectId){
        String sql = formatSql(ISql.INSERT_RECENT_PROJECT, userId, projectId);
        execNonQuery(sql);
    }
    
    public void deleteRecentProject(String userId){
        
        String sql = formatSql(ISql.DELETE_RECENT_PROJECT, userId);
        execNonQuery(sql);
    }
    
    /**
     * Returns at most five projects, or null when the user has none recorded; reading starts at
     * index 1 to skip user_id.
     */
    public ArrayList<ProjectBean> getRecentProjects(String userId){
        
        ArrayList<ProjectBean> recentProjectList = null;
        
        String sql = formatSql(ISql.SELECT_RECENT_PROJECT, userId, userId);
        
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                recentProjectList = new ArrayList<ProjectBean>();
                
                while(cursor.moveToNext()){
                    
                    int idx = 1;
                    
                    ProjectBean projectBean = new ProjectBean();
                    projectBean.setProjectId(cursor.getString(idx++));
                    projectBean.setName(cursor.getString(idx++));
                    projectBean.setStatus(cursor.getString(idx++));
                    projectBean.setCompanyId(cursor.getString(idx++));
                    projectBean.setCompanyName(cursor.getString(idx++));
                    projectBean.setCreatedDate(cursor.getString(idx++));
                    projectBean.setLastChangeDate(cursor.getString(idx++));
                    
                    recentProjectList.add(projectBean);
                }
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return recentProjectList;
    }
    
    /**
     * Groups the project's attachments by creation day, newest day first, and returns null when
     * the project has no attachments. It runs one query per day plus one getPersonName query per
     * attachment, so the query count grows with the number of days and attachments.
     */
    public ArrayList<FileBean> getFiles(String projectId){
        
        ArrayList<FileBean> fileList = null;
        ArrayList<String> attachmentDates = getDistinctAttachmentDate(projectId);

        if(attachmentDates != null && attachmentDates.size() > 0) {
            
            fileList = new ArrayList<FileBean>();
            
            for(String date : attachmentDates){
                
                FileBean fileBean = new FileBean();
                
                StringBuffer sql = new StringBuffer(formatSql(ISql.SELECT_ATTACHMENT, projectId));
                
                // Narrows the project's attachments to those created on this calendar day,
                // matching the date() form returned by getDistinctAttachmentDate.
                sql.append(" AND date(created_date)='" + escapeSql(date) + "'");
                
                Cursor cursor = execQuery(sql.toString());
                
                if(cursor != null){
                    
                    if(cursor.getCount() > 0){
                        
                        ArrayList<AttachmentBean> attachmentList = new ArrayList<AttachmentBean>();
                        
                        while(cursor.moveToNext()){
                            
                            AttachmentBean attachmentBean = new AttachmentBean();
                            
                            int idx = 0;
                            
                            attachmentBean.setProjectId(cursor.getString(idx++));
                            attachmentBean.setAttachmentId(cursor.getString(idx++));
                            attachmentBean.setName(cursor.getString(idx++));
                            attachmentBean.setDescription(cursor.getString(idx++));
                            attachmentBean.setSize(cursor.getString(idx++));
                            attachmentBean.setOwnerId(cursor.getString(idx++));
                            attachmentBean.setPersonId(cursor.getString(idx++));
                            attachmentBean.setPrivate(cursor.getString(idx++));
                            // version is stored as text, so a non-numeric value makes
                            // Integer.parseInt throw NumberFormatException.
                            attachmentBean.setVersion(Integer.parseInt(cursor.getString(idx++)));
                            attachmentBean.setCreatedDate(cursor.getString(idx++));
                            attachmentBean.setUrl(cursor.getString(idx++));
                            
                            // The person name is looked up per attachment and is "" when that
                            // person is not stored for the project.
                            attachmentBean.setPersonName(getPersonName(attachmentBean.getPersonId(), attachmentBean.getProjectId()));
                            
                            attachmentList.add(attachmentBean);
                        }
                        
                        // The date and list are set only when the day query returns rows;
                        // otherwise the FileBean is still added below with neither set.
                        fileBean.setDate(date);
                        fileBean.setAttachments(attachmentList);
                    }
                }
                
                fileList.add(fileBean);
                
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        
        return fileList;
    }
    
    /**
     * Returns each distinct creation day once, newest first, or null when the project has no
     * attachments.
     */
    public ArrayList<String> getDistinctAttachmentDate(String projectId){
        
        ArrayList<String> attachmentDateList = null;
                
        String sql = formatSql(ISql.SELECT_DISTINCT_ATTACHMENT_DATE, projectId);
        
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                attachmentDateList = new ArrayList<String>();
                
                while(cursor.moveToNext()){
                    
                    attachmentDateList.add(cursor.getString(0));
                }
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return attachmentDateList;
    }
    
    public void insertAttachment(AttachmentBean attachment){
        
        // isPrivate() and the int version are turned to text by formatSql, so the private column
        // holds "true" or "false".
        String sql = formatSql(ISql.INSERT_ATTACHMENT,
                attachment.getProjectId(), attachment.getAttachmentId(), attachment.getName(),
                attachment.getDescription(), attachment.getSize(), attachment.getOwnerId(),
                attachment.getPersonId(), attachment.isPrivate(), String.valueOf(attachment.getVersion()),
                attachment.getCreatedDate(), attachment.getUrl());
        
        execNonQuery(sql);
    }
    
    /**
     * A null or blank attachmentId deletes every attachment of the project.
     */
    public void deleteAttachment(String projectId, String attachmentId){
        
        String sql = formatSql(ISql.DELETE_ATTACHMENT, projectId);
        
        if(attachmentId != null && attachmentId.trim().length() != 0) {
            sql += " AND attachment_id='" + escapeSql(attachmentId) + "'";
        }
        
        execNonQuery(sql);
    }
    
    /**
     * ownerId and personId are optional filters, each applied only when not null or blank; results
     * are newest first, or null when none match.
     */
    public ArrayList<AttachmentBean> getAttachments(String projectId, String ownerId, 
            String personId){
        
        ArrayList<AttachmentBean> attachmentList = null;
        
        StringBuffer sql = new StringBuffer(formatSql(ISql.SELECT_ATTACHMENT, projectId));
        
        if(ownerId != null && ownerId.trim().length() != 0) {
            sql.append(" AND owner_id='" + escapeSql(ownerId) + "'");
        }
        
        if(personId != null && personId.trim().length() != 0) {
            sql.append(" AND person_id='" + escapeSql(personId) + "'");
        }
        
        sql.append(" ORDER BY datetime(created_date) DESC");
        
        Cursor cursor = execQuery(sql.toString());
        
        if(cursor != null){
            
            if(cursor.getCount() > 0) {
                
                attachmentList = new ArrayList<AttachmentBean>();
                
                while(cursor.moveToNext()){
                    
                    int idx = 0;
                    
                    AttachmentBean attachmentBean = new AttachmentBean();
                    
                    attachmentBean.setProjectId(cursor.getString(idx++));
                    attachmentBean.setAttachmentId(cursor.getString(idx++));
                    attachmentBean.setName(cursor.getString(idx++));
                    attachmentBean.setDescription(cursor.getString(idx++));
                    attachmentBean.setSize(cursor.getString(idx++));
                    attachmentBean.setOwnerId(cursor.getString(idx++));
                    attachmentBean.setPersonId(cursor.getString(idx++));
                    attachmentBean.setPrivate(cursor.getString(idx++));
                    attachmentBean.setVersion(Integer.parseInt(cursor.getString(idx++)));
                    attachmentBean.setCreatedDate(cursor.getString(idx++));
                    attachmentBean.setUrl(cursor.getString(idx++));
                    
                    attachmentList.add(attachmentBean);
                }
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return attachmentList;
    }
    
    /**
     * Returns true if at least one read row exists for the pair; a null cursor counts as unread.
     */
    public boolean isMessageRead(String userId, String messageId){
        
        boolean messageReadStatus = false;
        
        String sql = formatSql(ISql.SELECT_MESSAGE_READ, userId, messageId);
        
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.moveToNext()){
                messageReadStatus = true;
            }
        }
        
        if(cursor != null)
            cursor.close();

        return messageReadStatus;
    }
    
    public void insertMessageRead(String userId, String messageId){
        
        String sql = formatSql(ISql.INSERT_MESSAGE_READ, userId, messageId);
        
        execNonQuery(sql);
    }
    
    public void updateCommentCount(CommentBean.CommentType type, String id, String count){

        String table   = null;
        String colName = null;
        
        switch(type) {
        
            case POST :
                table   = "message";
                colName = "message_id";
                break;
        
            case TODO_ITEM :
                table   = "todo_item";
                colName = "todo_item_id";
                break;
            
            case MILESTONE :
                table   = "milestones";
                colName = "milestone_id";
                break;  
        }
        
        String sql = "UPDATE " + table + " SET comment_count='" 
                + escapeSql(count) + "' WHERE " + colName +   "='" + escapeSql(id) + "'";
        
        execNonQuery(sql);
    }
    
    /**
     * Writes "true" or "false" as text so getTodoItem and getSingleTodoItem can parse it back.
     */
    public void markTodoItem(String todoItemId, boolean isComplete){
        
        String sql = "UPDATE todo_item"
                +  " SET completed='" + String.valueOf(isComplete) + "'"
                +  " WHERE todo_item_id='" + escapeSql(todoItemId) + "'";
        
        execNonQuery(sql);
    }
    
    /**
     * Uses the same text booleans as insertMilestone writes, which getMilestones reads back.
     */
    public void markMilestone(String milestoneId, boolean isComplete){
        
        String sql = "UPDATE milestones"
                +  " SET completed='" + String.valueOf(isComplete) + "'"
                +  " WHERE milestone_id='" + escapeSql(milestoneId) + "'";
        
        execNonQuery(sql);
    }
    
    /**
     * COUNT(*) returns exactly one row, so a single moveToNext suffices; any count above zero
     * means the list has items.
     */
    public boolean containTodoItems(String todoId){

        String sql = "SELECT COUNT(*)"
                   + " FROM todo_item"
                   + " WHERE todo_id='" + escapeSql(todoId) + "'";
        
        Cursor cursor = execQuery(sql);
        
        boolean isTodoItemsExists = false;
        
        if(cursor != null){
            
            if(cursor.moveToNext()){
                
                int idx = 0;
                
                int rowCount = cursor.getInt(idx++);
                
                if(rowCount > 0)
                    isTodoItemsExists = true;
                else
                    isTodoItemsExists = false;
            }
            
            cursor.close();
        }
        
        return isTodoItemsExists;
    }
    
    /**
     * Same COUNT(*) check as containTodoItems, applied to the lists of a project.
     */
    public boolean containTodos(String projectId){

        String sql = "SELECT COUNT(*)"
                   + " FROM todo"
                   + " WHERE project_id='" + escapeSql(projectId) + "'";
        
        Cursor cursor = execQuery(sql);
        
        boolean isTodosExists = false;
        
        if(cursor != null){
            
            if(cursor.moveToNext()){
                
                int idx = 0;
                
                int rowCount = cursor.getInt(idx++);
                
                if(rowCount > 0)
                    isTodosExists = true;
                else
                    isTodosExists = false;
            }
            
            cursor.close();
        }
        
        return isTodosExists;
    }
    
    /**
     * Same COUNT(*) check, telling whether any project is cached for the user.
     */
    public boolean containProjects(String userId){

        String sql = "SELECT COUNT(*)"
                   + " FROM project" 
                   + " WHERE user_id='" + escapeSql(userId) + "'";
        
        Cursor cursor = execQuery(sql);
        
        boolean isProjectsExists = false;
        
        if(cursor != null){
            
            if(cursor.moveToNext()){
                
                int idx = 0;
                
                int rowCount = cursor.getInt(idx++);
                
                if(rowCount > 0)
                    isProjectsExists = true;
                else
                    isProjectsExists = false;
            }
            
            cursor.close();
        }
        
        return isProjectsExists;
    }
    
    /**
     * Splits the list's items by their completed flag: key true holds completed items and key
     * false open ones. Both keys are always present, with empty lists when nothing matches, and
     * each list keeps the newest-first order of the query.
     */
    public HashMap<Boolean,ArrayList<TodoItemBean>> getTodoItem(String todoId){
        
        HashMap<Boolean, ArrayList<TodoItemBean>> hashmap = new HashMap<Boolean, ArrayList<TodoItemBean>>();
        
        ArrayList<TodoItemBean> uncompleteTodoItemList = new ArrayList<TodoItemBean>();
        ArrayList<TodoItemBean> completeTodoItemList = new ArrayList<TodoItemBean>();
        
        hashmap.put(true, completeTodoItemList);
        hashmap.put(false, uncompleteTodoItemList);
        
        String sql = formatSql(ISql.SELECT_TODO_ITEM, todoId);

        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                while(cursor.moveToNext()){
                    
                    int idx = 0;
                    
                    TodoItemBean todoItemBean = new TodoItemBean();

                    todoItemBean.setTodoId(cursor.getString(idx++));
                    todoItemBean.setTodoItemId(cursor.getString(idx++));
                    todoItemBean.setContent(cursor.getString(idx++));
                    todoItemBean.setCreatedDate(cursor.getString(idx++));
                    todoItemBean.setDueDate(cursor.getString(idx++));
                    todoItemBean.setUpdateDate(cursor.getString(idx++));
                    todoItemBean.setAuthorId(cursor.getString(idx++));
                    todoItemBean.setAuthorName(cursor.getString(idx++));
                    todoItemBean.setResponsiblePartyId(cursor.getString(idx++));
                    todoItemBean.setResponsiblePartyName(cursor.getString(idx++));
                    todoItemBean.setCommentCount(Integer.parseInt(cursor.getString(idx++)));
                    todoItemBean.setCompleted(Boolean.parseBoolean(cursor.getString(idx++)));
                    
                    if(todoItemBean.isCompleted())
                        completeTodoItemList.add(todoItemBean);
                    else
                        uncompleteTodoItemList.add(todoItemBean);
                }
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return hashmap;
    }
    
    public void deleteTodoItems(String todoId,String todoItemId){
        
        String sql = formatSql(ISql.DELETE_TODO_ITEM, todoId);
        
        if(todoItemId != null && todoItemId.trim().length() != 0){
            sql += " AND todo_item_id='" + escapeSql(todoItemId) + "'";
        }
        
        execNonQuery(sql);
    }
    
    /**
     * Values go in the column order that the item readers expect; the comment count and completed
     * flag are stored as text.
     */
    public void insertTodoItem(TodoItemBean todoItem){
        
        String sql = formatSql(ISql.INSERT_TODO_ITEM, 
                todoItem.getTodoId(), todoItem.getTodoItemId(), todoItem.getContent(), todoItem.getCreatedDate(), 
                todoItem.getDueDate(), todoItem.getUpdateDate(), todoItem.getAuthorId(), todoItem.getAuthorName(),
                todoItem.getResponsiblePartyId(), todoItem.getResponsiblePartyName(), String.valueOf(todoItem.getCommentCount()),
                String.valueOf(todoItem.isCompleted()));
        
        execNonQuery(sql);
    }
    
    /**
     * Splits the project's lists by their completed flag: key true holds completed lists, key
     * false the rest; both keys are always present, even when empty.
     */
    public HashMap<Boolean,ArrayList<TodoBean>> getTodo(String projectId){
        
        HashMap<Boolean, ArrayList<TodoBean>> hashmap = new HashMap<Boolean, ArrayList<TodoBean>>();
        
        ArrayList<TodoBean> uncompleteTodoList = new ArrayList<TodoBean>();
        ArrayList<TodoBean> completeTodoList = new ArrayList<TodoBean>();
        
        hashmap.put(true, completeTodoList);
        hashmap.put(false, uncompleteTodoList);
        
        String sql = formatSql(ISql.SELECT_TODO, projectId);
        
        Cursor cursor = execQuery(sql);
    
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                while(cursor.moveToNext()){
                    
                    int i = 0;
                    
                    TodoBean todoBean = new TodoBean();
                    
                    todoBean.setProjectId(cursor.getString(i++));
                    todoBean.setTodoId(cursor.getString(i++));
                    todoBean.setName(cursor.getString(i++));
                    todoBean.setDescription(cursor.getString(i++));
                    todoBean.setMilestoneId(cursor.getString(i++));
                    // The counts and flags are stored as text; a non-numeric count makes
                    // Integer.parseInt throw NumberFormatException.
                    todoBean.setCompleteCount(Integer.parseInt(cursor.getString(i++)));
                    todoBean.setUncompleteCount(Integer.parseInt(cursor.getString(i++)));
                    todoBean.setCompleted(Boolean.parseBoolean(cursor.getString(i++)));
                    todoBean.setPrivate(Boolean.parseBoolean(cursor.getString(i++)));
                    
                    if(todoBean.isCompleted())
                        completeTodoList.add(todoBean);
                    else
                        uncompleteTodoList.add(todoBean);
                }
            }
        }
        
        if(cursor != null)
            cursor.close();
        
        return hashmap;
    }
    
    /**
     * Deletes the project's lists, or only the one with todoId when it is not blank.
     */
    public void deleteTodo(String projectId, String todoId){
        String sql = formatSql(ISql.DELETE_TODO, projectId);
        
        if(todoId != null && todoId.trim().length() != 0){
            // The list id is passed as a bind argument for the ? rather than spliced into the SQL
            // text.
            execNonQuery(sql + " AND todo_id=?", new Object[] { todoId });
        } else {
            execNonQuery(sql);
        }
    }
    
    public void insertTodo(TodoBean todo){
        
        String sql = formatSql(ISql.INSERT_TODO, todo.getProjectId(), todo.getTodoId(), 
                todo.getName(), todo.getDescription(), todo.getMilestoneId(), 
                String.valueOf(todo.getCompleteCount()), String.valueOf(todo.getUncompleteCount()),
                String.valueOf(todo.isCompleted()), String.valueOf(todo.isPrivate()));
        
        execNonQuery(sql);
    }
    
    /**
     * Splits the user's projects by status into ACTIVE and ARCHIVE lists, each sorted by name;
     * both keys are always present. Any status other than ACTIVE goes to the archive list.
     */
    public HashMap<ProjectBean.Status, ArrayList<ProjectBean>> getProjects(String userId){
        
        String sql = formatSql(ISql.SELECT_PROJECT, userId);
        Cursor cursor = execQuery(sql);
        
        HashMap<ProjectBean.Status, ArrayList<ProjectBean>> hashmap = new HashMap<ProjectBean.Status, ArrayList<ProjectBean>>();
        
        ArrayList<ProjectBean> activeProjectList = new ArrayList<ProjectBean>();
        ArrayList<ProjectBean> archiveProjectList = new ArrayList<ProjectBean>();
        
        hashmap.put(ProjectBean.Status.ACTIVE, activeProjectList);
        hashmap.put(ProjectBean.Status.ARCHIVE, archiveProjectList);
        
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                while(cursor.moveToNext()){
                    
                    // Index 0 is user_id, which the bean does not need.
                    int idx = 1;
                    
                    ProjectBean project = new ProjectBean();
                    project.setProjectId(cursor.getString(idx++));
                    project.setName(cursor.getString(idx++));
                    project.setStatus(cursor.getString(idx++));
                    project.setCompanyId(cursor.getString(idx++));
                    project.setCompanyName(cursor.getString(idx++));
                    project.setCreatedDate(cursor.getString(idx++));
                    project.setLastChangeDate(cursor.getString(idx++));
                    
                    if(project.getStatus() == ProjectBean.Status.ACTIVE)
                        activeProjectList.add(project);
                    else
                        archiveProjectList.add(project);
                }
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return hashmap;
    }
    
    /**
     * Removes every cached project of the user; recent_projects rows are kept and need
     * deleteRecentProject.
     */
    public void deleteProject(String userId){
        String sql = formatSql(ISql.DELETE_PROJECT, userId);
        execNonQuery(sql);
    }
    
    /**
     * The status enum is stored by its toString form, which setStatus must be able to turn back
     * into the same status when read.
     */
    public void insertProject(String userId, ProjectBean project){
        
        String sql = formatSql(ISql.INSERT_PROJECT,
                userId, project.getProjectId(), project.getName(), project.getStatus().toString(),
                project.getCompanyId(), project.getCompanyName(), 
                project.getCreatedDate(), project.getLastChangeDate());
        
        execNonQuery(sql);
    }
    
    /**
     * Here the id is checked with length() only, so an id made of spaces is still added as a
     * filter; a null or empty id deletes every milestone of the project.
     */
    public void deleteMilestone(String projectId, String milestoneId){
        
        String sql = formatSql(ISql.DELETE_MILESTONE, projectId);
        
        if(milestoneId != null && milestoneId.length() != 0)
            sql += " AND milestone_id='" + escapeSql(milestoneId) + "'";
        
        execNonQuery(sql);
    }
    
    /**
     * The project id is passed separately and stored in column 0, which getMessages skips when
     * reading.
     */
    public void insertMessage(String projectId, MessageBean message){
        
        String sql = formatSql(ISql.INSERT_MESSAGE, projectId, message.getMessageId(),
                message.getTitle(), message.getDisplayBody(), message.getPostDate(), message.getAuthorId(), 
                message.getAuthorName(), message.getCategoryId(), String.valueOf(message.getCommentCount()),
                String.valueOf(message.getAttachmentCount()), String.valueOf(message.isPrivate()));
        
        execNonQuery(sql);
    }
    
    public void deleteMessage(String projectId, String messageId){
        
        String sql = formatSql(ISql.DELETE_MESSAGE, projectId);
        
        if(messageId != null && messageId.trim().length() != 0){
            sql += " AND message_id='" + escapeSql(messageId) + "'";
        }
        
        execNonQuery(sql);
    }
    
    /**
     * Returns an empty list, never null, when the project has no messages; rows come newest post
     * first.
     */
    public ArrayList<MessageBean> getMessages(String projectId){
        
        ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
        
        String sql = formatSql(ISql.SELECT_MESSAGE, projectId);
        Cursor cursor = execQuery(sql);
        
        if(cursor != null) {
            
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    
                    int idx = 1;
                    
                    MessageBean message = new MessageBean();
                    message.setMessageId(cursor.getString(idx++));
                    message.setTitle(cursor.getString(idx++));
                    message.setDisplayBody(cursor.getString(idx++));
                    message.setPostDate(cursor.getString(idx++));
                    
                    message.setAuthorId(cursor.getString(idx++));
                    message.setAuthorName(cursor.getString(idx++));
                    message.setCategoryId(cursor.getString(idx++));
                    
                    // A comment or attachment count that is missing or not a number is read as 0
                    // instead of failing the whole load.
                    try {
                        message.setCommentCount(Integer.parseInt(cursor.getString(idx++)));    
                    }catch(Exception e){
                        message.setCommentCount(0);
                    }
                    
                    try {
                        message.setAttachmentCount(Integer.parseInt(cursor.getString(idx++)));
                    }catch(Exception e){
                        message.setAttachmentCount(0);
                    }
                    message.setPrivate(Boolean.parseBoolean(cursor.getString(idx++)));
                    
                    // One extra query per message sets the read flag for the user held in
                    // Constant.user, so that user must be set before this is called.
                    message.setRead(isMessageRead(Constant.user.getAuthorId(), message.getMessageId()));
                    
                    messages.add(message);
                }
            }
        }
        
        cursor.close();
        
        return messages;
    }
    
    /**
     * Returns an empty list when the project has no milestones; the column positions follow
     * INSERT_MILESTONE.
     */
    public ArrayList<MilestoneBean> getMilestones(String projectId){
        
        ArrayList<MilestoneBean> milestones = new ArrayList<MilestoneBean>();
        
        String sql = formatSql(ISql.SELECT_MILESTONE, projectId);
        Cursor cursor = execQuery(sql);
        
        if(cursor != null) {
            
            if(cursor.getCount() > 0) {
                
                while(cursor.moveToNext()){
                    
                    int idx = 0;
                    
                    MilestoneBean milestone = new MilestoneBean();
                    milestone.setProjectId(cursor.getString(idx++));
                    milestone.setMilestoneId(cursor.getString(idx++));
                    milestone.setTitle(cursor.getString(idx++));
                    milestone.setAuthorId(cursor.getString(idx++));
                    milestone.setAuthorName(cursor.getString(idx++));
                    milestone.setResponsiblePartyId(cursor.getString(idx++));
                    milestone.setResponsiblePartyName(cursor.getString(idx++));
                    // Boolean.valueOf(String) gives true only for "true", ignoring case, as
                    // insertMilestone and markMilestone write it.
                    milestone.setCompleted(Boolean.valueOf(cursor.getString(idx++)));
                    milestone.setCommentCount(Integer.parseInt(cursor.getString(idx++)));
                    milestone.setCreatedDate(cursor.getString(idx++));
                    milestone.setStartDate(cursor.getString(idx++));
                    milestone.setDeadLineDate(cursor.getString(idx++));
                    
                    milestones.add(milestone);
                }
            }
        }
        
        cursor.close();

        return milestones;
    }
    
    /**
     * The boolean and the int count are passed unconverted; formatSql turns them to text.
     */
    public void insertMilestone(MilestoneBean milestone){
        
        String sql = formatSql(ISql.INSERT_MILESTONE, milestone.getProjectId(), milestone.getMilestoneId(),
                milestone.getTitle(), milestone.getAuthorId(),milestone.getAuthorName(), milestone.getResponsiblePartyId(), 
                milestone.getResponsiblePartyName(), milestone.isCompleted(),
                milestone.getCommentCount(), milestone.getCreatedDate(), milestone.getStartDate(), 
                milestone.getDeadLineDate());
        
        execNonQuery(sql);
    }
    
    /**
     * Returns "" when the key has no row; if several rows match, only the first is used.
     */
    public String getCustomData(String key){
        
        String value = "";
        String sql = formatSql(ISql.SELECT_CUSTOM_DATA, key);
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.moveToNext()){
                value = cursor.getString(0);
            }
        }
        
        if(cursor != null){
            cursor.close();
        }
        
        return value;
    }
    
    public void updateCustomData(String key, String value){
        
        String sql = formatSql(ISql.UPDATE_CUSTOM_DATA, value, key);
        execNonQuery(sql);
    }
    
    /**
     * A null category is ignored rather than written.
     */
    public void insertCategory(CategoryBean category) {

        if(category != null) {
            String sql = formatSql(ISql.INSERT_CATEGORY, category.getProjectId(), category.getCategoryId(), category.getCategory());
            execNonQuery(sql);
        }
    }
    
    /**
     * Returns null when the project has no categories; columns are read in INSERT_CATEGORY order.
     */
    public ArrayList<CategoryBean> getCategories(String projectId) {
        
        ArrayList<CategoryBean> categoryList = null;
        
        String sql = formatSql(ISql.SELECT_CATEGORY, projectId);
        Cursor cursor = execQuery(sql);
        
        if(cursor != null) {
            
            if(cursor.getCount() > 0){
                
                categoryList = new ArrayList<CategoryBean>();
                
                while(cursor.moveToNext()) {
                    
                    int idx = 0;
                    
                    CategoryBean category = new CategoryBean();
                    category.setProjectId(cursor.getString(idx++));
                    category.setCategoryId(cursor.getString(idx++));
                    category.setCategory(cursor.getString(idx++));
                    
                    categoryList.add(category);
                }
            }
        }
        
        cursor.close();
        
        return categoryList;
    }
    
    /**
     * Nothing is written when either projectId or person is null.
     */
    public void insertPerson(String projectId, PersonBean person){
        
        if(projectId != null && person != null )
            execNonQuery(formatSql(ISql.INSERT_PEOPLE, projectId, person.getAuthorId(),
                person.getFirstName(), person.getLastName(),
                person.getTitle(), person.getEmailId(), 
                person.getMobileNumber(), person.getAvatarUrl()));
    }
    
    /**
     * Returns null when no people are stored for the project; columns are read in the
     * SELECT_PEOPLE order, sorted by first name.
     */
    public ArrayList<PersonBean> getPeople(String projectId){
        
        ArrayList<PersonBean> people = null;
        
        String sql = formatSql(ISql.SELECT_PEOPLE, projectId);
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
            
            if(cursor.getCount() > 0){
                
                people = new ArrayList<PersonBean>(); 
                
                while(cursor.moveToNext()){
                    
                    int idx = 0;
                    
                    PersonBean person = new PersonBean();
                    person.setAuthorId(cursor.getString(idx++));
                    person.setFirstName(cursor.getString(idx++));
                    person.setLastName(cursor.getString(idx++));
                    person.setTitle(cursor.getString(idx++));
                    person.setEmailId(cursor.getString(idx++));
                    person.setMobileNumber(cursor.getString(idx++));
                    person.setAvatarUrl(cursor.getString(idx++));
                    
                    people.add(person);
                }
            }
        }
        
        cursor.close();
        
        return people;
    }
    
    /**
     * Looks the person up across all projects and takes the first match; returns "" when no row
     * matches or the stored URL is NULL.
     */
    public String getAvatarUrl(String authorId){
        
        String url = null;

        Cursor cursor = execQuery("SELECT image_url FROM people WHERE author_id='"
                + escapeSql(authorId) + "'");
        
        if(cursor != null) {

            if(cursor.moveToNext()){
                url = cursor.getString(cursor.getColumnIndex("image_url"));
            }
        }
        cursor.close();

        return url == null ? "" : url;
    }
    
    /**
     * True when the author id appears in the people table for any project.
     */
    public boolean personExists(String authorId){
        
        boolean exists = false;

        String sql = "SELECT DISTINCT(author_id), first_name, last_name, title, email_id, mobile_number, image_url"
                + " FROM people WHERE author_id='" + escapeSql(authorId) + "' ORDER BY first_name";
        
        Cursor cursor = execQuery(sql);
        
        if(cursor != null){
           exists = cursor.getCount() != 0;
           cursor.close(); 
        }
        
        return exists;
    }

    /**
     * Creates the key's row, or replaces it when the key conflicts with a uniqueness constraint;
     * updateCustomData only changes rows that already exist.
     */
    public void insertCustomData(String key, String value){

        String sql = formatSql(ISql.INSERT_CUSTOM_DATA, key, value);
        execNonQuery(sql);
    }
    
    /**
     * Removes every person stored for the project, typically before its people are written again
     * with insertPerson.
     */
    public void deletePeople(String projectId){
        
        String sql  = formatSql(ISql.DELETE_PEOPLE, projectId);
        execNonQuery(sql);
    }
    
    /**
     * Removes every category of the project; insertCategory adds them back one at a time.
     */
    public void deleteCategory(String projectId){
        
        String sql  = formatSql(ISql.DELETE_CATEGORY, projectId);
        execNonQuery(sql);
    }
    
}
