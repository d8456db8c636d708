/*
 * Shows a drum-style date or time picker in the bottom third of the screen and, on "Done", passes
 * the chosen moment to native code for the named step. onCreate fills shared fields (year, month,
 * day, hour, minute, am) from the intent or from today's date. It then builds a CalendarLayout
 * holding a CalendarTab button strip and a MainCalendarView that hosts the scroller columns. The
 * date, hour and minute scrollers copy their start values from those fields when built. After each
 * finished drag they call UpdateSelected, which writes every column back into the fields and
 * clamps the day to the month length. The picker closes through SetDate, or through a touch that
 * no child handles; both paths reset JMFCurrentAppActivity's scroll view.
 */
package com.dornevik.dornevik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFFancyTextboxStep;
import com.dornevik.dornevik.util.Util;

import java.text.DateFormatSymbols;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The picker state lives in activity fields that the inner view classes read and write directly,
 * so those classes depend on being inner, non-static classes of this activity.
 */
public class JMFCalendarKeyboard extends Activity {

    /**
     * Values shared with the scrollers: month is 0-based and day is 1-based. UpdateDays rewrites
     * all five after each drag, so a rebuild in onConfigurationChanged starts from the latest
     * picks.
     */
    private int hour,minute,month,day,year;
    /**
     * date and time say which modes the tab can switch between. am is written live by AMPMSelector
     * and read by GetCalendar. militaryTime chooses between 24-hour and 12-hour columns.
     */
    private boolean date,time,am,militaryTime;
    /**
     * Screen y of the bottom of the edited step. The first layout compares it with the tab top to
     * decide whether to scroll the page.
     */
    private int stepYLoc;
    /**
     * True while the month, day and year columns show; false while the hour, minute and AM/PM
     * columns show.
     */
    private boolean onDate;
    /**
     * Pixels a finger must travel from the last recorded point before a move counts as scrolling.
     * Smaller moves still add up, because startPoint is left unchanged until the threshold is
     * passed.
     */
    private final int SCROLL_MIN = 5;
    /**
     * theTop is the y of the first of seven rows, three rows above the centred one. scrollTop is
     * the top of the centred selection row; it is set by MonthScroller's constructor and used by
     * every column to draw its frame lines.
     */
    private float theTop, scrollTop;
    private int rectHeight; //Initialized in MainCalendarView
    /**
     * Identify the step, both for the native SetStepValueDate call and for looking up its textbox
     * in JMFCurrentAppActivity.controls.
     */
    public String sessionID, stepName;
    /**
     * Usable screen size: the display size minus the toolbar and status bar heights. It is
     * recomputed on configuration change.
     */
    private int width,height;
    /**
     * Fade shaders drawn over the rows above and below the selection row. MainCalendarView builds
     * them and all scrollers share them.
     */
    private Paint bottomGradient, gradientPaint;
    /**
     * Set to each new instance in onCreate, so other classes can reach the live keyboard.
     */
    public static JMFCalendarKeyboard current;

    /**
     * Replaced on every configuration change, so inner views reach the picker through this field
     * rather than through a reference kept from an earlier build.
     */
    private CalendarLayout mainRoot;
    /**
     * firstTime limits the step-scrolling check in CalendarLayout.onLayout to the first layout
     * pass of each new CalendarLayout.
     */
    private boolean firstTime, stopped;


    /**
     * Order matters here. width and height must be set before CalendarLayout is built, because its
     * views size themselves in their constructors. The shared date fields must also be filled
     * first, because the scrollers copy them as start values.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // Example: a 1920 px tall display with a 150 px toolbar and a 72 px status bar leaves 1698
        // px, and the picker then takes the bottom 566 px (1698/3).
        height = size.y - Util.toolbarHeight - getStatusBarHeight(this);
        militaryTime = DateFormat.is24HourFormat(this.getApplicationContext());

        Bundle extras = this.getIntent().getExtras();

        // The scrollers start from these values. month is treated as 0-based. hour comes on the
        // 12-hour clock with "am"; in 24-hour mode it is turned into 0..23.
        if(extras != null) {
            sessionID = extras.getString("sessionid");
            stepName = extras.getString("stepname");
            year = extras.getInt("year");
            month = extras.getInt("month");
            day = extras.getInt("day");
            date = extras.getBoolean("date");
            time = extras.getBoolean("time");
            minute = extras.getInt("minute");
            // Example: with militaryTime, hour 3 and am false give 15. In 12-hour mode the hour
            // stays 3 and the AM/PM column carries the half of the day.
            hour = extras.getInt("hour") + (militaryTime && !extras.getBoolean("am") ? 12 : 0);
            am = extras.getBoolean("am");
            stepYLoc = extras.getInt("yLoc");
            onDate = date;

        } else if(!stopped) {
            // Without extras the date columns start on today. hour, minute, am, date, time and
            // onDate keep their Java defaults, so the time columns show and the tab offers no
            // Date/Time switch.
            Calendar theCal = Calendar.getInstance();
            year = theCal.get(Calendar.YEAR);
            month = theCal.get(Calendar.MONTH);
            day = theCal.get(Calendar.DAY_OF_MONTH);
        }

        stopped = false;


        // Building the layout builds every scroller, and each one reads width, height and the
        // shared fields set above.
        mainRoot = new CalendarLayout(this);
        setContentView(mainRoot);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Recomputes the size, asks the step's textbox where it now sits, and rebuilds the whole
        // view tree. The new CalendarLayout sets firstTime again, so the next layout may scroll
        // the page once more.
        super.onConfigurationChanged(config);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y - Util.toolbarHeight - getStatusBarHeight(this);

        // The cast expects the control stored under stepName to be a JMFFancyTextboxStep. When the
        // lookup gives null, stepYLoc keeps its previous value.
        JMFFancyTextboxStep textbox = (JMFFancyTextboxStep) JMFCurrentAppActivity.controls.get(stepName);
        if(textbox != null) {
            stepYLoc = textbox.GetBottomOnScreen();
        }

        mainRoot = new CalendarLayout(this);
        setContentView(mainRoot);
    }

    /**
     * Finds the order of month, day and year in the locale's short date format. It formats a
     * sample date, 22 May 1997, and locates '5', "22" and "97" in the text. It returns column
     * indexes 0 to 2 for month, day and year, in that order.
     */
    private int[] GetLocations() {
        int[] locations = new int[3];
        Calendar dateExample = Calendar.getInstance();
        // Calendar months are 0-based, so 4 is May. The month then prints as a 5, which differs
        // from the digits of the day and the year.
        dateExample.set(1997,4,22);
        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
        format.setCalendar(dateExample);

        String result = format.format(dateExample.getTime());
        int month = result.indexOf('5');
        int day = result.indexOf("22");
        int year = result.indexOf("97");


        // Month printed last: the day and year take columns 0 and 1, in the order they appear in
        // the text.
        if (month > day && month > year) {
            locations[0] = 2;
            locations[1] = day > year ? 1 : 0;
            locations[2] = day > year ? 0 : 1;

        } else if (month < day && month < year) {
            locations[1] = day > year ? 2 : 1;
            locations[2] = day > year ? 1 : 2;

        } else {
            locations[0] = 1;
            locations[1] = day > year ? 2 : 0;
            locations[2] = day > year ? 0 : 2;
        }

        return locations;
    }

