/*
 * Builds and shows the app's dialogs from a given Activity: MaterialDialog alerts for a blocked
 * back press, loading, lost connectivity and sign-in, a FancyGifDialog after an order is placed,
 * and a plain Dialog with a custom layout for the developer's site. Every method is static and
 * keeps no state beyond the shared blackColor used for text and button tints. Several button
 * handlers start another activity and then finish the caller, removing it from the back stack.
 */
package com.torremex.www.shaheen.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;
import com.torremex.www.shaheen.Master;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.SignUp;

import java.lang.ref.WeakReference;

public class DialogUtils {

    /**
     * Public and non-final, so a caller that reassigns it changes the tint of every dialog built
     * afterwards.
     */
    public static int blackColor = Color.parseColor("#000000");

    public static void showBackPressWarning(final Activity activity) {
        // A null activity shows nothing instead of failing inside the builder.
        if (activity != null) {
            MaterialDialog.Builder builder;
            builder = new MaterialDialog.Builder(activity);

            builder.title(R.string.Youcantgoback_st);
            builder.content(R.string.Pleasecompletetherequiredfields_st);
            builder.contentColor(blackColor);
            builder.titleColor(blackColor);
            builder.positiveColor(blackColor);
            builder.positiveText(R.string.oK_st);

            // The handler adds no action; with cancelable(false) below, back presses and outside
            // taps do not close the dialog, leaving the OK button.
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                }
            });

            builder.cancelable(false);
            builder.show();
        }
    }

    /**
     * Returns the indeterminate spinner dialog built but not shown, so the caller calls show() and
     * dismiss() on it; it is not cancelable, so the user cannot back out while work runs.
     */
    public static MaterialDialog showLoadingDialog(Activity activity) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);

        dialogBuilder.title(R.string.Loading_st);
        dialogBuilder.content(R.string.pleaseWait_st);
        dialogBuilder.progress(true, 0);

        dialogBuilder.widgetColor(blackColor);
        dialogBuilder.contentColor(blackColor);
        dialogBuilder.titleColor(blackColor);

        dialogBuilder.cancelable(false);
        return dialogBuilder.build();
    }

    /**
     * Returns true at once when NetworkUtils reports a connection; otherwise shows the no-internet
     * alert and returns false, so a caller can stop early. With finishActivity true, OK also
     * closes the calling activity.
     */
    public static boolean checkInternet(final Activity activity, final boolean finishActivity) {
        if (NetworkUtils.isConnected(activity)) {
            return true;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.noIntenetTitle_st);
        builder.content(R.string.noIntenetDesc_st);
        builder.contentColor(blackColor);
        builder.titleColor(blackColor);
        builder.positiveColor(blackColor);
        builder.positiveText(R.string.oK_st);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });

        builder.show();
        return false;
    }

    /**
     * Shows the same alert as the offline branch of checkInternet, unconditionally and with no
     * return value.
     */
    public static void showNoInternetDialog(final Activity activity, final boolean finishActivity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.noIntenetTitle_st);
        builder.content(R.string.noIntenetDesc_st);
        builder.contentColor(blackColor);
        builder.titleColor(blackColor);
        builder.positiveColor(blackColor);
        builder.positiveText(R.string.oK_st);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });

        builder.show();
    }

    public static void showOrderPlacedDialog(final Activity activity) {
        FancyGifDialog.Builder builder = new FancyGifDialog.Builder(activity);
        // Strings are read from the activity's resources, so they follow its current locale.
        builder.setTitle(activity.getResources().getString(R.string.PendingForReview_st));
        builder.setMessage(activity.getResources().getString(R.string.TanksForOrder_st));
        builder.setNegativeBtnText(activity.getResources().getString(R.string.Home_st));
        builder.setPositiveBtnBackground("#424242");
        builder.setPositiveBtnText(activity.getResources().getString(R.string.OrderHistory_st));
        builder.setNegativeBtnBackground("#3D5E4C");
        builder.setGifResource(R.drawable.order_gif);
        // Not cancellable, so the user must pick one of the two buttons.
        builder.isCancellable(false);
        builder.OnPositiveClicked(new FancyGifDialogListener() {
            @Override
            public void OnClick() {
                Intent targetIntent = new Intent(activity, Master.class);
                targetIntent.putExtra("CheckOutOrder", "OrderHistory");
                // setFlags replaces earlier flags before addFlags adds CLEAR_TOP; Android ignores
                // REORDER_TO_FRONT when CLEAR_TOP is also set, so activities above an existing
                // Master are cleared.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(targetIntent);
                activity.finish();
            }
        });
        // Home takes the same route to Master as the positive button, but without the
        // CheckOutOrder extra.
        builder.OnNegativeClicked(new FancyGifDialogListener() {
            @Override
            public void OnClick() {
                Intent targetIntent = new Intent(activity, Master.class);
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(targetIntent);
                activity.finish();
            }
        });
        builder.build();
    }

    /**
     * Reads the WeakReference again at each use, so the referenced activity must still be alive
     * both when the dialog is built and when its button is pressed.
     */
    public static void showSignInPrompt(final WeakReference<Activity> activityRef) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityRef.get());
        builder.title(R.string.SignDialogTitle_st);
        builder.content(R.string.SignDialogDesc_st);
        builder.titleGravity(GravityEnum.CENTER);
        builder.contentGravity(GravityEnum.CENTER);
        builder.contentColorRes(R.color.black);
        builder.titleColorRes(R.color.black);
        builder.positiveColorRes(R.color.black);
        builder.negativeColorRes(R.color.black);
        builder.positiveText(R.string.SignDialogButton_st);
        builder.negativeText(R.string.cancel_st);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                Intent intent = new Intent(activityRef.get(), SignUp.class);
                // NEW_TASK with CLEAR_TASK empties the whole task before SignUp starts, leaving no
                // earlier screen to return to; finish() then ends the caller as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activityRef.get().startActivity(intent);
                activityRef.get().finish();
            }
        });
        builder.show();
    }

    /**
     * Shows a custom-layout dialog with no title bar and a transparent window background, so only
     * the layout's own shape is visible. It closes only through its two text views: the link view,
     * which dismisses and hands the site address to an ACTION_VIEW handler, or the OK view.
     */
    public static void showWebsiteDialog(final Activity activity) {
        final Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.website_dialog);
        TextView websiteLink = dialog.findViewById(R.id.websiteText);
        websiteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app-developer.example"));
                activity.startActivity(intent);
            }
        });

        TextView okBtn = dialog.findViewById(R.id.btn_dialog);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
