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
 * Lets the user pick a date on the calendar and a time inside that weekday's window, and returns
 * them as the "StartDate" extra.
 */
public class DateTimeActivity extends AppCompatActivity implements OnDateSelectedListener, OnMonthChangedListener {

    private MaterialMenuDrawable materialMenu;

    private MaterialCalendarView mcv;
    private TextView StartText, EndText , SelectedText ;
    private Button proceedButton;
    private SeekBar seekBar;
    private RelativeLayout NotAvailableLayout ;
    private LinearLayout TimeLayout ;

    private boolean Sunday , Monday , Tuesday , Wednesday , Thursday , Friday , Saturday ;

    private String TAG = "DateTimeActivity";

    private OrderSetupItems setupModel ;
    private Toolbar toolbar;
    private String start , end ;

    int progerssTime = 0 ;
    int endTimeInMinutes =0 ;
    int startTimeInMinutes =0 ;
    private int MinimumPeriodToOrderInDays =0;
    final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs
    private boolean isDelivery ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupModel = new Gson().fromJson(getIntent().getStringExtra("myJson"), OrderSetupItems.class) ;
        // When the extra is absent the screen works in delivery mode.
        isDelivery = getIntent().getBooleanExtra("isDelivery", true) ;

        // Every later step reads both the model and its delivery rule, so without them the screen
        // closes before any view is inflated.
        if (setupModel == null || setupModel.getDeliveryRuleModel() == null){
            finish();
            return;
        }

        initViews() ;
        setupListeners() ;
        mcv.setOnDateChangedListener(this);
        mcv.setOnMonthChangedListener(this);

        Calendar calendar = Calendar.getInstance();

        // The extra five minutes is stored back into the model, so every later read of the lead
        // time includes it, including the lead added to the current clock in
        // updateProgressForDate.
        setupModel.setMinimumPeriodToOrder(setupModel.getMinimumPeriodToOrder() + 5);

        MinimumPeriodToOrderInDays = (setupModel.getMinimumPeriodToOrder()/60) /24;

        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();

        minCalendar.add(Calendar.DAY_OF_MONTH, MinimumPeriodToOrderInDays);
        // The last selectable day is the lead-time offset plus the rule's maximum days to order.
        maxCalendar.add(Calendar.DAY_OF_MONTH, MinimumPeriodToOrderInDays + setupModel.getDeliveryRuleModel().getMaximumDayToOrder());

        int DaysHour = (setupModel.getMinimumPeriodToOrder()/60)%24;

        // This extra day changes only the day matched in updateProgressForDate, because
        // minCalendar and maxCalendar were already computed above.
        if (DaysHour+calendar.get(Calendar.HOUR_OF_DAY) >= 24){
            MinimumPeriodToOrderInDays +=1;
        }

        Date minDate = minCalendar.getTime();
        Date maxDate = maxCalendar.getTime();

        MaterialCalendarView.StateBuilder builder = mcv.state().edit();

        builder.setFirstDayOfWeek(6);
        builder.setMinimumDate(minDate);
        builder.setMaximumDate(maxDate);
        builder.setCalendarDisplayMode(CalendarMode.MONTHS);

        builder.commit();

        mcv.setSelected(true);

        mcv.setSelectedDate(minDate);

        Calendar todayCalendar = Calendar.getInstance();
        // The initial date's weekday drives the first time panel.
        todayCalendar.setTime(minDate);