    /**
     * Commits and closes. It reads the picked moment from the columns and converts the month to
     * 1-based. Seconds are 0 because GetCalendar zeroes them, and the description is empty. All
     * fields are sent in either mode, so the half the user never saw carries whatever its hidden
     * columns hold.
     */
    private void SetDate() {
        Calendar retCal = mainRoot.mainView.GetCalendar();
        int monthNow = retCal.get(Calendar.MONTH)+1;
        SetStepValueDate(sessionID,stepName,retCal.get(Calendar.YEAR),monthNow,retCal.get(Calendar.DAY_OF_MONTH),retCal.get(Calendar.HOUR_OF_DAY),retCal.get(Calendar.MINUTE),retCal.get(Calendar.SECOND),ResultValueType.DateTime.getType(),"");

        // Same reset as the outside-touch close in CalendarLayout.onTouch.
        JMFCurrentAppActivity.scrollView.Reset();
        JMFCurrentAppActivity.calendarUp = false;
        finish();
    }

    /**
     * Records a new y for the step. It is read only during a CalendarLayout's first layout, so it
     * affects the next rebuild rather than the view on screen.
     */
    public void Scroll(int y) {
        stepYLoc = y;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the height then counts as 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Bottom third of the screen, split into three equal columns. Date and time scrollers share
     * column positions, and only the visible set draws and takes touches.
     */
    private class MainCalendarView extends ViewGroup implements ControlLocation {

        private MonthScroller monthScroller;
        private DayScroller dayScroller;
        private YearScroller yearScroller;
        private HourScroller hourScroller;
        private MinuteScroller minuteScroller;
        private AMPMSelector amPmSelector;
        private int viewHeight;

        public MainCalendarView(Context aContext) {
            super(aContext);
            setWillNotDraw(false);
            // height/3 matches CalendarTab.GetBottom, so the tab sits directly on top of this
            // view.
            viewHeight = height/3;

            Paint mainPaint = new Paint();
            mainPaint.setAntiAlias(true);
            mainPaint.setTextSize(JMFApplication.GetPixelsFromInchesX((float)(1/7.2)));
            mainPaint.setColor(Color.DKGRAY);

            Paint selectedPaint = new Paint();
            selectedPaint.setColor(Color.parseColor("#C0C0C0"));
            selectedPaint.setStrokeWidth(Util.textBoxBorderWidth);
            selectedPaint.setStyle(Paint.Style.STROKE);

            // ascent is negative and is divided before the subtraction, so this is descent plus a
            // quarter of the ascent's size. It serves as vertical padding for each row.
            float textHeight = mainPaint.descent()-mainPaint.ascent()/4;
            // Row height is the full text height plus that padding. Example: ascent -40 and
            // descent 10 give padding 20 and a row of 70 px.
            rectHeight = Math.round(mainPaint.descent()-mainPaint.ascent()+textHeight);
            // Seven rows fit from theTop, with the fourth centred. Example: viewHeight 566 and a
            // row of 70 give 283 - 35 - 210 = 38. Rows then start at 38, 108, 178 and 248, and the
            // centre row spans 248 to 318.
            theTop = viewHeight/2.0f-rectHeight/2.0f-(rectHeight*3);
            // Top of the centre row. The upper fade ends here and the lower fade starts one row
            // lower, leaving the selection row unshaded.
            float firstText = viewHeight/2.0f - rectHeight/2.0f;

            gradientPaint = new Paint();
            gradientPaint.setStyle(Paint.Style.FILL);
            String gradientString = "#44CCCCCC";
            int gradientColor = Color.parseColor(gradientString);
            gradientPaint.setShader(new LinearGradient(0,0,0,firstText, Color.LTGRAY, gradientColor, Shader.TileMode.MIRROR));

            bottomGradient = new Paint();
            bottomGradient.setStyle(Paint.Style.FILL);
            bottomGradient.setShader(new LinearGradient(0,firstText+rectHeight,0,viewHeight, gradientColor, Color.LTGRAY, Shader.TileMode.MIRROR));

            // Month, day and year columns follow the locale's order. Hour, minute and AM/PM use
            // fixed thirds.
            int[] locations = GetLocations();
            // MonthScroller's constructor also sets the shared scrollTop that every column's frame
            // lines use.
            monthScroller = new MonthScroller(aContext,viewHeight,mainPaint,selectedPaint,locations[0]);
            addView(monthScroller);
            dayScroller = new DayScroller(aContext,viewHeight,mainPaint,selectedPaint,locations[1]);
            addView(dayScroller);
            yearScroller = new YearScroller(aContext,viewHeight,mainPaint,selectedPaint,locations[2]);
            addView(yearScroller);
            hourScroller = new HourScroller(aContext,viewHeight,mainPaint,selectedPaint);
            addView(hourScroller);
            minuteScroller = new MinuteScroller(aContext,viewHeight,mainPaint,selectedPaint);
            addView(minuteScroller);

            // AMPMSelector exists only for 12-hour clocks, so amPmSelector is null in 24-hour
            // mode. Each use of it checks militaryTime first.
            if(!militaryTime) {
                amPmSelector = new AMPMSelector(aContext, viewHeight, mainPaint, selectedPaint);
                addView(amPmSelector);
            }

            // Shows the column set for the starting mode.
            AddItems();
        }

        /**
         * Chooses which columns draw and react to touches, based on onDate. Hidden columns keep
         * their selection, so switching back restores it. It runs at build time and from the tab's
         * Date/Time link, and ends by redrawing every child because visibility is a plain field,
         * not View visibility.
         */
        public void AddItems() {
            if(onDate) {
                monthScroller.SetVisible(true);
                yearScroller.SetVisible(true);
                dayScroller.SetVisible(true);
                minuteScroller.SetVisible(false);
                hourScroller.SetVisible(false);
                if(!militaryTime) {
                    amPmSelector.SetVisible(false);
                }
            } else {
                monthScroller.SetVisible(false);
                yearScroller.SetVisible(false);
                dayScroller.SetVisible(false);
                minuteScroller.SetVisible(true);
                hourScroller.SetVisible(true);
                if(!militaryTime) {
                    amPmSelector.SetVisible(true);
                }
            }

            for(int ctr=0; ctr<getChildCount(); ctr++) {
                View kid = this.getChildAt(ctr);
                kid.invalidate();
            }
        }

        /**
         * Runs after each finished drag on any column. It copies all five selections into the
         * shared fields, then recomputes the day limit, which needs the new year and month.
         * Example: picking February 2023 while day 31 is selected lowers the day to 28.
         */
        public void UpdateDays() {
            month = monthScroller.GetCurrentlySelected();
            day = dayScroller.GetCurrentlySelected();
            year = yearScroller.GetCurrentlySelected();
            hour = hourScroller.GetCurrentlySelected();
            minute = minuteScroller.GetCurrentlySelected();
            dayScroller.SetMaxDays();
        }

        /**
         * Places each child at the bounds its ControlLocation reports, in this view's own
         * coordinates.
         */
        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            for(int ctr=0; ctr<getChildCount(); ctr++) {
                View kid = this.getChildAt(ctr);
                if(kid instanceof ControlLocation) {
                    ControlLocation loc = (ControlLocation)kid;
                    kid.layout(loc.GetLeft(),loc.GetTop(),loc.GetRight(),loc.GetBottom());
                }
            }
        }

        @Override
        protected void onDraw(Canvas canv) {
            canv.drawColor(Color.LTGRAY);
        }

        /**
         * Reads the live column selections, which change during a drag, rather than the shared
         * fields, which change only when a drag ends. Seconds become 0; milliseconds keep whatever
         * Calendar.getInstance gave.
         */
        public Calendar GetCalendar() {
            Calendar theCal = Calendar.getInstance();
            int year = yearScroller.GetCurrentlySelected();
            int month = monthScroller.GetCurrentlySelected();
            int day = dayScroller.GetCurrentlySelected();
            int hour = hourScroller.GetCurrentlySelected();
            int minute = minuteScroller.GetCurrentlySelected();

            // In 12-hour mode 12 counts as 0 and PM adds 12 to the selected hour. In 24-hour
            // mode 24 counts as 0.
            theCal.set(year,month,day,hour % (militaryTime ? 24 : 12) + (am || militaryTime ? 0 : 12),minute,0);
            return theCal;
        }

        @Override
        public int GetRight() {
            return width;
        }

        @Override
        public int GetTop() {
            // The top edge sits at two thirds of the usable height.
            return height - viewHeight;
        }

        @Override
        public int GetBottom() {
            return height;
        }

        @Override
        public int GetLeft() {
            return 0;
        }
    }

