/*
 * Lets the user edit profile details passed in as intent extras, then sends them to the server as
 * a JSON update request. onCreate reads the extras, builds the layout and both spinners, wires the
 * date fields and save button, and then pre-selects the stored values. A date field is shown only
 * when its extra is the text "null". One shared DatePickerDialog serves three date fields, and
 * selectedDateTarget, set by whichever field was tapped, tells onDateSet where the picked date
 * goes. Saving validates, builds the body, checks the connection and shows a progress dialog with
 * a ten-second timeout; on server success the screen finishes with RESULT_OK.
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
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.DefaultResponse;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import fr.ganfra.materialspinner.MaterialSpinner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the shared picker can hand each picked date back to onDateSet.
 */
public class EditProfile extends AppCompatActivity  implements DatePickerDialog.OnDateSetListener {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private MaterialSpinner genderSpinner;
    private MaterialSpinner statusSpinner;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText birthdayField;
    private EditText spouseBirthdayField;
    private EditText anniversaryField;
    private Button saveButton;

    /**
     * Picks the destination of the next picked date: 0 is the birthday field, 1 is the spouse
     * birthday field, and any other value is the anniversary field. Each field's click listener
     * sets it just before showing the picker.
     */
    private int selectedDateTarget;
    private ScrollView scrollView;


    /**
     * Raw values from the launching intent. Each is null when its key is absent. For Birthdate,
     * Wife and Anniversary, the text "null" decides whether the matching date field is shown for
     * entry.
     */
    private String genderExtra;
    private String firstNameExtra;
    private String lastNameExtra;
    private String birthdateExtra;
    private String statusExtra;
    private String countryIdExtra;
    private String wifeExtra;
    private String anniversaryExtra;

    /**
     * Spinner positions, where 0 is the hint row and means no choice. They are sent as Gender and
     * MaritalStatusId, and a 0 in either one fails validation.
     */
    private int genderIndex = 0;
    private int maritalStatusIndex = 0;

    /**
     * Created on each save. The handler below runs timeoutRunnable on the main thread.
     */
    private MaterialDialog progressDialog;
    private Handler handler = new Handler();

    /**
     * Runs ten seconds after a save starts, unless the response or failure callback removes it
     * first. It dismisses the progress dialog and shows an error toast. If progressDialog is null,
     * it closes the screen instead.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                AppUtils.showToast(EditProfile.this, "Server Internal Error Please Try Later");
            } else{
                finish();
            }
        }
    };

    /**
     * Posts the scroll rather than running it at once, so it happens after the current event
     * (shake start, focus change) is handled. getTop() is measured from the view's parent.
     */
    private final void scrollToView(final View view) {
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }

    /**
     * Must run before setupToolbar and the rest of onCreate, which read these fields.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        genderExtra = intent.getStringExtra("Gender");
        firstNameExtra = intent.getStringExtra("FirstName");
        lastNameExtra = intent.getStringExtra("LastName");
        birthdateExtra = intent.getStringExtra("Birthdate");
        statusExtra = intent.getStringExtra("Status");
        countryIdExtra = intent.getStringExtra("CountryId");
        wifeExtra = intent.getStringExtra("Wife");
        anniversaryExtra = intent.getStringExtra("Anniversary");
    }

    /**
     * Depends on setContentView in setupToolbar having run first; before that, findViewById finds
     * none of these views.
     */
    private void bindViews() {

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        saveButton = (Button)findViewById(R.id.buttonSave);

        firstNameField = (EditText)findViewById(R.id.FirstName);
        lastNameField = (EditText)findViewById(R.id.LastName);
        birthdayField = (EditText)findViewById(R.id.birthday);

        genderSpinner = (MaterialSpinner) findViewById(R.id.GenderSpinner);
        statusSpinner = (MaterialSpinner)findViewById(R.id.StatusSpinner);

        scrollView = (ScrollView)findViewById(R.id.scrollview);

        spouseBirthdayField = (EditText)findViewById(R.id.SpouseBirthday);
        anniversaryField = (EditText)findViewById(R.id.anniversaryBirthday);
    }

