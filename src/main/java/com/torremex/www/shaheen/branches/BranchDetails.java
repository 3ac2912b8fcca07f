/*
 * Shows one branch. It reads a title and a branch id from the launching intent, requests that
 * branch's details from the API, and on reply fills text fields, an image pager and two action
 * icons. Control runs from onCreate to setupViews, then to an asynchronous call whose
 * BranchCallback stores the reply in the branch field and calls showBranch. The branch field is
 * shared by showBranch, the icon listeners and ImagePagerAdapter, and none of these is reached
 * before the field is set. The pager arrows step one page at a time and appear only when there are
 * at least two images.
 */
package com.torremex.www.shaheen.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.api.ApiClient;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.torremex.www.shaheen.utils.CrashHandler;
import com.torremex.www.shaheen.utils.DialogUtils;
import com.torremex.www.shaheen.utils.TransitionUtils;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Locale;

public class BranchDetails extends AppCompatActivity
{
    private String title;
    /**
     * Taken from the "id" extra. Bundle.getInt gives 0 when that key is missing.
     */
    private int branchId;
    private Toolbar toolbar;
    private ImageView notificationImage;
    private ImageView locationImage;
    private ImageView callImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView openingHoursText;
    private TextView addressText;
    private Branch branch;
    /**
     * One instance serves the single request made in onCreate.
     */
    private BranchCallback branchCallback = new BranchCallback();
    private RtlViewPager pager;
    private ImagePagerAdapter pagerAdapter;
    private MaterialMenuDrawable materialMenu;
    private ProgressBar progressBar;
    private ImageView rightArrow;
    private ImageView leftArrow;

    /**
     * Requires the launching intent to carry extras, as the one built in Branches does with
     * "Title" and "id".
     */
    private void readIntentExtras()
    {
        Intent launchIntent = getIntent();
        title = launchIntent.getExtras().getString("Title");
        branchId = launchIntent.getExtras().getInt("id");
    }