    /**
     * Year column with no wrap and no bounds. Each row of drag changes the year by one, and at
     * rest it draws seven years around the selection.
     */
    private class YearScroller extends View implements View.OnTouchListener, ControlLocation {

        private int location;
        private boolean visible;
        private Paint textPaint;
        private int viewHeight, selected;
        private float startPoint, textLocation;
        private int currScroll;
        private boolean inScroll;
        private Paint selectedPaint;

        public YearScroller(Context aContext, int viewHeight, Paint textPaint, Paint selectedPaint, int location) {
            super(aContext);

            this.textPaint = new Paint(textPaint);
            this.selectedPaint = selectedPaint;
            this.viewHeight = viewHeight;
            this.location = location;
            // Starts from the shared year set in onCreate.
            selected = year;

            // Places the text by column. It is centred in the middle column and starts a fixed
            // inset from the left in the right column. In the left column it ends a fixed inset
            // before the column's right edge, measured on a four-digit year.
            if(location == 1) {
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                textLocation = width/3.0f/2.0f;
            } else {
                this.textPaint.setTextAlign(Paint.Align.LEFT);

                if (location == 2) {
                    textLocation = Util.oneFifth;
                } else {
                    float textSize = textPaint.measureText("9999", 0, 4);
                    textLocation= width / 3.0f - Util.oneFifth - textSize;
                }
            }

            setOnTouchListener(this);
        }

        public void SetVisible(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        protected void onDraw(Canvas canv) {
            if(!visible) {
                return;
            }

            float currentPoint = theTop;

            // At rest, rows selected-3 to selected+3 are drawn from theTop, so the selection lands
            // on the fourth, centred row.
            if(!inScroll) {

                for(int year = selected-3; year < selected+4; year++) {
                    currentPoint = DrawYear(canv,(year)+"",currentPoint,year);
                }

            } else {

                // While dragging, rows shift up by currScroll, which onTouch keeps within half a
                // row. If that opens a gap at the top, one extra row is drawn above, and rows run
                // to selected+4 to fill the bottom.
                int ctr = selected - 3;
                float newTop = theTop - currScroll;

                if(newTop > 0) {
                    newTop = newTop - rectHeight;
                    ctr = ctr - 1;
                }

                for (; ctr < selected + 5; ctr++) {
                    newTop = DrawYear(canv, ctr + "", newTop, ctr);
                }
            }

            // Frame lines around the centre row, then the two fades. The fades are drawn last so
            // they shade the text beneath them.
            canv.drawLine(0,scrollTop,(float)width/3,scrollTop,selectedPaint);
            canv.drawLine(0,scrollTop+rectHeight,(float)width/3,scrollTop+rectHeight,selectedPaint);

            canv.drawRect(0,0,width,viewHeight/2.0f-rectHeight/2.0f, gradientPaint);
            canv.drawRect(0,viewHeight/2.0f+rectHeight/2.0f,width,viewHeight, bottomGradient);

        }

        public int GetCurrentlySelected() {
            return selected;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hidden in time mode: the touch goes on, and the date stays as it is.
            if(!visible) {
                return false;
            }
            int action = motionEvent.getAction();

            switch(action) {
                // A new gesture starts from zero offset.
                case MotionEvent.ACTION_DOWN:
                    startPoint = motionEvent.getY();
                    currScroll = 0;
                    break;
                // Only a real drag updates the shared fields and the day limit; a tap leaves them
                // alone.
                case MotionEvent.ACTION_UP:
                    if(inScroll) {
                        UpdateSelected();
                        invalidate();
                    }
                    inScroll = false;



                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = motionEvent.getY();
                    float change = currentY - startPoint;
                    // Moves under SCROLL_MIN pixels since the last recorded point are not applied.
                    // They still count toward the next one, because startPoint stays put until the
                    // threshold is passed.
                    if(Math.abs(change) > SCROLL_MIN) {
                        inScroll = true;
                        // Dragging up gives a negative change and so a growing currScroll. That
                        // moves the rows up and brings later years toward the centre.
                        currScroll = (int) (currScroll - change);

                        // Past half a row, the selection steps by one and the offset jumps a full
                        // row the other way, keeping it within half a row either side. Example:
                        // with a 70 px row, currScroll 40 becomes -30 and the next year is
                        // selected.
                        if (currScroll < -rectHeight / 2.0f) {
                            currScroll += rectHeight;
                            selected = selected - 1;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                        } else if (currScroll > rectHeight / 2.0f) {
                            currScroll -= rectHeight;
                            selected = selected + 1;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }

                        startPoint = motionEvent.getY();
                    }

                    // Redraws on every move, even below the threshold.
                    invalidate();
                    break;
            }

            return true;
        }

        /**
         * Draws one row, with the selected value in black and the others in dark grey, restoring
         * dark grey afterwards. It returns the top of the next row, which the draw loops chain
         * through.
         */
        private float DrawYear(Canvas canvas, String someText, float top, int someYear) {

            if(someYear == selected) {
                textPaint.setColor(Color.BLACK);
            }

            // Baseline that centres the text vertically in the row: the middle of the row, minus
            // half the text height, minus the negative ascent.
            float heightToUse = top + rectHeight/2.0f - (textPaint.descent() - textPaint.ascent())/2 - textPaint.ascent();
            canvas.drawText(someText,textLocation,heightToUse,textPaint);

            if(someYear == selected) {
                textPaint.setColor(Color.DKGRAY);
            }
            return top+rectHeight;
        }

        @Override
        public int GetRight() {
            // Column bounds come from the locale column index. Example: index 1 on a 1080 px wide
            // screen spans 360 to 720.
            return width*(location+1)/3;
        }

        @Override
        public int GetLeft() {
            return width*location/3;
        }

        @Override
        public int GetTop() {
            return 0;
        }

        @Override
        public int GetBottom() {
            return viewHeight;
        }
    }
    /**
     * Day column from 1 to maxDays, wrapping from the last day to 1 and back. maxDays follows the
     * shared year and month.
     */
    private class DayScroller extends View implements View.OnTouchListener, ControlLocation {

