package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.products.SubCategoriesFragment;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import java.lang.ref.WeakReference;

/**
 * Activity showing SubCategoriesFragment for the category id passed in the intent extras.
 */
public class SubCategory extends BaseBlackActivity {
    private String id, Title;
    private ImageView notification, basket;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupUi and the fragment setup, which use Title and id.
        readIntentExtras();
        AppUtils.loadSessionTokens(this);
        setupUi();
        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            //Creating a fragment Transaction
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // The id arrives as a string extra. If it is missing or not numeric, parseInt throws
            // here.
            SubCategoriesFragment mFragment = SubCategoriesFragment.newInstance(Integer.parseInt(id), "Acme", 1);
            transaction.replace(R.id.container, mFragment);
            transaction.commit();
        }
    }

    private void readIntentExtras() {
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null) {
            Title = mIntent.getExtras().getString("Title");
            id = mIntent.getExtras().getString("id");

        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notification = (ImageView) findViewById(R.id.notification);
        basket = (ImageView) findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
    }

    private void setupUi() {
        // Replaces the process-wide default handler every time this activity sets up its UI.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), SubCategory.class, "SubCatigory"));

        setContentView(R.layout.sub_dining);
        initViews();
        initMaterialMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubCategory.this.finish();
            }
        });

        notification.setVisibility(View.GONE);
        // Runs after initViews, so the basket ends hidden even though initViews shows it. Its
        // click handler is still set.
        basket.setVisibility(View.GONE);

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user id counts as signed out and shows the sign-in prompt instead of
                // checkout.
                if (AppState.sessionToken == null) {
                    DialogUtils.showSignInPrompt(new WeakReference<>(SubCategory.this));
                } else {
                    Intent mIntent = new Intent(SubCategory.this, CheckOutOrder.class);
                    startActivity(mIntent);
                }
            }

        });

    }

}
