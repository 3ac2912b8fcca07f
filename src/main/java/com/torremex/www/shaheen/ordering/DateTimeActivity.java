/*
 * Lets the user pick a day and a time of day for an order or a delivery, and returns the choice as
 * a "StartDate" result extra. onCreate reads the rules from a JSON extra, limits the calendar to
 * the range allowed by the lead time and the maximum days, and records which weekdays are open.
 * Each date shown runs updateDayAvailability, which loads that weekday's window through
 * applyDayRule into the start and end minutes and the seek bar maximum. It then runs
 * updateProgressForDate, which sets the earliest allowed minute and so must come second. The seek
 * bar holds minutes after the window start, shown as 12-hour text and returned as HH:mm on
 * proceed.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.OrderSetupItems;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.AppState;
import com.torremex.www.shaheen.utils.AppUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registered with the calendar as its own date and month listener in onCreate.
 */
public class DateTimeActivity extends AppCompatActivity implements OnDateSelectedListener, OnMonthChangedListener {

    private MaterialMenuDrawable materialMenu;

    private MaterialCalendarView calendarView;
    private TextView startText, endText , selectedText ;
    private Button proceedButton;
    private SeekBar seekBar;
    private RelativeLayout notAvailableLayout ;
    private LinearLayout timeLayout ;

    /**
     * One flag per weekday, set only in onCreate; a day stays false unless a rule for it allows
     * delivery, or ordering when isDelivery is false.
     */
    private boolean sundayAvailable , mondayAvailable , tuesdayAvailable , wednesdayAvailable , thursdayAvailable , fridayAvailable , saturdayAvailable ;

    private String TAG = "DateTimeActivity";

    private OrderSetupItems setupModel ;
    private Toolbar toolbar;
    /**
     * Window bounds as "HH:mm" text, cut to five characters in applyDayRule; end is reused as the
     * returned time when the seek bar sits at its maximum.
     */
    private String start , end ;

    /**
     * Minute of the day before which the seek bar may not go; 0 leaves only the window start as
     * the limit.
     */
    int earliestTimeInMinutes = 0 ;
    int endTimeInMinutes =0 ;
    int startTimeInMinutes =0 ;
    /**
     * Whole days of lead time, rounded down; onCreate may raise it by one after the calendar
     * bounds are already built, so only updateProgressForDate sees the raised value.
     */
    private int minimumPeriodToOrderInDays =0;
    final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs
    private boolean isDelivery ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "myJson" extra or one without a delivery rule ends the screen at once, before
        // any view is built.
        setupModel = new Gson().fromJson(getIntent().getStringExtra("myJson"), OrderSetupItems.class) ;
        // Defaults to delivery rules; false switches every lookup to the order flags and times.
        isDelivery = getIntent().getBooleanExtra("isDelivery", true) ;

        if (setupModel == null || setupModel.getDeliveryRuleModel() == null){
            finish();
            return;
        }

        initViews() ;
        setupListeners() ;
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        Calendar calendar = Calendar.getInstance();

        // The lead time is in minutes and gets five more here; this changed value is also the one
        // updateProgressForDate adds to the clock later.
        setupModel.setMinimumPeriodToOrder(setupModel.getMinimumPeriodToOrder() + 5);

        // Minutes to whole days, e.g. 1500 + 5 = 1505 gives 1505 / 60 = 25 hours and 25 / 24 = 1
        // day.
        minimumPeriodToOrderInDays = (setupModel.getMinimumPeriodToOrder()/60) /24;

        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();

        minCalendar.add(Calendar.DAY_OF_MONTH, minimumPeriodToOrderInDays);
        // The last selectable day is the maximum day count past the first selectable day, not past
        // today.
        maxCalendar.add(Calendar.DAY_OF_MONTH, minimumPeriodToOrderInDays + setupModel.getDeliveryRuleModel().getMaximumDayToOrder());

        // Hours left over after whole days, e.g. 25 % 24 = 1; if adding them to the current hour
        // reaches the next day, the day count below grows by one.
        int minimumPeriodToOrderHours = (setupModel.getMinimumPeriodToOrder()/60)%24;

        if (minimumPeriodToOrderHours+calendar.get(Calendar.HOUR_OF_DAY) >= 24){
            minimumPeriodToOrderInDays +=1;
        }

        Date minDate = minCalendar.getTime();
        Date maxDate = maxCalendar.getTime();

