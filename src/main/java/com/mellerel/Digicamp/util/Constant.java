package com.mellerel.Digicamp.util;

import android.content.Context;

import com.mellerel.Digicamp.company.CompanyBean;
import com.mellerel.Digicamp.database.DigicampProDB;
import com.mellerel.Digicamp.message.CategoryBean;
import com.mellerel.Digicamp.message.MessageBean;
import com.mellerel.Digicamp.milestone.MilestoneBean;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.project.ProjectBean;
import com.mellerel.Digicamp.timeentry.TimeEntryBean;
import com.mellerel.Digicamp.todo.TodoBean;
import com.mellerel.Digicamp.todo.TodoItemBean;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {

	public static final String ALL_PEOPLE = "all_people";
	
	public static PersonBean user = null;
	public static PersonBean currentPerson = null;
	public static ProjectBean currentProject = null;

	public static MessageBean currentMessage = null;
	public static MessageBean updatedMessage = null;
	public static MessageBean newlyPostedMessage = null;
	
	public static TodoBean currentTodo = null;
	public static TodoBean newlyPostedTodo = null;
	public static TodoBean updatedTodo = null;
	
	public static TodoItemBean currentTodoItem = null;
	public static TodoItemBean newlyPostedTodoItem = null;
	
	public static MilestoneBean currentMilestone = null;
	public static MilestoneBean newlyCreatedMilestone = null;
	
	public static ArrayList<CategoryBean> currentCategories = null;
	public static CompanyBean currentCompany = null;
	public static TimeEntryBean currentTimeEntry = null;
	
	/**
	 * cleanUp does not touch this cache, unlike the other object fields.
	 */
	public static HashMap<String, ArrayList<PersonBean>> peopleMap = null;
	
	/**
	 * It is assigned outside this class. cleanUp closes it and sets it to null, so it has to be
	 * reassigned before the next use.
	 */
	public static DigicampProDB database = null;
	
	public static void cleanUp(Context context) {
		// Every SharedPrefKeys key except EMAIL_ID is written here, all blank apart from REMEMBER,
		// which is set to NO.
		HashMap<String, String> pref = new HashMap<String, String>();
		pref.put(SharedPrefKeys.COMPANY, "");
		pref.put(SharedPrefKeys.USERNAME, "");
		pref.put(SharedPrefKeys.PASSWORD, "");
		pref.put(SharedPrefKeys.AUTHOR_ID, "");
		pref.put(SharedPrefKeys.AVATAR_URL, "");
		pref.put(SharedPrefKeys.FIRST_NAME, "");
		pref.put(SharedPrefKeys.LAST_NAME, "");
		pref.put(SharedPrefKeys.TITLE, "");
		pref.put(SharedPrefKeys.REMEMBER, SharedPrefValues.NO);
		Util.savePreference(context, pref);
		
		user = null;
		currentPerson = null;
		
		currentMessage = null;
		currentProject = null;
		currentCategories = null;
		updatedMessage = null;
		newlyPostedMessage = null;
		
		currentTodo = null;
		newlyPostedTodo = null;
		updatedTodo = null;
		
		currentTodoItem = null;
		newlyPostedTodoItem = null;
		
		currentMilestone = null;
		newlyCreatedMilestone = null;
		
		currentCompany = null;
		currentTimeEntry = null;
		
		database.close();
		database = null;
	}
	
	/**
	 * The stored names differ from the field names for USERNAME (USER), PASSWORD (PASS) and
	 * REMEMBER (REMEMBER_ME). Changing any of these strings would leave values already saved under
	 * the old name unread.
	 */
	public interface SharedPrefKeys {
		String COMPANY = "COMPANY";
		String USERNAME = "USER";
		String PASSWORD = "PASS";
		String AUTHOR_ID = "AUTHOR_ID";
		String AVATAR_URL = "AVATAR_URL";
		String FIRST_NAME = "FIRST_NAME";
		String LAST_NAME = "LAST_NAME";
		String TITLE = "TITLE";
		String EMAIL_ID = "EMAIL_ID";
		String REMEMBER = "REMEMBER_ME";
	}
	/**
	 * These are the two values stored under REMEMBER; cleanUp writes NO.
	 */
	public interface SharedPrefValues {		
		String YES = "YES";
		String NO = "NO";
	}
	
	public interface SyncCount {
		int COMPLETED_TODO_ITEMS = 20;
		int CURRENT_TODO_ITEMS = 20;
	}
}
