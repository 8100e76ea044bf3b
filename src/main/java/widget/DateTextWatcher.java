/*
 * Keeps an EditText in DD-MM-YYYY form while the user types. The digits are pulled out, and
 * missing positions are filled from the DDMMYYYY pattern. Once eight digits exist, the date is
 * clamped to a real calendar date. The result is written back with the cursor after the typed
 * digits, and the context, which must implement DateInputListener, is told whether the text was
 * reformatted. lastText holds the last written text, so the second afterTextChanged caused by the
 * watcher's own setText is ignored.
 */
package widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

public class DateTextWatcher implements TextWatcher {

	private EditText editText;
	private String lastText = "";
	private String datePattern = "DDMMYYYY";
	private Calendar calendar = Calendar.getInstance();
	private DateInputListener listener;

	public DateTextWatcher(EditText editText, Context context) {
		this.editText = editText;
		this.editText.addTextChangedListener(this);
		listener = (DateInputListener) context;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (!editable.toString().equals(lastText)) {
			// Only digits survive, so dashes and leftover pattern letters from the previous text
			// drop out.
			String input = editable.toString().replaceAll("[^\\d.]|\\.", "");
			String previousInput = lastText.replaceAll("[^\\d.]|\\.", "");
			int selectIndex = input.length();
			// Adds one for each dash the cursor passes. Example: input "1203" gives 4 + 2 = 6,
			// just after "12-03-".
			for (int i = 2; i <= input.length() && i < 6; i += 2) {
				selectIndex++;
			}
			// The same digits as before mean a dash or pattern letter was deleted, so the cursor
			// steps back one.
			if (input.equals(previousInput)) {
				selectIndex--;
			}
			if (input.length() < 8) {
				input += datePattern.substring(input.length());
			}
			else {
				int day  = Integer.parseInt(input.substring(0, 2));
				int month  = Integer.parseInt(input.substring(2, 4));
				int year = Integer.parseInt(input.substring(4, 8));
				if (month < 1) month = 1;
				else if (month > 12) month = 12;
				// The day is set to 1 before the month, so a current day of 31 cannot roll the
				// calendar into the next month.
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.MONTH, month - 1);
				if (year < 1900) year = 1900;
				else if (year > 2100) year = 2100;
				calendar.set(Calendar.YEAR, year);
				// Example: "31022023" gives day 31, month 2 and year 2023; February 2023 has 28
				// days, so the input becomes "28022023".
				if (day > calendar.getActualMaximum(Calendar.DATE)) day = calendar.getActualMaximum(Calendar.DATE);
				input = String.format("%02d%02d%02d", day, month, year);
			}
			String formattedInput = String.format("%s-%s-%s", input.substring(0, 2), input.substring(2, 4), input.substring(4, 8));
			if (selectIndex < 0) {
				selectIndex = 0;
			}
			if (!lastText.equals(formattedInput)) {
				lastText = formattedInput;
				editText.setText(formattedInput);
				editText.setSelection(selectIndex < lastText.length() ? selectIndex : lastText.length());
				listener.onDateFormatted(lastText, selectIndex);
			} else {
				// When formatting changes nothing, the field is left alone and only onDateChanged
				// fires.
				listener.onDateChanged(lastText, selectIndex);
			}
		}
	}

	public interface DateInputListener {
		void onDateFormatted(String date, int cursor);
		void onDateChanged(String date, int cursor);
	}
}
