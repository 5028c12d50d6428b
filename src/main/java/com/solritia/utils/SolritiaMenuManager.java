/*
 * Handles option-menu selections for an activity, finishing that activity when the exit item is
 * chosen and ignoring every other item.
 */
package com.solritia.utils;

import android.app.Activity;
import android.view.MenuItem;

import com.velvitec.framework.MenuManager;
import com.solritia.brostache.R;

public class SolritiaMenuManager extends MenuManager{

    public SolritiaMenuManager(Activity activity, int menu) {
        super(activity, menu);
    }

    @Override
    public void handleMenuSelection(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_item_exit:
                activity.finish();
                break;
        }
    }

}
