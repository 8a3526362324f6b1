/*
 * Screen setup contract: finding views, showing or hiding a header titled by string resource or by
 * text, and showing or hiding a footer.
 */
package com.mellerel.Digicamp.base;

import android.app.Activity;

interface IUi {
    void findViews();

    void setHeader(Activity activity, int title, boolean showDefaultItems);
    void setHeader(Activity activity, String title, boolean showDefaultItems);
    
    void setFooter(Activity activity, boolean hasFooter);
}
