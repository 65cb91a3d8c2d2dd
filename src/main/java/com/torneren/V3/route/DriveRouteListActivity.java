/*
 * Lists one device's trips for a chosen day under a month calendar, greys out the days that have
 * no trips, and returns a tapped trip's details to the caller. Requests go through the shared
 * DriveRouteParseManager, which reports back through onResult. Each onResume registers this
 * activity as the listener again and requests both the selected day's trips and the month's trip
 * dates. Day lists fill RouteAdapter, month date lists feed EmptyDayDecorator and are cached per
 * month in dateCache, and a tapped trip's info is handed back with setResult before the activity
 * finishes.
 */
package com.torneren.V3.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.RouteInfoEntity;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.MapFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.calendar.CalendarDay;
import com.torneren.V3.widget.calendar.CalendarUtils;
import com.torneren.V3.widget.calendar.DayDecorator;
import com.torneren.V3.widget.calendar.DayDecoratorView;
import com.torneren.V3.widget.calendar.MaterialCalendarView;
import com.torneren.V3.widget.calendar.OnDateChangedListener;
import com.torneren.V3.widget.calendar.OnMonthChangedListener;
import com.torneren.V3.widget.calendar.spans.DotSpan;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DriveRouteListActivity extends TornerenBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DriveRouteParseManager.ResultListener, OnMonthChangedListener, OnDateChangedListener {

    private TextView monthTitleView;
    private ListView listView;
    private TornerenLoadingLayout loadingLayout;
    private RouteAdapter adapter;
    private MaterialCalendarView calendarView;
    private EmptyDayDecorator emptyDayDecorator;
    private DriveRouteParseManager parseManager;
    /**
     * The day whose trips are shown and reloaded on retry. Tapping a day without trips leaves it
     * unchanged.
     */
    private CalendarDay selectedDay;
    /**
     * Maps a month string to the formatted day list returned for that month. It is created on the
     * first month response that names a month and cleared in onDestroy.
     */
    private Map<String, String> dateCache;
    /**
     * The device whose trips are requested, taken from the "deviceId" extra and 0 when that extra
     * is absent.
     */
    private int deviceId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_journey_list);
        parseManager = DriveRouteParseManager.getInstance();
        initViews();
    }

    private void initViews() {
        monthTitleView = ViewUtil.findView(this, R.id.tv_date_journeyList);
        listView = ViewUtil.findView(this, R.id.id_list);
        adapter = new RouteAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingLayout = ViewUtil.findView(this, R.id.load_layout);
        loadingLayout.setErrorViewClickListener(this);
        Calendar calendar = Calendar.getInstance();
        calendarView = ViewUtil.findView(this, R.id.id_calendar_journeyList);
        calendarView.setTopbarVisible(false);
        calendarView.setShowOtherDates(true);
        calendarView.setSelectionColor(Color.rgb(25, 178, 250));
        // Makes today the latest date the calendar allows.
        calendarView.setMaximumDate(calendar);
        emptyDayDecorator = new EmptyDayDecorator();
        calendarView.addDecorators(emptyDayDecorator, new SelectedDayDecorator());
        Intent intent = getIntent();
        // The year, month and day extras default to today's parts. The month goes into
        // Calendar.set, so it uses Calendar's 0-based month numbering.
        int year = intent.getIntExtra("year", CalendarUtils.getYear(calendar));
        int month = intent.getIntExtra("month", CalendarUtils.getMonth(calendar));
        int day = intent.getIntExtra("day", CalendarUtils.getDay(calendar));
        calendar.set(year, month, day);
        calendarView.setSelectedDate(calendar);
        // selectedDay and the month title read the calendar before it is reset below to the fixed
        // minimum date, so this order has to stay.
        selectedDay = CalendarDay.from(calendar);
        updateMonthTitle(calendar);
        deviceId = intent.getIntExtra("deviceId", 0);
        calendar.set(2015, 0, 1);
        calendarView.setMinimumDate(calendar);
        ViewUtil.setClickListener(this, R.id.id_back, this);
        ViewUtil.setClickListener(this, R.id.id_previousMonth, this);
        ViewUtil.setClickListener(this, R.id.id_nextMonth, this);
        ViewUtil.setClickListener(this, R.id.btn_selectToday_journeyList, this);
        calendarView.setOnMonthChangedListener(this);
        calendarView.setOnDateChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The parse manager is a shared instance, so this activity claims its results again on
        // every resume before reloading the day list and the month's marks.
        parseManager.setResultListener(this);
        parseManager.loadDayTrips(deviceId, dateKey(selectedDay));
        parseManager.loadMonthTrips(deviceId, monthKey(selectedDay));
        showLoading();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        listView.setVisibility(View.INVISIBLE);
    }

    private void showList() {
        loadingLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    private void showMessage(String error) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showErrorTips(error);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * The title shows year.month, and its tag holds the same month in monthKey's form, which the
     * today button compares against.
     */
    private void updateMonthTitle(Calendar calendar) {
        monthTitleView.setText(DateUtil.formatWithPattern(calendar.getTimeInMillis(), "yyyy.MM"));
        monthTitleView.setTag(formatMonthKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dateCache != null) {
            dateCache.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back:
                finish();
                break;
            case R.id.id_previousMonth:
                if (calendarView != null) {
                    calendarView.goToPrevious();
                }
                break;
            case R.id.id_nextMonth:
                if (calendarView != null) {
                    calendarView.goToNext();
                }
                break;
            case R.id.btn_selectToday_journeyList:
                // Today counts as shown only when its month key equals the title tag, which is
                // when the calendar is on the current month.
                boolean todayShown = monthKey(CalendarDay.today()).equals(monthTitleView.getTag());
                // The no-trips toast appears only when today's month is on screen and today has no
                // trips. Otherwise today is selected and its trips are requested, even while the
                // calendar shows another month.
                if (emptyDayDecorator == null || (todayShown && emptyDayDecorator.shouldDecorate(CalendarDay.today()))) {
                    TopToast.showMessageRes(R.string.drive_route_list_empty, false);
                } else {
                    selectedDay = CalendarDay.today();
                    calendarView.setSelectedDate(selectedDay);
                    parseManager.loadDayTrips(deviceId, dateKey(selectedDay));
                    showLoading();
                }
                break;
            // A retry from the error view reloads the selected day.
            case R.id.layout_empty:
                parseManager.loadDayTrips(deviceId, dateKey(selectedDay));
                showLoading();
                break;
        }
    }

    @Override
    public void onDateChanged(@NonNull MaterialCalendarView widget, @Nullable CalendarDay day) {
        if (day != null) {
            // A tap on a day without trips keeps the previous selection. If the old selected day
            // is in the same month, the calendar is pointed back to it, and a toast explains that
            // the day is empty.
            if (emptyDayDecorator != null && emptyDayDecorator.shouldDecorate(day)) {
                if (isSelectedDay(day)) {
                    calendarView.setSelectedDate(selectedDay);
                }
                TopToast.showMessageRes(R.string.drive_route_list_empty, false);
            } else {
                selectedDay = day;
                parseManager.loadDayTrips(deviceId, dateKey(day));
                showLoading();
            }
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // The title tag is updated first so the today button sees the new month. The date marks
        // come from the cache when present and from the server otherwise.
        updateMonthTitle(date.getCalendar());
        loadDateMarks(monthKey(date));
        // Restores the selection highlight when the calendar returns to the selected day's month.
        if (isSelectedDay(date)) {
            calendarView.setSelectedDate(selectedDay);
        }
    }

    /**
     * A cache hit only happens when the month string the server sent back matches this key form,
     * because handleRouteDates stores entries under the response's own month value.
     */
    private void loadDateMarks(String month) {
        String dates = getCachedDates(month);
        if (dates != null) {
            emptyDayDecorator.setDisabledDates(formatDateList(dates));
            calendarView.invalidateDecorators();
        } else {
            parseManager.loadMonthTrips(deviceId, month);
        }
    }

    private String getCachedDates(String month) {
        return (dateCache != null && dateCache.containsKey(month)) ? dateCache.get(month) : null;
    }

    /**
     * Strips the brackets of a JSON date array and pads single-digit days to two digits.
     */
    private String formatDateList(String dates) {
        dates = dates.replace("[", "");
        dates = dates.replace("]", "");

        // For "[1,12,5]", the brackets are removed and the parts become ",01,12,05", then
        // replaceFirst drops the leading comma to give "01,12,05". An empty array gives an empty
        // string.
        if (dates.length() > 0) {
            StringBuilder builder = new StringBuilder();
            String[] segs = dates.split(",");
            for (String seg : segs) {
                builder.append(",");
                if (seg.length() == 1) {
                    builder.append("0");
                }
                builder.append(seg);
            }
            return builder.toString().replaceFirst(",", "");
        }
        return dates;
    }

    /**
     * Matches on year and month only, ignoring the day.
     */
    private boolean isSelectedDay(CalendarDay day) {
        return selectedDay != null && selectedDay.getYear() == day.getYear()
                && selectedDay.getMonth() == day.getMonth();
    }

    /**
     * Joins the year, the 1-based month and the day, with the last two padded to two digits. For
     * example, month index 0 and day 7 append "0107" to the year.
     */
    private String dateKey(CalendarDay day) {
        return String.format(Locale.getDefault(), "%d%02d%02d", day.getYear(), day.getMonth() + 1, day.getDay());
    }

    private String monthKey(CalendarDay day) {
        return formatMonthKey(day.getYear(), day.getMonth() + 1);
    }

    /**
     * Writes the year followed by the two-digit 1-based month, so month 3 gives the year plus
     * "03".
     */
    private String formatMonthKey(int year, int month) {
        return String.format(Locale.getDefault(), "%d%02d", year, month);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouteInfoEntity routeDate = (RouteInfoEntity) parent.getItemAtPosition(position);
        // Shows the spinner while the trip's details load. handleRouteInfo then either leaves with
        // the data or brings the list back.
        if (routeDate != null) {
            showLoading();
            parseManager.loadTripInfo(routeDate.getDevice_id(), routeDate.getTrip_id());
        }
    }

    @Override
    public void onResult(DriveRouteParseManager.RouteParseType type, HttpResult result) {
        // Each request type has its own handler, and all three arrive through the one listener set
        // in onResume.
        switch (type) {
            case ROUTE_DATE:
                handleRouteDates(result);
                break;
            case ROUTE_LIST:
                handleRouteList(result);
                break;
            case ROUTE_INFO:
                handleRouteInfo(result);
                break;
        }
    }

    /**
     * A success with non-empty data returns that data to the caller under "drive_info" with
     * RESULT_OK and closes the activity. Any other result restores the list and shows a
     * parse-error toast.
     */
    private void handleRouteInfo(HttpResult result) {
        if (result != null && result.getCode() == 0) {
            String driveInfo = result.getData();
            if (!StringUtils.isEmpty(driveInfo)) {

                Intent data = new Intent();
                data.putExtra("drive_info", driveInfo);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        showList();
        TopToast.showMessageRes(R.string.accelerate_parse_error, false);
    }

    private void handleRouteList(HttpResult result) {
        if (result != null && result.getCode() == 0) {
            String dataString = result.getData();
            // A successful response disables retry taps on the error view, and only the failure
            // branches below turn them back on.
            loadingLayout.setErrorViewClickable(false);
            if (!StringUtils.isEmpty(dataString)) {
                try {
                    List<RouteInfoEntity> items = JSONObject.parseArray(dataString, RouteInfoEntity.class);
                    if (CommonUtil.isListEmpty(items)) {
                        showMessageRes(R.string.drive_route_list_empty);
                    } else {
                        showList();
                        adapter.setItems(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessageRes(R.string.torneren_load_error_tips);
                    loadingLayout.setErrorViewClickable(true);
                }
            } else {
                // For an empty payload, shows the server's message when there is one and the
                // no-trips text otherwise.
                if (!StringUtils.isEmpty(result.getMsg())) {
                    showMessage(result.getMsg());
                } else {
                    showMessageRes(R.string.drive_route_list_empty);
                }
            }
        } else {
            // A null result or a non-zero code shows the load error and lets a tap on the error
            // view retry.
            showMessageRes(R.string.torneren_load_error_tips);
            loadingLayout.setErrorViewClickable(true);
        }
    }

    private void handleRouteDates(HttpResult result) {
        if (result != null && result.getCode() == 0) {
            String dataString = result.getData();
            // When the object or its dates array is missing, dates stays empty, so no day matches
            // in EmptyDayDecorator and every day of the month is greyed.
            JSONObject responseObject = JSON.parseObject(dataString);
            String month = "";
            String dates = "";
            if (responseObject != null) {
                month = responseObject.getString("month");
                JSONArray dateArray = responseObject.getJSONArray("dates");
                if (dateArray != null) {
                    dates = formatDateList(JSONArray.toJSONString(dateArray));
                }
            }
            emptyDayDecorator.setDisabledDates(dates);
            calendarView.invalidateDecorators();
            // Only responses that name a month are cached, and the key is the response's own month
            // string.
            if (!StringUtils.isEmpty(month)) {
                if (dateCache == null) {
                    dateCache = MapFactory.newHashMap();
                }
                dateCache.put(month, dates);
            }
        }
    }

    /**
     * Uses the items and context held by AbsListAdapter, and each row shows a trip's start time
     * and title.
     */
    private class RouteAdapter extends AbsListAdapter<RouteInfoEntity> {

        public RouteAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_drive_route, null, false);
                holder.timeView = ViewUtil.findView(view, R.id.id_time);
                holder.titleView = ViewUtil.findView(view, R.id.id_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder2) view.getTag();
            }

            bindItem(holder, this.items.get(position));

            return view;
        }

        private void bindItem(ViewHolder2 holder, RouteInfoEntity routeDate) {
            if (holder == null || routeDate == null) {
                return;
            }
            holder.timeView.setText(DateUtil.formatTime(routeDate.getStart_time()));
            holder.titleView.setText(routeDate.getTitle());
        }

        private class ViewHolder2 {
            private TextView timeView;
            private TextView titleView;
        }
    }

    /**
     * Greys out the days of the month that have no recorded trips.
     */
    private class EmptyDayDecorator implements DayDecorator {

        private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_6));
        private Drawable background = new ColorDrawable(getResources().getColor(R.color.color_transparent));
        /**
         * Holds comma-separated two-digit days that have trips, in the form produced by
         * formatDateList. It stays null until a list is first set.
         */
        private String disabledDates;

        public void setDisabledDates(String disabledDates) {
            this.disabledDates = disabledDates;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // A day is decorated when its two-digit form is absent from the list. For example,
            // with "01,12", day 5 becomes "05", is not found and is greyed. Before any list is
            // set, nothing is greyed.
            if (disabledDates != null) {
                String d = String.valueOf(day.getDay());
                if (d.length() == 1) {
                    d = "0" + d;
                }
                return !disabledDates.contains(d);
            }
            return false;
        }

        /**
         * Both the background and the selection drawable are transparent, so an empty day shows
         * grey text and no selection highlight.
         */
        @Override
        public void decorate(DayDecoratorView view) {
            view.addSpan(highlightSpan);
            view.setBackgroundDrawable(background);
            view.setSelectionDrawable(background);
        }
    }

    /**
     * Puts a dot under the day that was today when the decorator was built. Today is captured once
     * and not read again.
     */
    public class SelectedDayDecorator implements DayDecorator {

        private CalendarDay today = CalendarDay.today();
        private int highlightColor = Color.rgb(25, 178, 250);

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return toString() != null
                    && day.equals(today);
        }

        @Override
        public void decorate(DayDecoratorView view) {
            // Creates a new span for each decorated cell.
            view.addSpan(new DotSpan(5, highlightColor));
        }
    }
}