    /**
     * GENDER SPINNER
     * */
    private void setupGenderSpinner(){

            ArrayAdapter adapterGender;
            // Arabic labels are used when AppState.language is "ar". Both arrays keep the same
            // order, so a position means the same value in either language.
            if (AppState.language != null && AppState.language.equals("ar")) {
                String[] valuesGender = {"الجنس", "ذكر", "أنثى"};
                 adapterGender = new ArrayAdapter<>(
                        this, R.layout.spinner_item, valuesGender);
            } else {
                String[] values = {"Gender", "Male", "Female"};
                 adapterGender = new ArrayAdapter<>(
                        this, R.layout.spinner_item, values);
            }

        // The spinner_item layout draws the closed spinner; this layout draws the rows of the open
        // list.
        adapterGender.setDropDownViewResource(R.layout.spinner_dropdown_item);

        genderSpinner.setAdapter(adapterGender);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map one to one onto genderIndex: 0 is the hint, 1 is male, 2 is
                // female. -1, meaning no valid position, falls back to 0.
                if (position == 0) {
                    genderIndex = 0;
                } else if (position == 1) {
                    genderIndex = 1;
                } else if (position == 2) {
                    genderIndex = 2;
                } else if (position == -1) {
                    genderIndex = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                genderIndex = 0;
            }
        });

        // Starts on the hint row, so genderIndex stays 0 until onCreate or the user picks a value.
        genderSpinner.setSelection(0);
    }

    /**
     * STATUS SPINNER
     * */
    private void setupStatusSpinner(){

        ArrayAdapter adapterStatus;

        // Labels keep the same order in both languages: hint, single, married. Positions therefore
        // match the MaritalStatusId values sent.
        if (AppState.language != null && AppState.language.equals("ar")) {
            String[] valuesMaritalStatus = {"الحالة الإجتماعية", "أعزب", "متزوج"};
            adapterStatus = new ArrayAdapter<>(
                    this, R.layout.spinner_item, valuesMaritalStatus);
        } else {
            String[] values = {"Marital Status", "Single", "Married"};
            adapterStatus = new ArrayAdapter<>(
                    this, R.layout.spinner_item, values);
        }

        adapterStatus.setDropDownViewResource(R.layout.spinner_dropdown_item);


        statusSpinner.setAdapter(adapterStatus);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 2 (married) shows the spouse birthday and anniversary fields;
                // every other position hides them. Hidden fields keep any text they already hold.
                if (position == 0) {
                    maritalStatusIndex = 0;
                    spouseBirthdayField.setVisibility(View.GONE);
                    anniversaryField.setVisibility(View.GONE);
                } else if (position == 1) {
                    maritalStatusIndex = 1;
                    spouseBirthdayField.setVisibility(View.GONE);
                    anniversaryField.setVisibility(View.GONE);
                } else if (position == 2) {
                    maritalStatusIndex = 2;
                    spouseBirthdayField.setVisibility(View.VISIBLE);
                    anniversaryField.setVisibility(View.VISIBLE);
                } else if (position == -1) {
                    maritalStatusIndex = 0;
                    spouseBirthdayField.setVisibility(View.GONE);
                    anniversaryField.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resets the index but leaves the visibility of the date fields as it was.
                maritalStatusIndex = 0;
            }
        });

        statusSpinner.setSelection(0);
    }

    /**
     * SETUP TOOLBAR
     * */
    private void setupToolbar(){
        // Keeps the keyboard hidden when the screen opens, even though onCreate later gives focus
        // to the first-name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // init crash handler
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this, EditProfile.class, "EditProfile"));

        // The layout is set here, so bindViews, both spinners and the toolbar below depend on this
        // call. onCreate's later steps rely on setupToolbar having run first.
        setContentView(R.layout.activity_edit__profile);

        bindViews();

        setupStatusSpinner();
        setupGenderSpinner();

        // The arrow-shaped menu drawable acts as the back button in the toolbar.
        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_GRAY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(materialMenu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without the TransitionUtils slide that onBackPressed applies.
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Edityourprofile_st));
        }

        // Mirrors the arrow for Arabic; any other language leaves the drawable's default
        // direction.
        if (AppState.language!= null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

    }

    /**
     * SETUP LISTENERS
     * */
    private void setupListeners(){
        // datePickerDialog is a field built when the object is created, before onCreate, so it
        // exists here. setMaxDate(now) stops any date after today from being picked.
        Calendar now = Calendar.getInstance();
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
        datePickerDialog.setMaxDate(now);
        datePickerDialog.autoDismiss(true);
        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.setAccentColor(Color.parseColor("#3D5E4C"));

        birthdayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before show, because onDateSet reads it to choose the field that
                // receives the date.
                selectedDateTarget = 0;
                datePickerDialog.show(getSupportFragmentManager(), "Dialog");
            }
        });

        spouseBirthdayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 sends the picked date to the spouse birthday field.
                selectedDateTarget = 1;
                datePickerDialog.show(getSupportFragmentManager(), "Dialog");
            }
        });

        anniversaryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 0 or 1 goes to the anniversary field; 2 is used here.
                selectedDateTarget = 2;
                datePickerDialog.show(getSupportFragmentManager(), "Dialog");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is built only after validation passes, because validateFields may copy
                // the entered birthday into birthdateExtra, which is the value the body sends.
                if (validateFields()){
                    // buildProfileRequest returns null if a JSONException occurs while filling the
                    // object.
                    final RequestBody requestBody = buildProfileRequest();
                    // Nothing is sent, and no progress dialog appears, unless
                    // DialogUtils.checkInternet returns true.
                    if (DialogUtils.checkInternet(EditProfile.this, false)){

                        progressDialog = DialogUtils.showLoadingDialog(EditProfile.this);
                        progressDialog.show();
                        // adding timeout for dialog
                        handler.postDelayed(timeoutRunnable, 10000);
                        // On Android, Retrofit delivers enqueue callbacks on the main thread, so
                        // both callbacks can touch the dialog and views directly.
                        ApiClient.getInstance(getApplicationContext()).getApiService()
                                .updateProfile(requestBody)
                                .enqueue(new retrofit2.Callback<DefaultResponse>() {
                                    @Override
                                    public void onResponse(retrofit2.Call<DefaultResponse> call,
                                                  Response<DefaultResponse> response) {
                                        // Cancels the timeout first, so it cannot dismiss the
                                        // dialog or show its toast after this response has been
                                        // handled.
                                        handler.removeCallbacks(timeoutRunnable);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // When response.body() is null, only the dialog is dismissed.
                                        // No message appears and the screen stays open.
                                        if (response.body() != null) {
                                            if (response.body().getIsSucceeded()) {
                                                // Gives the caller that started this screen for a
                                                // result a success code, then closes.
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                // Any unsuccessful response is shown as missing
                                                // required fields, whatever the server's reason.
                                                Toast.makeText(EditProfile.this, "Please Complete the Required Fields", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(retrofit2.Call<DefaultResponse> call,
                                                  Throwable throwable) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // A transport or parsing failure also cancels the timeout,
                                        // so the user sees only the generic error string.
                                        handler.removeCallbacks(timeoutRunnable);
                                        Toast.makeText(EditProfile.this,
                                                getResources().getString(R.string.SomeWrong_st),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }
        });
    }
    /**
     * BirthDate comes from birthdateExtra, not from the birthday field; validateFields copies the
     * field into it when the extra was "null". Gender and MaritalStatusId send spinner positions 1
     * or 2. Spouse and anniversary dates are added only when their trimmed text is longer than one
     * character, so empty fields are left out. Example: first name " Sam ", single, male gives
     * FirstName "Sam", MaritalStatusId 1, Gender 1, and neither date key.
     */
    private RequestBody buildProfileRequest(){
        RequestBody body = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FirstName", firstNameField.getText().toString().trim());
            jsonObject.put("LastName", lastNameField.getText().toString().trim());
            jsonObject.put("BirthDate", birthdateExtra);

            jsonObject.put("MaritalStatusId", maritalStatusIndex);
            jsonObject.put("Gender", genderIndex);
            jsonObject.put("CountryId", countryIdExtra);
            if (spouseBirthdayField.getText().toString().trim().length() > 1){
                jsonObject.put("WifeBirthdate", spouseBirthdayField.getText().toString().trim());
            }
            if (anniversaryField.getText().toString().trim().length() > 1){
                jsonObject.put("AnniversaryDate", anniversaryField.getText().toString().trim());
            }
            // The media type tells the server the body is JSON encoded as UTF-8. If a put above
            // throws, this line is skipped and body stays null.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
        }

        return body;
    }

    /**
     * Checks in a fixed order and stops at the first problem: first name, last name, birthday
     * (only when the Birthdate extra was "null"), gender, marital status, and then both dates when
     * married. The failing view shakes and is scrolled to, and text fields also get focus.
     * Example: married with a spouse birthday but no anniversary returns false at the anniversary
     * check.
     */
    private boolean validateFields(){

        boolean valid = true;

        // Clears focus from the name fields so that a later requestFocus on the failing field
        // moves focus there.
        firstNameField.clearFocus();
        lastNameField.clearFocus();

        if (firstNameField.getText().toString().trim().length() < 1){
            YoYo.with(Techniques.Shake).playOn(firstNameField);
            scrollToView(firstNameField);
            firstNameField.requestFocus();
            valid = false;
            return valid;
        }
        if (lastNameField.getText().toString().trim().length() < 1){
            YoYo.with(Techniques.Shake).playOn(lastNameField);
            scrollToView(lastNameField);
            lastNameField.requestFocus();
            valid = false;
            return valid;
        }

        // The birthday field is required only when the stored birthdate was the text "null".
        if (birthdateExtra != null && birthdateExtra.equals("null")){
            if (birthdayField.getText().toString().trim().length() < 1){
                YoYo.with(Techniques.Shake).playOn(birthdayField);
                scrollToView(birthdayField);
                birthdayField.requestFocus();
                valid = false;
                return valid;
            }
            // Replaces the "null" marker with the entered text even if a later check fails. After
            // this, later saves skip the birthday check and send this value.
            birthdateExtra = birthdayField.getText().toString();
        }
        // Spinners take no text focus, so a missing choice only shakes the spinner and scrolls to
        // it.
        if (genderIndex == 0){
            YoYo.with(Techniques.Shake).playOn(genderSpinner);
            scrollToView(genderSpinner);
            valid = false;
            return valid;
        }
        if (maritalStatusIndex == 0){
            YoYo.with(Techniques.Shake).playOn(statusSpinner);
            scrollToView(statusSpinner);
            valid = false;
            return valid;
        }

        // Married (2) requires both extra dates; single (1) skips them.
        if (maritalStatusIndex == 2){
            if (spouseBirthdayField.getText().toString().trim().length() < 1){
                YoYo.with(Techniques.Shake).playOn(spouseBirthdayField);
                scrollToView(spouseBirthdayField);
                spouseBirthdayField.requestFocus();
                valid = false;
                return valid;
            }
            if (anniversaryField.getText().toString().trim().length() < 1){
                YoYo.with(Techniques.Shake).playOn(anniversaryField);
                scrollToView(anniversaryField);
                anniversaryField.requestFocus();
                valid = false;
                return valid;
            }
        }

        return valid;
    }

    /**
     * Wraps the base context with ViewPump, so its view interceptors apply to every view this
     * screen inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * super finishes the activity; TransitionUtils.overrideSlideLeft is then applied for the exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(EditProfile.this);
    }

    /**
     * Order matters: extras first, then setupToolbar (layout, views, spinners), session tokens and
     * listeners, and only then are stored values pushed into the views. statusExtra and
     * genderExtra must be non-null here, because equals is called on them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();

        setupToolbar();

        AppUtils.loadSessionTokens(this);

        setupListeners();

        // Status "1" preselects single and keeps the spinner editable. Any status other than "1"
        // or "2" leaves the hint selected, so the user must choose before saving.
        if (statusExtra.equals("1")){ //single
            statusSpinner.setVisibility(View.VISIBLE);
            statusSpinner.setSelection(1); //single
            statusSpinner.setEnabled(true);
            maritalStatusIndex = 1;
        } else if (statusExtra.equals("2")){ //married
            // For married, the spinner is hidden and the index is fixed at 2, so it cannot be
            // changed on this screen.
            statusSpinner.setVisibility(View.GONE);
            maritalStatusIndex = 2;
            statusSpinner.setSelection(2);//married

            if (wifeExtra != null && wifeExtra.equals("null")) {
                spouseBirthdayField.setVisibility(View.VISIBLE);
            } else {
                spouseBirthdayField.setVisibility(View.GONE);
                // The existing date is kept in the hidden field, so the married date checks pass
                // and buildProfileRequest resends it.
                spouseBirthdayField.setText(wifeExtra);
            }

            if (anniversaryExtra != null && anniversaryExtra.equals("null")) {
                anniversaryField.setVisibility(View.VISIBLE);
            } else {
                anniversaryField.setVisibility(View.GONE);
                anniversaryField.setText(anniversaryExtra );
            }
        }

        // Gender "1" or "2" preselects that row. Any other value leaves the hint, which validation
        // then rejects.
        if (genderExtra.equals("1")){ //MALE

            genderSpinner.setSelection(1);

        } else if (genderExtra.equals("2")){ //Female
            genderSpinner.setSelection(2);

        }

        // When a birthdate is already stored, the field is hidden and birthdateExtra is sent
        // unchanged.
        if (birthdateExtra != null && birthdateExtra.equals("null")) {
            birthdayField.setVisibility(View.VISIBLE);
        } else {
            birthdayField.setVisibility(View.GONE);
        }

        lastNameField.append(lastNameExtra);
        firstNameField.requestFocus();
        firstNameField.append(firstNameExtra);

    }


    /**
     * Both fields are set up when the object is created, before onCreate. The picker opens on 2001
     * with today's month and day.
     */
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
            EditProfile.this,
            2001,
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
    );

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, hence the +1. Parts are not zero-padded: 5 March 2001
        // gives "2001-3-5".
        String selectedDate = String.valueOf(year) + "-" +
                String.valueOf(monthOfYear + 1) + "-" +
                String.valueOf(dayOfMonth);

        // Routes by the target that the tapped field set just before the picker opened.
        if (selectedDateTarget == 0){
            birthdayField.setText(selectedDate);
        } else if (selectedDateTarget == 1){
            spouseBirthdayField.setText(selectedDate);
        } else{
            anniversaryField.setText(selectedDate);
        }
    }
}
