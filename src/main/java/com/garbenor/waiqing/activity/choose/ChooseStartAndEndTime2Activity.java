/*
 * The start-and-end day chooser as the analysis pages launch it: the calendar range chooser under
 * the name they use (same extras in, the range as a DataContext under "result").
 */
package com.garbenor.waiqing.activity.choose;

public class ChooseStartAndEndTime2Activity extends ChooseCalendarStartAndEndTimeActivity {
}
