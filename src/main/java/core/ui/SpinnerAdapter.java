/*
 * Styles spinner text with a bundled font, a fixed size and colours. The closed spinner shows
 * black text with no background. Each drop-down row gets a divider background and black text,
 * except the row at the spinner's current selection, which is green. The spinner passed to the
 * constructor is what lets the drop-down find the selected position.
 */
package core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdetro.kavalansos.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

	private Spinner spinner;
	private Context context;

	public SpinnerAdapter(Context context, String[] objects, Spinner spinner) {
		// Both overrides build their rows through super.getView, so each row comes from the
		// spinner_text layout and its text1 view.
		super(context, R.layout.spinner_text, android.R.id.text1, objects);
		this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner = spinner;
		this.context=context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The font is loaded from assets again on every call, once for each row drawn.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Sansation_Regular.ttf");
		TextView textView;
		if (spinner.getSelectedItemPosition() == position) {
			textView = (TextView) super.getView(position, convertView, parent);
			textView.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			textView = (TextView) super.getView(position, convertView, parent);
			textView.setTextColor(context.getResources().getColor(R.color.black));
		}
		textView.setTypeface(font);
		// getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimension(R.dimen.font_subheading_text_small));
		textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.spinner_divider_bg));
		return textView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Sansation_Regular.ttf");
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setTypeface(font);
		textView.setTextColor(context.getResources().getColor(R.color.black));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimension(R.dimen.font_subheading_text_small));
		textView.setBackgroundDrawable(null);
		return textView;
	}

}
