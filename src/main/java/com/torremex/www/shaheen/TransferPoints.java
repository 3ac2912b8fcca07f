/*
 * Lets the signed-in user send loyalty points to another customer, who is identified by a country
 * calling code and a phone number. onCreate builds the screen, fills in a default country and
 * code, wires the listeners and fetches the current balance into pointsText and loyaltyItems. The
 * send button, or done/enter on the phone field, runs validateInput, which normalizes the phone
 * number and checks the amount against that cached balance. Only then does sendTransfer post a
 * JSON body, and the reply lands in TransferCallback. Both requests share one progressDialog
 * field, one Handler and one 15-second timeoutRunnable, and each reply cancels that runnable
 * before it touches the dialog.
 */
package com.torremex.www.shaheen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.DataResponse;
import com.torremex.www.shaheen.items.UserLoyaltyItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferPoints extends BaseActivity {

    private ImageView notificationIcon;

    private com.mikepenz.materialdrawer.Drawer drawer;
    private ScrollView scrollContainer;
    /**
     * Both requests post the same timeoutRunnable on this handler, so one removeCallbacks call in
     * any reply clears whichever timeout is pending.
     */
    private Handler handler = new Handler();
    private DataResponse transferResponse;
    private Button sendButton;
    private EditText countryInput, codeInput, pointsInput, phoneInput;
    private MaterialDialog progressDialog;

    private TextView pointsText;

    /**
     * Holds the last balance reply; validateInput reads its balance and treats a null value (not
     * loaded yet, or the load failed) as a balance of 0.
     */
    private UserLoyaltyItems loyaltyItems;

    /**
     * After validateInput, phoneNumber holds the calling code plus the local digits with no plus
     * sign, ready for buildTransferBody. countryName must be non-empty for validation to pass;
     * onCreate sets it and onNewIntent replaces it.
     */
    private String phoneNumber, callingCode, countryName;
    /**
     * Parsed from the amount field in validateInput and sent as a string in the request body.
     */
    private int transferAmount;


    // Runs when a request takes too long to answer
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // sendTransfer and loadLoyaltyPoints both assign the dialog just before they post this
            // runnable, so those paths dismiss it with a toast; the finish branch runs only if no
            // dialog was ever assigned.
            if (progressDialog != null) {
                progressDialog.dismiss();
                AppUtils.showToast(TransferPoints.this, "Something went wrong Please Try Later");
            } else {
                finish();
            }
        }
    };

    private TransferCallback transferCallback = new TransferCallback();

    /**
     * Handles the transfer reply. A null body only dismisses the progress dialog. On success a
     * non-cancelable dialog sends the user to Master. On a refusal the first error's code picks
     * the dialog, and codes other than the two handled here show nothing.
     */
    private class TransferCallback implements Callback<DataResponse> {

        @Override
        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
            // Cancel the timeout first so it cannot dismiss again and show its toast after this
            // reply has been handled.
            handler.removeCallbacks(timeoutRunnable);
            if (progressDialog != null)
                progressDialog.dismiss();

            if (response.body() != null) {

                transferResponse = response.body();
                if (transferResponse != null) {

                    if (transferResponse.getIsSucceeded()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(TransferPoints.this);
                        builder.title(R.string.app_name);
                        builder.content(R.string.TransferDoneDesc_st);
                        builder.contentColor(AppColors.COLOR_PRIMARY);
                        builder.titleColor(AppColors.COLOR_PRIMARY);
                        builder.positiveColor(AppColors.COLOR_PRIMARY);
                        builder.positiveText(R.string.oK_st);

                        builder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // With CLEAR_TOP, if Master is already in the task it becomes the
                                // top again and the screens above it, this one included, are
                                // closed.
                                Intent intent = new Intent(TransferPoints.this, Master.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                        builder.cancelable(false);
                        builder.show();

                    } else {
                        if (transferResponse.getErrors().get(0).getErrorCode() == 13) {
                            // you can't transfer to this account

                            MaterialDialog.Builder builder = new MaterialDialog.Builder(TransferPoints.this);
                            // On OK the phone field is cleared and shaken so the user enters a
                            // different number.
                            builder.title(R.string.TransferError_st);
                            builder.content(R.string.YouCantTransferDesc_st);
                            builder.contentColor(AppColors.COLOR_PRIMARY);
                            builder.titleColor(AppColors.COLOR_PRIMARY);
                            builder.positiveColor(AppColors.COLOR_PRIMARY);
                            builder.positiveText(R.string.oK_st);

                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    phoneInput.setText("");
                                    YoYo.with(Techniques.Shake).playOn(phoneInput);
                                }
                            });

                            builder.cancelable(false);
                            builder.show();

                        } else if (transferResponse.getErrors().get(0).getErrorCode() == 12) {
                            // NotEnoughBalance

                            MaterialDialog.Builder builder = new MaterialDialog.Builder(TransferPoints.this);
                            // validateInput checked the amount only against the balance cached at
                            // load time, so the server can still refuse here; OK clears the amount
                            // and shakes both the amount field and the balance text.
                            builder.title(R.string.TransferError_st);
                            builder.content(R.string.NotEnoughBalanceDesc_st);
                            builder.contentColor(AppColors.COLOR_PRIMARY);
                            builder.titleColor(AppColors.COLOR_PRIMARY);
                            builder.positiveColor(AppColors.COLOR_PRIMARY);
                            builder.positiveText(R.string.oK_st);

                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    pointsInput.setText("");
                                    YoYo.with(Techniques.Shake).playOn(pointsInput);
                                    YoYo.with(Techniques.Shake).playOn(pointsText);
                                }
                            });

                            builder.cancelable(false);
                            builder.show();

                        }
                    }

                }
            }
        }

        @Override
        public void onFailure(Call<DataResponse> call, Throwable t) {
            // A network failure only dismisses the dialog; no message is shown, and the entered
            // values stay in place for another try.
            handler.removeCallbacks(timeoutRunnable);
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }

    /**
     * Fetches the balance once per onCreate. If DialogUtils.checkInternet reports no connection,
     * no request is made and loyaltyItems stays null, which later makes every amount fail
     * validation.
     */
    private void loadLoyaltyPoints() {
        if (DialogUtils.checkInternet(TransferPoints.this, true)) {

            progressDialog = DialogUtils.showLoadingDialog(TransferPoints.this);
            progressDialog.show();
            // Same 15-second guard as sendTransfer; if no reply arrives in time, the runnable
            // dismisses the dialog and shows the error toast.
            handler.postDelayed(timeoutRunnable, 15000);

            ApiClient.getInstance(this).getApiService().getUserLoyaltyData().enqueue(new Callback<UserLoyaltyItems>() {
                @Override
                public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
                    handler.removeCallbacks(timeoutRunnable);

                    if (response.body() != null) {
                        loyaltyItems = response.body();
                        if (loyaltyItems != null) {
                            if (loyaltyItems.getIsSucceeded()) {

                                // The balance is shown as plain integer text; validateInput
                                // compares against loyaltyItems and never parses this view.
                                pointsText.setText(String.valueOf(loyaltyItems.getBalance()));

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    AppUtils.showToast(TransferPoints.this, "Something went wrong Please Try Later");
                                }
                            }
                        }
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                        AppUtils.showToast(TransferPoints.this, "Something went wrong Please Try Later");
                    }
                }

                @Override
                public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                    handler.removeCallbacks(timeoutRunnable);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        AppUtils.showToast(TransferPoints.this, "Something went wrong Please Try Later");
                    }
                }
            });
        }
    }

    /**
     * Must run after setContentView; setupScreen calls it right after inflating transfer_points.
     * The toolbar field is inherited from BaseActivity.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        scrollContainer = findViewById(R.id.scrollContact);

        pointsText = findViewById(R.id.PointsNumber);

        codeInput = findViewById(R.id.CodeEdit);
        countryInput = findViewById(R.id.CountryEdit);

        pointsInput = findViewById(R.id.pointsTransfer);
        phoneInput = findViewById(R.id.PhoneEdit);
        sendButton = findViewById(R.id.sendButton);
    }

    private void setupScreen() {

        // Installed before the layout is inflated, so crashes during the rest of setup also reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TransferPoints.this,
                TransferPoints.class, "TransferPoints"));

        setContentView(R.layout.transfer_points);

        // The keyboard stays hidden when the screen opens, even if an input field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bindViews();

        initMaterialMenu();

        materialMenu.setIconState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.BURGER);

        setToolbarTitle(getResources(), R.string.TransferPoints_st, null);
        // Full opacity (255 of 255); onResume sets it again.
        toolbar.getBackground().setAlpha(255);

        notificationIcon.setVisibility(View.GONE);
    }

    private void setListeners() {
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key and the IME done action both take the same path as
                // tapping send. Returning false leaves the event unconsumed, so the editor's
                // default handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    sendButton.performClick();
                }

                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTransfer();
            }
        });
        // The country and calling-code fields open the country list, which answers through onNewIntent.
        View.OnClickListener openCountries = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TransferPoints.this, CountriesActivity.class).putExtra("Caller", getComponentName()));
            }
        };
        countryInput.setOnClickListener(openCountries);
        codeInput.setOnClickListener(openCountries);
    }

    /**
     * Builds the transfer JSON, for example
     * {"MobileNumber":"+962712345678","TransferBalance":"150"}: the plus removed during validation
     * is added back, and the amount is sent as a string. It must run after validateInput has set
     * phoneNumber and transferAmount, and it returns null if the JSON cannot be built.
     */
    private RequestBody buildTransferBody() {

        JSONObject message = null;
        try {
            message = new JSONObject();
            message.put("MobileNumber", "+" + phoneNumber);
            message.put("TransferBalance", "" + transferAmount);

        } catch (JSONException e) {
            return null;
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message.toString());
    }

    /**
     * Order matters: validateInput fills in phoneNumber and transferAmount, which
     * buildTransferBody then reads. Each send posts a fresh timeout and enqueues the request with
     * the shared transferCallback.
     */
    private void sendTransfer() {
        if (DialogUtils.checkInternet(this, true)) {
            if (validateInput()) {
                progressDialog = DialogUtils.showLoadingDialog(TransferPoints.this);
                progressDialog.show();
                handler.postDelayed(timeoutRunnable, 15000);

                RequestBody body = buildTransferBody();

                ApiClient.getInstance(TransferPoints.this).getApiService()
                        .transferCustomerBalance(body)
                        .enqueue(transferCallback);
            }
        }
    }

    /**
     * Returns true only when a country is set, the phone number passes the digit and 8-to-12
     * length checks, and the amount is an int of at least 100 that does not exceed the cached
     * balance. It stops at the first failing check, shaking or marking the view at fault and
     * returning false, so later fields are not checked.
     */
    private boolean validateInput() {
        phoneNumber = "";

        phoneNumber = phoneInput.getText().toString().trim();

        // countryName starts as the default set in onCreate and is replaced by onNewIntent; an
        // empty name blocks the send.
        if (countryName.matches("")) {
            YoYo.with(Techniques.Shake).playOn(countryInput);
            countryInput.setError(TransferPoints.this.getResources().getString(R.string.PleaseselectCountry_st));
            return false;
        }

        // Drop a leading zero, international prefix or plus sign before checking the number
        if (phoneNumber.length() > 1 && phoneNumber.startsWith("0")) {
            // Example: "0712345678" becomes "712345678" here, nine digits, which falls inside the
            // 8-to-12 length range checked below.
            phoneNumber = phoneNumber.replaceFirst("0", "");
        }

        if (phoneNumber.length() > 2 && phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.replaceFirst("00", "");
        }

        if (phoneNumber.length() > 1 && phoneNumber.startsWith("+")) {
            // replace removes every plus sign in the text, not only the leading one.
            phoneNumber = phoneNumber.replace("+", "");
        }

        // The length limits apply to the local part only, before the calling code is prepended.
        if (phoneNumber.matches("")) {
            YoYo.with(Techniques.Shake).playOn(phoneInput);
            scrollContainer.smoothScrollTo(0, phoneInput.getBottom());
            return false;
        } else if (!SignUp.isNumeric(phoneNumber)) {
            phoneInput.setError(TransferPoints.this.getResources().getString(R.string.WrongNumbercontainscharacter_st));
            scrollContainer.smoothScrollTo(0, phoneInput.getBottom());
            return false;
        } else if (phoneNumber.length() > 12) {
            YoYo.with(Techniques.Shake).playOn(phoneInput);
            phoneInput.setError(TransferPoints.this.getResources().getString(R.string.WrongNumberTooLong_st));
            scrollContainer.smoothScrollTo(0, phoneInput.getBottom());
            return false;
        } else if (phoneNumber.length() < 8) {
            YoYo.with(Techniques.Shake).playOn(phoneInput);
            phoneInput.setError(TransferPoints.this.getResources().getString(R.string.WrongNumberTooShort_st));
            scrollContainer.smoothScrollTo(0, phoneInput.getBottom());
            return false;
        }

        // Continuing the example with the code "+962": the number becomes "+962712345678", and
        // then "962712345678" once the plus is stripped.
        phoneNumber = codeInput.getText().toString() + phoneNumber;
        if (phoneNumber.length() > 1 && phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.replace("+", "");
        }


        // An empty amount gets a shake and a scroll but no error text.
        if (pointsInput.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(pointsInput);
            scrollContainer.smoothScrollTo(0, pointsInput.getBottom());
            return false;
        }

        // Text that is not a valid int, including values beyond the int range, throws
        // NumberFormatException here; a leading minus parses and is then rejected by the checks
        // below.
        try {
            transferAmount = Integer.parseInt(pointsInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // more digits than an int holds
            YoYo.with(Techniques.Shake).playOn(pointsInput);
            scrollContainer.smoothScrollTo(0, pointsInput.getBottom());
            return false;
        }

        // A null balance reply counts as 0, which fails the next check for every amount.
        int currentBalance = loyaltyItems != null ? loyaltyItems.getBalance() : 0;

        // Examples with a balance of 250: an amount of 0 or less (or any amount when the balance
        // is 0) only shakes; 50 shows the minimum error; 300 opens the not-enough-balance dialog;
        // 150 passes.
        if (transferAmount >= 1 && currentBalance >= 1) {
            if (transferAmount < 100) {
                scrollContainer.smoothScrollTo(0, pointsInput.getBottom());
                YoYo.with(Techniques.Shake).playOn(pointsInput);
                YoYo.with(Techniques.Shake).playOn(pointsText);

                pointsInput.setError(TransferPoints.this.getResources().getString(R.string.TransferMinimum_st));
                return false;
            } else {
                if (transferAmount <= currentBalance) {

                    return true;
                } else {
                    // Uses the same content as the server's balance refusal in TransferCallback
                    // but a different title, and it appears before any request is made.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(TransferPoints.this);
                    builder.title(R.string.NotEnoughBalance_st);
                    builder.content(R.string.NotEnoughBalanceDesc_st);
                    builder.contentColor(AppColors.COLOR_PRIMARY);
                    builder.titleColor(AppColors.COLOR_PRIMARY);
                    builder.positiveColor(AppColors.COLOR_PRIMARY);
                    builder.positiveText(R.string.oK_st);

                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            pointsInput.setText("");
                            YoYo.with(Techniques.Shake).playOn(pointsInput);
                            YoYo.with(Techniques.Shake).playOn(pointsText);
                        }
                    });

                    builder.cancelable(false);
                    builder.show();
                    return false;

                }
            }
        } else {
            YoYo.with(Techniques.Shake).playOn(pointsInput);
            YoYo.with(Techniques.Shake).playOn(pointsText);
            scrollContainer.smoothScrollTo(0, pointsInput.getBottom());
            return false;
        }
    }

    /**
     * Closes the navigation drawer first if it is open; otherwise it leaves the screen with the
     * default back behavior plus a slide-left transition.
     */
    public void exitScreen() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
            TransitionUtils.overrideSlideLeft(TransferPoints.this);
        }
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupScreen must come first, because it inflates the layout and binds the views that the
        // default country, the listeners and the balance request below all use.
        setupScreen();

        AppUtils.loadSessionTokens(this);

        // Both branches preselect the calling code +962, and only the country label depends on the
        // language. countryName mirrors that label, so validation passes without opening the
        // country list.
        if (AppState.language.equals("ar")) {
            countryName= "\u0627\u0644\u0627\u0631\u062f\u0646";
            countryInput.setText("\u0627\u0644\u0627\u0631\u062f\u0646");
            codeInput.setText("+962");
        } else {
            countryName = "Jordan";
            countryInput.setText("Jordan");
            codeInput.setText("+962");
        }

        setListeners();

        loadLoyaltyPoints();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents that carry "CallingCode" update the fields. The code is shown with a plus
        // in front, which validateInput strips again before use.
        if (intent.hasExtra("CallingCode")) {

            callingCode = intent.getExtras().getString("CallingCode");
            countryName = intent.getExtras().getString("CountryName");

            countryInput.setText(countryName);
            codeInput.setText("+" + callingCode);

            // Puts the caret at the end of the phone field's existing text.
            phoneInput.setSelection(phoneInput.getText().toString().length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume, not only during setup.
        toolbar.getBackground().setAlpha(255);

    }


}
