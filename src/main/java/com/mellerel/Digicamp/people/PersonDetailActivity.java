/*
 * Shows the details of Constant.currentPerson, set by the people list, and loads its avatar
 * through an ImageLoader that shows the avatar drawable until the image arrives. The screen closes
 * when no person is set, checked on creation and again on resume. The refresh menu item is
 * removed.
 */
package com.mellerel.Digicamp.people;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.ImageLoader;

public class PersonDetailActivity extends BaseActivity
{
	private ImageView imgPerson;
	private TextView txtPersonName;
	private TextView txtEmailId;
	private TextView txtFirstName;
	private TextView txtLastName;
	private TextView txtTitle;
	private TextView txtContact;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_detail);
		findViews();
		
		mContext = this;
		TAG = "PERSON_DETAIL_ACTIVITY";
		setHeader(this, R.string.heading_people, true);
		// Without a current project the breadcrumb omits the project name, since this screen needs
		// only a person.
		if (Constant.currentProject == null)
		{
			setBreadCrumb(getString(R.string.heading_project) + " > " + getString(R.string.heading_people));
		}
		else
		{
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + getString(R.string.heading_people) + " > Detail");
		}
		
		// finish() does not end onCreate, so the fields are filled only in the else branch.
		if (Constant.currentPerson == null)
		{
			finish();
		}
		else
		{
			txtPersonName.setText(Constant.currentPerson.getName());
			txtEmailId.setText(Constant.currentPerson.getEmailId());
			txtFirstName.setText(Constant.currentPerson.getFirstName());
			txtLastName.setText(Constant.currentPerson.getLastName());
			txtContact.setText(Constant.currentPerson.getMobileNumber());
			txtTitle.setText(Constant.currentPerson.getTitle());
			
			ImageLoader imageLoader = new ImageLoader(mContext);
			imageLoader.setPlaceHolder(R.drawable.avatar);
			// The view is tagged with the URL before loading, as in PeopleAdapter.
			imgPerson.setTag(Constant.currentPerson.getAvatarUrl());
			imageLoader.displayImage(Constant.currentPerson.getAvatarUrl(), this, imgPerson);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (Constant.currentPerson == null)
		{
			finish();
		}
	}
	
	@Override
	public void findViews()
	{
		txtPersonName = (TextView)findViewById(R.id.txtPersonName);
		txtEmailId = (TextView)findViewById(R.id.txtEmailId);
		txtFirstName = (TextView)findViewById(R.id.txtFirstName);
		txtLastName = (TextView)findViewById(R.id.txtLastName);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtContact = (TextView)findViewById(R.id.txtContact);
		imgPerson = (ImageView)findViewById(R.id.imgPerson);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// hiding refresh menu option
		menu.removeItem(R.id.menu_refresh);
		return true;
	}
}
