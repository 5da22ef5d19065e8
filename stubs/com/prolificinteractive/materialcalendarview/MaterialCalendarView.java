// Stand-in for material-calendarview 2.x (not served in that version): one month as a grid of days
// (weeks from Monday), paged by month with the arrows, a day selected by a tap, and decorators
// applied to each day through a DayViewFacade. Members in the form the app calls them.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.DayOfWeek;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
    }

    /** Holds the decorators of the shown month and redraws the days when told to. */
    public class CalendarPagerAdapter {
        private List<DayViewDecorator> decorators = dayViewDecorators;

        public List<DayViewDecorator> getDecorators() {
            return decorators;
        }

        public void setDecorators(List<DayViewDecorator> decorators) {
            this.decorators = decorators;
        }

        public void invalidateDecorators() {
            render();
        }
    }

    private final List<DayViewDecorator> dayViewDecorators = new ArrayList<>();
    private final CalendarPagerAdapter adapter = new CalendarPagerAdapter();
    private final TextView title;
    private final LinearLayout weeks;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selectedDate;
    private OnDateSelectedListener onDateChangedListener;
    private OnMonthChangedListener onMonthChangedListener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        // Months change only through these arrow buttons, whereas the library also pages between
        // months by swiping.
        previous.setOnClickListener(v -> changeMonth(month.minusMonths(1)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> changeMonth(month.plusMonths(1)));
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        LinearLayout weekDays = new LinearLayout(context);
        for (DayOfWeek day : DayOfWeek.values()) weekDays.addView(cell(day.getDisplayName(TextStyle.SHORT, Locale.getDefault())));
        addView(weekDays);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        render();
    }

    private TextView cell(CharSequence text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 20);
        cell.setText(text);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private void changeMonth(LocalDate first) {
        month = first;
        render();
        if (onMonthChangedListener != null) onMonthChangedListener.onMonthChanged(this, getCurrentDate());
    }

    private void render() {
        title.setText(month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault())));
        weeks.removeAllViews();
        // Weeks always start on Monday here, whereas the library follows the locale's first day of
        // the week unless told otherwise.
        LocalDate day = month.minusDays(month.getDayOfWeek().getValue() - 1);
        while (!day.isAfter(month.plusMonths(1).minusDays(1))) {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                week.addView(day.getMonthValue() == month.getMonthValue() ? dayCell(CalendarDay.from(day)) : cell(""));
            }
            weeks.addView(week);
        }
    }

    private TextView dayCell(CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : adapter.decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView cell = cell(text);
        cell.setEnabled(!facade.daysDisabled);
        if (day.equals(selectedDate)) cell.setBackgroundColor(Color.parseColor("#BBDEFB"));
        cell.setOnClickListener(v -> {
            selectedDate = day;
            render();
            if (onDateChangedListener != null) onDateChangedListener.onDateSelected(this, day, true);
        });
        return cell;
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(month);
    }

    /** Shows the month of the given day. */
    public void setCurrentDate(CalendarDay day) {
        // Unlike changeMonth, this does not call the month listener, whereas in the library moving
        // to another month this way also reports the change.
        month = day.getDate().withDayOfMonth(1);
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void clearSelection() {
        selectedDate = null;
        render();
    }

    public CalendarPagerAdapter getAdapter() {
        return adapter;
    }

    public List<DayViewDecorator> getDayViewDecorators() {
        return dayViewDecorators;
    }

    public void addDecorator(DayViewDecorator decorator) {
        dayViewDecorators.add(decorator);
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateChangedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        title.setOnClickListener(listener);
    }
}
