/*
 * Shows the signed-in user's profile and lets the user open the profile editor. onCreate builds
 * the screen with every profile row hidden, then fetches the profile over the network. When the
 * response arrives it is kept in profileItems, and populateProfile writes the texts and fades the
 * rows in. The edit button passes profileItems to EditProfile with request code 1. When that
 * screen returns RESULT_OK, onActivityResult fetches the profile again, hides the rows and fills
 * them afresh.
 */
package com.torremex.www.shaheen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.items.ProfileItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.NetworkUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Toolbar navigation icon. It is drawn as an arrow and mirrored when the app language is
     * Arabic.
     */
    private com.balysv.materialmenu.MaterialMenuDrawable materialMenuIcon;
    private TextView fullNameTextView, genderTextView, birthdayTextView, statusTextView, mobileTextView, spouseTextView, anniversaryTextView, versionTextView;
    private ImageView editProfileButton;
    private Toolbar toolbar;
    /**
     * The last profile received from the server. It stays null until the first successful
     * response, and the edit button does nothing while it is null.
     */
    private ProfileItems profileItems;
    private ProgressBar progressBar;

    /**
     * Each row is made visible and faded in from a posted runnable. Every delay is the same 250
     * ms, so the rows appear together once the profile is filled. The anniversary and spouse rows
     * are only shown for marital status 2, and only when their date is present, so for other
     * statuses they keep the INVISIBLE state set by hideFields.
     */
    private void showFieldsWithAnimation() {

        mobileTextView.postDelayed(new Runnable() {
            public void run() {
                mobileTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(mobileTextView);
            }

        }, 250);

        statusTextView.postDelayed(new Runnable() {
            public void run() {
                statusTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(statusTextView);
            }
        }, 250);

        birthdayTextView.postDelayed(new Runnable() {
            public void run() {
                birthdayTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(birthdayTextView);
            }

        }, 250);

        genderTextView.postDelayed(new Runnable() {
            public void run() {
                genderTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(genderTextView);
            }

        }, 250);

        fullNameTextView.postDelayed(new Runnable() {
            public void run() {
                fullNameTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(fullNameTextView);
            }

        }, 250);

        if (profileItems.getMeritalStatusType() == 2) {

            statusTextView.setText(getResources().getString(R.string.Married_st));

            if (profileItems.getAnniversaryDate() != null) {

                anniversaryTextView.postDelayed(new Runnable() {
                    public void run() {
                        anniversaryTextView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInDown).playOn(anniversaryTextView);
                    }

                }, 250);
            }

            if (profileItems.getWifeBirthdate() != null) {

                spouseTextView.postDelayed(new Runnable() {
                    public void run() {
                        spouseTextView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInDown).playOn(spouseTextView);
                    }

                }, 250);
            }
        }
    }

    /**
     * Must run after setContentView and before anything touches the view fields, since every later
     * method uses them without a null check.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editProfileButton = (ImageView) findViewById(R.id.editProfile);
        fullNameTextView = (TextView) findViewById(R.id.FullNameTextView);
        genderTextView = (TextView) findViewById(R.id.GenderTextView);
        birthdayTextView = (TextView) findViewById(R.id.birthdayTextView);
        statusTextView = (TextView) findViewById(R.id.StatusTextView);
        spouseTextView = (TextView) findViewById(R.id.SpouseTextView);
        anniversaryTextView = (TextView) findViewById(R.id.anniversaryTextView);
        mobileTextView = (TextView) findViewById(R.id.MobileTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        versionTextView = (TextView) findViewById(R.id.versionTextView);
    }

    private void setupUi() {
        // Installed before the layout is inflated, so a crash during inflation or binding is also
        // caught by CrashHandler for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, ProfileActivity.class, "ProfileActivity"));
        setContentView(R.layout.activity_profile);
        bindViews();
        materialMenuIcon = new com.balysv.materialmenu.MaterialMenuDrawable(this, AppColors.COLOR_GRAY, com.balysv.materialmenu.MaterialMenuDrawable.Stroke.THIN);
        materialMenuIcon.setIconState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenuIcon);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.MyProfile_st));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only "ar" and "en" change the icon direction. A null or any other language leaves the
        // drawable's default.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenuIcon.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                materialMenuIcon.setRTLEnabled(false);
            }
        }
        editProfileButton.setVisibility(View.VISIBLE);
        // MULTIPLY blends the spinner's own colour with colorPrimaryDark rather than replacing it
        // outright.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // Rows start INVISIBLE rather than GONE, so the layout keeps their space while the profile
        // loads.
        hideFields();
    }

    private void hideFields() {
        genderTextView.setVisibility(View.INVISIBLE);
        fullNameTextView.setVisibility(View.INVISIBLE);
        birthdayTextView.setVisibility(View.INVISIBLE);
        statusTextView.setVisibility(View.INVISIBLE);
        spouseTextView.setVisibility(View.INVISIBLE);
        anniversaryTextView.setVisibility(View.INVISIBLE);
        mobileTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the numeric fields to text. Marital status 1 and 2 become Single and Married, and 0
     * becomes a prompt. Gender 1 and 2 become Male and Female, and any other value becomes a
     * prompt. Each prompt row gets a click listener that presses the edit button, so tapping an
     * empty field opens the editor. Any other marital status value leaves the status text
     * unchanged.
     */
    private void populateProfile() {

        if (profileItems.getMeritalStatusType() == 1) {

            statusTextView.setText(getResources().getString(R.string.Single_st));

        } else if (profileItems.getMeritalStatusType() == 2) {

            statusTextView.setText(getResources().getString(R.string.Married_st));

            if (profileItems.getAnniversaryDate() != null) {
                // Dates arrive with a time part, so only the text before the first "T" is kept;
                // for example "2015-06-20T00:00:00" is shown as "2015-06-20".
                String anniversary = profileItems.getAnniversaryDate().substring(0, profileItems.getAnniversaryDate().indexOf("T"));
                anniversaryTextView.setText(anniversary);
            }

            if (profileItems.getWifeBirthdate() != null) {
                String spouseBirthdate = profileItems.getWifeBirthdate().substring(0, profileItems.getWifeBirthdate().indexOf("T"));
                spouseTextView.setText(spouseBirthdate);
            }

        } else if (profileItems.getMeritalStatusType() == 0) {

            statusTextView.setText(getResources().getString(R.string.Status_st));

            statusTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editProfileButton.performClick();
                }
            });
        }

        if (profileItems.getGenderType() == 1) {
            genderTextView.setText(getResources().getString(R.string.Male_st));
        } else if (profileItems.getGenderType() == 2) {
            genderTextView.setText(getResources().getString(R.string.Female_st));
        } else {
            genderTextView.setText(getResources().getString(R.string.Gender_st));

            genderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editProfileButton.performClick();
                }
            });
        }

        fullNameTextView.setText(profileItems.getFirstName() + " " + profileItems.getLastName());

        // A birth date of length 0 or 1 counts as missing, so the prompt and the editor shortcut
        // are shown instead.
        if (profileItems.getBirthDate() != null && profileItems.getBirthDate().length() > 1) {
            String birthDate = profileItems.getBirthDate().substring(0, profileItems.getBirthDate().indexOf("T"));
            birthdayTextView.setText(birthDate);
        } else {
            birthdayTextView.setText(getResources().getString(R.string.Birthdate_st));

            birthdayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editProfileButton.performClick();
                }
            });
        }

        // A null mobile number is shown as the text "null", because string concatenation turns
        // null into that word.
        mobileTextView.setText(profileItems.getMobileNumber() + " ");

        // Called last, so every text is set before its row becomes visible.
        showFieldsWithAnimation();
    }

    @Override
    protected void attachBaseContext(Context newBase)

    {

        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Shared by the back key, so a back press both closes the screen and plays the slide-left
     * transition. The toolbar arrow calls finish() directly and skips the transition.
     */
    public void goBack() {

        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one the edit button uses when it starts EditProfile. Cancelled
        // edits keep the profile already on screen.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                // Unlike onCreate, this check goes through NetworkUtils, so nothing is shown to
                // the user when the device is offline.
                if (NetworkUtils.isConnected(this)) {

                    progressBar.setVisibility(View.VISIBLE);
                    ApiClient.getInstance(getApplicationContext()).getApiService().getProfileData().enqueue(new retrofit2.Callback<ProfileItems>() {
                        @Override
                        public void onResponse(retrofit2.Call<ProfileItems> call, retrofit2.Response<ProfileItems> response) {

                            progressBar.setVisibility(View.GONE);

                            if (response.body() != null) {

                                profileItems = response.body();

                                if (profileItems != null) {

                                    // Hidden first, so rows that the new profile no longer has
                                    // are not left showing.
                                    hideFields();
                                    populateProfile();
                                }
                            }

                        }

                        @Override
                        public void onFailure(retrofit2.Call<ProfileItems> call, Throwable t) {

                            // On failure the spinner is hidden and the previous profile stays on
                            // screen.
                            progressBar.setVisibility(View.GONE);

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUi();
        // Session tokens are loaded before the profile request is enqueued, on the same thread and
        // in order.
        AppUtils.loadSessionTokens(this);

        if (DialogUtils.checkInternet(this, true)) {

            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getInstance(getApplicationContext()).getApiService().getProfileData().enqueue(new retrofit2.Callback<ProfileItems>() {
                @Override
                public void onResponse(retrofit2.Call<ProfileItems> call, retrofit2.Response<ProfileItems> response) {

                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {

                        profileItems = response.body();

                        if (profileItems != null) {

                            // Called on the callback thread Retrofit uses for Android, which is
                            // the main thread, so views can be changed directly.
                            populateProfile();
                        }
                    }

                }

                @Override
                public void onFailure(retrofit2.Call<ProfileItems> call, Throwable t) {

                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        editProfileButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (profileItems != null) {

                    Intent editIntent = new Intent(ProfileActivity.this, EditProfile.class);
                    // REORDER_TO_FRONT brings an existing EditProfile instance forward instead of
                    // stacking a second one.
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Every value is sent as a string built with + "", so numbers become their
                    // decimal text and null fields become "null". EditProfile has to parse them
                    // back.
                    editIntent.putExtra("Gender", profileItems.getGenderType() + "");
                    editIntent.putExtra("FirstName", profileItems.getFirstName() + "");
                    editIntent.putExtra("LastName", profileItems.getLastName() + "");
                    editIntent.putExtra("Birthdate", profileItems.getBirthDate() + "");
                    editIntent.putExtra("Country", profileItems.getCountryName() + "");
                    editIntent.putExtra("CountryId", profileItems.getCountryId() + "");
                    editIntent.putExtra("Status", profileItems.getMeritalStatusType() + "");
                    editIntent.putExtra("Wife", profileItems.getWifeBirthdate() + "");
                    editIntent.putExtra("Anniversary", profileItems.getAnniversaryDate() + "");
                    startActivityForResult(editIntent, 1);
                }
            }
        });

        String productVersion = "";

        // The build label comes from the API base URL. A URL containing "staging" appends
        // "staging" after the version, one containing "development" appends "development", and any
        // other URL appends nothing. "staging" is checked first.
        if (ApiConfig.baseUrl.contains("staging")) {
            productVersion = "staging";
        } else if (ApiConfig.baseUrl.contains("development")) {
            productVersion = "development";
        } else {
            productVersion = "";
        }

        versionTextView.setText("copyright ©  Sample Apps Ltd 2020 \nVersion 1.1.8" + " " + productVersion + " ");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