    /**
     * Must run after setContentView, since each lookup searches the current content layout.
     */
    private void bindViews()
    {
        toolbar = findViewById(R.id.toolbar);
        notificationImage = findViewById(R.id.notification);
        locationImage = findViewById(R.id.LocationImage);
        callImage = findViewById(R.id.CallImage);
        titleText = findViewById(R.id.txtTitle);
        descriptionText = findViewById(R.id.txtDescription);
        openingHoursText = findViewById(R.id.OpeningText);
        addressText = findViewById(R.id.AddressText);
        pager = findViewById(R.id.pager);
        rightArrow = findViewById(R.id.rightArrow);
        leftArrow = findViewById(R.id.leftArrow);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setupViews()
    {
        // Replaces the process-wide default handler before the layout is inflated, so uncaught
        // errors from here on go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, BranchDetails.class, "BranchDetails"));
        setContentView(R.layout.activity_branch_details);
        bindViews();

        materialMenu = new MaterialMenuDrawable(BranchDetails.this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Only "ar" and "en" change the direction of the menu icon. Any other value keeps the
        // drawable's own setting.
        if (AppState.language != null)
        {
            if (AppState.language.equals("ar"))
            {
                materialMenu.setRTLEnabled(true);
            }
            else if (AppState.language.equals("en"))
            {
                materialMenu.setRTLEnabled(false);
            }
        }
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(title);
        }
        // The icons start INVISIBLE, not GONE, so they keep their layout space until showBranch
        // fades them in. The arrows start GONE until at least two images are known.
        notificationImage.setVisibility(View.GONE);
        locationImage.setVisibility(View.INVISIBLE);
        callImage.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);
        // In Arabic (right-to-left) the arrow images are swapped
        if (AppState.language != null && AppState.language.equals("ar"))
        {
            AppUtils.setImageTint(leftArrow, getResources().getDrawable(R.drawable.right_arrow), Color.WHITE);
            AppUtils.setImageTint(rightArrow, getResources().getDrawable(R.drawable.left_arrow), Color.WHITE);
        }
        else
        {
            AppUtils.setImageTint(leftArrow, getResources().getDrawable(R.drawable.left_arrow), Color.WHITE);
            AppUtils.setImageTint(rightArrow, getResources().getDrawable(R.drawable.right_arrow), Color.WHITE);
        }
        // This tints the loading spinner. It stays visible until BranchCallback hides it.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Runs only from BranchCallback, with a non-null branch. The pager gets an adapter for one or
     * more images, and the arrows appear only for two or more. With one image, that page shows but
     * there is nothing to step to.
     */
    private void showBranch()
    {
        if(branch.getImages() != null && branch.getImages().size() > 0)
        {
            pagerAdapter = new ImagePagerAdapter(BranchDetails.this);
            pager.setAdapter(pagerAdapter);
        }
        if(branch.getImages() != null && branch.getImages().size() > 1)
        {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
        }
        titleText.setText(branch.getName());
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(branch.getDescription());
        openingHoursText.setText(branch.getOpeningHours());
        addressText.setText(branch.getAddress());

        locationImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The URL takes the form "loc:lat,lng (name)". The coordinates are boxed Doubles,
                // so %s gives their text form; the name goes in as an argument, so a "%" in it
                // stays plain text.
                String format = "http://maps.google.com/maps?q=loc:%s,%s (%s)";
                String uri = String.format(Locale.ENGLISH, format, branch.getLatitude(), branch.getLongitude(), branch.getName());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });
        callImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no number the tap does nothing. ACTION_DIAL opens the dialer with the
                // number filled in and does not place the call.
                if(branch.getMobile() != null)
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + branch.getMobile()));
                    startActivity(intent);
                }
            }
        });
        // Both icons wait 500 ms and then play opposite fade-ins, so they appear after the text
        // fields have been filled.
        locationImage.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                locationImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(locationImage);
            }
        }, 500);
        callImage.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                callImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(callImage);
            }
        }, 500);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so that layout inflation in this screen passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed()
    {
        // The slide animation is applied after the screen finishes. The toolbar's back arrow calls
        // finish without it.
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(BranchDetails.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras are read before setupViews because the toolbar title comes from them. Session
        // tokens are loaded before the request is enqueued.
        readIntentExtras();
        AppUtils.loadSessionTokens(BranchDetails.this);
        setupViews();
        progressBar.setVisibility(View.VISIBLE);
        // The request goes out only when checkInternet returns true, and its reply arrives on
        // BranchCallback.
        if(DialogUtils.checkInternet(BranchDetails.this, true))
        {
            ApiClient.getInstance(this).getApiService().getBranchDetails(branchId).enqueue(branchCallback);
        }
        rightArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The arrows stay GONE until showBranch finds two or more images, so these clicks
                // only happen once the pager has an adapter.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
    }

//////////////////////////////////////////Pager Adapter/////////////////////////////////////////////
    class ImagePagerAdapter extends PagerAdapter
    {
        /**
         * These fields are overwritten by each instantiateItem call, so they refer to the last
         * page built, not to the one on screen.
         */
        ImageView imageView;
        ProgressBar progressBar;
        Context context;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The cast relies on pager_item having a RelativeLayout root, since instantiateItem
            // returns that inflated root as the page key.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount()
        {
            // The adapter is built only in showBranch when the image list is non-empty, so the
            // list is present here.
            return branch.getImages().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View viewLayout = inflater.inflate(R.layout.pager_item, container, false);
            imageView = viewLayout.findViewById(R.id.imageView);
            progressBar = viewLayout.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

            // Pages whose URL is null or empty keep whatever the layout sets on imageView.
            if(branch.getImages() != null && branch.getImages().size() > 0)
            {
                if(branch.getImages().get(position).getImageUrl() != null && !branch.getImages().get(position).getImageUrl().isEmpty())
                {
                    Picasso.get().load(branch.getImages().get(position).getImageUrl()).into(imageView);
                }
            }
            // The page is added to the container here, and the pager tracks it through the
            // returned object.
            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The page key is the view itself, matching what instantiateItem returns.
            return view == object;
        }
    }

    /**
     * The spinner is hidden on any response or failure. Retrofit gives a null body for non-2xx
     * replies, and the screen then stays empty; a lost connection shows the no-internet dialog.
     */
    class BranchCallback implements Callback<Branch>
    {
        @Override
        public void onResponse(Call<Branch> call, Response<Branch> response)
        {
            // Hidden first, so the spinner goes even when the body is null.
            progressBar.setVisibility(View.GONE);
            if(response.body() != null)
            {
                branch = response.body();
                if(branch != null)
                {
                    showBranch();
                }
            }
        }

        @Override
        public void onFailure(Call<Branch> call, Throwable t)
        {
            progressBar.setVisibility(View.GONE);
            // Any other throwable passes without a message, leaving the screen empty.
            if(t instanceof IOException)
            {
                DialogUtils.showNoInternetDialog(BranchDetails.this, true);
            }
        }
    }
}
