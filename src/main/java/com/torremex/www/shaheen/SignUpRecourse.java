/*
 * Shows either the terms page or the privacy-policy page in a WebView, picked by the boolean
 * "IsTerms" intent extra. onCreate reads the extra into showTerms before initUi, because initUi
 * picks the toolbar title from it, and the same flag then picks the page to load. The inherited
 * material menu is drawn as a back arrow that finishes the activity, and the notification and
 * basket icons are hidden.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.TransitionUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SignUpRecourse extends BaseActivity {
    private ImageView notificationImage, basketImage;
    /**
     * Defaults to false, so a missing extra shows the privacy policy.
     */
    boolean showTerms = false;
    private WebView webView;
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notificationImage = (ImageView) findViewById(R.id.notification);
        basketImage = (ImageView) findViewById(R.id.basket);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void initUi() {
        // Installed before the layout is inflated, so crashes during setContentView also reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                SignUpRecourse.class, "SignUpRecourse"));
        setContentView(R.layout.activity_sign_up_recourse);
        bindViews();
        initMaterialMenu();
        materialMenu.setIconState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.ARROW);
        if (showTerms) {
            setToolbarTitle(getResources(), R.string.Terms_st, null);
        } else {
            setToolbarTitle(getResources(), R.string.PrivacyPolicy_st, null);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notificationImage.setVisibility(View.GONE);
        basketImage.setVisibility(View.GONE);
    }
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-left transition after the default back handling finishes the activity.
        TransitionUtils.overrideSlideLeft(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("IsTerms")) {
            showTerms =  intent.getBooleanExtra("IsTerms",false);
        }
        initUi();
        if (showTerms) {
            webView.loadUrl("https://shop.example/CakeShop.WebAPI/terms.html");

        } else {
            webView.loadUrl("https://shop.example/CakeShop.WebAPI/Privacy_policy.html");

        }

    }
}
