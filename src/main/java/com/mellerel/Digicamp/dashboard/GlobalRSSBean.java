/*
 * Holds the title and description of one RSS item. setDescription reformats the text as it is
 * stored, and TAGS names the matching XML elements.
 */
package com.mellerel.Digicamp.dashboard;

import android.util.Log;

public class GlobalRSSBean {
	private static final String TAG = "GlobalRSSBean";
	
	private String title;
	private String description;
	
	public void log(){
		Log.d(TAG, "title : " + this.title);
		Log.d(TAG, "description : " + this.description);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// "|" separates the lines of the description
		String[] lines = description.replace("<p>", "").replace("</p>", "").split("\\|");
		if(lines != null && lines.length > 0){
			StringBuffer sb = new StringBuffer();
			for(String line : lines){
				sb.append(line.trim() + "\n");
			}
			this.description = sb.toString();
		}else{
			this.description = "";
		}
	}

	public interface TAGS{
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
	}
}
