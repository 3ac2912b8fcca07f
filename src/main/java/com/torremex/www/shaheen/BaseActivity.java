/*
 * Base screen whose navigation icon is drawn in AppColors.COLOR_GRAY. A subclass assigns toolbar,
 * calls initMaterialMenu, then calls setToolbarTitle. That call makes the toolbar the action bar,
 * uses materialMenu as its icon and sets the title. A null toolbar at that point throws.
 */
package com.torremex.www.shaheen;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    public void initMaterialMenu(){
        // Builds a new drawable on each call, so any icon state set on the previous one is lost.
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_GRAY
                , MaterialMenuDrawable.Stroke.THIN);
        // Only "ar" and "en" call setRTLEnabled. Any other value, or null, leaves materialMenu as constructed.
        if (AppState.language != null){
            if (AppState.language.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if (AppState.language.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }
    }

    public void setToolbarTitle(Resources resources, int titleRes, String titleStr){
        // Makes getSupportActionBar below return a bar backed by this toolbar, so the title lands
        // on it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // A titleRes of 0 means titleStr is used. Any nonzero id wins over titleStr.
        if (titleRes == 0){
            if (titleStr != null && getSupportActionBar() != null){
                getSupportActionBar().setTitle(titleStr);
            }
        }else {
            if (getSupportActionBar() != null){
                getSupportActionBar().setTitle(resources.getString(titleRes));
            }
        }
    }
}
