/*
 * Asks a newly registered user for a referral code before the main screen opens. The input is
 * forced to upper case and at most 6 characters. When the submit button is tapped, the code is
 * stripped of whitespace, validated locally and sent to the server, with a loading dialog that a
 * 15-second timer can dismiss. On success, skip or back, the user goes to Master and this screen
 * finishes. Server errors 9, 10 and 11 clear the field and show a message on it.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ApiConfig;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.torremex.www.shaheen.utils.CrashHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.net.MalformedURLException;
import java.net.URL;

public class ReferralCode extends AppCompatActivity {

    /**
     * Created on each submit. Both the response callbacks and the timeout runnable dismiss it.
     */
    private MaterialDialog loadingDialog;
    private Button skipButton;
    /**
     * The first error code from the last failed server reply.
     */
    private int errorCode;
    private Button referralButton;
    private EditText referralEdit;
    private String referralCode;
    /**
     * Assigned at the end of onCreate. Button taps only happen after onCreate returns, so the
     * field is set before any submit posts it.
     */
    private Runnable dismissLoadingRunnable;
    /**
     * Created with the activity on the main thread, so the timeout runnable runs there and can
     * touch the dialog.
     */
    private Handler timeoutHandler = new Handler();

    private void bindViews() {
        TextView description = (TextView) findViewById(R.id.description);
        skipButton = (Button) findViewById(R.id.SkipTxt);
        referralButton = (Button) findViewById(R.id.ReferralButton);
        referralEdit = (EditText) findViewById(R.id.ReferralEdit);
        // The description leads to the terms page.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReferralCode.this, SignUpRecourse.class).putExtra("IsTerms", true));
            }
        });
        // The privacy policy link leads to the same page without the "IsTerms" extra.
        findViewById(R.id.PrivacyText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReferralCode.this, SignUpRecourse.class));
            }
        });
    }

    private void setupUi() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, ReferralCode.class, "ReferralCode"));
        setContentView(R.layout.activity_referral_code);
        // Keeps the keyboard closed when the screen opens, even though the field is the only
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.AllCaps();
        // The filters apply while typing, so the field never holds more than 6 characters, spaces
        // included.
        filterArray[1] = new InputFilter.LengthFilter(6);
        referralEdit.setFilters(filterArray);
    }

    /**
     * Works on referralCode, which the click handler sets just before calling this. Empty input
     * only shakes the field. Fewer than 6 characters also shows a toast. Both cases re-enable the
     * button that the click handler disabled. For example, typing "ab 12c" becomes "AB 12C"
     * through the filters and "AB12C" after stripping, so it fails with 5 characters.
     */
    private boolean validateReferralCode() {

        boolean valid = true;

        if (referralCode.length() < 1) {

            YoYo.with(Techniques.Shake).playOn(referralEdit);
            valid = false;
            referralButton.setEnabled(true);

        } else if (referralCode.length() < 6) {

            YoYo.with(Techniques.Shake).playOn(referralEdit);
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.minumumCharReferral_st));
            referralButton.setEnabled(true);

        } else {

            // The code must form a valid request URL
            try {
                URL url = new URL(ApiConfig.baseUrl + "Profile/AddReferralCode?referralId="
                        + referralCode);

                valid = true;

            } catch (MalformedURLException e) {

                referralEdit.setText("");
                referralEdit.setError(getResources().getString(R.string.Wrongreferralcode_st));
                YoYo.with(Techniques.Shake).playOn(referralEdit);
                valid = false;

            }
        }

        return valid;
    }

    @Override
    protected void attachBaseContext(Context newBase)

    {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Back goes forward to Master with CLEAR_TOP and a slide transition, instead of returning to
     * the previous screen.
     */
    public void goToMaster() {

        Intent intent = new Intent(this, Master.class);

        intent.putExtra("openAppCount", "openAppCount");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        TransitionUtils.overrideSlideLeft(ReferralCode.this);

        finish();
    }

    @Override
    public void onBackPressed() {

        goToMaster();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUi();
        AppUtils.loadSessionTokens(this);


        referralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DialogUtils.checkInternet(ReferralCode.this, false)) {

                    // Disabled first so repeated taps cannot send a second request. Every path
                    // that ends a request turns it back on.
                    referralButton.setEnabled(false);

                    // trim only removes leading and trailing spaces; inner whitespace is dropped
                    // too before the length is checked and the code is sent.
                    referralCode = referralEdit.getText().toString().trim().replaceAll("\\s+", "");

                    if (!validateReferralCode()) {
                        return;
                    }

                    referralEdit.setError(null);
                    loadingDialog = DialogUtils.showLoadingDialog(ReferralCode.this);
                    loadingDialog.show();

                    // The timer only dismisses the dialog. The request keeps running, and its
                    // callback still handles the reply.
                    timeoutHandler.postDelayed(dismissLoadingRunnable, 15 * 1000);

                    ApiClient.getInstance(getApplicationContext()).getApiService().addReferralCode(referralCode).enqueue(new retrofit2.Callback<DefaultResponse>() {

                        @Override
                        public void onResponse(retrofit2.Call<DefaultResponse> call, retrofit2.Response<DefaultResponse> response) {

                            new com.google.gson.Gson().toJson(response.body());

                            // The reply arrived, so the pending timeout is cancelled before the
                            // dialog is dismissed here.
                            timeoutHandler.removeCallbacks(dismissLoadingRunnable);

                            if (loadingDialog != null && loadingDialog.isShowing()) {

                                loadingDialog.dismiss();
                            }

                            referralButton.setEnabled(true);

                            if (response.body() != null) {

                                DefaultResponse result = response.body();

                                if (result.getIsSucceeded()) {

                                    Intent intent = new Intent(ReferralCode.this, Master.class);

                                    intent.putExtra("openAppCount", "openAppCount");
                                    // NEW_TASK with CLEAR_TOP clears any screens above an existing
                                    // Master. No transition override is applied on this path,
                                    // unlike goToMaster.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                } else {

                                    // Only the first error in the list is read. Codes other than
                                    // 9, 10 and 11 change nothing on screen apart from the
                                    // re-enabled button.
                                    errorCode = result.getErrors().get(0).getErrorCode();

                                    if (errorCode == 9) {

                                        YoYo.with(Techniques.Shake).playOn(referralEdit);
                                        referralEdit.setText("");
                                        referralEdit.setError(getResources().getString(R.string.Wrongreferralcode_st));

                                    } else if (errorCode == 10) {

                                        YoYo.with(Techniques.Shake).playOn(referralEdit);
                                        referralEdit.setText("");
                                        referralEdit.setError(getResources().getString(R.string.Youalreadyappliedareferralcode_st));

                                    } else if (errorCode == 11) {

                                        YoYo.with(Techniques.Shake).playOn(referralEdit);
                                        referralEdit.setText("");
                                        referralEdit.setError(getResources().getString(R.string.Youcantapplyyourownreferralcode_st));
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(retrofit2.Call<DefaultResponse> call, Throwable t) {

                            referralButton.setEnabled(true);
                            timeoutHandler.removeCallbacks(dismissLoadingRunnable);

                            if (loadingDialog != null) {

                                loadingDialog.dismiss();
                            }

                            Toast.makeText(ReferralCode.this, "Server Internal Error Please Try Later", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });


        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReferralCode.this, Master.class);

                intent.putExtra("openAppCount", "openAppCount");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });

        referralEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Either the hardware Enter key or the keyboard's Done action submits, by reusing
                // the button's click handler and its connectivity check.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    referralButton.performClick();

                }

                // Returning false lets the keyboard go on with its default handling of the action.
                return false;
            }
        });

        // Fires 15 seconds after a submit unless a response or failure cancels it first, and then
        // only closes the dialog.
        dismissLoadingRunnable = new Runnable() {

            public void run() {

                if (loadingDialog != null) {

                    loadingDialog.dismiss();
                }
            }
        };
    }
}
