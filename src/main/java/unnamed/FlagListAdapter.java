/*
 * Builds one list row per entry, showing the entry's text with two fixed substrings removed and an
 * image read from the app's assets at a path built around the same text. Each call inflates a new
 * row rather than reusing convertView. The text colour comes from the shared SettingsManager
 * instance, which is fetched once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class FlagListAdapter extends BaseAdapter{
	
	public Context context;
	/**
	 * Raw list whose elements getView casts to String; a non-String element throws
	 * ClassCastException, which getView catches and shows as the row's label.
	 */
	public ArrayList items;
	public ImageView flagView;
	public SettingsManager settings; 
	public TextView nameView;
	
	public FlagListAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		this.settings = SettingsManager.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the element at that
		// position.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(LayoutIds.FLAG_ITEM, parent, false);
		nameView=view.findViewById(ViewIds.FLAG_NAME);
		flagView=view.findViewById(ViewIds.FLAG_IMAGE);
		nameView.setTextColor(settings.getTextColor());
		try {
			nameView.setText(((String)items.get(position)).replace(StringDecoder.decode("", ""), "")
					.replace(StringDecoder.decode("", ""), ""));
			// The asset path joins fixed pieces with the unmodified item text, not the stripped
			// text shown in the label.
			InputStream stream = context.getAssets().open(StringDecoder.decode("", "")+StringDecoder.decode("", "")+((String)items.get(position)).toString()+StringDecoder.decode("", ""));
			flagView.setImageDrawable(Drawable.createFromStream(stream, null));
			if(stream!=null)stream.close();
		} catch (Exception e) { nameView.setText(e.getMessage()); }
		return view;
	}
}