        private int location;
        private boolean visible;
        private Paint textPaint;
        private int viewHeight, selected, maxDays;
        private float startPoint, textLocation;
        private int currScroll;
        private boolean inScroll;
        private Paint selectedPaint;

        public DayScroller(Context aContext, int viewHeight, Paint textPaint, Paint selectedPaint, int location) {
            super(aContext);
            this.viewHeight = viewHeight;
            this.textPaint = new Paint(textPaint);
            this.selectedPaint = selectedPaint;
            this.location = location;
            selected = day;

            if(location == 1) {
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                textLocation = width/3.0f/2.0f;
            } else {
                this.textPaint.setTextAlign(Paint.Align.LEFT);

                if (location == 2) {
                    textLocation = Util.oneFifth;
                } else {
                    float textSize = textPaint.measureText("31", 0, 2);
                    textLocation = width / 3.0f - Util.oneFifth - textSize;
                }
            }


            // Clamps the starting day to the length of the starting month before the first draw.
            SetMaxDays();
            setOnTouchListener(this);
        }

        public void SetVisible(boolean isVisible) {
            visible = isVisible;
        }

        /**
         * Reads the shared year and month, not this column's state, so UpdateDays must refresh
         * them first. It uses java.time on API 26 and later and GregorianCalendar before that;
         * both give the month length, including leap-year Februaries.
         */
        public void SetMaxDays() {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                YearMonth yearMonth = YearMonth.of(year, month+1);
                maxDays = yearMonth.lengthOfMonth();
            } else {
                GregorianCalendar testCal = new GregorianCalendar(year, month, 1);
                //Num of days in the month
                maxDays = testCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            // Only clamps downward. Example: 31 in January, then February 2024 gives 29, and
            // moving on to March leaves 29.
            if(selected>maxDays) {
                selected = maxDays;
            }

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canv) {
            if(!visible) {
                return;
            }

            float currentPoint = theTop;

            if(!inScroll) {

                // Day labels are 1-based, so a label is the wrapped offset plus one, and the loop
                // starts one row earlier than the month loop; ctr = selected-1 lands on the centre
                // row. Example: day 1 of a 31-day month draws 29, 30, 31, 1, 2, 3, 4.
                for (int ctr = selected - 4; ctr < selected + 3; ctr++) {
                    currentPoint = DrawDay(canv, (((ctr + maxDays) % maxDays) + 1) + "", currentPoint, ((ctr + maxDays) % maxDays) + 1);
                }

            } else {

                // While dragging, the window shifts as in the year column, keeping the start at
                // selected-4 for the 1-based labels.
                int ctr = selected - 4;
                float newTop = theTop - currScroll;

                if(newTop > 0) {
                    newTop = newTop - rectHeight;
                    ctr = ctr - 1;
                }

                for (; ctr < selected + 4; ctr++) {
                    newTop = DrawDay(canv, (((ctr + maxDays) % maxDays) + 1) + "", newTop, ((ctr + maxDays) % maxDays) + 1);
                }
            }

            canv.drawLine(0,scrollTop,(float)width/3,scrollTop,selectedPaint);
            canv.drawLine(0,scrollTop+rectHeight,(float)width/3,scrollTop+rectHeight,selectedPaint);

            canv.drawRect(0,0,width,viewHeight/2.0f-rectHeight/2.0f, gradientPaint);
            canv.drawRect(0,viewHeight/2.0f+rectHeight/2.0f,width,viewHeight, bottomGradient);

        }

        public int GetCurrentlySelected() {
            return selected;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hidden in time mode: the touch goes on, and the date stays as it is.
            if(!visible) {
                return false;
            }
            int action = motionEvent.getAction();

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    startPoint = motionEvent.getY();
                    currScroll = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    if(inScroll) {
                        UpdateSelected();
                        invalidate();
                    }
                    inScroll = false;

                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = motionEvent.getY();
                    float change = currentY - startPoint;
                    if(Math.abs(change) > SCROLL_MIN) {
                        inScroll = true;
                        currScroll = (int) (currScroll - change);

                        if (currScroll < -rectHeight / 2.0f) {
                            currScroll += rectHeight;
                            // Wraps both ways through 0, and the check below turns 0 into maxDays.
                            // Example with 31 days: 1 moves down to 31, 30 moves up to 31, and 31
                            // moves up to 1.
                            selected = ((selected - 1 + maxDays) % maxDays);
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                        } else if (currScroll > rectHeight / 2.0f) {
                            currScroll -= rectHeight;
                            selected = (selected + 1) % maxDays;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }

                        if(selected == 0) {
                            selected = maxDays;
                        }
                        startPoint = motionEvent.getY();
                    }

                    invalidate();
                    break;
            }

