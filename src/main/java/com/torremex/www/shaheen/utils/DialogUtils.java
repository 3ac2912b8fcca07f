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

import com.torremex.www.shaheen.Master;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.SignUp;

import java.lang.ref.WeakReference;

public class DialogUtils {

    /**
     * Opaque black, shared by every dialog below.
     */
    public static int blackColor = Color.parseColor("#000000");

    /**
     * Does nothing when activity is null. The button callback below is empty.
     */
    public static void showBackPressWarning(final Activity activity) {
        if (activity != null) {
            c.a.a.f_2.d_2 builder;
            builder = new c.a.a.f_2.d_2(activity);

            builder.F(R.string.Youcantgoback_st);
            builder.f(R.string.Pleasecompletetherequiredfields_st);
            builder.i(blackColor);
            builder.H(blackColor);
            builder.y(blackColor);
            builder.B(R.string.oK_st);

            builder.c(new c.a.a.f_2.e_2() {
                @Override
                public void d(c.a.a.f_2 materialDialog) {
                }
            });

            builder.d(false);
            builder.E();
        }
    }

    public static c.a.a.f_2 showLoadingDialog(Activity activity) {
        c.a.a.f_2.d_2 dialogBuilder = new c.a.a.f_2.d_2(activity);

        dialogBuilder.F(R.string.Loading_st);
        dialogBuilder.f(R.string.pleaseWait_st);
        dialogBuilder.D(true, 0);

        dialogBuilder.L(blackColor);
        dialogBuilder.i(blackColor);
        dialogBuilder.H(blackColor);

        dialogBuilder.d(false);
        return dialogBuilder.b();
    }

    /**
     * Returns true at once when a network is available. Otherwise it shows the no-internet dialog
     * and returns false, so callers must stop their work rather than wait for the dialog.
     */
    public static boolean checkInternet(final Activity activity, final boolean finishActivity) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            return true;
        }
        c.a.a.f_2.d_2 builder = new c.a.a.f_2.d_2(activity);
        builder.F(R.string.noIntenetTitle_st);
        builder.f(R.string.noIntenetDesc_st);
        builder.i(blackColor);
        builder.H(blackColor);
        builder.y(blackColor);
        builder.B(R.string.oK_st);

        builder.c(new c.a.a.f_2.e_2() {
            @Override
            public void d(c.a.a.f_2 materialDialog) {
                materialDialog.dismiss();
                // The caller is finished only after the user dismisses the dialog.
                if (finishActivity) {
                    activity.finish();
                }
            }
        });

        builder.E();
        return false;
    }

    /**
     * Same dialog as checkInternet, but shown without checking the network first.
     */
    public static void showNoInternetDialog(final Activity activity, final boolean finishActivity) {
        c.a.a.f_2.d_2 builder = new c.a.a.f_2.d_2(activity);
        builder.F(R.string.noIntenetTitle_st);
        builder.f(R.string.noIntenetDesc_st);
        builder.i(blackColor);
        builder.H(blackColor);
        builder.y(blackColor);
        builder.B(R.string.oK_st);

        builder.c(new c.a.a.f_2.e_2() {
            @Override
            public void d(c.a.a.f_2 materialDialog) {
                materialDialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });

        builder.E();
    }

    /**
     * Both buttons return to Master and finish this activity. Only the first passes the
     * "CheckOutOrder" extra.
     */
    public static void showOrderPlacedDialog(final Activity activity) {
        c.f.a.a.a_2.b_2 builder = new c.f.a.a.a_2.b_2(activity);
        builder.u(activity.getResources().getString(R.string.PendingForReview_st));
        builder.p(activity.getResources().getString(R.string.TanksForOrder_st));
        builder.r(activity.getResources().getString(R.string.Home_st));
        builder.s("#424242");
        builder.t(activity.getResources().getString(R.string.OrderHistory_st));
        builder.q("#3D5E4C");
        builder.o(R.drawable.order_gif);
        builder.n(false);
        builder.b(new c.f.a.a.b_2() {
            @Override
            public void a() {
                Intent targetIntent = new Intent(activity, Master.class);
                targetIntent.putExtra("CheckOutOrder", "OrderHistory");
                // setFlags replaces any earlier flags, then CLEAR_TOP is added. With both set,
                // Android ignores REORDER_TO_FRONT and clears the activities above an existing
                // Master.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(targetIntent);
                activity.finish();
            }
        });
        builder.a(new c.f.a.a.b_2() {
            @Override
            public void a() {
                Intent targetIntent = new Intent(activity, Master.class);
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(targetIntent);
                activity.finish();
            }
        });
        builder.m();
    }

    /**
     * The reference is read at each use rather than held, so the activity must still exist both
     * when the dialog is built and when its button is pressed.
     */
    public static void showSignInPrompt(final WeakReference<Activity> activityRef) {
        c.a.a.f_2.d_2 builder = new c.a.a.f_2.d_2(activityRef.get());
        builder.F(R.string.SignDialogTitle_st);
        builder.f(R.string.SignDialogDesc_st);
        builder.J(c.a.a.e_2.CENTER);
        builder.k(c.a.a.e_2.CENTER);
        builder.j(R.color.black);
        builder.I(R.color.black);
        builder.A(R.color.black);
        builder.v(R.color.black);
        builder.B(R.string.SignDialogButton_st);
        builder.w(R.string.cancel_st);
        builder.c(new c.a.a.f_2.e_2() {
            @Override
            public void d(c.a.a.f_2 materialDialog) {
                materialDialog.dismiss();
                Intent i = new Intent(activityRef.get(), SignUp.class);
                // NEW_TASK with CLEAR_TASK empties the current task, leaving SignUp as its only
                // activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activityRef.get().startActivity(i);
                activityRef.get().finish();
            }
        });
        builder.E();
    }

    public static void showWebsiteDialog(final Activity activity) {
        final Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the two text views below can close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.website_dialog);
        TextView websiteLink = (TextView) dialog.findViewById(R.id.websiteText);
        websiteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the browser opens, so it is gone when the user returns.
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.app-developer.example"));
                activity.startActivity(i);
            }
        });

        TextView okBtn = (TextView) dialog.findViewById(R.id.btn_dialog);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets only the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
