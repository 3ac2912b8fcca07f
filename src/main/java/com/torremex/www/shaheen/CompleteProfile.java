/*
 * Collects first and last name, gender, marital status and up to three dates, validates them and
 * posts them as JSON. setupLayout binds the views, fills both spinners in the current language and
 * wires the listeners. One shared DatePickerDialog serves all three date fields; pickerTarget
 * records which field onDateSet writes to. Save runs validateInput, buildRequestBody and an
 * internet check in that order. It then shows a loading dialog and arms a 10-second timeout, which
 * both request callbacks cancel.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile form. On success it stores "isCompleted" = "true" and opens ReferralCode. Back press shows a
 * warning instead of leaving.
 */
public class CompleteProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private MaterialSpinner genderSpinner;
    private MaterialSpinner statusSpinner;
    private EditText firstName;
    private EditText lastName;
    private EditText birthday;
    private EditText spouseBirthday;
    private EditText anniversary;
    private Button saveButton;
    private ScrollView scrollView;
    /**
     * 0 means no gender chosen; 1 and 2 are the spinner positions of the two options.
     * validateInput rejects 0 and buildRequestBody leaves it out.
     */
    private int gender = 0;
    /**
     * 0 is left out of the request; 2 also reveals the spouse birthday and anniversary fields.
     */
    private int maritalStatus = 0;
    Calendar now;
    DatePickerDialog datePicker;
    /**
     * 0 targets birthday and 1 targets spouseBirthday; any other value targets anniversary in
     * onDateSet.
     */
    private int pickerTarget;
    private MaterialDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so timeoutRunnable runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Fires 10 s after save unless a callback removes it first. It dismisses the loading dialog
     * and shows the generic error. It only finishes the screen if no dialog has ever been created.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null){
                progressDialog.dismiss();
                AppUtils.showToast(CompleteProfile.this, getResources().getString(R.string
                        .SomeWrong_st));
            }else {
                finish();
            }
        }
    };

    {
        // Runs at construction, before onCreate. The picker opens on year 2001 with today's month
        // and day; setupListeners caps it at today.
        now = Calendar.getInstance();
        datePicker = DatePickerDialog.newInstance(this, 2001, now
                .get(Calendar.MONTH), now
                .get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Posting defers the scroll until pending focus and layout work has run. getBottom is the
     * view's bottom edge in its parent's coordinates.
     */
    private void scrollToView(final View view) {
        // Scroll so that the bottom edge of the view becomes visible
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        genderSpinner = (MaterialSpinner) findViewById(R.id.GenderSpinner);
        statusSpinner = (MaterialSpinner) findViewById(R.id.StatusSpinner);
        firstName = (EditText) findViewById(R.id.FirstName);
        lastName = (EditText) findViewById(R.id.LastName);
        birthday = (EditText) findViewById(R.id.birthday);
        spouseBirthday = (EditText) findViewById(R.id.SpouseBirthday);
        anniversary = (EditText) findViewById(R.id.anniversaryBirthday);
        saveButton = (Button) findViewById(R.id.buttonSave);
        firstName.requestFocus();
        // The spouse fields start hidden; only status position 2 shows them.
        spouseBirthday.setVisibility(View.GONE);
        anniversary.setVisibility(View.GONE);
    }

    private void setupGenderSpinner() {
        ArrayAdapter<String> adapter;
        if (AppState.language != null && AppState.language.equals("ar")){
            String[] genderLabelsAr = {"الجنس","ذكر","أنثى"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, genderLabelsAr);
        }else{
            String[] genderLabels = {"Gender", "Male", "Female"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, genderLabels);
        }
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each spinner position is stored as the gender value; -1 and "nothing selected"
                // both fall back to 0.
                if (position == 0){
                    gender = 0;
                }
                else if (position == 1){
                    gender = 1;
                }
                else if (position == 2) {
                    gender = 2;
                }
                else if (position == -1) {
                    gender = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                gender = 0;
            }
        });
        genderSpinner.setSelection(0);
    }

    private void setupStatusSpinner() {
        ArrayAdapter<String> adapter;
        if (AppState.language != null && AppState.language.equals("ar")){
            String[] statusLabelsAr = {"الحالة الإجتماعية","أعزب","متزوج"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, statusLabelsAr);
        }else{
            String[] statusLabels = {"Marital Status", "Single", "Married"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, statusLabels);
        }
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 hide the spouse fields and 2 shows them. Hiding does not clear
                // any text already entered.
                if (position == 0){
                    maritalStatus = 0;
                    spouseBirthday.setVisibility(View.GONE);
                    anniversary.setVisibility(View.GONE);
                }
                else if (position == 1){
                    maritalStatus = 1;
                    spouseBirthday.setVisibility(View.GONE);
                    anniversary.setVisibility(View.GONE);
                }
                else if (position == 2){
                    maritalStatus = 2;
                    spouseBirthday.setVisibility(View.VISIBLE);
                    anniversary.setVisibility(View.VISIBLE);
                }
                else if (position == -1){
                    maritalStatus = 0;
                    spouseBirthday.setVisibility(View.GONE);
                    anniversary.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                maritalStatus = 0;
            }
        });
        statusSpinner.setSelection(0);
    }

    private void setupLayout() {
        // Keeps the keyboard closed when the screen opens, even though firstName requests focus in
        // bindViews.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, CompleteProfile.class,
                "CompleteProfile"));

        setContentView(R.layout.complete_profile);
        // Views must be bound before the spinner and listener setup below, which use these fields.
        bindViews();
        setupGenderSpinner();
        setupStatusSpinner();
        setupListeners();
    }

    private void setupListeners() {
        Calendar today = Calendar.getInstance();
        // These settings apply to the single shared picker. setMaxDate(today) blocks future dates
        // for all three fields.
        datePicker.setVersion(DatePickerDialog.Version.VERSION_1);
        datePicker.setMaxDate(today);
        datePicker.autoDismiss(true);
        datePicker.showYearPickerFirst(true);
        datePicker.setAccentColor(Color.parseColor("#3D5E4C"));


        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickerTarget must be set before show so that onDateSet writes into this field.
                pickerTarget = 0;
                datePicker.show(getSupportFragmentManager(), "Dialog");
            }
        });

        spouseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 1;
                datePicker.show(getSupportFragmentManager(), "Dialog");
            }
        });

        anniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 2;
                datePicker.show(getSupportFragmentManager(), "Dialog");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is built or sent unless validation passes. The internet check runs with
                // false, and nothing is sent when it fails.
                if (validateInput()){
                    RequestBody body = buildRequestBody();
                    if (DialogUtils.checkInternet(CompleteProfile.this, false)){
                        progressDialog = DialogUtils.showLoadingDialog(CompleteProfile.this);
                        progressDialog.show();
                        // Init Callback Timeout
                        handler.postDelayed(timeoutRunnable, 10000);

                        ApiClient.getInstance(getApplicationContext()).getApiService()
                                .completeProfile(body).enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse>
                                    response) {
                                // The timeout is cancelled before the dialog is dismissed, so it
                                // cannot show a second error for this request.
                                handler.removeCallbacks(timeoutRunnable);
                                if (progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                // With a null body, the dialog closes and no message is shown.
                                if (response.body() != null){
                                    if (response.body().getIsSucceeded() == true){
                                        // Complete Profile Succeed
                                        AppUtils.putStringPreference("isCompleted",
                                                "true", CompleteProfile.this);
                                        Intent referralIntent = new Intent(CompleteProfile.this, ReferralCode.class);
                                        // ReferralCode is started with NEW_TASK | CLEAR_TOP, and
                                        // finish() keeps this screen off the back stack.
                                        referralIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                                .FLAG_ACTIVITY_CLEAR_TOP );
                                        startActivity(referralIntent);
                                        finish();
                                    }else {
                                        // A reply with isSucceeded false keeps the user on the
                                        // form with a toast.
                                        Toast.makeText(CompleteProfile.this, "Please Complete " +
                                                "the Required Fields", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                if (progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                // Network failure: dialog closed, timeout cancelled, generic error
                                // shown; the form stays filled for a retry.
                                handler.removeCallbacks(timeoutRunnable);
                                Toast.makeText(CompleteProfile.this, getResources().getString(R
                                        .string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the JSON from trimmed text. Dates are added only when longer than one character, and
     * gender and status only when nonzero; CountryId is always the string "113". For example,
     * gender 1, status 0 and birthday "1990-4-7" give FirstName, LastName, BirthDate, Gender 1 and
     * CountryId, with no MaritalStatusId. A JSONException leaves the result null.
     */
    private RequestBody buildRequestBody() {
        RequestBody body = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FirstName", firstName.getText().toString().trim());
            jsonObject.put("LastName", lastName.getText().toString().trim());
            if (birthday.getText().toString().trim().length() > 1){
                jsonObject.put("BirthDate", birthday.getText().toString().trim());
            }
            if (spouseBirthday.getText().toString().trim().length() > 1){
                jsonObject.put("WifeBirthdate", spouseBirthday.getText().toString().trim());
            }
            if (anniversary.getText().toString().trim().length() > 1){
                jsonObject.put("AnniversaryDate", anniversary.getText().toString().trim());
            }
            if (gender != 0){
                jsonObject.put("Gender", gender);
            }
            if (maritalStatus != 0){
                jsonObject.put("MaritalStatusId", maritalStatus);
            }
            jsonObject.put("CountryId", "113");
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString());
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * Checks first name, then last name, then gender, and stops at the first failure. Each name
     * needs at least 3 characters after trimming. An empty name only shakes; 1–2 characters also
     * show the minimum-length toast. Marital status and the dates are optional.
     */
    private boolean validateInput() {
        // Clearing focus first lets the requestFocus calls below move the cursor onto the failing
        // field.
        firstName.clearFocus();
        lastName.clearFocus();

        if (firstName.getText().toString().trim().length() < 1){
            YoYo.with(Techniques.Shake).playOn(firstName);
            firstName.requestFocus();
            scrollToView(firstName);
            return false;
        } else if (firstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(firstName);
            firstName.requestFocus();
            scrollToView(firstName);
            AppUtils.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (lastName.getText().toString().trim().length() < 1){
            YoYo.with(Techniques.Shake).playOn(lastName);
            scrollToView(lastName);
            lastName.requestFocus();
            return false;
        }else if (lastName.getText().toString().trim().length() < 3){
            YoYo.with(Techniques.Shake).playOn(lastName);
            scrollToView(lastName);
            lastName.requestFocus();
            AppUtils.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        }else if (gender == 0){
            YoYo.with(Techniques.Shake).playOn(genderSpinner);
            scrollToView(genderSpinner);
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showBackPressWarning(CompleteProfile.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session tokens are loaded before the layout is built, so they are in place before save
        // can send a request.
        AppUtils.loadSessionTokens(this);
        setupLayout();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. Parts are not zero-padded: 5 March 2001 becomes
        // "2001-3-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        switch (pickerTarget){
            case 0:
                birthday.setText(date);
                break;
            case 1:
                spouseBirthday.setText(date);
                break;
            // Covers pickerTarget 2 and any other value.
            default:
                anniversary.setText(date);
                break;
        }
    }
}
