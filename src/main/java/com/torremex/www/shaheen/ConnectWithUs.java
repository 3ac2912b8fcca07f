/*
 * Shows a contact screen whose logo and three icon-and-label rows start hidden and then fade in
 * one after another. Each icon and each label opens an external web address through the system's
 * view handler. onCreate runs setupView, which inflates the layout, binds the views, sets up the
 * toolbar arrow, hides everything and schedules the animations. It then runs setClickListeners,
 * which needs the views that step bound. The back key goes through goBack so the slide-left
 * transition is applied, while the toolbar arrow finishes directly.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ConnectWithUs extends BaseActivity {
    /**
     * These are set only by bindViews, and every other method dereferences them, so those methods
     * must run after setContentView and bindViews.
     */
    private ImageView facebookIcon, instagramIcon, youtubeIcon, logoImage;
    private TextView facebookText, instagramText, youtubeText;

    /**
     * Posts four delayed tasks on the views' message queues. The logo appears at 500 ms and the
     * three rows follow at 1000, 1250 and 1500 ms, each 250 ms after the previous one. Each task
     * makes its views VISIBLE before playing FadeInDown, because setupView left them INVISIBLE.
     */
    private void startIconAnimations() {
        logoImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoImage);

            }
        }, 500);

        // The icon and label of a row are shown and animated in the same task, so they enter as a
        // pair.
        facebookIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebookIcon.setVisibility(View.VISIBLE);
                facebookText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(facebookIcon);
                YoYo.with(Techniques.FadeInDown).playOn(facebookText);

            }
        }, 1000);

        instagramIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                instagramIcon.setVisibility(View.VISIBLE);
                instagramText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(instagramIcon);
                YoYo.with(Techniques.FadeInDown).playOn(instagramText);
            }
        }, 1250);

        youtubeIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                youtubeIcon.setVisibility(View.VISIBLE);
                youtubeText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(youtubeIcon);
                YoYo.with(Techniques.FadeInDown).playOn(youtubeText);
            }
        }, 1500);
    }

    /**
     * toolbar is an inherited field, not declared here. It must be assigned before setupView
     * attaches the navigation listener to it.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        logoImage = findViewById(R.id.logoApp);
        facebookIcon = findViewById(R.id.facebook);
        instagramIcon = findViewById(R.id.instagram);
        youtubeIcon = findViewById(R.id.youtube);
        facebookText = findViewById(R.id.facebookText);
        instagramText = findViewById(R.id.instagramText);
        youtubeText = findViewById(R.id.youtubeText);

    }

    private void setupView() {

        // Replaces the process-wide default handler for uncaught exceptions with one tagged for
        // this screen. It is installed before inflation, so a failure during setup is reported
        // under this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), ConnectWithUs.class, "ConnectWithUs"));
        setContentView(R.layout.activity_connect_with_us);
        bindViews();
        // materialMenu is used right after this call, so the call has to come first.
        initMaterialMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), R.string.ConnectWithUs_st, null);
        // The toolbar arrow finishes the activity directly, so unlike the back key it skips the
        // slide-left transition in goBack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "ar" and "en" change the drawable's direction. A null or any other language code
        // leaves its current setting.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);

            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }

        }


        // hide the view now so animate it later
        facebookIcon.setVisibility(View.INVISIBLE);
        instagramIcon.setVisibility(View.INVISIBLE);
        youtubeIcon.setVisibility(View.INVISIBLE);
        facebookText.setVisibility(View.INVISIBLE);
        instagramText.setVisibility(View.INVISIBLE);
        youtubeText.setVisibility(View.INVISIBLE);
        logoImage.setVisibility(View.INVISIBLE);

        // Picasso loads the bundled drawable into the logo asynchronously, but the logo stays
        // INVISIBLE until the 500 ms task shows it.
        Picasso.get().load(R.drawable.splash_logo_colored)
                .into(logoImage);

        startIconAnimations();
    }

    private void setClickListeners() {
        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with a web address lets the system choose an app to handle it.
                // startActivity throws ActivityNotFoundException if nothing can.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestore"));
                startActivity(browserIntent);
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestore"));
                startActivity(browserIntent);

            }
        });

        youtubeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/"));
                startActivity(browserIntent);

            }
        });


        // Each label repeats its icon's intent, so tapping the text works the same as tapping the
        // image.
        facebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestore"));
                startActivity(browserIntent);
            }
        });

        instagramText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestore"));
                startActivity(browserIntent);
            }
        });

        youtubeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/"));
                startActivity(browserIntent);

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context passes through wrap here because attachBaseContext runs before onCreate,
        // and resources are resolved from that context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Routed through goBack so the system back key gets the slide-left exit.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setClickListeners, whose listeners attach to views that exist only
        // after bindViews.
        setupView();
        setClickListeners();

    }

    /**
     * super.onBackPressed finishes the screen first, and the transition override is applied
     * afterwards to that exit.
     */
    public void goBack() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(ConnectWithUs.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
