/*
 * Shows the company stored in Constant.currentCompany as read-only text fields, with a breadcrumb
 * that depends on whether a project is selected. The company must be chosen before this screen
 * starts; CompanyMainActivity sets it on a list click. If it is missing, the activity closes both
 * on creation and on every resume. findViews has to run after setContentView, because it looks up
 * views in the layout that call inflates.
 */
package com.mellerel.Digicamp.company;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.util.Constant;

public class CompanyDetailActivity extends BaseActivity{
	
	private TextView txtCompanyName;
	private TextView txtAddress1;
	private TextView txtAddress2;
	private TextView txtCity;
	private TextView txtState;
	private TextView txtCountry;
	private TextView txtWebsite;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.company_detail);
		findViews();
		
		mContext = this;
		TAG = "COMPANY_DETAIL_ACTIVITY";
		
		setHeader(this, R.string.heading_companies, true);
		// The header is set up before this check, so it exists even when the screen closes at
		// once. The return stops the getters below from running on a null company.
		if(Constant.currentCompany == null){ finish(); return; }
		
		// With no project the breadcrumb is only "Companies > Detail" and home is hidden. With a
		// project it is prefixed with the project heading and the project's name.
		if(Constant.currentProject == null){
			setBreadCrumb(getString(R.string.heading_companies) + " > Detail");
			setHomeVisible(false);
		}else{
			setBreadCrumb(getString(R.string.heading_project) + " > " +
			Constant.currentProject.getName() + " > " +
			getString(R.string.heading_companies) + " > Detail");
		}

		txtCompanyName.setText(Constant.currentCompany.getName());
		txtAddress1.setText(Constant.currentCompany.getAddr1());
		txtAddress2.setText(Constant.currentCompany.getAddr2());
		txtCity.setText(Constant.currentCompany.getCity());
		txtCountry.setText(Constant.currentCompany.getCountry());
		txtState.setText(Constant.currentCompany.getState());
		txtWebsite.setText(Constant.currentCompany.getWebUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen if the selection was cleared while it was in the background.
		if(Constant.currentCompany == null){ finish(); return; }
	}
	
	public void findViews(){
		txtCompanyName  = (TextView)findViewById(R.id.txtCompanyName);
		txtAddress1     = (TextView)findViewById(R.id.txtAddress1);
		txtAddress2     = (TextView)findViewById(R.id.txtAddress2);
		txtCity      	= (TextView)findViewById(R.id.txtCity);
		txtState        = (TextView)findViewById(R.id.txtState);
		txtCountry      = (TextView)findViewById(R.id.txtCountry);
		txtWebsite      = (TextView)findViewById(R.id.txtWebsite);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Removes the company and refresh entries from the menu built by super. Returning true
		// keeps the remaining menu shown.
		menu.removeItem(R.id.menu_company);
		menu.removeItem(R.id.menu_refresh);
		
		return true;
	}
}