            return true;
        }

        private float DrawDay(Canvas canvas, String someText, float top, int someDay) {

            if(someDay == selected) {
                textPaint.setColor(Color.BLACK);
            }

            float heightToUse = top + rectHeight/2.0f - (textPaint.descent() - textPaint.ascent())/2 - textPaint.ascent();
            canvas.drawText(someText,textLocation,heightToUse,textPaint);

            if(someDay == selected) {
                textPaint.setColor(Color.DKGRAY);
            }
            return top+rectHeight;
        }

        @Override
        public int GetRight() {
            return width*(location+1)/3;
        }

        @Override
        public int GetLeft() {
            return width*location/3;
        }

        @Override
        public int GetTop() {
            return 0;
        }

        @Override
        public int GetBottom() {
            return viewHeight;
        }
    }
    /**
     * Month column showing the locale's month names and wrapping between December and January.
     * selected is a 0-based index into localeMonths.
     */
    private class MonthScroller extends View implements View.OnTouchListener, ControlLocation {

        private String[] localeMonths;
        private int location;
        private boolean visible;
        private Paint textPaint;
        private int viewHeight, selected;
        private float startPoint, textLocation;
        private int currScroll;
        private boolean inScroll;
        private Paint selectedPaint;


        public MonthScroller(Context aContext, int viewHeight, Paint textPaint, Paint selectedPaint, int location) {
            super(aContext);
            this.selectedPaint = selectedPaint;
            this.textPaint = new Paint(textPaint);
            this.viewHeight = viewHeight;
            // selected indexes this array, so month must be a 0-based month index. getMonths has a
            // thirteenth, empty name for lunar calendars; the Gregorian year has twelve.
            localeMonths = Arrays.copyOf(new DateFormatSymbols(Locale.getDefault()).getMonths(), 12);
            selected = month;
            currScroll = 0;
            this.location = location;

            if(location == 1) {
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                textLocation = width/3.0f/2.0f;
            } else {
                this.textPaint.setTextAlign(Paint.Align.LEFT);

                if(location == 2) {
                    textLocation = Util.oneFifth;
                } else {
                    // In the left column, text is placed by hand so the widest month name ends a
                    // fixed inset before the column edge. If that inset leaves no room, it is
                    // dropped.
                    float textPadding = Util.oneFifth;

                    float maxWidth = 0;

                    for(String month : localeMonths) {
                        float textSize = this.textPaint.measureText(month,0,month.length());
                        if(textSize > maxWidth) {
                          maxWidth = textSize;
                        }
                    }

                    textLocation= width/3.0f-textPadding-maxWidth;

                    // Example: a 360 px column, a 50 px inset and a 330 px widest name give -20,
                    // so the text starts at 30 instead.
                    if(textLocation < 0) {
                        textLocation = width/3.0f-maxWidth;
                    }
                }
            }

            // Counts rows down from theTop until the row holding the selection. With selected in
            // 0..11 the loop breaks after three steps, so scrollTop becomes theTop plus three
            // rows, the top of the centre row.
            float currTop = theTop;

            for(int ctr = selected-4; ctr<selected+3; ctr++) {

                if((ctr+1+localeMonths.length)%localeMonths.length == selected) {
                    break;
                }

                currTop+=rectHeight;
            }

            scrollTop = currTop;
            setOnTouchListener(this);
        }


        public void SetVisible(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        protected void onDraw(Canvas canv) {
            if(!visible)
                return;

            float currentPoint = theTop;

            if(!inScroll) {

                // At rest, the loop draws selected-3 to selected+3 with wrap. Example: with
                // January selected it shows October through April.
                for (int ctr = selected - 3; ctr < selected + 4; ctr++) {
                    currentPoint = DrawMonth(canv, localeMonths[(ctr + localeMonths.length) % localeMonths.length], currentPoint, (ctr + localeMonths.length) % localeMonths.length);
                }

            } else {

                int ctr = selected - 3;
                float newTop = theTop - currScroll;

                if(newTop > 0) {
                    newTop = newTop - rectHeight;
                    ctr = ctr - 1;
                }

                for (; ctr < selected + 5; ctr++) {
                    newTop = DrawMonth(canv, localeMonths[(ctr + localeMonths.length) % localeMonths.length], newTop, (ctr + localeMonths.length) % localeMonths.length);
                }
            }

            canv.drawLine(0,scrollTop,(float)width/3,scrollTop,selectedPaint);
            canv.drawLine(0,scrollTop+rectHeight,(float)width/3,scrollTop+rectHeight,selectedPaint);

            canv.drawRect(0,0,width,viewHeight/2.0f-rectHeight/2.0f, gradientPaint);
            canv.drawRect(0,viewHeight/2.0f+rectHeight/2.0f,width,viewHeight, bottomGradient);

        }

        public int GetCurrentlySelected() {
            return selected;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hidden in time mode: the touch goes on, and the date stays as it is.
            if(!visible) {
                return false;
            }
            int action = motionEvent.getAction();

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    startPoint = motionEvent.getY();
                    currScroll = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    if(inScroll) {
                        UpdateSelected();
                        invalidate();
                    }
                    inScroll = false;



                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = motionEvent.getY();
                    float change = currentY - startPoint;
                    if(Math.abs(change) > SCROLL_MIN) {
                        inScroll = true;
                        currScroll = (int) (currScroll - change);

                        if (currScroll < -rectHeight / 2.0f) {
                            currScroll += rectHeight;
                            // Adding the length before the modulus keeps the index non-negative
                            // when stepping back from January.
                            selected = ((selected - 1 + localeMonths.length) % localeMonths.length);
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                        } else if (currScroll > rectHeight / 2.0f) {
                            currScroll -= rectHeight;
                            selected = (selected + 1) % localeMonths.length;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }

                        startPoint = motionEvent.getY();
                    }

                    invalidate();
                    break;
            }

            return true;
        }

        private float DrawMonth(Canvas canvas, String month, float top, int someMonth) {

            if(someMonth == selected) {
                textPaint.setColor(Color.BLACK);
            }

            float heightToUse = top + rectHeight/2.0f - (textPaint.descent() - textPaint.ascent())/2 - textPaint.ascent();
            canvas.drawText(month,textLocation,heightToUse,textPaint);

            if(someMonth == selected) {
                textPaint.setColor(Color.DKGRAY);
            }
            return top+rectHeight;
        }

