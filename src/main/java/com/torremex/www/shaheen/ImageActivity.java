/*
 * Shows one image full screen in a zoomable PhotoView, with the toolbar title and the image
 * address taken from the Title and ImageURL extras. The image loads 1000 pixels high, with its
 * width kept in proportion. Back presses and the toolbar arrow both go through closeWithAnimation,
 * whose path depends on the FromCheckOut extra.
 */
package com.torremex.www.shaheen;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;


import com.balysv.materialmenu.MaterialMenuDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.torremex.www.shaheen.utils.CircleTransform;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * toolbar, materialMenu, initMaterialMenu and setToolbarTitle are inherited from
 * BaseBlackActivity.
 */
public class ImageActivity extends BaseBlackActivity {

    private PhotoView photoView;
    private String title;
    private String imageUrl;
    private boolean fromCheckOut;
    private ImageView notificationIcon;

    /**
     * Without FromCheckOut, the screen closes at once. With it, the image reloads as a 300x300
     * circle at half opacity, fades to full over 300 ms, and the screen then closes; a failed
     * reload closes it at once.
     */
    private void closeWithAnimation(){

        if (!fromCheckOut) {
            // Calls super directly, because this class's own onBackPressed would route back into
            // closeWithAnimation.
            super.onBackPressed();
            TransitionUtils.overrideSlideLeft(this);
        } else{
            photoView.setAlpha(.5f);
            RequestCreator requestCreator = Picasso.get().load(imageUrl);
            requestCreator.resize(300, 300);
            requestCreator.transform(new CircleTransform());
            // Loading into the same view swaps the full image for the small circular one before
            // the fade starts.
            requestCreator.into(photoView, new Callback() {
                @Override
                public void onSuccess() {
                    photoView.animate().setDuration(300).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Qualified super call, for the same reason as above: it closes the
                            // screen without re-entering closeWithAnimation.
                            ImageActivity.super.onBackPressed();
                            TransitionUtils.overrideSlideLeft(ImageActivity.this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }

                // If the reload fails, the screen closes without the fade.
                @Override
                public void onError(Exception e) {
                    ImageActivity.super.onBackPressed();
                    TransitionUtils.overrideSlideLeft(ImageActivity.this);
                }
            });
        }
    }

    /**
     * Assigns the inherited toolbar field, which onCreate needs before it sets the navigation
     * listener.
     */
    private void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        photoView = findViewById(R.id.photoView);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back press through the same close logic as the toolbar arrow.
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init crash handler
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(getApplicationContext(), ImageActivity.class, "ImageActivity"));

        setContentView(R.layout.image_activity);

        Intent intent = getIntent();
        // getExtras() must be non-null here. getBoolean gives false when FromCheckOut is absent,
        // which selects the plain close.
        title = intent.getExtras().getString("Title");
        imageUrl = intent.getExtras().getString("ImageURL");
        fromCheckOut = intent.getExtras().getBoolean("FromCheckOut");

        bindViews();
        // materialMenu is used on the next line, so it has to be set up first.
        initMaterialMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), 0, title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });

        // No notification icon is shown on this screen.
        notificationIcon.setVisibility(View.GONE);

        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        // A width of 0 tells Picasso to keep the aspect ratio while it scales the image to 1000
        // pixels high.
        requestCreator.resize(0, 1000);
        requestCreator.into(photoView);
    }

}
