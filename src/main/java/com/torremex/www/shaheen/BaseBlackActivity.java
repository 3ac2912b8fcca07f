/*
 * Same toolbar helper as BaseActivity, but the navigation icon is drawn in
 * AppColors.COLOR_PRIMARY. Subclasses assign toolbar and call initMaterialMenu before
 * setToolbarTitle, which installs both and sets the title. A null toolbar there throws.
 */
package com.torremex.www.shaheen;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;

public class BaseBlackActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    public void initMaterialMenu(){
        // A fresh drawable per call; only the colour differs from BaseActivity's version.
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY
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
        // Must precede getSupportActionBar so the title is set on this toolbar's bar.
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