        MaterialCalendarView.StateBuilder builder = calendarView.state().edit();

        // Weeks in the month grid start on Friday.
        builder.setFirstDayOfWeek(Calendar.FRIDAY);
        builder.setMinimumDate(minDate);
        builder.setMaximumDate(maxDate);
        builder.setCalendarDisplayMode(CalendarMode.MONTHS);

        builder.commit();

        calendarView.setSelected(true);

        // The first allowed date starts selected, and its weekday drives the initial window below.
        calendarView.setSelectedDate(minDate);

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(minDate);

        if (setupModel != null && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel() != null){

            if (isDelivery){
                // Day ids follow the Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7 for
                // Saturday; several rules for one day only ever set its flag, never clear it.
                for (int i =0 ; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size() ; i++){
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        sundayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        mondayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        tuesdayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        wednesdayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        thursdayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        fridayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        saturdayAvailable = true;
                    }

                }

            }else {
                // Same day mapping as the delivery loop, but reads the order permission.
                for (int i =0 ; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size() ; i++){
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        sundayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        mondayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        tuesdayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        wednesdayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        thursdayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        fridayAvailable = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        saturdayAvailable = true;
                    }
                }
            }
        }

        // Must run before updateProgressForDate so the window start and end are those of the shown
        // day.
        updateDayAvailability(todayCalendar.get(Calendar.DAY_OF_WEEK));
        updateProgressForDate(calendarView.getMinimumDate().getDay());

    }

    // Loads the time window of the given day into the labels and the seek bar
    private void applyDayRule(int dayId){
        // If no rule has this day id, position stays 0 and the first rule's times are used.
        int position = 0 ;
        for (int x = 0 ; x < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size() ; x++){
            if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(x).getDayId() == dayId){
                position = x ;
                break;
            }
        }

        if (isDelivery) {
            // Delivery
            start = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(position).getDeliveryFromTime();
        }else {
            // Order
            start = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(position).getOrderFromTime();
        }

        // Only "HH:mm" is kept, e.g. "09:30:00" becomes "09:30"; a time shorter than five
        // characters would throw here.
        start = start.substring(0 , 5);

        if (isDelivery) {

            // Delivery

            end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(position).getDeliveryToTime();
        }else {
            // Order
            end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(position).getOrderToTime();
        }
        end = end.substring(0 , 5) ;

        // Hours times 60 plus minutes, e.g. "09:30" gives 9 * 60 + 30 = 570.
        startTimeInMinutes = Integer.parseInt(start.substring(0 , 2));
        startTimeInMinutes *=60 ;
        startTimeInMinutes+= Integer.parseInt(start.substring(3 , 5));

        endTimeInMinutes = Integer.parseInt(end.substring(0 , 2));
        endTimeInMinutes *=60 ;
        endTimeInMinutes+= Integer.parseInt(end.substring(3 , 5));

        // A window that ends before it starts is cut at the end of the same day, 23:59 or 1439
        // minutes.
        if (endTimeInMinutes < startTimeInMinutes){
            endTimeInMinutes = 23*60 + 59 ;
            end = "23:59" ;
        }

        // The start label keeps the 24-hour hour and only gains a suffix, e.g. "14:00" is shown as
        // "14:00 PM".
        if (Integer.parseInt(start.substring(0 , 2)) >= 12){
            if (AppState.language.equals("ar")){
                startText.setText(AppUtils.toArabicNumerals(start.substring(0 , 5))+"م");
            }else {
                startText.setText(start.substring(0 , 5)+" PM");
            }
        }else {
            if (AppState.language.equals("ar")){
                startText.setText(AppUtils.toArabicNumerals(start.substring(0 , 5))+"ص");
            }else {
                startText.setText(start.substring(0 , 5)+" AM");
            }
        }

        if (Integer.parseInt(end.substring(0 , 2)) >= 12){
            if (AppState.language.equals("ar")){
                // The end label drops 12 from afternoon hours, e.g. "17:30" becomes "5:30" with
                // the Arabic afternoon mark.
                endText.setText(AppUtils.toArabicNumerals((Integer.parseInt(end.substring(0 , 2)) -12 ) +end.substring(2,5)) + "م");
            }else {
                int noon =12 ;
                int endHour = Integer.parseInt(end.substring(0 , 2));
                int endHourPm = endHour -noon ;
                // For "17:30", endHourPm is 17 - 12 = 5 and the label reads "5:30 PM".
                endText.setText((endHourPm) + end.substring(2,5) + " PM");
            }

        }else {
            if (AppState.language.equals("ar")){
                endText.setText(AppUtils.toArabicNumerals(Integer.parseInt(end.substring(0 , 2)) +end.substring(2,5)) + "ص");
            }else {
                // Parsing drops a leading zero, e.g. "09:15" is shown as "9:15 AM".
                endText.setText(Integer.parseInt(end.substring(0 , 2)) + end.substring(2,5) + " AM");
            }
        }


        // The seek bar counts minutes after the window start, e.g. 09:00 to 17:30 gives 1050 - 540
        // = 510.
        seekBar.setMax(endTimeInMinutes-startTimeInMinutes);

    }

    /**
     * Shows the time controls and loads the window only for an open weekday; a closed day shows
     * the notice and keeps the previous day's window values.
     */
    private void updateDayAvailability(int dayOfWeek) {


        if (dayOfWeek == 7){
            if (saturdayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(7);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (dayOfWeek == 1){
            if (sundayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(1);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (dayOfWeek == 2){
            if (mondayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(2);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (dayOfWeek == 3){
            if (tuesdayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(3);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (dayOfWeek == 4){
            if (wednesdayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(4);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (dayOfWeek == 5){
            if (thursdayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(5);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (dayOfWeek == 6){
            if (fridayAvailable){
                timeLayout.setVisibility(View.VISIBLE);
                notAvailableLayout.setVisibility(View.GONE);
                applyDayRule(6);
            }else {
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the day of the month is compared, against the days of the month of today and of the
     * first allowed day.
     */
    private void updateProgressForDate(int dayOfMonth) {
        {

            // Compares day of month only, so a selected day with the same number in a later month
            // is handled like today.
            Calendar calendar = Calendar.getInstance();

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            if (dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH)){

                // Today's earliest minute is now plus the lead, e.g. 10:15 with a lead of 65 gives
                // 615 + 65 = 680.
                earliestTimeInMinutes = (hour*60) + minute + setupModel.getMinimumPeriodToOrder() ;

            }else {

                earliestTimeInMinutes = 0 ;

                // On the first allowed day after today, the earliest minute is the clock time of
                // now plus the lead, also when that day is in the next month. This applies only if
                // that moment falls on a later day. Other dates keep 0, which means no limit beyond
                // the window start.
                Calendar firstDay = Calendar.getInstance();
                firstDay.add(Calendar.DAY_OF_MONTH, minimumPeriodToOrderInDays);
                if (dayOfMonth == firstDay.get(Calendar.DAY_OF_MONTH)){

                    // Multiplying by the long constant makes the product a long, so a large lead
                    // in minutes does not overflow int milliseconds.
                    Date earliestDate = new Date(calendar.getTimeInMillis() + setupModel.getMinimumPeriodToOrder() * ONE_MINUTE_IN_MILLIS);

                    Calendar earliestCalendar = Calendar.getInstance();
                    earliestCalendar.setTime(earliestDate);

                    // Applies only when now plus the lead lands on another day of the month;
                    // otherwise the value stays 0.
                    if (earliestCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)){
                        earliestTimeInMinutes = (earliestCalendar.get(Calendar.HOUR_OF_DAY) * 60) + earliestCalendar.get(Calendar.MINUTE) ;

                    }

                }

            }

            // An earliest minute past the window end hides the time controls, which also blocks
            // the proceed button.
            if (earliestTimeInMinutes > endTimeInMinutes){
                timeLayout.setVisibility(View.GONE);
                notAvailableLayout.setVisibility(View.VISIBLE);
            }else {
                // An earliest minute before the window start gives a negative progress, which the
                // SeekBar clamps to 0.
                seekBar.setProgress(earliestTimeInMinutes- startTimeInMinutes);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_date_time);

        toolbar = findViewById(R.id.toolbar);
        calendarView = findViewById(R.id.calendarView);
        startText = findViewById(R.id.StartText);
        endText = findViewById(R.id.EndText);
        selectedText = findViewById(R.id.SelectedText);
        seekBar = findViewById(R.id.seekBar) ;
        // Both the track and the thumb are tinted with the app's primary color.
        seekBar.getProgressDrawable().setColorFilter(AppColors.COLOR_PRIMARY, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(AppColors.COLOR_PRIMARY, PorterDuff.Mode.SRC_IN);
        proceedButton = findViewById(R.id.proceedButton) ;
        notAvailableLayout = findViewById(R.id.NotAvailableLayout) ;
        timeLayout = findViewById(R.id.TimeLayout) ;

        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        // The menu icon is mirrored only for Arabic; English clears it, and other or missing
        // languages leave the default.
        if (AppState.language != null) {
            if (AppState.language.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (AppState.language.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.SelectDateTime_st));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out through the toolbar returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setupListeners() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the offset back to a minute of the day, e.g. 540 + 5 = 545 for a window
                // starting at 09:00.
                int progress = startTimeInMinutes +seekBar.getProgress();

                // A visible notice means a closed day or no time left, so a toast with the screen
                // title is shown instead of a result.
                if (notAvailableLayout.getVisibility() == View.VISIBLE){
                    AppUtils.showToast(DateTimeActivity.this , getResources().getString(R.string.SelectDateTime_st));
                    return;
                }

                Intent returnIntent = new Intent();

                CalendarDay calendarDay = calendarView.getSelectedDate();

                boolean singleDigit = false;
                int minute = progress % 60;
                // 545 minutes gives hour 9 and minute 5, which the steps below turn into "09:05".
                int hour = progress/60;

                if (hour < 10) singleDigit = true;

                String minutes = "";
                if (minute == 0) minutes = ":00";
                else {
                    minutes = ":" + minute ;
                    if (minute < 10) minutes = ":0" + minute ;

                }
                String time = (hour) + minutes;

                if (singleDigit) time = "0" + time;

                // At the seek bar maximum the window's end text is returned as it stands, so a cut
                // window yields "23:59".
                if (progress == endTimeInMinutes){
                    // The result is year-month-dayTHH:mm, with one added to the calendar month and
                    // no zero padding on month or day.
                    returnIntent.putExtra("StartDate", calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-" + calendarDay.getDay() + "T" + end.substring(0 , 5));
                }else {
                    returnIntent.putExtra("StartDate", calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-" + calendarDay.getDay() + "T" + time);
                }

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Turns the offset into a minute of the day and then into 12-hour text, e.g. 1000
                // minutes is 16:40 and is shown as "4:40 PM".
                int time = startTimeInMinutes + progress ;

                int minutes = time % 60;

                String minText = "";
                if (minutes < 10) {
                    minText = "0" + minutes;
                }else minText = minutes + "";

                String suffix;
                String arabicSuffix;
                // 720 is noon; times from noon on lose 720 minutes and take the afternoon suffix.
                if (time >= 720) {
                    // hours from 12:00 on
                    time -= 720;
                    suffix = " PM";
                    arabicSuffix = "م ";
                } else {
                    suffix = " AM";
                    arabicSuffix = "ص ";
                }

                // Less than 60 minutes after midnight or noon is shown with hour 12, e.g. 750
                // minutes becomes "12:30 PM".
                if (time < 60){
                    if (AppState.language.equals("ar")){
                        selectedText.setText( AppUtils.toArabicNumerals("12:" + minText + arabicSuffix));
                    }else {
                        selectedText.setText( "12:" + minText + suffix);
                    }
                }else {
                    if (AppState.language.equals("ar")){
                        selectedText.setText( AppUtils.toArabicNumerals(time / 60 + ":" + minText + arabicSuffix));
                    }else {
                        selectedText.setText( time / 60 + ":" + minText + suffix);
                    }
                }

                // Moving below the earliest minute snaps the bar back; that setProgress call runs
                // this listener again, which redraws the label for the allowed time.
                if (progress < earliestTimeInMinutes-startTimeInMinutes){
                    seekBar.setProgress(earliestTimeInMinutes-startTimeInMinutes);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay dateSelected, boolean selected) {
        try {
            // A NullPointerException here or in the calls below, such as from a null
            // AppState.language, is caught and leaves the screen as it was.
            Calendar calendar = Calendar.getInstance(new Locale(AppState.language));

            // Copies the picked year, month and day into the calendar so its weekday can be read.
            dateSelected.copyTo(calendar);

            updateDayAvailability(calendar.get(Calendar.DAY_OF_WEEK));

            // Runs after the weekday update so the earliest minute is checked against the new
            // window.
            updateProgressForDate(dateSelected.getDay());

        }catch (NullPointerException ex){

        }
    }

    /**
     * Registered in onCreate but does nothing when the shown month changes.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }
}
