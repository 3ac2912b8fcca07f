/*
 * Lets the user send an email address and a message to the server, and offers dial and chat
 * shortcuts whose numbers come from a separate request. onCreate builds the view, calls
 * AppUtils.loadSessionTokens, starts fetchContactInfo and wires the listeners. The send button
 * runs validateInputs, then buildRequestBody, then a connectivity check, and only then posts the
 * JSON behind a loading dialog that both callbacks dismiss. The number fields are filled by the
 * fetch callback and read by the icon listeners, which do nothing until they are set. The back key
 * goes through goBack for a slide-left exit.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.ContactUsItems;
import com.torremex.www.shaheen.items.DataResponse;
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

public class ContactUs extends BaseActivity {
    private EditText emailField, messageField;
    private ImageView callIcon, whatsAppIcon;
    private ScrollView scrollView;
    private Button sendButton;
    /**
     * A new dialog is created on each send, and the callbacks of that send dismiss whichever
     * dialog the field holds at that moment.
     */
    private MaterialDialog progressDialog;
    /**
     * These stay null until fetchContactInfo succeeds. The call and chat listeners check for null,
     * so taps before the response or after a failed one do nothing.
     */
    private String phoneNumber, smsNumber, whatsAppNumber;
    private TextInputLayout emailLayout, messageLayout;

    /**
     * Both icons use the same 500 ms delay, so they fade in together rather than staggered.
     * setupView hides them first, so the fade starts from invisible.
     */
    private void animateIcons() {

        callIcon.postDelayed(new Runnable() {
            @Override
            public void run() {

                callIcon.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(callIcon);

            }
        }, 500);

        whatsAppIcon.postDelayed(new Runnable() {
            @Override
            public void run() {

                whatsAppIcon.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(whatsAppIcon);


            }
        }, 500);


    }

    private void fetchContactInfo() {


        // Retrofit's enqueue runs the request in the background and delivers the callbacks on the
        // main thread on Android, so the fields are assigned on the same thread the click
        // listeners read them.
        ApiClient.getInstance(ContactUs.this.getApplicationContext()).getApiService().getContactInfo().enqueue(new Callback<ContactUsItems>() {
            @Override
            public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                // A null body, such as one from an error status, or a body with getIsSucceeded
                // false leaves all three numbers null.
                if (response.body() != null) {
                    ContactUsItems contactInfo = response.body();
                    if (contactInfo.getIsSucceeded()) {

                        phoneNumber = contactInfo.getContactCallNumber();
                        smsNumber = contactInfo.getContactSmsNumber();
                        whatsAppNumber = contactInfo.getContactWhatsAppNumber();

                    }


                }
            }

            // On failure the numbers stay null, so the two shortcut icons silently do nothing.
            @Override
            public void onFailure(Call<ContactUsItems> call, Throwable t) {

            }
        });


    }

    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
        emailField = findViewById(R.id.emailEdit);
        messageField = findViewById(R.id.messageEdit);
        callIcon = findViewById(R.id.CallImage);
        whatsAppIcon = findViewById(R.id.WhatsAppImage);
        scrollView = findViewById(R.id.scrollContact);
        sendButton = findViewById(R.id.sendButton);
        emailLayout = findViewById(R.id.emailInput);
        messageLayout = findViewById(R.id.messageInput);


    }

    private void setupView() {


        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), ContactUs.class, "ContactUs"));
        setContentView(R.layout.activity_contact_us);
        // Keeps the soft keyboard closed when the screen opens, even if an edit field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        initMaterialMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setToolbarTitle(getResources(), R.string.ContactUs_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);

            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }

        }

        callIcon.setVisibility(View.INVISIBLE);
        whatsAppIcon.setVisibility(View.INVISIBLE);
        AppUtils.setBackgroundTint(emailField, AppColors.COLOR_WHITE);
        AppUtils.setBackgroundTint(messageField, AppColors.COLOR_WHITE);
        animateIcons();
    }

    private RequestBody buildRequestBody() {
        // create json object by the strings found
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Email", emailField.getText().toString().trim());
            jsonObject.put("Message", messageField.getText().toString().trim());

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }


    }

    /**
     * Shakes the field, clears what the user typed, shows the string resource as the
     * TextInputLayout error, focuses the field and scrolls to its bottom edge. The callers return
     * false right after this, so only the first failing field is marked.
     */
    private void showFieldError(EditText field, TextInputLayout inputLayout, int errorMessageId) {
        YoYo.with(Techniques.Shake).playOn(field);
        field.setText("");
        inputLayout.setError(getResources().getString(errorMessageId));
        field.requestFocus();
        scrollView.smoothScrollTo(0, field.getBottom());
    }

    private void setClickListeners() {

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs first, so bad input creates no request and no dialog.
                if (validateInputs()) {

                    RequestBody requestBody = buildRequestBody();
                    // If checkInternet reports no connection, this listener sends nothing and
                    // shows no loading dialog.
                    boolean isConnected = DialogUtils.checkInternet(ContactUs.this, false);
                    if (isConnected) {

                        // The dialog is stored in the field before enqueue so that the callbacks
                        // can dismiss it.
                        progressDialog = DialogUtils.showLoadingDialog(ContactUs.this);
                        progressDialog.show();


                        ApiClient.getInstance(ContactUs.this.getApplicationContext()).getApiService().sendContactMessage(requestBody).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                progressDialog.dismiss();
                                // Success needs both a parsed body and getIsSucceeded true. The
                                // fields are cleared only then, so after any failure the user
                                // keeps their text and can send again.
                                if (response.body() != null && response.body().getIsSucceeded()) {

                                        emailField.setText("");
                                        messageField.setText("");
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ContactUs.this);
                                        builder.title(R.string.contactUsSend_st);
                                        builder.content(R.string.thanksWeWillContact_st);
                                        builder.contentColor(AppColors.COLOR_TEXT_BLACK);
                                        builder.titleColor(AppColors.COLOR_TEXT_BLACK);
                                        builder.positiveColor(AppColors.COLOR_TEXT_BLACK);
                                        builder.positiveText(R.string.oK_st);
                                        builder.callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog contactUsDialog) {

                                                contactUsDialog.dismiss();
                                            }
                                        });
                                        // Not cancelable, so the confirmation stays until OK is
                                        // pressed.
                                        builder.cancelable(false);
                                        builder.show();

                                    } else {

                                        // Reached for a null body, for example from an error
                                        // status, and for a body whose getIsSucceeded is false.
                                        Toast.makeText(ContactUs.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                    }

                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {

                                // A network or conversion failure only closes the dialog. No
                                // message is shown and the fields keep their text.
                                progressDialog.dismiss();
                            }
                        });

                    }
                }
            }
        });

        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. A number "123" becomes the URI tel:123.
                if (phoneNumber != null) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                }

            }
        });

        whatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (whatsAppNumber != null) {
                    AppUtils.shareViaWhatsApp(ContactUs.this, whatsAppNumber, "");
                }
            }
        });

    }

    /**
     * Clears both errors first so an earlier error does not remain once the field is corrected.
     * The checks run in order: empty email, then email rejected by AppUtils.isValidEmail, then
     * empty message. An email of only spaces trims to length 0 and stops at the first check, so
     * the message is not examined in that call.
     */
    private boolean validateInputs() {

        emailLayout.setError(null);
        messageLayout.setError(null);

        if (emailField.getText().toString().trim().length() < 1) {

            showFieldError(emailField, emailLayout, R.string.pleaseAddEmail_st);
            return false;
        }

        if (!AppUtils.isValidEmail(emailField.getText().toString().trim())) {

            showFieldError(emailField, emailLayout, R.string.pleaseAddValidEmail_st);
            return false;
        }

        if (messageField.getText().toString().trim().length() < 1) {

            showFieldError(messageField, messageLayout, R.string.pleaseAddaMessage_st);
            return false;
        }


        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before onCreate, so the layout inflated in
        // setupView goes through ViewPump's inflation.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        AppUtils.loadSessionTokens(this);
        // The fetch runs while the user types, and the shortcuts stay inert until it completes
        // successfully.
        fetchContactInfo();
        setClickListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void goBack() {
        // super.onBackPressed finishes the screen, then TransitionUtils.overrideSlideLeft applies
        // the slide-left exit. The toolbar arrow calls finish instead and skips this.
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(ContactUs.this);
    }


}
