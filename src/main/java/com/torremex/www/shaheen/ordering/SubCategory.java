/*
 * Activity for one sub-category screen: it reads a title and a numeric id from its launch intent,
 * and builds a toolbar with a back arrow and that title. It then hosts a SubCategoriesFragment for
 * that id in R.id.container. readIntentExtras must run before setupUi and the fragment setup,
 * which both use its values. The basket button sends signed-in users to CheckOutOrder and shows a
 * sign-in prompt otherwise.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

public class SubCategory extends BaseBlackActivity {
    private String id, title;
    private ImageView notification, basket;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated by this activity pass through
        // its interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-left transition after super has begun finishing the activity.
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupUi and the fragment setup, which use title and id.
        readIntentExtras();
        AppUtils.loadSessionTokens(this);
        setupUi();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; Integer.parseInt throws if the id extra is missing or not
        // numeric.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            //Creating a fragment Transaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SubCategoriesFragment fragment = SubCategoriesFragment.newInstance(Integer.parseInt(id), "Acme", 1);
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without extras, title and id stay null.
        if (intent.getExtras() != null) {
            title = intent.getExtras().getString("Title");
            id = intent.getExtras().getString("id");

        }
    }

    private void initViews() {
        // toolbar is not declared in this class, so it comes from BaseBlackActivity; it is set
        // here before setupUi uses it.
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
    }

    private void setupUi() {
        // Installs a process-wide default handler for uncaught exceptions each time this activity
        // is created, replacing any earlier default.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), SubCategory.class, "SubCatigory"));

        setContentView(R.layout.sub_dining);
        initViews();
        initMaterialMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), 0, title);
        // The toolbar arrow finishes the activity directly, so the slide transition in
        // onBackPressed is not applied on this path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubCategory.this.finish();
            }
        });

        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null session token counts as signed out.
                if (AppState.sessionToken == null) {
                    DialogUtils.showSignInPrompt(new WeakReference<>(SubCategory.this));
                } else {
                    Intent intent = new Intent(SubCategory.this, CheckOutOrder.class);
                    startActivity(intent);
                }
            }

        });

    }

}
