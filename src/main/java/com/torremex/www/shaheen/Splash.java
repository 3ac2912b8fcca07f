/*
 * Shows a splash video, then sends the user to sign-up, profile completion or the main screen.
 * When the video ends it asks the server for the latest app version if the device is online. A
 * newer server version opens an update dialog, while no answer, an error or a current version goes
 * straight to navigation. Navigation is posted with a delay on one shared handler, so a later
 * server answer can cancel it before it fires. onCreate applies the saved or device language
 * before inflating the layout, so the views use that locale. If the launching intent carries crash
 * details, it also reports them to the server first.
 */
package com.torremex.www.shaheen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.ApplicationVersion;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.MyVideoView;
import com.torremex.www.shaheen.utils.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    /**
     * Created during field initialisation, so it posts to the main thread's looper. All three
     * navigation runnables go through this one instance, which lets checkAppVersion cancel them
     * with removeCallbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Read from the "isCompleted" preference in onCreate. Only the exact string "true" counts as a
     * completed profile.
     */
    private String completedFlag = null;
    /**
     * Installed versionCode, filled by checkAppVersion and buildCrashReportBody. It stays 0 if the
     * package lookup throws.
     */
    private int versionCode = 0;
    /**
     * Set to false only once the server returns a non-null version body. After a failure or an
     * empty body it stays true, so checkAppVersion will query again if it is called again.
     */
    private boolean versionCheckPending = true;
    /**
     * Latest server response. showUpdateDialog reads it, so it must be set before that method
     * runs.
     */
    private ApplicationVersion appVersion;
    private MyVideoView videoView;
    private ImageView logoView;
    /**
     * Both fields come from the launching intent's extras. A crash report is sent only when both
     * are non-null.
     */
    private String className;
    private String stackTrace;


    /**
     * Stops the video, waits a further second on a separate Handler, then opens Master and
     * finishes. Counting the 1.5 s post in proceedToNextScreen, Master appears about 2.5 s after
     * that call. Only the outer post can be removed through the handler field.
     */
    private Runnable openMasterRunnable = new Runnable() {
        @Override
        public void run() {

            if (videoView != null) {
                videoView.stopPlayback();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Splash.this, Master.class);
                    intent.putExtra("openAppCount", "openAppCount");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }, 1 * 1000L); // 1 second

        }
    };


    /**
     * On API 21 and later, opens SignUp with a shared-element transition on the logo, named
     * "image". Splash is not finished here; onStop finishes it once the next screen covers it, so
     * the animation is not cut off. If the transition throws, or on older devices, it falls back
     * to a plain start with CLEAR_TOP and an immediate finish.
     */
    private Runnable openSignUpRunnable = new Runnable() {
        @Override
        public void run() {

            if (videoView != null) {
                videoView.stopPlayback();
            }

            final Intent intent = new Intent(Splash.this, SignUp.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // The started screen must give a view the same transition name "image" for the
                    // logo to be matched during the animation.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this, logoView, "image");
                    startActivity(intent, options.toBundle());
                    // Set only after startActivity returns without throwing, so onStop finishes
                    // Splash only when the animated launch went through.
                    transitionStarted = true;
                } catch (Exception ex) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }
    };

    /**
     * Written by the sign-up and profile runnables and read in onStop. The anonymous classes above
     * read it at run time, so its position among the field declarations does not matter.
     */
    private boolean transitionStarted = false;

    /**
     * Same flow as openSignUpRunnable, but it opens CompleteProfile.
     */
    private Runnable openCompleteProfileRunnable = new Runnable() {
        @Override
        public void run() {

            if (videoView != null) {
                videoView.stopPlayback();
            }

            final Intent intent = new Intent(Splash.this, CompleteProfile.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this, logoView, "image");
                    startActivity(intent, options.toBundle());
                    transitionStarted = true;
                } catch (Exception ex) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Restores the video position saved in onSaveInstanceState, so onResume seeks back to it
        // after recreation, such as a rotation. On a fresh start the field stays at its initial 0.
        if(savedInstanceState!=null){
            savedPosition=savedInstanceState.getInt("position");
        }

        Intent intent = getIntent();
        // Uses only the intent extras, so it does not depend on the session or language setup
        // below.
        sendCrashReport(intent);

        //----------------------------------------------------------------------------------------------------------------------------------------
        // Loading Session Tokens and Values

        AppUtils.loadSessionTokens(this);
        // The saved language is read first so applyLanguage can keep it. applyLanguage must run
        // before initViews, because setContentView inflates resources in whatever locale is active
        // then.
        AppState.language = AppUtils.getStringPreference("UserLanguage", this);
        completedFlag = AppUtils.getStringPreference("isCompleted", this);
        AppState.appLabel = "2";
        applyLanguage();
        initViews();

        // applyLanguage always leaves language non-null. "ar" maps to 1 and any other value to 2.
        if (AppState.language != null) {
            // For example, "ar" gives 1, while "en" or any other tag such as "fr" gives 2.
            if (AppState.language.equals("ar")) {
                // Arabic
                AppState.languageCode = 1;
            } else {
                // English
                AppState.languageCode = 2;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Stops playback whenever the activity leaves the foreground. onResume restarts from
     * savedPosition, which only onCreate and onSaveInstanceState change.
     */
    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // savedPosition is in milliseconds, the unit VideoView uses for seekTo and
        // getCurrentPosition.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    /**
     * Records the current video position and pauses. The value is stored under "position", which
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        outState.putInt("position", savedPosition);
    }

    /**
     * Finishes Splash once a shared-element launch has happened, so it leaves the back stack only
     * after the next screen is shown.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (transitionStarted) {
            finish();
        }
    }

    /**
     * Back is swallowed, so the user cannot leave during the video, the version check or the
     * navigation delay. Only the runnables and the dialogs close this screen.
     */
    @Override
    public void onBackPressed() {
        //  do nothing

    }
    //----------------------------------------------------------------------------------------------------------------------------------------

    private void applyLanguage() {
        // With no saved choice, an Arabic device default gives "ar" and any other default, such as
        // "fr", gives "en". A saved value is applied as it stands. Each branch sets the JVM
        // default locale and the resources configuration. The last line saves the result, so the
        // choice made on first launch persists.
        if (AppState.language == null) {
            if (Locale.getDefault().getLanguage().equals("ar")) {
                AppState.language = "ar";
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getResources().updateConfiguration(configuration, null);
            } else {
                AppState.language = "en";
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getResources().updateConfiguration(configuration, null);
            }
        } else {
            Locale locale = new Locale(AppState.language);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, null);
        }
        AppUtils.putStringPreference("UserLanguage", AppState.language, this);
    }

    /**
     * setContentView must come before both findViewById calls. logoView is looked up after the
     * video starts, but the runnables that use it run only much later.
     */
    private void initViews() {
        setContentView(R.layout.splash);
        videoView = (MyVideoView) findViewById(R.id.videoView);
        playSplashVideo();
        logoView = (ImageView) findViewById(R.id.logo);
    }

    /**
     * Position in milliseconds, shared by the lifecycle methods to resume the video where it
     * stopped.
     */
    int savedPosition=0;
    private void playSplashVideo() {
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video plays from the APK without any file access.
        Uri uri = Uri
                .parse("android.resource://" + getPackageName()
                        + "/" + R.raw.splash_video);
        videoView.setVideoURI(uri);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Offline devices skip the version check and navigate directly. Online ones
                // navigate only after the server answers or the call fails.
                if (NetworkUtils.isConnected(Splash.this.getApplicationContext())) {
                    checkAppVersion();
                } else {
                    proceedToNextScreen();
                }
            }
        });
        videoView.start();


    }

    private void checkAppVersion() {

        // Once a version answer has been handled, later calls do nothing, so a second completion
        // cannot show a second dialog.
        if (versionCheckPending) {
            try {
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
            }

            // The installed version code is sent as a string next to the literal "1". The request
            // runs asynchronously, and the callbacks run on the main thread, where the dialogs are
            // built.
            ApiClient.getInstance(this).getApiService().getApplicationVersion("1", versionCode + "").enqueue(new Callback<ApplicationVersion>() {
                @Override
                public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {

                    if (response.body() != null) {
                        appVersion = response.body();
                        if (appVersion != null) {
                            // Clears any navigation already posted before deciding, so no screen
                            // change can fire while an update dialog is showing.
                            handler.removeCallbacks(openMasterRunnable);
                            handler.removeCallbacks(openCompleteProfileRunnable);
                            handler.removeCallbacks(openSignUpRunnable);

                            versionCheckPending = false;
                            if (appVersion.getVersionNumber() != null) {
                                // The server version is parsed as an int and compared numerically.
                                // For example, installed 12 against "14" shows the dialog, while
                                // against "12" or "10" it navigates on.
                                if (versionCode < Integer.parseInt(appVersion.getVersionNumber())) {
                                    showUpdateDialog();
                                } else {
                                    proceedToNextScreen();
                                }
                            } else {
                                proceedToNextScreen();
                            }
                        }
                    } else {
                        // A null body, such as from a non-2xx reply, leaves versionCheckPending
                        // true and navigates as if no update existed.
                        proceedToNextScreen();
                    }

                }

                @Override
                public void onFailure(Call<ApplicationVersion> call, Throwable t) {
                    proceedToNextScreen();
                }
            });
        }

    }

    private void showUpdateDialog() {
        // There are three outcomes. A forced update whose deadline has passed, or that has no
        // deadline, gets the critical dialog, where Cancel closes Splash. A forced update before
        // its deadline shows the deadline in the text, and Cancel continues. A non-forced update
        // also lets Cancel continue. Every dialog is non-cancelable, so only a button press
        // dismisses it.
        if (appVersion.getForceUpdate()) {
            if (appVersion.getLastDateToUpdate() != null) {

                // Turns a server timestamp of the form yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd
                // HH:mm:ss so the first pattern below can parse it.
                String outdatedDue = appVersion.getLastDateToUpdate().replace("T", " ");
                String inputPattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                Date date1 = null;
                Date date2 = null;

                try {
                    // date1 is the full deadline, read in the device's default time zone. The
                    // comparison with the current time below uses it.
                    date1 = inputFormat.parse(outdatedDue);
                    // parse(String) reads only the leading yyyy-MM-dd and ignores the rest, so
                    // date2 is midnight of the deadline day. It is used only for display.
                    date2 = outputFormat.parse(outdatedDue);

                    // Formats the deadline in the user's own short date style, not in the server
                    // pattern.
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);

                    String desc = this.getResources().getString(R.string.ForceUpdateDesc_st) + " " + dateFormat.format(date2);
                    // Once the current time is later than the deadline, the update is treated as
                    // critical, and Cancel no longer lets the user into the app.
                    if (System.currentTimeMillis() > date1.getTime()) {

                        // Dialog Critical Update
                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(R.string.ForceUpdateDesc2_st)
                                .contentColor(AppColors.COLOR_PRIMARY)
                                .titleColor(AppColors.COLOR_PRIMARY)
                                .positiveColor(AppColors.COLOR_PRIMARY)
                                .negativeColor(AppColors.COLOR_PRIMARY)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                        // Close App
                                        finish();
                                    }

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        final String packageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                        }
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .show();
                    } else {
                        // Dialog Regular Update
                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(desc)
                                .contentColor(AppColors.COLOR_PRIMARY)
                                .titleColor(AppColors.COLOR_PRIMARY)
                                .positiveColor(AppColors.COLOR_PRIMARY)
                                .negativeColor(AppColors.COLOR_PRIMARY)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();

                                        // Cancelling before the deadline is allowed, so the normal
                                        // sign-up, profile or main routing continues.
                                        proceedToNextScreen();
                                    }

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        final String packageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                        }
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .show();
                    }
                } catch (ParseException e) {

                }

            } else {
                // Dialog Critical Update
                new MaterialDialog.Builder(this)
                        .title(R.string.ForceUpdateTitle_st)
                        .content(R.string.ForceUpdateDesc2_st)
                        .contentColor(AppColors.COLOR_PRIMARY)
                        .titleColor(AppColors.COLOR_PRIMARY)
                        .positiveColor(AppColors.COLOR_PRIMARY)
                        .negativeColor(AppColors.COLOR_PRIMARY)
                        .positiveText(R.string.Update_st)
                        .negativeText(R.string.cancel_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                                // Close App
                                finish();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                final String packageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                                finish();
                            }
                        })
                        .cancelable(false)
                        .show();
            }
        } else {
            // Dialog Optional Update
            new MaterialDialog.Builder(this)
                    .title(R.string.ForceUpdateTitle_st)
                    .content(R.string.ForceUpdateDesc2_st)
                    .contentColor(AppColors.COLOR_PRIMARY)
                    .titleColor(AppColors.COLOR_PRIMARY)
                    .positiveColor(AppColors.COLOR_PRIMARY)
                    .negativeColor(AppColors.COLOR_PRIMARY)
                    .positiveText(R.string.Update_st)
                    .negativeText(R.string.cancel_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                            // The update is optional, so Cancel falls through to normal routing.
                            proceedToNextScreen();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            final String packageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }


    }

    /**
     * With no sessionToken the next screen is SignUp. A completedFlag of exactly "true" opens Master,
     * and any other value, null included, opens CompleteProfile. Each runs after 1.5 s on the
     * handler field, so removeCallbacks can still cancel it.
     */
    private void proceedToNextScreen() {
        // AppState.sessionToken is filled by AppUtils.loadSessionTokens in onCreate, so that call
        // must run before any path reaches here.
        if (AppState.sessionToken != null) {
            if (completedFlag != null && completedFlag.equals("true")) {
                handler.postDelayed(openMasterRunnable, 1500L);
            } else {
                handler.postDelayed(openCompleteProfileRunnable, 1500L);
            }
        } else {
            handler.postDelayed(openSignUpRunnable, 1500L);
        }
    }


    /*
     **************************** Network Call to Handle Crashes ****************************
     */

    private void sendCrashReport(Intent intent) {

        // A report needs both extras. A launch without them, the usual case, sends nothing.
        className = intent.getStringExtra("ClassName");
        stackTrace = intent.getStringExtra("StackTrace");

        if (className != null && stackTrace != null) {
            RequestBody body = buildCrashReportBody();
            // The request is fire-and-forget: both callbacks are empty, so a success or failure
            // changes nothing on this screen.
            ApiClient.getInstance(this)
                    .getApiService()
                    .logApplicationException(body)
                    .enqueue(new Callback<DefaultResponse>() {
                        @Override
                        public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                        }

                        @Override
                        public void onFailure(Call<DefaultResponse> call, Throwable t) {

                        }
                    });
        }

    }

    /**
     * Builds a JSON body with ClassName, StackTrace, Platform "2" and the installed version code.
     * A space is appended to both text values, so a class name of Foo is sent as "Foo ". It
     * returns null if the package lookup or a JSON put throws.
     */
    private RequestBody buildCrashReportBody() {

        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ClassName", className + " ");
            jsonObject.put("StackTrace", stackTrace + " ");
            jsonObject.put("Platform", "2");
            jsonObject.put("ApplicationVersion", versionCode);

            // The content type is JSON with a UTF-8 charset, so the stack trace text is sent
            // encoded as UTF-8.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        } catch (JSONException | PackageManager.NameNotFoundException e) {
            return null;
        }

    }

}
