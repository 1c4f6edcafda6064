package unnamed;

import android.content.Context;

import java.util.Calendar;

/**
 * The `DatePickerBuilder` class provides a fluent API for creating
 * [DatePickerDialog] instances.
 *
 * @param context         the context in which the dialog will be shown.
 * @param onDateSelected  a callback that will be invoked when a date is selected.
 */
public class DatePickerBuilder {
    public PickerParams params;

    /**
     * Params are created once. Each setter writes one field and returns this for chaining, with no
     * validation.
     */
    public DatePickerBuilder(
            Context context,
            OnDateSelectedListener onDateSelected
    ) {
        this.params = new PickerParams(2);
        this.params.context = context;
        this.params.listener = onDateSelected;
    }

    /**
     * Builds a new instance of [DatePickerDialog] with the current parameters.
     */
    public DatePickerDialog build() {
        // Every call hands over the same params instance.
        return new DatePickerDialog(params);
    }

    public DatePickerBuilder setCancelable(boolean cancelable) {
        this.params.cancelable = cancelable;
        return this;
    }

    public DatePickerBuilder setHighlightWeekends(boolean highlight) {
        this.params.highlightWeekends = highlight;
        return this;
    }

    /**
     * Sets the dialog title.
     */
    public DatePickerBuilder setTitle(String resId) {
        this.params.title = resId;
        return this;
    }

    /**
     * Sets the dialog theme resource.
     */
    public DatePickerBuilder setThemeResId(int themeResId) {
        this.params.themeResId = themeResId;
        return this;
    }

    public DatePickerBuilder setDefaultDate(Calendar defaultDate) {
        this.params.defaultDate = defaultDate;
        return this;
    }

    public DatePickerBuilder setSelectionMode(int selectionMode) {
        this.params.selectionMode = selectionMode;
        return this;
    }

    /**
     * Labels map by position to label1 through label6. Nulls are stored as given.
     */
    public DatePickerBuilder setButtonLabels(String label1, String label2, String label3, String label4, String label5, String label6) {
        this.params.label1 = label1;
        this.params.label2 = label2;
        this.params.label3 = label3;
        this.params.label4 = label4;
        this.params.label5 = label5;
        this.params.label6 = label6;
        return this;
    }

    public DatePickerBuilder setDimAmount(float dimAmount) {
        this.params.dimAmount = dimAmount;
        return this;
    }

    /**
     * Both ends are stored as given, with no check that startDate precedes endDate.
     */
    public DatePickerBuilder setDateRange(Calendar startDate, Calendar endDate) {
        this.params.startDate = startDate;
        this.params.endDate = endDate;
        return this;
    }

    /**
     * Replaces only the start. An end set earlier through setDateRange remains.
     */
    public DatePickerBuilder setStartDate(Calendar startDate) {
        this.params.startDate = startDate;
        return this;
    }

    /**
     * Sets the subtitle label of the dialog.
     */
    public DatePickerBuilder setSubtitle(String text) {
        this.params.subtitle = text;
        return this;
    }

    public DatePickerBuilder setAccentColor(int color) {
        this.params.accentColor = color;
        return this;
    }

    public DatePickerBuilder setSecondaryColor(int color) {
        this.params.secondaryColor = color;
        return this;
    }

    /**
     * The array is stored by reference, so later changes by the caller show through. The same
     * holds for the Calendar arguments.
     */
    public DatePickerBuilder setSelectableDays(boolean[] selectableDays) {
        this.params.selectableDays = selectableDays;
        return this;
    }
}
