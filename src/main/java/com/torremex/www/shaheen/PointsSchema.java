/*
 * Shows the three point tiers, each with its points percentage and discount, read from the tier
 * conversion values the API returns. onCreate loads the session tokens and builds the views
 * through setupView, which also sets the gradient colors, then requests the values when the
 * internet check passes. applyTiers handles the response only when it holds at least three
 * entries, taken in order as silver, golden and platinum. applyTiers writes each text and then
 * paints it with a vertical gradient from the tier's start color to its end color.
 */
package com.torremex.www.shaheen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.items.PointSchemaItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.math.BigDecimal;

public class PointsSchema extends AppCompatActivity {
    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    /**
     * The last response from getTierConversionValues; applyTiers reads its entries 0, 1 and 2.
     */
    private PointSchemaItems schemeItems;
    private TextView silverPointsText, silverText, goldenPointsText, goldenText, platinumText, platinumPointsText, platinumPointsDiscountText, silverPointsDiscountText, goldenPointsDiscountText;
    private ImageView notificationIcon;
    /**
     * Gradients for the three tier name labels. The points and discount texts get local shaders
     * built in applyTiers.
     */
    private Shader silverGradient, goldenGradient, platinumGradient;
    /**
     * Reused as scratch values: each tier's number overwrites the previous one after that one has
     * been written to its view.
     */
    private double percentValue, discountValue;
    private int silverStartColor, silverEndColor;
    private int goldenStartColor, goldenEndColor;
    private int platinumStartColor, platinumEndColor;
    /**
     * Localized label appended after each points percentage. applyTiers fills it in before use.
     */
    String percentageLabel = "";