        @Override
        public int GetRight() {
            return width*(location+1)/3;
        }

        @Override
        public int GetLeft() {
            return width*location/3;
        }

        @Override
        public int GetTop() {
            return 0;
        }

        @Override
        public int GetBottom() {
            return viewHeight;
        }
    }
    /**
     * Hour column in the left third, showing 1 to 12 or 1 to 24, where the top value stands for
     * hour 0. GetCalendar maps it back with a modulus.
     */
    private class HourScroller extends View implements View.OnTouchListener, ControlLocation {

        private boolean visible;
        private Paint textPaint;
        private int viewHeight, selected, maxHours;
        private float startPoint, textLocation;
        private int currScroll;
        private boolean inScroll;
        private Paint selectedPaint;

        public HourScroller(Context aContext, int viewHeight, Paint textPaint, Paint selectedPaint) {
            super(aContext);
            this.viewHeight = viewHeight;
            this.textPaint = new Paint(textPaint);
            this.selectedPaint = selectedPaint;

            // Left-aligned text placed so that the widest value, 24, ends a fixed inset before the
            // column edge.
            float textSize = textPaint.measureText("24", 0, 2);
            textLocation= width/3.0f-Util.oneFifth-textSize;

            maxHours = militaryTime ? 24 : 12;
            selected = hour;

            // A 12-hour midnight arrives as 0 and is shown as 12.
            if(selected == 0 && !militaryTime) {
                selected = maxHours;
            }

            setOnTouchListener(this);
        }

        public void SetVisible(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        protected void onDraw(Canvas canv) {
            if(!visible) {
                return;
            }

            float currentPoint = theTop;

            if(!inScroll) {

                // Same 1-based labelling as the day column, with ctr = selected-1 on the centre
                // row. Example, 12-hour with 12 selected: 9, 10, 11, 12, 1, 2, 3.
                for(int ctr = selected-4; ctr < selected+3; ctr++) {
                    currentPoint = DrawHour(canv,(((ctr+maxHours)%maxHours) + 1)+"", currentPoint, ((ctr+maxHours)%maxHours) + 1);
                }

            } else {

                int ctr = selected - 4;
                float newTop = theTop - currScroll;

                if(newTop > 0) {
                    newTop = newTop - rectHeight;
                    ctr = ctr - 1;
                }

                for(; ctr < selected + 4; ctr++) {
                    newTop = DrawHour(canv,(((ctr+maxHours)%maxHours) + 1)+"", newTop, ((ctr+maxHours+1)%maxHours) + 1);
                }

            }

            canv.drawLine(0,scrollTop,(float)width/3,scrollTop,selectedPaint);
            canv.drawLine(0,scrollTop+rectHeight,(float)width/3,scrollTop+rectHeight,selectedPaint);

            canv.drawRect(0,0,width,viewHeight/2.0f-rectHeight/2.0f, gradientPaint);
            canv.drawRect(0,viewHeight/2.0f+rectHeight/2.0f,width,viewHeight, bottomGradient);

        }

        public int GetCurrentlySelected() {
            return selected;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hidden in date mode: returning false lets the date column in the left third take the
            // gesture.
            if(!visible) {
                return false;
            }
            int action = motionEvent.getAction();

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    startPoint = motionEvent.getY();
                    currScroll = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    if(inScroll) {
                        UpdateSelected();
                        invalidate();
                    }
                    inScroll = false;



                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = motionEvent.getY();
                    float change = currentY - startPoint;
                    if(Math.abs(change) > SCROLL_MIN) {
                        inScroll = true;
                        currScroll = (int) (currScroll - change);

                        if (currScroll < -rectHeight / 2.0f) {
                            currScroll += rectHeight;
                            // Wraps like the day column, and a 0 from either direction becomes
                            // maxHours below. Example, 12-hour: 1 moves down to 12, 11 moves up to
                            // 12, and 12 moves up to 1.
                            selected = ((selected - 1 + maxHours) % maxHours);
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                        } else if (currScroll > rectHeight / 2.0f) {
                            currScroll -= rectHeight;
                            selected = (selected + 1) % maxHours;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }

                        if(selected == 0) {
                            selected = maxHours;
                        }
                        startPoint = motionEvent.getY();
                    }

                    invalidate();
                    break;
            }

            return true;
        }

        private float DrawHour(Canvas canvas, String someText, float top, int someHour) {

            if(someHour == selected) {
                textPaint.setColor(Color.BLACK);
            }

            float heightToUse = top + rectHeight/2.0f - (textPaint.descent() - textPaint.ascent())/2 - textPaint.ascent();
            canvas.drawText(someText,textLocation,heightToUse,textPaint);

            if(someHour == selected) {
                textPaint.setColor(Color.DKGRAY);
            }
            return top+rectHeight;
        }

        @Override
        public int GetRight() {
            return width/3;
        }

        @Override
        public int GetLeft() {
            return 0;
        }

        @Override
        public int GetTop() {
            return 0;
        }

        @Override
        public int GetBottom() {
            return viewHeight;
        }
    }
    /**
     * Minute column from 0 to 59 in the middle third. It wraps at the hour and draws every value
     * with two digits.
     */
    private class MinuteScroller extends View implements View.OnTouchListener, ControlLocation {

        private boolean visible;
        private Paint textPaint;
        private int viewHeight, selected, maxMinutes;
        private float startPoint, textLocation;
        private int currScroll;
        private boolean inScroll;
        private Paint selectedPaint;

        public MinuteScroller(Context aContext, int viewHeight, Paint textPaint, Paint selectedPaint) {
            super(aContext);
            this.viewHeight = viewHeight;
            this.textPaint = new Paint(textPaint);
            this.selectedPaint = selectedPaint;

            this.textPaint.setTextAlign(Paint.Align.CENTER);
            // Centred text: x is the middle of the column.
            textLocation = width/3.0f/2.0f;

            maxMinutes = 60;
            selected = minute;

            setOnTouchListener(this);
        }