        if (setupModel != null && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel() != null){

            // Day ids 1 to 7 match Calendar.DAY_OF_WEEK (1 = Sunday, 7 = Saturday). Delivery mode
            // reads canDeliver, and order mode reads canOrder. If the definitions list is null,
            // every flag stays false and every date shows the not-available layout.
            if (isDelivery){
                for (int i =0 ; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size() ; i++){
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Sunday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Monday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Tuesday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Wednesday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Thursday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Friday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Saturday = true;
                    }

                }

            }else {
                for (int i =0 ; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size() ; i++){
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Sunday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Monday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Tuesday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Wednesday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Thursday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Friday = true;
                    }else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Saturday = true;
                    }
                }
            }
        }

        // This must run before updateProgressForDate, which reads the start and end minutes that
        // applyDayRule sets here.
        updateDayAvailability(todayCalendar.get(Calendar.DAY_OF_WEEK));
        updateProgressForDate(mcv.getMinimumDate().getDay());

    }

    // Loads the time window of the given day into the labels and the seek bar
    private void applyDayRule(int i){
        // This method is only called for a day whose flag is set, and a flag is only set by a
        // matching entry, so the fallback index 0 is not used from these callers.
        int position = 0 ;
        for (int x = 0 ; x < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size() ; x++){
            if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(x).getDayId() == i){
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

        // The stored times must be at least five characters in "HH:mm" form. A shorter string
        // makes substring throw.
        start = start.substring(0 , 5);

        if (isDelivery) {

            // Delivery

            end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(position).getDeliveryToTime();
        }else {
            // Order
            end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(position).getOrderToTime();
        }
        end = end.substring(0 , 5) ;

        // Minutes since midnight. For example, "08:30" gives 8*60+30 = 510.
        startTimeInMinutes = Integer.parseInt(start.substring(0 , 2));
        startTimeInMinutes *=60 ;
        startTimeInMinutes+= Integer.parseInt(start.substring(3 , 5));

        endTimeInMinutes = Integer.parseInt(end.substring(0 , 2));
        endTimeInMinutes *=60 ;
        endTimeInMinutes+= Integer.parseInt(end.substring(3 , 5));

        // A window that crosses midnight is cut at 23:59 (1439), so the seek bar maximum is never
        // negative. For example, 22:00 to 02:00 becomes 1320 to 1439, giving a maximum of 119.
        if (endTimeInMinutes < startTimeInMinutes){
            endTimeInMinutes = 23*60 + 59 ;
            end = "23:59" ;
        }

        if (Integer.parseInt(start.substring(0 , 2)) >= 12){
            if (AppState.language.equals("ar")){
                StartText.setText(AppUtils.toArabicNumerals(start.substring(0 , 5))+"م");
            }else {
                StartText.setText(start.substring(0 , 5)+" PM");
            }
        }else {
            if (AppState.language.equals("ar")){
                StartText.setText(AppUtils.toArabicNumerals(start.substring(0 , 5))+"ص");
            }else {
                StartText.setText(start.substring(0 , 5)+" AM");
            }
        }

        // Hours of 12 and above are shown minus 12. For example, "17:45" becomes "5:45 PM".
        if (Integer.parseInt(end.substring(0 , 2)) >= 12){
            if (AppState.language.equals("ar")){
                EndText.setText(AppUtils.toArabicNumerals((Integer.parseInt(end.substring(0 , 2)) -12 ) +end.substring(2,5)) + "م");
            }else {
                int el =12 ;
                int el2 = Integer.parseInt(end.substring(0 , 2));
                int el3 = el2 -el ;
                EndText.setText((el3) + end.substring(2,5) + " PM");
            }

        }else {
            if (AppState.language.equals("ar")){
                // The integer parse drops the leading zero, so "09:15" becomes "9:15 AM".
                EndText.setText(AppUtils.toArabicNumerals(Integer.parseInt(end.substring(0 , 2)) +end.substring(2,5)) + "ص");
            }else {
                EndText.setText(Integer.parseInt(end.substring(0 , 2)) + end.substring(2,5) + " AM");
            }
        }


        // Seek bar progress is the offset in minutes from the window start. For example, 08:30 to
        // 17:45 gives a maximum of 555.
        seekBar.setMax(endTimeInMinutes-startTimeInMinutes);

    }

    private void updateDayAvailability(int dayOfWeek) {

        // Expects a Calendar.DAY_OF_WEEK value. Any other value leaves both layouts and the time
        // window unchanged.
        int todayDay = dayOfWeek;

        if (todayDay == 7){
            if (Saturday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(7);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (todayDay == 1){
            if (Sunday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(1);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (todayDay == 2){
            if (Monday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(2);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (todayDay == 3){
            if (Tuesday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(3);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (todayDay == 4){
            if (Wednesday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(4);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (todayDay == 5){
            if (Thursday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(5);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (todayDay == 6){
            if (Friday){
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                applyDayRule(6);
            }else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the day of the month is compared, against the days of the month of today and of the
     * first allowed day.
     */
    private void updateProgressForDate(int mDayOfMonth) {
        {

            Calendar calendar = Calendar.getInstance();

            int Hour = calendar.get(Calendar.HOUR_OF_DAY);
            int Minute = calendar.get(Calendar.MINUTE);

            if (mDayOfMonth == calendar.get(Calendar.DAY_OF_MONTH)){

                // For today, the earliest allowed minute is now plus the lead time. For example,
                // at 16:00 with a 125-minute lead it is 960+125 = 1085.
                progerssTime = (Hour*60) + Minute + setupModel.getMinimumPeriodToOrder() ;

            }else {

                progerssTime = 0 ;

                // On the first allowed day after today, the earliest minute is the clock time of
                // now plus the lead, also when that day is in the next month. This applies only if
                // that moment falls on a later day. Other dates keep 0, which means no limit beyond
                // the window start.
                Calendar firstDay = Calendar.getInstance();
                firstDay.add(Calendar.DAY_OF_MONTH, MinimumPeriodToOrderInDays);
                if (mDayOfMonth == firstDay.get(Calendar.DAY_OF_MONTH)){

                    Date newDate = new Date(calendar.getTimeInMillis() + setupModel.getMinimumPeriodToOrder() * ONE_MINUTE_IN_MILLIS);

                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(newDate);

                    if (c2.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)){
                        progerssTime = (c2.get(Calendar.HOUR_OF_DAY) * 60) + c2.get(Calendar.MINUTE) ;

                    }

                }

            }

            // If the earliest allowed minute is past the window end, the time panel is hidden,
            // which also blocks the proceed button.
            if (progerssTime > endTimeInMinutes){
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }else {
                // A negative offset, when the earliest minute is before the window start, is
                // clamped by the seek bar to its start.
                seekBar.setProgress(progerssTime- startTimeInMinutes);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_date_time);

        toolbar = findViewById(R.id.toolbar);
        mcv = findViewById(R.id.calendarView);
        StartText = findViewById(R.id.StartText);
        EndText = findViewById(R.id.EndText);
        SelectedText = findViewById(R.id.SelectedText);
        seekBar = findViewById(R.id.seekBar) ;
        seekBar.getProgressDrawable().setColorFilter(AppColors.COLOR_PRIMARY, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(AppColors.COLOR_PRIMARY, PorterDuff.Mode.SRC_IN);
        proceedButton = findViewById(R.id.proceedButton) ;
        NotAvailableLayout = findViewById(R.id.NotAvailableLayout) ;
        TimeLayout = findViewById(R.id.TimeLayout) ;

        materialMenu = new MaterialMenuDrawable(this, AppColors.COLOR_PRIMARY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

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
                // Going back returns no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setupListeners() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the seek bar offset back to minutes since midnight.
                int progress = startTimeInMinutes +seekBar.getProgress();

                // A hidden time window means no valid time, so nothing is returned. The toast
                // reuses the screen title text.
                if (NotAvailableLayout.getVisibility() == View.VISIBLE){
                    AppUtils.showToast(DateTimeActivity.this , getResources().getString(R.string.SelectDateTime_st));
                    return;
                }

                Intent returnIntent = new Intent();

                CalendarDay calendarDay = mcv.getSelectedDate();

                // Builds a zero-padded "HH:mm" string. For example, 545 gives "09:05".
                boolean singleDigit = false;
                int minute = progress % 60;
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

                // At the very end of the window, the stored end string is sent as it is, which
                // keeps "23:59" for a window cut at midnight.
                if (progress == endTimeInMinutes){
                    returnIntent.putExtra("StartDate", calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-" + calendarDay.getDay() + "T" + end.substring(0 , 5));
                }else {
                    returnIntent.putExtra("StartDate", calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-" + calendarDay.getDay() + "T" + time);
                }

                // The caller receives RESULT_OK together with the "StartDate" extra.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label uses a 12-hour clock, with 720 as noon. For example, 750 becomes 30
                // and shows "12:30 PM", and 1005 becomes 285 and shows "4:45 PM".
                int time = startTimeInMinutes + progress ;

                int minutes = time % 60;

                String minText = "";
                if (minutes < 10) {
                    minText = "0" + minutes;
                }else minText = minutes + "";

                String suffix;
                String arabicSuffix;
                if (time >= 720) {
                    // hours from 12:00 on
                    time -= 720;
                    suffix = " PM";
                    arabicSuffix = "م ";
                } else {
                    suffix = " AM";
                    arabicSuffix = "ص ";
                }

                // Hour 0 of either half of the day is shown as 12.
                if (time < 60){
                    if (AppState.language.equals("ar")){
                        SelectedText.setText( AppUtils.toArabicNumerals("12:" + minText + arabicSuffix));
                    }else {
                        SelectedText.setText( "12:" + minText + suffix);
                    }
                }else {
                    if (AppState.language.equals("ar")){
                        SelectedText.setText( AppUtils.toArabicNumerals(time / 60 + ":" + minText + arabicSuffix));
                    }else {
                        SelectedText.setText( time / 60 + ":" + minText + suffix);
                    }
                }

                // Snaps the thumb back so it cannot go before the earliest allowed minute.
                // setProgress calls this listener again with the snapped value, which then passes
                // this check.
                if (progress < progerssTime-startTimeInMinutes){
                    seekBar.setProgress(progerssTime-startTimeInMinutes);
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
        // Any NullPointerException in this block is swallowed, and the time panel stays as it was
        // for the previously selected date.
        try {
            Calendar calendar = Calendar.getInstance(new Locale(AppState.language));

            dateSelected.copyTo(calendar);

            // Same order as in onCreate: the weekday window is set first, then the earliest minute
            // is checked against it.
            updateDayAvailability(calendar.get(Calendar.DAY_OF_WEEK));

            updateProgressForDate(dateSelected.getDay());

        }catch (NullPointerException ex){

        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }
}