    /**
     * A back press runs the normal back handling and then TransitionUtils.overrideSlideLeft. The
     * toolbar arrow calls finish directly, without that transition call.
     */
    private void goBack() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(PointsSchema.this);
    }


    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationIcon = findViewById(R.id.notification);
        silverPointsText = findViewById(R.id.SilverPointsText);
        silverText = findViewById(R.id.SilverText);
        goldenPointsText = findViewById(R.id.GoldenPointsText);
        goldenText = findViewById(R.id.GoldenText);
        platinumText = findViewById(R.id.PlatinumText);
        platinumPointsText = findViewById(R.id.PlatinumPointsText);
        silverPointsDiscountText = findViewById(R.id.SilverPointsTextDiscount);
        goldenPointsDiscountText = findViewById(R.id.GoldenPointsTextDiscount);
        platinumPointsDiscountText = findViewById(R.id.PlatinumPointsTextDiscount);

    }

    /**
     * Inflates and binds the views first, then builds a thin black arrow drawable. The arrow
     * becomes the toolbar's navigation icon after the toolbar is made the support action bar, and
     * the title is set only when an action bar exists.
     */
    private void setupView() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(PointsSchema.this, PointsSchema.class, "PointsSchema"));
        setContentView(R.layout.activity_points_schema);
        bindViews();
        materialMenu = new MaterialMenuDrawable(PointsSchema.this, AppColors.COLOR_BLACK, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.PointsSchema_st));
        }
        // The language code is read from AppState.language. "ar" mirrors the menu arrow for
        // right-to-left, "en" keeps it left-to-right, and any other value leaves the default.
        String language = AppState.language;
        if (language != null) {
            if (language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);

            }
        }
        notificationIcon.setVisibility(View.GONE);

        // The start colors differ per tier, while all three end colors are the same value. These
        // must be set before applyTiers builds shaders from them, and onCreate ensures this by
        // calling setupView before the request.
        silverStartColor = Color.parseColor("#C0C0C0");
        silverEndColor = Color.parseColor("#585555");
        goldenStartColor = Color.parseColor("#DAA520");
        goldenEndColor = Color.parseColor("#585555");
        platinumStartColor = Color.parseColor("#d10a0a");
        platinumEndColor = Color.parseColor("#585555");


    }

    /**
     * Needs at least three schema entries, which the caller checks, plus the views and colors that
     * setupView prepares.
     */
    private void applyTiers() {
        percentageLabel = getResources().getString(R.string.Percentage_st);
        // The fraction is scaled to a percent in decimal, so 0.29 gives 29 and not the 28.999...
        // of a double product, and then truncated. For example, 0.075 gives 7.5, which displays
        // as 7.
        percentValue = BigDecimal.valueOf(schemeItems.getPointsSchemaModel().get(0).getPersentValue()).movePointRight(2).doubleValue();
        silverPointsText.setText((int) percentValue + " " + percentageLabel);
        percentValue = BigDecimal.valueOf(schemeItems.getPointsSchemaModel().get(1).getPersentValue()).movePointRight(2).doubleValue();
        goldenPointsText.setText((int) percentValue + " " + percentageLabel);
        percentValue = BigDecimal.valueOf(schemeItems.getPointsSchemaModel().get(2).getPersentValue()).movePointRight(2).doubleValue();
        platinumPointsText.setText((int) percentValue + " " + percentageLabel);
        // Discounts are scaled and truncated the same way but shown with a literal percent sign
        // instead of the localized label, so 0.15 becomes 15%.
        discountValue = BigDecimal.valueOf(schemeItems.getPointsSchemaModel().get(0).getDiscount()).movePointRight(2).doubleValue();
        silverPointsDiscountText.setText((int) discountValue + "%");
        discountValue = BigDecimal.valueOf(schemeItems.getPointsSchemaModel().get(1).getDiscount()).movePointRight(2).doubleValue();
        goldenPointsDiscountText.setText((int) discountValue + "%");
        discountValue = BigDecimal.valueOf(schemeItems.getPointsSchemaModel().get(2).getDiscount()).movePointRight(2).doubleValue();
        platinumPointsDiscountText.setText((int) discountValue + "%");
        // The tier names come from string resources, not from the response.
        silverText.setText(getResources().getText(R.string.TierOne_st));
        goldenText.setText(getResources().getText(R.string.TierTow_st));
        platinumText.setText(getResources().getText(R.string.TierThree_st));
        // Each gradient runs vertically from y 0 down to the view's text size in pixels, with the
        // start color at the top, and CLAMP keeps the end color below that height. Every view gets
        // its own shader because its own text size sets the gradient's length.
        Shader textShaderSilverPoints = new LinearGradient(0, 0, 0, silverPointsText.getPaint().getTextSize(), new int[]{
                silverStartColor, silverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        Shader textShaderGoldenPoints = new LinearGradient(0, 0, 0, goldenPointsText.getPaint().getTextSize(), new int[]{
                goldenStartColor, goldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        Shader textShaderPlatinumPoints = new LinearGradient(0, 0, 0, platinumPointsText.getPaint().getTextSize(), new int[]{
                platinumStartColor, platinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        Shader textShaderSilverPointsDiscount = new LinearGradient(0, 0, 0, silverPointsDiscountText.getPaint().getTextSize(), new int[]{
                silverStartColor, silverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        Shader textShaderGoldenPointsDiscount = new LinearGradient(0, 0, 0, goldenPointsDiscountText.getPaint().getTextSize(), new int[]{
                goldenStartColor, goldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        Shader textShaderPlatinumPointsDiscount = new LinearGradient(0, 0, 0, platinumPointsDiscountText.getPaint().getTextSize(), new int[]{
                platinumStartColor, platinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        silverGradient = new LinearGradient(0, 0, 0, silverText.getPaint().getTextSize(), new int[]{
                silverStartColor, silverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        goldenGradient = new LinearGradient(0, 0, 0, goldenText.getPaint().getTextSize(), new int[]{
                goldenStartColor, goldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        platinumGradient = new LinearGradient(0, 0, 0, platinumText.getPaint().getTextSize(), new int[]{
                platinumStartColor, platinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);


        // The shaders are set on each TextView's Paint, so they color the text glyphs rather than
        // the view background.
        silverText.getPaint().setShader(silverGradient);
        silverPointsText.getPaint().setShader(textShaderSilverPoints);
        silverPointsDiscountText.getPaint().setShader(textShaderSilverPointsDiscount);

        goldenText.getPaint().setShader(goldenGradient);
        goldenPointsText.getPaint().setShader(textShaderGoldenPoints);
        goldenPointsDiscountText.getPaint().setShader(textShaderGoldenPointsDiscount);

        platinumText.getPaint().setShader(platinumGradient);
        platinumPointsText.getPaint().setShader(textShaderPlatinumPoints);
        platinumPointsDiscountText.getPaint().setShader(textShaderPlatinumPointsDiscount);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the same ViewPump context wrapping as Notifications.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.loadSessionTokens(this);
        setupView();
        String tier = AppUtils.getStringPreference("UserTear", this);
        if (tier != null)
            Integer.parseInt(tier);
        // With no connection no request is made, and the tier views keep what the layout gives
        // them. A failed call is ignored the same way.
        if (DialogUtils.checkInternet(PointsSchema.this, false))
            ApiClient.getInstance(PointsSchema.this).getApiService().getTierConversionValues().enqueue(new Callback<PointSchemaItems>() {
                @Override
                public void onResponse(Call<PointSchemaItems> call, Response<PointSchemaItems> response) {
                    // A response without a body is ignored.
                    if (response.body() != null) {
                        schemeItems = response.body();
                        // A null list or one with fewer than three tiers leaves every tier view unchanged.
                        if (schemeItems.getPointsSchemaModel() != null && schemeItems.getPointsSchemaModel().size() > 2) {
                            applyTiers();


                        }


                    }
                }

                @Override
                public void onFailure(Call<PointSchemaItems> call, Throwable t) {

                }
            });
    }

}
