/*
 * Turns a failed Retrofit response into a modal error dialog. showError parses the error body as
 * an ErrorModel and passes the first error's code and message to showErrorDialog. It falls back to
 * code 9001 when there is no body or when parsing throws. showErrorDialog maps known codes to
 * localized strings, keeps the given text for other codes, and shows a centered dialog titled with
 * the code.
 */
package com.torremex.www.shaheen.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.ErrorModel;
import com.torremex.www.shaheen.items.Errors;
import com.torremex.www.shaheen.utils.AppColors;

import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class ErrorHandler {

    /**
     * Only the first entry of the error list is logged and shown; any further errors are ignored.
     */
    public static void showError(Response<?> response, WeakReference<Context> contextWeakReference) {

        try {
            if (response.errorBody() != null) {

                Gson gson = new Gson();
                Type type = new TypeToken<ErrorModel>() {
                }.getType();
                // string() reads the whole body, which OkHttp allows only once. An empty body
                // makes Gson return null, and in that case no dialog is shown at all.
                ErrorModel errorModel = gson.fromJson(response.errorBody().string(), type);

                if (errorModel != null) {
                    // An empty or missing errors list makes get(0) throw, which the catch below
                    // turns into the generic 9001 dialog.
                    Log.e("errorModel", "Code= " + errorModel.getErrors().get(0).getErrorCode());
                    Log.e("errorModel", "Message= " + errorModel.getErrors().get(0).getErrorMessage());

                    showErrorDialog(contextWeakReference, errorModel.getErrors().get(0).getErrorCode(), errorModel.getErrors().get(0).getErrorMessage());

                }

            } else {

                showErrorDialog(contextWeakReference, 9001, null);
            }

        } catch (Exception e) {

            // Covers IO failures while reading the body, malformed JSON and the get(0) failures
            // above alike.
            showErrorDialog(contextWeakReference, 9001, null);
        }
    }

    /**
     * The Context must still be reachable through the reference. It supplies the resources and
     * also hosts the dialog.
     */
    public static void showErrorDialog(WeakReference<Context> context, int code, String errorMessage) {
        Resources resources = context.get().getResources();
        // Listed codes replace the given message with a localized string; any other code keeps
        // errorMessage. For example, code 16 shows ErrorPromoCodeNotExists_st whatever the server
        // sent. An unlisted code such as 30 shows the server text, or SomeWrong_st if that text is
        // null.
        switch (code) {
            case 0:
                errorMessage = resources.getString(R.string.ErrorNone_st);
                break;
            case 1:
                errorMessage = resources.getString(R.string.ErrorInvalidPropertyValue_st);
                break;
            case 2:
                errorMessage = resources.getString(R.string.ErrorAuthinticatedUser_st);
                break;
            case 3:
                errorMessage = resources.getString(R.string.ErrorInternalServerError_st);
                break;
            case 4:
                errorMessage = resources.getString(R.string.ErrorUserDoesNotExist_st);
                break;
            case 5:
                errorMessage = resources.getString(R.string.ErrorInvalidVerificationCode_st);
                break;
            case 6:
                errorMessage = resources.getString(R.string.ErrorExpiredVerificationCode_st);
                break;
            case 7:
                errorMessage = resources.getString(R.string.ErrorDeviceNotActive_st);
                break;
            case 8:
                errorMessage = resources.getString(R.string.ErrorResendActivationCodePeriod_st);
                break;
            case 9:
                errorMessage = resources.getString(R.string.ErrorReferralCodeNotExist_st);
                break;
            case 10:
                errorMessage = resources.getString(R.string.ErrorAlreadyEnteredReffarlCode_st);
                break;
            case 11:
                errorMessage = resources.getString(R.string.ErrorSelfUserCode_st);
                break;
            case 12:
                errorMessage = resources.getString(R.string.ErrorNoEnoughBalance_st);
                break;
            case 13:
                errorMessage = resources.getString(R.string.ErrorTransferForSameUser_st);
                break;
            case 14:
                errorMessage = resources.getString(R.string.ErrorCannotGetPromotionInfo_st);
                break;
            case 15:
                errorMessage = resources.getString(R.string.ErrorOrderAmountDoesNotReachtheMinimumValue_st);
                break;
            case 16:
                errorMessage = resources.getString(R.string.ErrorPromoCodeNotExists_st);
                break;
            case 17:
                errorMessage = resources.getString(R.string.ErrorNotActivated_st);
                break;
            case 18:
                errorMessage = resources.getString(R.string.ErrorPromoCodeUsed_st);
                break;
            case 19:
                errorMessage = resources.getString(R.string.ErrorExpired_st);
                break;
            case 20:
                errorMessage = resources.getString(R.string.ErrorUserInActive_st);
                break;
            case 21:
                errorMessage = resources.getString(R.string.ErrorOutOfStock_st);
                break;
            case 22:
                errorMessage = resources.getString(R.string.ErrorNotEnoughPoints_st);
                break;
            case 23:
                errorMessage = resources.getString(R.string.ErrorRewardCanBeRedeemedOnce_st);
                break;
            case 29:
                errorMessage = resources.getString(R.string.ErrorCardDeactiveError_st);
                break;
            case 36:
                errorMessage = resources.getString(R.string.ErrorWhileDeletingPaymentCard_st);
                break;
            case 37:
                errorMessage = resources.getString(R.string.ErrorCanOrderError_st);
                break;
            case 38:
                errorMessage = resources.getString(R.string.ErrorOrderSchedulingError_st);
                break;
            case 39:
                errorMessage = resources.getString(R.string.ErrorNoOrdersWhileThereIsPending_st);
                break;
            case 46:
                errorMessage = resources.getString(R.string.ErrorBusyBrand_st);
                break;
            case 47:
                errorMessage = resources.getString(R.string.ErrorCanDeliverError_st);
                break;
            case 48:
                errorMessage = resources.getString(R.string.ErrorSupportsBrandPreOrderOnly_st);
                break;
            case 49:
                errorMessage = resources.getString(R.string.ErrorOutOfDeliveryZone_st);
                break;
            // 9001 is the code showError passes for its own fallbacks.
            case 9001:
                errorMessage = resources.getString(R.string.SomeWrong_st);
                break;
        }

        // The title always carries the numeric code: for the fallback it is the Opps_st text
        // followed by " 9001".
        String titleString = resources.getString(R.string.Opps_st) + " " + code;
        String messageString = errorMessage != null ? errorMessage : resources.getString(R.string.SomeWrong_st);

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context.get());
        dialog.title(titleString);
        dialog.content(messageString);
        dialog.titleGravity(GravityEnum.CENTER);
        dialog.contentGravity(GravityEnum.CENTER);
        dialog.contentColor(AppColors.COLOR_BLACK);
        dialog.titleColor(AppColors.COLOR_BLACK);
        dialog.positiveColor(AppColors.COLOR_BLACK);
        dialog.positiveText(R.string.oK_st);
        // The positive button only dismisses the dialog; no result reaches the caller.
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog shownDialog) {
                shownDialog.dismiss();
            }
        });
        // show() builds and displays the dialog at once, so this must run on the main thread.
        dialog.show();

    }
}