        public void SetVisible(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        protected void onDraw(Canvas canv) {
            if(!visible) {
                return;
            }

            float currentPoint = theTop;

            if(!inScroll) {

                // Values are 0-based, so this follows the month column's loop from selected-3 to
                // selected+3. Example: with 2 selected it draws 59, 00, 01, 02, 03, 04, 05.
                for(int ctr = selected-3; ctr < selected+4; ctr++) {
                    int text = (ctr + maxMinutes) % maxMinutes;
                    currentPoint = DrawMinute(canv,(text < 10 ? "0" : "") + text, currentPoint, (ctr + maxMinutes) % maxMinutes);
                }

            } else {

                int ctr = selected - 3;
                float newTop = theTop - currScroll;

                if(newTop > 0) {
                    newTop = newTop - rectHeight;
                    ctr = ctr - 1;
                }

                for(; ctr < selected + 5; ctr++) {
                    int text = (ctr + maxMinutes) % maxMinutes;
                    newTop = DrawMinute(canv, (text < 10 ? "0" : "") + text, newTop, (ctr + maxMinutes) % maxMinutes);
                }
            }

            canv.drawLine(0,scrollTop,(float)width/3,scrollTop,selectedPaint);
            canv.drawLine(0,scrollTop+rectHeight,(float)width/3,scrollTop+rectHeight,selectedPaint);

            canv.drawRect(0,0,width,viewHeight/2.0f-rectHeight/2.0f, gradientPaint);
            canv.drawRect(0,viewHeight/2.0f+rectHeight/2.0f,width,viewHeight, bottomGradient);

        }

        public int GetCurrentlySelected() {
            return selected;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hidden in date mode: the date column in the middle third gets the gesture.
            if(!visible) {
                return false;
            }

            int action = motionEvent.getAction();

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    startPoint = motionEvent.getY();
                    currScroll = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    if(inScroll) {
                        UpdateSelected();
                        invalidate();
                    }
                    inScroll = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = motionEvent.getY();
                    float change = currentY - startPoint;
                    if(Math.abs(change) > SCROLL_MIN) {
                        inScroll = true;
                        currScroll = (int) (currScroll - change);

                        if (currScroll < -rectHeight / 2.0f) {
                            currScroll += rectHeight;
                            // Adding maxMinutes keeps the result non-negative, so 0 moves down to
                            // 59, and 59 moves up to 0.
                            selected = ((selected - 1 + maxMinutes) % maxMinutes);
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                        } else if (currScroll > rectHeight / 2.0f) {
                            currScroll -= rectHeight;
                            selected = (selected + 1) % maxMinutes;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }

                        startPoint = motionEvent.getY();
                    }

                    invalidate();
                    break;
            }

            return true;
        }

        private float DrawMinute(Canvas canvas, String someText, float top, int someMinute) {

            if(someMinute == selected) {
                textPaint.setColor(Color.BLACK);
            }

            float heightToUse = top + rectHeight/2.0f - (textPaint.descent() - textPaint.ascent())/2 - textPaint.ascent();
            canvas.drawText(someText,textLocation,heightToUse,textPaint);

            if(someMinute == selected) {
                textPaint.setColor(Color.DKGRAY);
            }
            return top+rectHeight;
        }

        @Override
        public int GetRight() {
            return width*2/3;
        }

        @Override
        public int GetLeft() {
            return width/3;
        }

        @Override
        public int GetTop() {
            return 0;
        }

        @Override
        public int GetBottom() {
            return viewHeight;
        }
    }
    /**
     * Two-value column in the right third. It writes the activity's am field directly as it is
     * dragged, so it needs no UpdateSelected call, and GetCalendar reads that field when the
     * picker commits.
     */
    private class AMPMSelector extends View implements View.OnTouchListener, ControlLocation {

        private boolean visible;
        private Paint textPaint;
        private int viewHeight;
        private float textLocation;
        private int currScroll;
        private boolean inScroll;
        private boolean stopScrollingUp, stopScrollingDown;
        private Paint selectedPaint;
        private float startPoint;

        public AMPMSelector(Context aContext, int viewHeight, Paint textPaint, Paint selectedPaint) {
            super(aContext);
            this.viewHeight = viewHeight;
            this.textPaint = new Paint(textPaint);
            this.selectedPaint = selectedPaint;

            // AM and PM start a fixed inset from this column's left edge.
            textLocation = Util.oneFifth;

            setOnTouchListener(this);
        }

        public void SetVisible(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        protected void onDraw(Canvas canv) {
            if(!visible) {
                return;
            }
            float newTop;

            // At rest, the chosen half sits on the selection row. While dragging, both labels
            // shift by currScroll.
            if(!inScroll) {
                newTop = scrollTop;

            } else {
                newTop = scrollTop - currScroll;
            }


            canv.drawLine(0,scrollTop,(float)width/3,scrollTop,selectedPaint);
            canv.drawLine(0,scrollTop+rectHeight,(float)width/3,scrollTop+rectHeight,selectedPaint);


            float heightToUse = newTop + rectHeight/2.0f - (textPaint.descent() - textPaint.ascent())/2 - textPaint.ascent();
            // AM sits above PM. With AM chosen, PM is drawn one row below; with PM chosen, AM is
            // drawn one row above.
            if(am) {
                canv.drawText("AM",textLocation,heightToUse,textPaint);
                canv.drawText("PM",textLocation,heightToUse+rectHeight,textPaint);
            } else {
                canv.drawText("AM",textLocation,heightToUse-rectHeight,textPaint);
                canv.drawText("PM",textLocation,heightToUse,textPaint);
            }

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hidden in date mode: the date column in the right third gets the gesture.
            if(!visible) {
                return false;
            }
            int action = motionEvent.getAction();

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    startPoint = motionEvent.getY();
                    currScroll = 0;
                    stopScrollingDown = false;
                    stopScrollingUp = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // am was already updated during the drag. currScroll is not reset, but onDraw
                    // ignores it once inScroll is false.
                    inScroll = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    float currentY = motionEvent.getY();
                    float change = currentY - startPoint;

                    // Needs a move past SCROLL_MIN in a direction whose stop flag is clear. Both
                    // flags are cleared at each ACTION_DOWN.
                    if(Math.abs(change) > SCROLL_MIN && ((!stopScrollingDown && change < 0) || (!stopScrollingUp && change > 0))) {
                        inScroll = true;
                        currScroll = (int) (currScroll - change);

                        // Clamps drags past the ends: AM cannot move further down and PM cannot
                        // move further up, so the offset only heads toward the other value.
                        // Example: with a 70 px row and AM chosen, dragging up 40 px flips to PM
                        // with offset -30, drawn 30 px below its rest place.
                        if (am && currScroll < 0) {
                            currScroll = 0;
                        } else if (!am && currScroll > 0) {
                            currScroll = 0;
                        }

                        startPoint = motionEvent.getY();

                        if (currScroll < -rectHeight / 2.0f) {
                            currScroll += rectHeight;
                            am = true;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                        } else if (currScroll > rectHeight / 2.0f) {
                            currScroll -= rectHeight;
                            am = false;
                            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }
                    }

                    invalidate();
                    break;
            }

            return true;
        }

