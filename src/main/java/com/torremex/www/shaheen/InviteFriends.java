/*
 * Shows an invite screen whose logo, description and send button fade in after short delays, and
 * shares an invite text through the system share chooser. onCreate builds the views, loads session
 * tokens and starts the animations. When the device is connected, it also fetches system resource
 * "2", whose data string becomes inviteText. The send button shares whatever inviteText holds at
 * the moment of the tap. That is the empty string until the request succeeds, and it stays empty
 * when the device is offline or the request fails.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Response;

public class InviteFriends extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ImageView logoImage;
    private TextView userCodeText;
    private TextView descriptionText;
    private Button sendButton;
    /**
     * Starts empty and is replaced only by a successful response.
     */
    private String inviteText = "";

    /**
     * Delays count from each call: the logo appears at 500 ms, the button and description at 1000
     * ms. Each runnable sets VISIBLE before starting the fade, because setupView leaves these
     * views INVISIBLE. onCreate calls this at two points, and each call posts its own set of
     * runnables.
     */
    private void animateViews() {
        logoImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoImage);
            }
        }, 500);

        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        }, 1000);

        descriptionText.postDelayed(new Runnable() {
            @Override
            public void run() {
                descriptionText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(descriptionText);
            }
        }, 1000);
    }


    /**
     * Must run after setContentView in setupView; before that, findViewById finds none of these
     * views.
     */
    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logoCakeShop);
        userCodeText = (TextView) findViewById(R.id.UserCode);
        descriptionText = (TextView) findViewById(R.id.description);
        sendButton = (Button) findViewById(R.id.sendButton);
    }

    private void setupView() {
        // init crash handler
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this, InviteFriends.class, "InviteFriends"));

        // The layout is set here, so every view reference and the animations depend on setupView
        // running first in onCreate.
        setContentView(R.layout.activity_invite_friends);

        bindViews();
        materialMenu = new MaterialMenuDrawable(this,  AppColors.COLOR_GRAY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(materialMenu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.InviteFriends_st));
        }

        // Closes without the TransitionUtils slide used by finishWithAnimation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Mirrors the arrow for Arabic; any other language leaves the drawable's default
        // direction.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        // INVISIBLE keeps each view's space in the layout while it waits to fade in, so the layout
        // does not shift when it appears.
        logoImage.setVisibility(View.INVISIBLE);
        userCodeText.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        descriptionText.setVisibility(View.INVISIBLE);

        // Picasso loads the bundled logo drawable into the logo view.
        Picasso.get().load(R.drawable.splash_logo_colored).into(logoImage);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Calls super.onBackPressed directly, so the override below does not call this method again.
     */
    public void finishWithAnimation() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(InviteFriends.this);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();
        AppUtils.loadSessionTokens(this);

        animateViews();

        // Without a connection no request is made, and inviteText stays empty.
        if (NetworkUtils.isConnected(this)) {
            ApiClient.getInstance(getApplicationContext()).getApiService().getSystemResource("2").enqueue
                    (new retrofit2.Callback<DataResponse>() {
                @Override
                public void onResponse(retrofit2.Call<DataResponse> call,
                              Response<DataResponse> response) {
                    // Only a non-null body that reports success replaces inviteText. A failed call
                    // or an unsuccessful response keeps the previous value.
                    if (response.body() != null) {
                        DataResponse result = response.body();
                        if (result.getIsSucceeded()) {
                            inviteText = result.getData();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DataResponse> call,
                              Throwable throwable) {

                }
            });
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();

                // ACTION_SEND with type text/plain offers inviteText to any app that accepts plain
                // text. createChooser shows the picker titled "Share Via" every time, instead of
                // using a remembered default app.
                sendIntent.setAction(Intent.ACTION_SEND);
                
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });

        // Second call; it posts another set of the same delayed fade-ins.
        animateViews();
    }

    @Override
    protected void onResume() {
        // Does nothing beyond the base class; inviteText is not fetched again on resume.
        super.onResume();

    }
}
