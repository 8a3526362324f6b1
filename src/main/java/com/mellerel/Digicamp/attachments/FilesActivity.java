/*
 * Shows a project's cached attachments under date headings and opens a tapped one by its URL.
 * Creation needs a current project. It reads the saved company and credentials, then fills the
 * list from the database. A refresh runs AttachmentTask against the service to recache the files,
 * then rebuilds the list from that cache.
 */
package com.mellerel.Digicamp.attachments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseExpandableListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.DateUtils;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;

public class FilesActivity extends BaseExpandableListActivity {

	private FileExpandableAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.files);
		
		// Initialise
		mContext = this;
		TAG = "FilesActivity";
		
		// Find Views
		findViews();

		// is there a valid project ?
		if( Constant.currentProject == null )
		{
			// With no current project the screen closes before any header or adapter is set.
			finish();
		}
		else
		{
			company = Util.getPreferenceValue(mContext,
					"COMPANY");
			username = Util.getPreferenceValue(mContext,
					"USER");
			password = Util.getPreferenceValue(mContext,
					"PASS");
			
			setHeader(FilesActivity.this, R.string.heading_files, true);			
			setHomeVisible(true);
			setInfoVisible(true);
			
			// set breadcrumb
			setBreadCrumb( new StringBuilder( getString(R.string.heading_project) )
				.append(" > ")
				.append(Constant.currentProject.getName())
				.append(" > ")
				.append( getString(R.string.heading_files) ).toString() );
			
			// Set Adapter
			setAdapter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The shared current project is checked again on each resume, and the screen closes if it
		// has become null.
		if( Constant.currentProject == null )
			finish();
	}

	@Override
	public void findViews() {
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		AttachmentBean attachment = adapter.getChild(groupPosition, childPosition);
		
		// getUrl decodes the stored URL first. Returning true marks the click as handled.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				attachment.getUrl() ));
		startActivity(intent);
		
		return true;
	}

	private void setAdapter()
	{
		ArrayList<FileBean> files = Constant.database.getFiles(Constant.currentProject.getProjectId());
		
		// A fresh adapter is built on each call, so sections from an earlier load are not
		// duplicated, and files gone from the service leave the list.
		adapter = new FileExpandableAdapter(mContext,
				new ArrayList<String>(), new ArrayList<ArrayList<AttachmentBean>>());
		
		setListAdapter(adapter);
		
		if( files != null )
		{
			for( FileBean f : files )
			{
				// Each file record becomes one section, with its yyyy-MM-dd date reformatted as
				// weekday, day, short month and year for the heading.
				adapter.addSection( DateUtils.convertDateToFormat("yyyy-MM-dd", "EEE, dd MMM yyyy", f.getDate()) ,
						f.getAttachments() );
			}
		}
		
		expandAll();
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		
		AttachmentTask refreshAttachmentTask = new AttachmentTask(
				mContext, getString(R.string.lt_files),
				getString(R.string.lm_files), false, new AttachmentTask.AttachmentCallback() 
				{	
					@Override
					public void onError(Errors error) 
					{
						Util.showError(mContext, error);
					}
					
					@Override
					public void onCompleted() {
						// Runs only after a successful refresh, once the parser has recached the
						// files.
						setAdapter();
					}
					
					// Left empty because the refresh action publishes no progress.
					@Override
					public void onAttachmentFound(AttachmentBean bean) 
					{
					}
				}, AttachmentTask.AttachmentAction.REFRESH_ATTACHMENTS);
		
		// Arguments must stay in the order AttachmentTask reads: company, user name, password,
		// project id.
		refreshAttachmentTask.execute(company, username, password, Constant.currentProject.getProjectId());
	}
}
