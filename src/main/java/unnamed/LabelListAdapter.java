/*
 * Supplies rows for a spinner-style control. The collapsed view shows a small label: a fixed
 * replacement text when the value equals one particular string, otherwise the value with a fixed
 * prefix. Dropdown rows show each value unchanged. Both views take their colour from
 * SettingsManager and inflate a new layout on every call.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LabelListAdapter extends BaseAdapter {
	
	public String[] values;
	public Context context;
	public SettingsManager settings;
	public TextView labelView;
	
	public LabelListAdapter(Context context, String[] values) {
		this.context = context;
		this.values = values;
		this.settings = SettingsManager.getInstance(context);
		
	}

	@Override
	public int getCount() {
		// A null values array makes this throw, so the constructor needs a non-null array.
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string, so callers must index values themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(LayoutIds.LABEL_ITEM, parent, false);
		labelView=view.findViewById(ViewIds.LABEL_TEXT);
		labelView.setTextColor(settings.getTextColor());
		// Compares the whole value with equals, so a value that merely contains the special string
		// still gets the prefix.
		labelView.setText(values[position].equals(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", "")+values[position]);
		// Dip units are not scaled by the user's font-size setting, unlike sp, so the label stays
		// at 9 regardless of accessibility text size.
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(LayoutIds.LABEL_DROPDOWN_ITEM, parent, false);
		labelView=view.findViewById(ViewIds.LABEL_DROPDOWN_TEXT);
		labelView.setTextColor(settings.getTextColor());
		// Dropdown rows keep the default text size and show the raw value without prefix or
		// replacement.
		labelView.setText(values[position]);
		return view;
	}

}