        @Override
        public int GetRight() {
            return width;
        }

        @Override
        public int GetLeft() {
            return width*2/3;
        }

        @Override
        public int GetTop() {
            return 0;
        }

        @Override
        public int GetBottom() {
            return viewHeight;
        }
    }


    /**
     * Full-screen root holding the tab strip and the picker view. Any touch it receives itself
     * closes the picker.
     */
    private class CalendarLayout extends ViewGroup implements View.OnTouchListener {

        private CalendarTab tab;
        private MainCalendarView mainView;

        public CalendarLayout(Context aContext) {
            super(aContext);
            // Each new layout, including the rebuild on configuration change, gets one chance to
            // scroll the step into view.
            firstTime = true;
            tab = new CalendarTab(aContext);
            mainView = new MainCalendarView(aContext);

            addView(tab);
            addView(mainView);

            setOnTouchListener(this);
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            for(int ctr=0; ctr<getChildCount(); ctr++) {
                View kid = this.getChildAt(ctr);
                if(kid instanceof ControlLocation) {
                    ControlLocation loc = (ControlLocation)kid;
                    kid.layout(loc.GetLeft(),loc.GetTop(),loc.GetRight(),loc.GetBottom());
                }
            }
            // Runs after the children are placed. If the step's bottom lies below the tab top, the
            // tab would cover it, so the page is scrolled by the gap, which is negative in that
            // case. Example: tab top 1120 and step bottom 1250 give -130.
            if(firstTime) {
                firstTime = false;
                if(stepYLoc > tab.GetTop()) {
                    firstTime = false;
                    // mainRoot is assigned before setContentView in both onCreate and
                    // onConfigurationChanged. By layout time it points at this layout, and
                    // tab.getTop() is the value just set above.
                    int diff = mainRoot.tab.getTop() - stepYLoc;
                    JMFCurrentAppActivity.scrollView.ScrollBy(0, diff,true);
                }
            }
        }

        public void InvalidateAll() {
            tab.invalidate();
            mainView.invalidate();
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch outside the tab and the scrollers closes the keyboard
            JMFCurrentAppActivity.scrollView.Reset();
            JMFCurrentAppActivity.calendarUp = false;
            finish();

            return true;
        }
    }

    /**
     * Strip just above the picker. It has a Date/Time switch on the left, shown only when both
     * modes are enabled, and a Done link on the right.
     */
    private class CalendarTab extends View implements View.OnTouchListener, ControlLocation {

        private int tabHeight;
        private float leftTextWidth, rightTextWidth;

        private Paint buttonTextPaint, pressedTextPaint;
        private boolean leftPressed, rightPressed;

        public CalendarTab(Context aContext) {
            super(aContext);
            setOnTouchListener(this);

            buttonTextPaint = new Paint();
            buttonTextPaint.setTextSize(JMFApplication.GetPixelsFromInchesX((float)(1/9.0)));
            buttonTextPaint.setUnderlineText(true);
            buttonTextPaint.setColor(Color.parseColor("#0000EE"));
            buttonTextPaint.setAntiAlias(true);

            pressedTextPaint = new Paint(buttonTextPaint);
            pressedTextPaint.setColor(Color.parseColor("#4444EE"));

            // Strip height is the text height plus Util.oneSixteenth.
            tabHeight =  Math.round(buttonTextPaint.descent()-buttonTextPaint.ascent()+Util.oneSixteenth);

        }

        @Override
        protected void onDraw(Canvas canv) {
            canv.drawColor(Color.parseColor("#F5F5F5"));
            float heightToUse = tabHeight/2.0f - (buttonTextPaint.descent() - buttonTextPaint.ascent())/2 - buttonTextPaint.ascent();

            if(date && time) {
                // The link names the mode it switches to, so "Time" shows while the date columns
                // are up.
                String text = onDate ? "Time" : "Date";
                // Widths are measured here during drawing and used for hit tests in onTouch.
                // Before the first draw, both zones use a width of 0.
                leftTextWidth = buttonTextPaint.measureText(text);
                canv.drawText(text, Util.oneSixteenth, heightToUse, leftPressed ? pressedTextPaint : buttonTextPaint);
            }

            String text2 = "Done";
            rightTextWidth = buttonTextPaint.measureText(text2);
            canv.drawText(text2, width - Util.oneSixteenth - rightTextWidth, heightToUse, rightPressed ? pressedTextPaint : buttonTextPaint);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // An action only completes if the press started on the same link and ends inside that
            // link's horizontal zone. An ACTION_UP above or below the strip returns at once,
            // leaving the pressed flags as they are.
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(motionEvent.getY() < 0 || motionEvent.getY() > tabHeight) {
                    return true;
                }

                // Toggling the mode only swaps which columns show; the selections stay in the
                // hidden columns.
                if(leftPressed && date && time && motionEvent.getX() < leftTextWidth + Util.oneSixteenth) {
                    onDate = !onDate;
                    mainRoot.mainView.AddItems();

                } else if(rightPressed && motionEvent.getX() > width - Util.oneSixteenth - rightTextWidth) {
                    // Done commits through SetDate, which also finishes the activity.
                    SetDate();
                }
                leftPressed = false;
                rightPressed = false;
            } else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                if (date && time && motionEvent.getX() < leftTextWidth + Util.oneSixteenth) {
                    leftPressed = true;
                } else if(motionEvent.getX() > width - Util.oneSixteenth - rightTextWidth) {
                    rightPressed = true;
                }
            }

            // Redraws the tab for the pressed colour. This InvalidateAll is the activity's method,
            // so it also redraws the picker.
            InvalidateAll();
            return true;
        }

        @Override
        public int GetRight() {
            return width;
        }

        @Override
        public int GetLeft() {
            return 0;
        }

        @Override
        public int GetTop() {
            // The bottom sits on the picker's top edge at height - height/3, and the top follows
            // from the strip height.
            return GetBottom() - tabHeight;
        }

        @Override
        public int GetBottom() {
            return height - (height/3);
        }
    }

    /**
     * Declared native, so the implementation lives outside Java and is reached through JNI. The
     * month passed here is 1-based.
     */
    private native void SetStepValueDate(String sessionID, String stepName, int year, int monthNow, int day, int hour, int minute, int second, int type, String description);

    /**
     * Bridge called from every scroller's ACTION_UP after a drag.
     */
    private void UpdateSelected() {
        mainRoot.mainView.UpdateDays();
    }

    /**
     * Lets inner views redraw the tab and the picker through the current root, which changes on
     * each rebuild.
     */
    private void InvalidateAll() {
        mainRoot.InvalidateAll();
    }
}
