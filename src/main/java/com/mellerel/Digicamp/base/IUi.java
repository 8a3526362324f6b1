package com.mellerel.Digicamp.base;

import android.app.Activity;

interface IUi {
    void findViews();

    void setHeader(Activity mContext, int title, boolean hasBackButton);
    void setHeader(Activity mContext, String title, boolean hasBackButton);
    
    void setFooter(Activity mContext, boolean hasFooter);
}
