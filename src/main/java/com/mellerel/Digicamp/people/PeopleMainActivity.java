/*
 * Lists the current project's people from the local database only, with the refresh menu item
 * removed. Tapping a person stores it in Constant.currentPerson and opens PersonDetailActivity.
 * When no project is set the screen closes, checked both on creation and on resume.
 */
package com.mellerel.Digicamp.people;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseListActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;

public class PeopleMainActivity extends BaseListActivity
{
	
	private PeopleAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people);
		findViews();
		
		mContext = this;
		TAG = "PEOPLE_MAIN_ACTIVITY";
		setHeader(this, R.string.heading_people, true);
		if (Constant.currentProject != null)
		{
			setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > " + getString(R.string.heading_people));
		}
		
		company = Util.getPreferenceValue(mContext, "COMPANY");
		username = Util.getPreferenceValue(mContext, "USER");
		password = Util.getPreferenceValue(mContext, "PASS");
		if (Constant.currentProject == null)
		{
			finish();
		}
		else
		{
			// fetch all the project people list stored in database
			ArrayList<PersonBean> people = Constant.database.getPeople(Constant.currentProject.getProjectId());
			
			// With no stored people no adapter is set, so the list shows the empty view registered
			// in findViews.
			if (people != null && people.size() > 0)
			{
				// people found in local database
				adapter = new PeopleAdapter(mContext, people);

				// The layout animation is installed before the adapter is set, so the rows animate
				// as they first appear.
				LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.list_item_animation);
				getListView().setLayoutAnimation(controller);
				
				setListAdapter(adapter);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (Constant.currentProject == null)
		{
			finish();
		}
	}
	
	@Override
	public void findViews()
	{
		ListView lstPeople = getListView();
		lstPeople.setEmptyView(findViewById(android.R.id.empty));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Item clicks only happen when rows exist, which means the adapter was created. The detail
		// screen reads the chosen person from Constant.currentPerson.
		Constant.currentPerson = adapter.getItem(position);
		Intent intent = new Intent(mContext, PersonDetailActivity.class);
		startActivity(intent);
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
