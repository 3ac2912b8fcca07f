/*
 * Checks the verification code sent to the user's phone and completes sign-in. onCreate reads the
 * phone number from the intent, falls back to the stored "TempSessionToken" when
 * AppState.authToken is null, builds the views and starts a 60-second countdown that keeps the
 * resend button disabled. verifyCode sends the typed code with that token. On success it stores
 * the returned access and session tokens in preferences and routes to Master or CompleteProfile,
 * depending on the reply; on a rejection it clears the field and shows a dialog. The wrong-number
 * dialog removes the temporary token and returns to SignUp.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.CheckValidationCode;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyActivity extends AppCompatActivity {
    private TextView descriptionText;
    private EditText codeInput;
    private ImageView logoImage;
    private Button verifyButton, resendButton;
    private MaterialDialog progressDialog;
    private Handler handler = new Handler();
    private CheckValidationCode validationResult;
    private String userPhone;
    /**
     * Seconds remaining, shown in countdownText; each timer tick decrements it on the UI thread,
     * and resetCountdown restores it to 60.
     */
    int secondsLeft = 60;
    private TextView wrongNumberText, needHelpText, countdownText;
    /**
     * Replaced on each startCountdown; resetCountdown and onDestroy cancel the current one.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Fires 15 seconds after verifyCode posts it, unless a reply with a body removes it first; it
     * dismisses the dialog and shows the generic error toast.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                AppUtils.showToast(VerifyActivity.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that this activity's view inflation goes through
        // ViewPump's interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Set when SignUp is started with a shared-element transition; finishing is then deferred to
     * onStop so the transition can start from this screen's views.
     */
    private boolean shouldFinishOnStop = false;

    private void animateViewsIn() {
        // Both views start INVISIBLE, so they keep their layout space; after 400 ms each becomes
        // visible with its own fade animation.
        descriptionText.postDelayed(new Runnable() {
            @Override
            public void run() {
                descriptionText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(descriptionText);
            }
        }, 400);

        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(codeInput);
            }
        }, 400);
    }

    /**
     * Asks the server for a new code using the current AppState.authToken. The reply and any
     * failure are both ignored, so the restarted countdown is the only feedback the user gets.
     */
    private void resendCode() {
        ApiClient.getInstance(VerifyActivity.this).getApiService().resendVerificationCode(AppState.authToken).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {

            }
        });
    }

    private void setupViews() {
        // Installed before inflation so crashes during setup also reach CrashHandler; it is given
        // the application context rather than the activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(),
                VerifyActivity.class, "VerifyActivity"));

        setContentView(R.layout.verify_activity);

        needHelpText = findViewById(R.id.NeedHelp);
        descriptionText = findViewById(R.id.desc);
        // The code field is the view with id PhoneEdit in verify_activity.
        codeInput = findViewById(R.id.PhoneEdit);
        logoImage = findViewById(R.id.logo);
        verifyButton = findViewById(R.id.verifyButton);
        resendButton = findViewById(R.id.resendButton);
        wrongNumberText = findViewById(R.id.wrong);
        countdownText = findViewById(R.id.seconds);

        descriptionText.setVisibility(View.INVISIBLE);
        codeInput.setVisibility(View.INVISIBLE);

        AppUtils.setBackgroundTint(codeInput, AppColors.COLOR_BLACK);

        animateViewsIn();

    }

    private void verifyCode() {
        // Codes shorter than 4 characters are rejected locally with a shake, and no request is
        // sent.
        if (codeInput.getText().length() < 4) {
            YoYo.with(Techniques.Shake).playOn(codeInput);
            return;
        }

        // If DialogUtils.checkInternet reports no connection, nothing further happens.
        if (DialogUtils.checkInternet(VerifyActivity.this, false)) {
            final String code = codeInput.getText().toString();

            progressDialog = DialogUtils.showLoadingDialog(VerifyActivity.this);
            progressDialog.show();
            handler.postDelayed(timeoutRunnable, 15000);
            ApiClient.getInstance(this).getApiService().checkValidationCode(code, AppState.authToken).enqueue(new Callback<CheckValidationCode>() {
                @Override
                public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {
                    // A reply with no body skips this whole block, so the timeout runnable is left
                    // to dismiss the dialog and show the error toast after 15 seconds.
                    if (response.body() != null) {
                        validationResult = response.body();

                        handler.removeCallbacks(timeoutRunnable);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (validationResult.getIsSucceeded()) {

                            AppState.sessionToken = validationResult.getSessionToken();

                            // The access token is stored with the "bearer " prefix already added,
                            // both in AppState and in preferences.
                            AppState.accessToken = "bearer " + validationResult.getAccessToken();
                            AppUtils.putStringPreference("AccessToken", AppState.accessToken, VerifyActivity.this);
                            AppUtils.putStringPreference("SessionToken", AppState.sessionToken, VerifyActivity.this);

                            // Once the real tokens are saved the temporary one is removed;
                            // onCreate falls back to it only when AppState.authToken is null.
                            AppUtils.removePreference("TempSessionToken", VerifyActivity.this);

                            // Stored as the text "true" or "false".
                            AppUtils.putStringPreference("isCompleted", validationResult.getIsCompleted() + "", VerifyActivity.this);

                            // A plus is prepended before saving; for example, "962712345678"
                            // becomes "+962712345678".
                            userPhone = "+" + userPhone;
                            AppUtils.putStringPreference("customerMobile", "" + userPhone, VerifyActivity.this);
                            if (validationResult.getUserCode() != null)
                                AppUtils.putStringPreference("UserCode", validationResult.getUserCode(), VerifyActivity.this);


                            // Three routes. A completed profile with a referral opens Master after
                            // a one-second delay, with the "openAppCount" extra. A completed
                            // profile without a referral opens Master at once with CLEAR_TOP and
                            // NEW_TASK. An incomplete profile goes to CompleteProfile. All three
                            // finish this screen.
                            if (validationResult.getIsCompleted() && validationResult.getHasReferral()) {
                                // goto home page
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent mainIntent = new Intent(VerifyActivity.this, Master.class);
                                        mainIntent.putExtra("openAppCount", "openAppCount");
                                        startActivity(mainIntent);
                                        finish();
                                    }
                                }, 1000);


                            } else if (validationResult.getIsCompleted() && !validationResult.getHasReferral()) {
                                // goto home page
                                Intent intent = new Intent(VerifyActivity.this, Master.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // complete profile
                                Intent intent = new Intent(VerifyActivity.this, CompleteProfile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                                finish();
                            }

                        } else {
                            YoYo.with(Techniques.Shake).playOn(codeInput);
                            codeInput.setText("");
                            showWrongCodeDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckValidationCode> call, Throwable t) {
                    // On a network failure the dialog is dismissed without a message, and the
                    // typed code stays in the field.
                    handler.removeCallbacks(timeoutRunnable);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen by default; the choice is handed to
        // DialogUtils.showBackPressWarning.
        DialogUtils.showBackPressWarning(VerifyActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userPhone = getIntent().getStringExtra("userPhone");
        // Falls back to the temporary token saved in preferences when AppState holds none.
        if (AppState.authToken == null) AppState.authToken = AppUtils.getStringPreference("TempSessionToken", this);

        setupViews();

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        wrongNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWrongNumberDialog();
            }
        });

        wrongNumberText.setText(getResources().getString(R.string.WrongMobileNumber_st));

        // The first countdown starts as soon as the screen is built, so resend stays disabled for
        // about the first minute.
        startCountdown();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend button is enabled only by resetCountdown, which has already cancelled
                // the previous timer, so startCountdown here replaces a stopped timer. The
                // countdown restarts before the request is sent, whatever its outcome.
                if (DialogUtils.checkInternet(VerifyActivity.this, false)) {

                    startCountdown();

                    resendCode();

                }
            }
        });

        needHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:0700000000"));
                startActivity(intent);
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key or the IME done action triggers the verify button;
                // returning false keeps the editor's default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    verifyButton.performClick();
                }

                return false;
            }
        });
    }


    private void showWrongNumberDialog() {
        // The dialog text is the update-mobile prompt followed by the phone number on a new line.
        String dialogMessage = getResources().getString(R.string.UpdateMobile_st) + " \n" + userPhone;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(VerifyActivity.this);
        builder.title(R.string.WrongMobileNumber_st);
        builder.content(dialogMessage);
        builder.contentColor(AppColors.COLOR_BLACK);
        builder.titleColor(AppColors.COLOR_BLACK);
        builder.positiveColor(AppColors.COLOR_BLACK);
        builder.negativeColor(AppColors.COLOR_BLACK);
        builder.positiveText(R.string.Yes_st);
        builder.negativeText(R.string.No_st);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Removing the preference means a later VerifyActivity cannot fall back to it;
                // AppState.authToken itself is left as it is.
                AppUtils.removePreference("TempSessionToken", VerifyActivity.this);

                Intent intent = new Intent(VerifyActivity.this, SignUp.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // On Lollipop and later the logo and verify button are passed as shared elements
                // named "image" and "button"; views in SignUp need matching transition names for
                // the animation to pair them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> logoPair = Pair.create(logoImage, "image");
                    Pair<View, String> buttonPair = Pair.create(verifyButton, "button");
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(VerifyActivity.this, logoPair, buttonPair);
                    startActivity(intent, options.toBundle());
                    shouldFinishOnStop = true;
                } else {
                    startActivity(intent);
                    finish();
                }
            }
        });

        builder.cancelable(false);
        builder.show();
    }

    private void showWrongCodeDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(VerifyActivity.this);
        builder.content(R.string.WrongcodeDialog_st);
        builder.contentColor(AppColors.COLOR_BLACK);
        builder.titleColor(AppColors.COLOR_BLACK);
        builder.positiveColor(AppColors.COLOR_BLACK);
        builder.negativeColor(AppColors.COLOR_BLACK);
        builder.positiveText(R.string.oK_st);

        builder.cancelable(false);
        builder.show();
    }

    /**
     * Called from a timer tick on the UI thread once secondsLeft reaches 1 or less; it re-enables
     * resend, stops the timer, hides the counter and restores the count for the next start.
     */
    private void resetCountdown() {
        YoYo.with(Techniques.Shake).playOn(resendButton);
        resendButton.setEnabled(true);
        countdownTimer.cancel();
        countdownText.setText("00:00");
        countdownText.setVisibility(View.INVISIBLE);
        secondsLeft = 60;
    }

    /**
     * Schedules a tick immediately and then one every second. Each tick moves to the UI thread
     * through runOnUiThread, because Timer runs its tasks on a background thread and views may
     * only be touched on the UI thread. Example: the first tick shows "00:59", and the tick that
     * brings secondsLeft to 1 resets instead, about 58 seconds after the start.
     */
    private void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        countdownTask = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        --secondsLeft;

                        if (secondsLeft <= 1) {
                            resetCountdown();
                        } else {
                            countdownText.setText("00:" + secondsLeft);
                        }

                    }
                });
            }
        };

        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs once SignUp covers this screen, so the scene transition is not cut short by an
        // early finish.
        if (shouldFinishOnStop)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on ticking into the finished screen.
        countdownTimer.cancel();
    }


}
