/*
 * Stand-in for the GIF dialog library's FancyGifDialog and its Builder (not served by any
 * registry): build() shows a dialog, its views made in code, with the GIF resource as a picture on
 * top, the title, the message, and a negative and a positive button in the given colours. A button
 * closes the dialog and then calls its listener.
 */
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyGifDialog {

    private final Dialog dialog;

    private FancyGifDialog(final Builder builder) {
        Activity activity = builder.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(builder.cancellable);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // A plain ImageView shows the GIF resource only as a still picture, unlike the library's
        // dialog, which plays the GIF as an animation.
        ImageView gifView = new ImageView(activity);
        gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (builder.gifResource != 0) {
            gifView.setImageResource(builder.gifResource);
        }
        root.addView(gifView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.round(160 * density)));

        TextView titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding / 2);
        root.addView(titleView);

        TextView messageView = new TextView(activity);
        messageView.setText(builder.message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, 0, padding, padding);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(padding / 2, 0, padding / 2, padding / 2);
        buttons.addView(makeButton(activity, builder.negativeText, builder.negativeColor, builder.negativeListener));
        buttons.addView(makeButton(activity, builder.positiveText, builder.positiveColor, builder.positiveListener));
        root.addView(buttons);

        dialog.setContentView(root);
    }

    private Button makeButton(Activity activity, String text, String color, final FancyGifDialogListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        if (color != null) {
            button.setBackgroundColor(Color.parseColor(color));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.OnClick();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        int margin = Math.round(4 * activity.getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        button.setLayoutParams(params);
        return button;
    }

    public static class Builder {

        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String positiveColor;
        private String negativeColor;
        private int gifResource;
        private boolean cancellable = true;
        private FancyGifDialogListener positiveListener;
        private FancyGifDialogListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /** A colour as Color.parseColor reads it, e.g. "#424242". */
        public Builder setPositiveBtnBackground(String positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        /** A colour as Color.parseColor reads it, e.g. "#424242". */
        public Builder setNegativeBtnBackground(String negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /** Makes the dialog and shows it. */
        public FancyGifDialog build() {
            FancyGifDialog fancyGifDialog = new FancyGifDialog(this);
            fancyGifDialog.dialog.show();
            return fancyGifDialog;
        }
    }
}
