/*
 * Collects a phone number and a country, normalises and checks the number, then registers the
 * device by posting the number with device details and a push-notification id. onCreate wires the
 * views, sets a default country and routes the submit button, the keyboard's Done/Enter and both
 * country fields. The country list answers through onNewIntent, which updates countryId and the
 * calling code. A valid submit runs validateInput, then requestVerificationCode, which builds the
 * JSON body and shows a loading dialog guarded by a 15-second timeout. On success it stores the
 * returned token and opens VerifyActivity, and the shouldFinish flag hands the finish to onStop.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.api.ErrorHandler;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity {
    private EditText phoneEdit, codeEdit,countryEdit;
    private  MaterialDialog progressDialog;
    private  ImageView logoView;
    /**
     * Built during construction on the main thread, so it posts there; timeoutRunnable must be
     * posted and removed through this same instance.
     */
    private Handler handler = new Handler();
    // Fires when the request takes too long: closes the loading dialog and reports an error
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // progressDialog is assigned before the runnable is posted, so this branch is the
            // usual one; both response callbacks remove the runnable so it cannot fire after an
            // answer.
            if (progressDialog !=null){
                progressDialog.dismiss();
                AppUtils.showToast(SignUp.this,getResources().getString(R.string.SomeWrong_st));
            } else {
                SignUp.this.finish();
            }
        }
    };
    private TextView descText;
    private LinearLayout numberLayout;
    private Button submitButton;
    private TextView skipText;

    /**
     * Hides the number row and the description, then makes each visible and fades it in 500 ms
     * later through its own view's queue.
     */
    private void animateViews() {
        numberLayout.setVisibility(View.INVISIBLE);
        descText.setVisibility(View.INVISIBLE);
        numberLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                numberLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(numberLayout);
            }
        }, 500);
        descText.postDelayed(new Runnable() {
            @Override
            public void run() {
                descText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(descText);
            }
        }, 500);
    }
    /**
     * Fills the device fields sent by buildRegisterBody; language is "1" for an Arabic system
     * locale and "2" otherwise, and this reads the system locale, not AppState.language, which
     * onCreate uses for the country name.
     */
    private void loadDeviceInfo() {
        deviceName = AppUtils.getDeviceName();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceEmail = "DeviceEmail";
        devicePlatform = "2";
        if (Locale.getDefault().getLanguage().equals("ar")) {
            language = "1";
        } else {
            language = "2";
        }
    }
    private void bindViews() {
        logoView = (ImageView) findViewById(R.id.logo);
        phoneEdit = (EditText) findViewById(R.id.PhoneEdit);
        codeEdit = (EditText) findViewById(R.id.CodeEdit);
        countryEdit = (EditText) findViewById(R.id.CountryEdit);
        submitButton = (Button) findViewById(R.id.button);
        descText = (TextView) findViewById(R.id.Desc);
        numberLayout = (LinearLayout) findViewById(R.id.NumberLayout);
        skipText = (TextView) findViewById(R.id.SkipTxt);
    }

    private void initUi() {
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Set before the layout is inflated, so a crash during setContentView also reaches this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(),
                SignUp.class, "SignUp"));
        setContentView(R.layout.sign_up);
        bindViews();
        animateViews();
    }

    private DataResponse dataResponse;
    /**
     * countryId starts empty, meaning no country chosen, which validateInput rejects; phoneNumber
     * holds the normalised digits after validateInput and is read by buildRegisterBody and the
     * success callback.
     */
    private String deviceName, deviceId, phoneNumber, deviceEmail, devicePlatform,
            language,playerId = "",countryId="",callingCode,countryName;
    /**
     * Set only on the shared-element transition path and read by onStop.
     */
    private boolean shouldFinish = false;
    /**
     * Relies on Long.parseLong: an empty string or any letter throws and gives false, while 9 or
     * 10 digits always fit in a long.
     */
    public static boolean isNumeric(String s) {
        try {
            Long.parseLong(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * phoneNumber is stored without a plus sign, so one is added here; if JSONObject.put throws,
     * the method returns null.
     */
    private RequestBody buildRegisterBody(String playerId) {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            json.put("MobileNumber", "+" + this.phoneNumber);
            json.put("DeviceId", this.deviceId);
            json.put("DevicePlatform", this.devicePlatform);
            json.put("DeviceName", this.deviceName);
            json.put("DeviceEmail", this.deviceEmail);
            json.put("Language", this.language);
            json.put("NotificationToken", playerId);
            json.put("CountryId", this.countryId);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        } catch (JSONException e) {

        }
        return body;
    }

    private void requestVerificationCode() {
        if (DialogUtils.checkInternet(SignUp.this, false)) {
            progressDialog = DialogUtils.showLoadingDialog(this);
            progressDialog.show();
            // 15000 ms, so the timeout fires after 15 seconds without an answer.
            handler.postDelayed(timeoutRunnable, 15000);

        // The notification id is cached: only when the stored preference is null is it read from
        // OneSignal and saved for later runs.
        playerId = AppUtils.getStringPreference("playerId", this);
        if (playerId == null) {
            playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            AppUtils.putStringPreference("playerId", playerId, SignUp.this);

        }
            RequestBody body = buildRegisterBody(playerId);
            ApiClient.getInstance(getApplicationContext()).getApiService().verifyMobileNumber(body).enqueue(new retrofit2.Callback<DataResponse>() {
                @Override
                public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {
                    // The timeout is cancelled first so it cannot dismiss the dialog or show a
                    // second message after this answer.
                    handler.removeCallbacks(timeoutRunnable);
                    if (progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    if (response.body()!=null){
                        dataResponse = response.body();
                        if (dataResponse.getIsSucceeded()){
                            // The token goes both into AppState for this run and into the
                            // "TempSessionToken" preference.
                            AppState.authToken = dataResponse.getData();
                            AppUtils.putStringPreference("TempSessionToken", AppState.authToken, SignUp.this);
                            final Intent intent = new Intent(SignUp.this, VerifyActivity.class);
                            intent.putExtra("userPhone", phoneNumber);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // On Lollipop and later the logo and button are shared with the next
                            // screen under the names "image" and "button", which must match the
                            // transition names the target gives its views.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                androidx.core.util.Pair logoPair = androidx.core.util.Pair.create(logoView, "image");
                                androidx.core.util.Pair buttonPair = androidx.core.util.Pair.create(submitButton, "button");
                                androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(SignUp.this, logoPair, buttonPair);
                                startActivity(intent, options.toBundle());
                                // Finishing here would end this activity while the transition
                                // still uses its views, so the finish waits for onStop.
                                shouldFinish = true;

                            } else {
                                startActivity(intent);
                                SignUp.this.finish();
                            }
                        } else {
                            // With a null or empty error list nothing is shown beyond closing the
                            // dialog.
                            if (dataResponse.getErrors()!=null&&dataResponse.getErrors().size()>0){
                                // Error code 8 only marks the field with the wait message; every
                                // other code also opens an error dialog with the server's code and
                                // message.
                                if (dataResponse.getErrors().get(0).getErrorCode()==8){
                                    YoYo.with(Techniques.Shake).playOn(phoneEdit);
                                    phoneEdit.setError(getResources().getString(R.string.NeedToWait_st));
                                } else {
                                    YoYo.with(Techniques.Shake).playOn(phoneEdit);
                                    phoneEdit.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                                    ErrorHandler.showErrorDialog(new WeakReference<>(SignUp.this),
                                            dataResponse.getErrors().get(0).getErrorCode(), dataResponse.getErrors().get(0).getErrorMessage());
                                }
                            }
                        }
                    } else {
                        // Retrofit gives a null body for non-2xx replies, so the raw response is
                        // passed on for the error text.
                        ErrorHandler.showError(response, new WeakReference<>(SignUp.this));
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(timeoutRunnable);
                    if (progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // An IOException means the request did not get through, so the no-internet
                    // dialog is shown instead of the generic toast.
                    if (t instanceof IOException) {
                        DialogUtils.showNoInternetDialog(SignUp.this, false);
                    } else {
                        AppUtils.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
                    }
                }
            });
        }
    }

    // Strips a leading 0, 00 or + from the number, validates it and prefixes the calling code
    private boolean validateInput() {
        // Clears the previous number and errors so a failed attempt leaves no stale value behind.
        phoneNumber = "";
        phoneEdit.setError(null);
        countryEdit.setError(null);

        phoneNumber = phoneEdit.getText().toString().trim();

        // The country is checked before the number, so an empty countryId stops here without
        // marking the phone field.
        if (countryId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(countryEdit);
            countryEdit.setError(getResources().getString(R.string.PleaseselectCountry_st));
            return false;
        }
        // Example: "0791234567" becomes "791234567"; a double zero is skipped here and left to the
        // next step.
        if (phoneNumber.length() > 1 && phoneNumber.startsWith("0") && !phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.replaceFirst("0", "");

        }
        // Example: "00962791234567" becomes "962791234567", which has 12 digits and is then
        // rejected as longer than 10.
        if (phoneNumber.length() > 2 && phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.replaceFirst("00", "");

        }
        // replace removes every plus sign, not only the leading one.
        if (phoneNumber.length() > 1 && phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.replace("+","");

        }




        // After stripping, only 9 or 10 digits pass; an empty number just shakes the field without
        // an error text.
        if (phoneNumber.matches("")) {
            YoYo.with(Techniques.Shake).playOn(phoneEdit);
            return false;

        } else if (!isNumeric(phoneNumber)) {

            phoneEdit.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
            return false;

        } else if (phoneNumber.length() > 10) {
            YoYo.with(Techniques.Shake).playOn(phoneEdit);
            phoneEdit.setError(getResources().getString(R.string.WrongNumberTooLong_st));
            return false;

        } else if (phoneNumber.length() < 9) {
            YoYo.with(Techniques.Shake).playOn(phoneEdit);
            phoneEdit.setError(getResources().getString(R.string.WrongNumberTooShort_st));
            return false;
        }
        // Example: "+962" and "791234567" give "+962791234567", stripped to "962791234567";
        // buildRegisterBody puts the plus back.
        phoneNumber = codeEdit.getText().toString() + phoneNumber;
        if (phoneNumber.length() > 1 && phoneNumber.startsWith("+"))
        {
            phoneNumber = phoneNumber.replace("+","");

        }


        return true;
    }
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();

        // The connection is checked here and again inside requestVerificationCode.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    if (DialogUtils.checkInternet(SignUp.this, false)) {
                        requestVerificationCode();
                    }
                }
            }
        });
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping opens Master with CLEAR_TOP and closes this screen, so back does not
                // return to sign-up.
                final Intent intent = new Intent(SignUp.this, Master.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();


            }

        });
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, so the Done check is needed besides the Enter
                // key; returning false lets the default editor handling go on.
                if( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitButton.performClick();
                }
                return false;
            }
        });
        // The country and calling-code fields open the country list, which answers through onNewIntent.
        View.OnClickListener openCountries = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's own component name is passed as "Caller" so the country list can
                // send its choice back here.
                startActivity(new Intent(SignUp.this, CountriesActivity.class).putExtra("Caller", getComponentName()));
            }
        };
        countryEdit.setOnClickListener(openCountries);
        codeEdit.setOnClickListener(openCountries);
        loadDeviceInfo();

        // Shows the default country name in Arabic when AppState.language equals "ar", and in
        // English otherwise.
        if(AppState.language.equals("ar"))
        {countryEdit.setText("الاردن");}
        else
            {countryEdit.setText("Jordan");}
        // These defaults match the country name above and fill countryId, so a submit passes the
        // country check without opening the list.
        codeEdit.setText("+962");
        countryId="113";

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        countryEdit.setError(null);
        // Expects the extras CountryId, CallingCode and CountryName; the calling code arrives
        // without a plus, which is added for display.
        countryId =  intent.getExtras().getString("CountryId");
        callingCode = intent.getExtras().getString("CallingCode");
        countryName  =intent.getExtras().getString("CountryName");
        countryEdit.setText(countryName);
        codeEdit.setText("+"+callingCode);
        // Moves the phone cursor to the end of the current text after the country changes.
        phoneEdit.setSelection(phoneEdit.getText().toString().length());

    }


    // Finishes once VerifyActivity has been started with the shared-element transition
    @Override
    public void onStop() {
        super.onStop();
        if (shouldFinish){
            finish();
        }
    }
}
