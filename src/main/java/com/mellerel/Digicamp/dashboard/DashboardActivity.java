/*
 * Home screen that closes whenever no user is stored in Constant.user, both on creation and on
 * resume. It hides the breadcrumb and the home, info and project icons of the shared header. Two
 * handlers have the public void(View) form that a layout onClick attribute needs: one shows a
 * placeholder alert, the other opens ProjectMainActivity.
 */
package com.mellerel.Digicamp.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellerel.Digicamp.R;
import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

public class DashboardActivity extends BaseActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        findViews();
        
        mContext = this;
        TAG = "DashboardActivity";
        if(Constant.user == null){ finish(); return; }
        setHeader(this, R.string.heading_dashboard, true);
        setBreadCrumbVisible(false);
        setHomeVisible(false);
        setInfoVisible(false);
        setProjectVisible(false);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Constant.user == null){ finish(); return; }
	}
	
	public void findViews(){
		
	}
	
	public void btnDashboardClick(View v){
		Util.alertbox(mContext, null, "Work in progress...");
	}
	
	public void btnProjectClick(View v){
		Intent intent = new Intent(this, ProjectMainActivity.class);
		startActivity(intent);
	}
}
