/*
 * Lists companies for the logged-in user: all of them, or only those of Constant.currentProject
 * when one is set. It starts a CompanyTask with credentials read from preferences and feeds each
 * company the task reports into a string adapter. The bean list and the adapter are filled in
 * step, so a list position indexes the matching bean. onListItemClick stores that bean in
 * Constant.currentCompany and opens CompanyDetailActivity. A refresh rebuilds both lists and
 * fetches again. The empty view is hidden while loading and shown only when the task ends with no
 * rows.
 */
package com.mellerel.Digicamp.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseListActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.ArrayList;

public class CompanyMainActivity extends BaseListActivity {
	
	private ArrayAdapter<String> adapter;
	/**
	 * Index i holds the bean whose name is adapter item i; onListItemClick depends on this.
	 */
	private ArrayList<CompanyBean> companies;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.companies);
		findViews();
		
		mContext = this;
		TAG = "COMPANY_MAIN_ACTIVITY";

		if(Constant.user == null){ finish(); return; }
		
		setHeader(this, R.string.heading_companies, true);
		
		if(Constant.currentProject == null){
			setBreadCrumb(getString(R.string.heading_companies));
			setHomeVisible(false);
		}else{
			setBreadCrumb(getString(R.string.heading_project) + " > " + 
			Constant.currentProject.getName() + " > " + 
			getString(R.string.heading_companies));
		}
		
		// Read once here and reused by every refresh.
		company  = Util.getPreferenceValue(mContext, "COMPANY");
		username = Util.getPreferenceValue(mContext, "USER");
		password = Util.getPreferenceValue(mContext, "PASS");

		setAdapter();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		setAdapter();
	}
	
	/**
	 * Both lists are replaced with new empty ones before the task starts, so a refresh never mixes
	 * old and new rows. Rows then arrive one at a time through callback.
	 */
	private void setAdapter(){
		companies = new ArrayList<CompanyBean>();
		ArrayList<String> companyData = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(mContext, R.layout.raw_spinner, R.id.txtSpinnerItem, companyData);
		setListAdapter(adapter);
		
		CompanyTask task = new CompanyTask(
		mContext, 
		getString(R.string.lt_companies), 
		getString(R.string.lm_companies),
		callback);
		
		findViewById(android.R.id.empty).setVisibility(View.GONE);
		// A fourth parameter makes CompanyTask request the companies of that project. With three
		// parameters no project id is sent.
		if(Constant.currentProject == null){
			task.execute(company, username, password);
		}else{
			task.execute(company, username, password, Constant.currentProject.getProjectId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(Constant.user == null){ finish(); return; }
		
	}
	
	@Override
	public void findViews() {
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position maps straight into companies because onCompanyFound appends to it in the
		// same order as to the adapter.
		Constant.currentCompany = companies.get(position);
		
		Intent intent = new Intent(mContext, CompanyDetailActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.removeItem(R.id.menu_company);
		
		return true;
	}
	
	private CompanyTask.CompanyCallback callback = new CompanyTask.CompanyCallback() {
		
		@Override
		public void onError(Errors error) {
			Util.alertbox(mContext, "Error", "" + error);
			
			// The empty view appears only if no company arrived before the error; rows already
			// shown are kept.
			if(adapter.getCount() == 0){
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onCompleted() {
			if(adapter.getCount() == 0){
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onCompanyFound(CompanyBean company) {
			// The bean is appended first and then its name, keeping the two lists aligned.
			companies.add(company);
			adapter.add(company.getName());
			adapter.notifyDataSetChanged();
		}
	};
}
