package com.torremex.www.shaheen.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.torremex.www.shaheen.Master;
import com.torremex.www.shaheen.SignUp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens: the app's preferences, formatting, sizes, tints, the
 * language switch and signing out.
 */
public class AppUtils {

    /**
     * The same preferences file as the local store (service.ApiService), so both see one set of
     * keys.
     */
    private static final String PREFS_NAME = "ShaheenPrefs";

    private static final Random RANDOM = new Random();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored session into AppState: "SessionToken" to sessionToken, "AccessToken" to
     * accessToken. Either is null when it was never stored.
     */
    public static void loadSessionTokens(Context context) {
        AppState.sessionToken = getStringPreference("SessionToken", context);
        AppState.accessToken = getStringPreference("AccessToken", context);
    }

    public static String getStringPreference(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void putStringPreference(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removePreference(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * 0 when nothing is stored under key.
     */
    public static int getIntPreference(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void putIntPreference(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds half up to the given number of decimals: roundDouble(3.14159, 2) is 3.14.
     */
    public static double roundDouble(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A positive random id, used to tell basket entries apart.
     */
    public static int generateId() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * The maker and model, for example "Samsung SM-G960F"; the model alone when it already starts
     * with the maker's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))
                ? model : manufacturer + " " + model;
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * Shows drawable in imageView, tinted with color.
     */
    public static void setImageTint(ImageView imageView, Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        imageView.setImageDrawable(wrapped);
    }

    /**
     * text with every occurrence of part drawn in color.
     */
    public static Spannable highlightText(String text, String part, int color) {
        Spannable spannable = new SpannableString(text);
        if (TextUtils.isEmpty(part)) {
            return spannable;
        }
        int start = text.indexOf(part);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(part, start + part.length());
        }
        return spannable;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Formats epoch milliseconds, given as text, with pattern in the device's time zone.
     */
    public static String formatTimestamp(String millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(Long.parseLong(millis.trim())));
    }

    /**
     * Replaces the digits 0-9 with the Arabic-Indic digits; other characters stay.
     */
    public static String toArabicNumerals(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append((char) ('\u0660' + (c - '0')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Opens a WhatsApp chat with number, with message typed in.
     */
    public static void shareViaWhatsApp(Activity activity, String number, String message) {
        String phone = number.replaceAll("[^0-9]", "");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phone + "&text=" + Uri.encode(message)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity, "WhatsApp is not installed");
        }
    }

    /**
     * Stores language ("ar" or "en") as "UserLanguage", makes it AppState.language, applies its
     * locale and opens the home screen anew in a fresh task, so every screen is built in that
     * language.
     */
    public static void changeLanguage(Activity activity, String language) {
        putStringPreference("UserLanguage", language, activity);
        AppState.language = language;

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        Resources appResources = activity.getApplicationContext().getResources();
        appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());

        Intent intent = new Intent(activity, Master.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Forgets the signed-in user, here and in the preferences, and opens SignUp as the only
     * screen.
     */
    public static void logout(Activity activity) {
        AppState.sessionToken = null;
        AppState.accessToken = null;
        AppState.authToken = null;
        prefs(activity).edit()
                .remove("SessionToken")
                .remove("AccessToken")
                .remove("isCompleted")
                .remove("customerMobile")
                .remove("UserCode")
                .apply();

        Intent intent = new Intent(activity, SignUp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
