/*
 * Binds a list of asset file names to rows, each showing a cleaned-up title and the image read
 * from the app's assets at a fixed path prefix plus that name.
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

public class ImageListAdapter extends BaseAdapter {
    public Context context;

    public TextView titleView;
    public ImageView imageView;

    public ArrayList items;

    public SettingsManager settings;

    public ImageListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        settings = SettingsManager.getInstance(context);

    }

    public int getCount() {
        return items.size();

    }

    /**
     * Returns the position itself, not the element, so callers needing the name must read items
     * directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated on every call because the recycled view v is overwritten, and the
     * imageView and titleView fields only hold the last row built.
     */
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater inflator = LayoutInflater.from(context);
        v = inflator.inflate(LayoutIds.imageListItem, parent, false);

        imageView = v.findViewById(ViewIds.itemImage);
        titleView = v.findViewById(ViewIds.itemTitle);
        titleView.setTextColor(settings.getTextColor());
        try {

            // Three fixed substrings are removed or turned into spaces to form the title; a
            // missing asset or an item that is not a String shows the exception message as the
            // title instead.
            titleView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), " "));
            InputStream ims = context.getAssets().open(StringDecoder.decode("", "") + (String) items.get(position));
            imageView.setImageDrawable(Drawable.createFromStream(ims, null));
            if (ims != null)
                ims.close();

        } catch (Exception e) {
            titleView.setText(e.getMessage());
        }
        return v;
    }
}
