/*
 * Binds a list of JSON-encoded entries to swipeable rows and keeps a full copy of them next to the
 * list a search filter narrows. Adding, editing and deleting all follow the same path: serialize
 * every entry with getItemsJson, change the resulting JSONArray, renumber ids from 0, then push
 * the rebuilt entries into sourceItems and the base-class list before notifying the view. Row
 * binding reads fields from each entry's JSON, takes colors from SettingsManager and loads an icon
 * stream from app assets, with the logic chosen by mode. Selection and position state lives in
 * shared preferences, and changes reach the host through the Listener.
 */
package app.pridevex.vpncore.mountainsshvpn.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SettingsManager;
import unnamed.BackgroundRes;
import unnamed.ViewIds;
import unnamed.ItemEntry;
import unnamed.StringDecoder;
import unnamed.ConfigDialog;
import unnamed.AnimRes;
import unnamed.ProfileEditor;
import unnamed.AppUtils;
import unnamed.SettingsStrings;
import unnamed.ServerConfigDialog;

/**
 * Implementing SettingsStrings lets preference keys such as FIRST_LIST_POSITION and
 * FILTERING_SETTINGS be used without qualification.
 */
public class SwipeAdapter extends SwipeListAdapter<SwipeAdapter.ViewHolder> implements SettingsStrings {
    /**
     * Every entry, whatever the filter; it is a separate list from the one passed in, so filter
     * can clear filteredItems without losing entries.
     */
    public final ArrayList<ItemEntry> sourceItems;
    /**
     * The very list object passed to the constructor, so filter clears and refills the caller's
     * list in place.
     */
    public final ArrayList<ItemEntry> filteredItems;
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each putInt is applied straight away.
     */
    public final SharedPreferences.Editor prefsEditor;
    public final SettingsManager theme;
    /**
     * Always false; it is passed to each SwipeViewHolder.
     */
    public final boolean dragOnLongPress;
    /**
     * Zero picks the first binding path, toggleMode branch, edit dialog and highlight key; any
     * other value picks the second.
     */
    public final int mode;
    public final int layoutRes;
    public final int handleResId;
    /**
     * True only while a non-empty query is active; it decides which list getItemsJson serializes,
     * whether badges show and how getEntryIndex maps rows.
     */
    public boolean filtering = false;
    /**
     * The add, edit, delete and click paths call this without a null check, so setListener must
     * run before any of them.
     */
    public Listener listener;

    public SwipeAdapter(Context context, ArrayList<ItemEntry> items, int layoutRes, int handleResId, int mode) {
        this.context = context;
        this.prefs = PrideVexApplication.getNamedPrefs();
        this.prefsEditor = prefs.edit();
        this.theme = SettingsManager.getInstance(context);
        this.sourceItems = new ArrayList<>();
        this.dragOnLongPress = false;
        this.mode = mode;
        this.filteredItems = items;
        this.layoutRes = layoutRes;
        this.handleResId = handleResId;
        // The copy has to be taken here, because filter later clears filteredItems, which is the
        // same object as items.
        sourceItems.addAll(items);
        setItemList(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Maps an integer field to one of four fixed strings: 0, 1 and 2 each have their own, and
     * every other value falls through to the last. A missing field throws JSONException, which
     * bindItem catches.
     */
    private String formatStatus(JSONObject obj) throws JSONException {
        if (obj.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        } else if (obj.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (obj.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * isPayload is true when either of two string fields contains its marker. For type 0 the text
     * then depends on whether a third field is empty; types 1 to 6 each map to a fixed string, and
     * any other value gets the default.
     */
    private String formatDetail(JSONObject obj) throws JSONException {
        boolean isPayload = obj.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", "")) || obj.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""));
        if (obj.getInt(StringDecoder.decode("", "")) == 0) {
            if (isPayload) {
                return obj.getString(StringDecoder.decode("", "")).isEmpty() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
            }
            return StringDecoder.decode("", "");
        }
        switch (obj.getInt(StringDecoder.decode("", ""))) {
            case 1:
                return StringDecoder.decode("", "");
            case 2:
                return StringDecoder.decode("", "");
            case 3:
                return StringDecoder.decode("", "");
            case 4:
                return StringDecoder.decode("", "");
            case 5:
                return StringDecoder.decode("", "");
            case 6:
                return StringDecoder.decode("", "");
            default:
                return StringDecoder.decode("", "");
        }
    }

    /**
     * Zero means no time is set and never counts as past; otherwise a time equal to the current
     * epoch milliseconds already counts as past.
     */
    private boolean isPast(long time) {
        if (time == 0) return false;
        Calendar cal = Calendar.getInstance();
        return cal.getTime().getTime() >= time;
    }

    /**
     * The stored value is split and its first part is read as epoch milliseconds. Any failure,
     * such as a missing key, a non-numeric part or an empty split, yields false, so a malformed
     * value shows as not expired.
     */
    private boolean isExpired(JSONObject obj) {
        try {
            if (obj.has(StringDecoder.decode("", ""))) {
                String[] parts = obj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
                long time = Long.parseLong(parts[0]);
                if (time > 0 && isPast(time)) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    // Builds the remaining-days text for the entry's stored time value
    public final String formatRemaining(JSONObject obj) throws JSONException {
        // Returns "" when the key is missing or the time is 0, and bindItem then hides expiryView.
        if (obj.has(StringDecoder.decode("", ""))) {
            String[] parts = obj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
            long targetTime = Long.parseLong(parts[0]);
            // Index 1 requires the separator to be present; without it an
            // ArrayIndexOutOfBoundsException escapes to bindItem's catch.
            String label = obj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
            if (targetTime != 0) {
                Calendar now = Calendar.getInstance();
                long startMillis = now.getTimeInMillis();
                now.setTimeInMillis(startMillis + 86_400_000L);
                DateFormat fmt = DateFormat.getDateInstance();
                long diffMillis = targetTime - startMillis;
                // Integer division truncates toward zero. A target 3.5 days ahead (302,400,000 ms)
                // gives 3, and one 1.5 days behind gives -1.
                long diffDays = diffMillis / 1000 / 60 / 60 / 24;
                String str = String.format(StringDecoder.decode("", ""), diffDays, fmt.format(targetTime));
                // The first formatted result is tested only for its prefix, which then picks one
                // of two final format strings. Both use the same day count and the date in the
                // default locale's format.
                if (str.startsWith(StringDecoder.decode("", ""))) {
                    str = String.format(StringDecoder.decode("", ""), diffDays, fmt.format(targetTime));
                } else {
                    str = String.format(StringDecoder.decode("", ""), diffDays, fmt.format(targetTime));
                }
                return str + label;
            }
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        // Ids are list indexes, reassigned from 0 on every add, edit and delete, so an id stays
        // stable only until the next rebuild.
        return ((ItemEntry) itemList.get(position)).id;
    }

    public void showInputDialog() {
        // A fresh empty buffer for each dialog; addItemFromInput fills it with the rebuilt
        // entries, and it then becomes the shown list.
        final ArrayList<ItemEntry> placeholder = new ArrayList<>();
        ConfigDialog dialog = new ConfigDialog(context);
        dialog.buildForm();
        dialog.bindActions(result -> addItemFromInput(placeholder, result));
        dialog.showDialog();
    }

    public void showSelectDialog() {
        final ArrayList<ItemEntry> placeholder = new ArrayList<>();
        ServerConfigDialog dialog = new ServerConfigDialog(context);
        dialog.initView();
        dialog.bindButtons(result -> addItemFromSelector(placeholder, result));
        dialog.show();
    }

    public void showPickerDialog() {
        final ArrayList<ItemEntry> placeholder = new ArrayList<>();
        ProfileEditor dialog = new ProfileEditor(context);
        dialog.buildView();
        dialog.bindButtons(result -> addItemFromPicker(placeholder, result));
        dialog.show();
    }

    /**
     * Both the query and each name are lower-cased with the default locale, so the query "Ab"
     * matches the name "my aBc". An empty query restores every entry and clears the filtering
     * flag.
     */
    public void filter(String query) {
        try {
            String lower = query.toLowerCase(Locale.getDefault());
            filteredItems.clear();
            // The base-class list is emptied before the matches are collected and handed back with
            // setItemList.
            clearItems();
            if (lower.isEmpty()) {
                filtering = false;
                filteredItems.addAll(sourceItems);
            } else {
                filtering = true;
                for (ItemEntry entry : sourceItems) {
                    // Each entry's JSON is parsed again on every call; a parse failure ends the
                    // loop and shows a toast.
                    JSONObject obj = new JSONObject(entry.json);
                    String name = obj.getString(StringDecoder.decode("", ""));
                    if (name.toLowerCase(Locale.getDefault()).contains(lower)) {
                        filteredItems.add(entry);
                    }
                }
            }
            setItemList(filteredItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Any failure, an out-of-range index included, returns null, and onItemClick passes that null
     * on to the listener.
     */
    public String getItemName(int index) {
        try {
            return new JSONObject(((ItemEntry) itemList.get(index)).json).getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    // All entries, also those a search filter hides
    public String getItemsJson() {
        try {
            JSONArray arr = new JSONArray();
            // When no filter is active the shown list already holds every entry, so serializing it
            // matches sourceItems.
            for (ItemEntry item : (List<ItemEntry>) (filtering ? sourceItems : getItemList())) {
                arr.put(new JSONObject(item.json));
            }
            return arr.toString();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    // Rewrites the stored selection preferences according to the current mode
    public boolean toggleMode() {
        // The return value depends only on mode: true for mode 0 and false otherwise. Each branch
        // reads one stored integer and writes mapped values. In mode 0, 0→0, 2→1, 3→2 and 1→4 take
        // one write, while 4, 5 and 6 write 3 and then 0, 1 or 2. Any unlisted value writes
        // nothing.
        if (mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                return true;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                return true;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                return true;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                return true;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                return true;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                return true;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
                return true;
            }
            return true;
        } else {
            // Here 0 or 2 write 0, 3 writes 2 and 1 writes 1, while 4, 5 and 6 write 3 and then 0,
            // 1 or 2, as in mode 0.
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                return false;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                return false;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                return false;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                return false;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                return false;
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                return false;
            }
            return false;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The new object is appended to the full list, not just the filtered one. With three stored
     * entries it gets id 3, and the listener receives position 3.
     */
    public final void addItemFromInput(ArrayList<ItemEntry> buf, JSONObject obj) {
        try {
            JSONArray arr = new JSONArray(getItemsJson());
            arr.put(obj);
            sourceItems.clear();
            clearItems();
            for (int i = 0; i < arr.length(); i++) {
                buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
            }
            // sourceItems gets a copy of buf's entries, and buf itself becomes the shown list, so
            // the two hold the same entries in separate lists.
            sourceItems.addAll(buf);
            setItemList(buf);
            notifyDataSetChanged();
            listener.onPositionChanged(arr.length() - 1);
        } catch (JSONException e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void addItemFromSelector(ArrayList<ItemEntry> buf, JSONObject obj) {
        try {
            JSONArray arr = new JSONArray(getItemsJson());
            arr.put(obj);
            sourceItems.clear();
            clearItems();
            for (int i = 0; i < arr.length(); i++) {
                buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
            }
            sourceItems.addAll(buf);
            setItemList(buf);
            notifyDataSetChanged();
            listener.onPositionChanged(arr.length() - 1);
        } catch (JSONException e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Unlike the two methods above, this one catches every exception, not only JSONException.
     */
    public final void addItemFromPicker(ArrayList<ItemEntry> buf, JSONObject obj) {
        try {
            JSONArray arr = new JSONArray(getItemsJson());
            arr.put(obj);
            sourceItems.clear();
            clearItems();
            for (int i = 0; i < arr.length(); i++) {
                buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
            }
            sourceItems.addAll(buf);
            setItemList(buf);
            notifyDataSetChanged();
            listener.onPositionChanged(arr.length() - 1);
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // The base class binds first so its swipe handling is in place before the row content is
        // set.
        super.onBindViewHolder(holder, position);
        try {
            JSONObject obj = new JSONObject(((ItemEntry) itemList.get(position)).json);
            holder.titleView.setText(obj.getString(StringDecoder.decode("", "")));
            // Storing the entry as the tag lets code that holds only the view find its entry.
            holder.itemView.setTag(itemList.get(position));
            InputStream ims;
            if (mode == 0) {
                holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));
                if (obj.has(StringDecoder.decode("", "")) && !obj.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteView.setText(obj.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }
                if (obj.has(StringDecoder.decode("", ""))) {
                    // The animation is loaded again on every bind.
                    Animation blink = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.BLINK);
                    String label = formatRemaining(obj);
                    holder.expiryView.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);
                    String expiredDetail;
                    // An expired entry shows the same fixed text in the detail and expiry views,
                    // in red, with a fixed tint, and the row blinks.
                    if (isExpired(obj)) {
                        holder.expiryView.setTextColor(Color.RED);
                        expiredDetail = StringDecoder.decode("", "");
                        holder.detailView.setText(expiredDetail);
                        holder.expiryView.setText(expiredDetail);
                        holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.itemContainer.startAnimation(blink);
                    } else {
                        // A recycled holder may still be blinking from an expired entry bound
                        // earlier, so the animation is cleared here.
                        blink.cancel();
                        holder.expiryView.setTextColor(theme.isDarkTheme() ? Color.parseColor(StringDecoder.decode("", "")) : Color.parseColor(StringDecoder.decode("", "")));
                        holder.detailView.setText(formatStatus(obj));
                        holder.expiryView.setText(label);
                        holder.itemContainer.clearAnimation();
                    }
                } else {
                    holder.detailView.setText(formatStatus(obj));
                    holder.expiryView.setVisibility(View.GONE);
                }
                // The icon asset path is a fixed prefix, a field value and a fixed suffix; a
                // missing asset throws IOException, and the error shows in the title.
                ims = context.getAssets().open(StringDecoder.decode("", "") + obj.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            } else {
                // setPadding takes pixels, not dp.
                holder.iconView.setPadding(10, 10, 10, 10);
                holder.detailView.setText(formatDetail(obj));
                if (obj.has(StringDecoder.decode("", "")) && !obj.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteView.setText(obj.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }
                ims = context.getAssets().open(StringDecoder.decode("", "") + obj.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                // All three branches hide tintLayout; only the second also tints it with the
                // accent color.
                if (theme.getThemeName().equals(StringDecoder.decode("", ""))) {
                    holder.tintLayout.setVisibility(View.GONE);
                } else if (!theme.getThemeName().equals(StringDecoder.decode("", ""))) {
                    holder.tintLayout.setVisibility(View.GONE);
                    holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));
                } else {
                    holder.tintLayout.setVisibility(View.GONE);
                }
            }
            // Badges are hidden while a filter is active.
            holder.badgeView.setVisibility(filtering ? View.GONE : View.VISIBLE);
            // position is the row's place in the shown list and is compared with the stored value
            // as is. In mode 0, a stored true flag gives the default background instead of the
            // highlight.
            if (position == prefs.getInt(FIRST_LIST_POSITION, 0) && mode == 0) {
                holder.itemContainer.setBackgroundResource(
                        prefs.getBoolean(StringDecoder.decode("", ""), false)
                                ? BackgroundRes.ITEM_DEFAULT
                                : BackgroundRes.ITEM_HIGHLIGHT);
            } else if (position == prefs.getInt(SECOND_LIST_POSITION, 0) && mode == 1) {
                holder.itemContainer.setBackgroundResource(BackgroundRes.ITEM_HIGHLIGHT);
            } else {
                holder.itemContainer.setBackgroundResource(BackgroundRes.ITEM_DEFAULT);
            }
            // The stream is closed only after the drawable has been read from it.
            holder.iconView.setImageDrawable(Drawable.createFromStream(ims, null));
            ims.close();
        } catch (Exception e) {
            holder.titleView.setText(e.getMessage());
        }
    }

    /**
     * onPositionChanged receives the new last index after an add, the edited index after an edit
     * and 0 after a delete. onItemSelected may receive null.
     */
    public interface Listener {
        void onItemSelected(String name);
        void onPositionChanged(int position);
    }

    /**
     * Colors, text sizes and menu-button visibility are set once when the holder is created, so a
     * later change to the theme or the menu preference shows only on newly created holders.
     */
    public class ViewHolder extends SwipeListAdapter.SwipeViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout tintLayout;
        public RelativeLayout badgeView;
        public TextView detailView;
        public TextView noteView;
        public ImageView iconView;
        public TextView expiryView;
        public TextView titleView;

        public ViewHolder(View v) {
            // The drag handle id and the long-press drag flag come from the enclosing adapter.
            super(v, SwipeAdapter.this.handleResId, SwipeAdapter.this.dragOnLongPress);
            itemContainer = v.findViewById(ViewIds.ITEM_CONTAINER);
            tintLayout = v.findViewById(ViewIds.TINT_LAYOUT);
            titleView = v.findViewById(ViewIds.TITLE_VIEW);
            expiryView = v.findViewById(ViewIds.EXPIRY_VIEW);
            detailView = v.findViewById(ViewIds.DETAIL_VIEW);
            noteView = v.findViewById(ViewIds.NOTE_VIEW);
            iconView = v.findViewById(ViewIds.ICON_VIEW);
            badgeView = v.findViewById(ViewIds.BADGE_VIEW);
            // The menu button shows only when this preference is true at creation time.
            v.findViewById(ViewIds.MENU_BUTTON).setVisibility(prefs.getBoolean(FILTERING_SETTINGS, false)
                    ? View.VISIBLE : View.GONE);
            titleView.setTextColor(theme.getTitleColor());
            detailView.setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
            noteView.setTextColor(theme.getAccentColor());
            // Sizes are in dip, so they scale with screen density.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            expiryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0f);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
            v.findViewById(ViewIds.MENU_BUTTON).setOnClickListener(view -> showItemMenu(view));
        }

        @Override
        public void onItemClick(View v) {
            // During layout changes getBindingAdapterPosition can return NO_POSITION (-1);
            // getItemName then returns null through its catch.
            listener.onItemSelected(getItemName(getBindingAdapterPosition()));
        }

        @Override
        public boolean onItemLongClick(View v) {
            // Returning true consumes the long press, so nothing else handles it.
            return true;
        }

        // The entry's index in getItemsJson(), which keeps the entries a search filter hides
        public final int getEntryIndex() {
            // The filtered rows are the same ItemEntry objects that sourceItems holds, so indexOf
            // finds them. With A, B, C stored and the filter showing B and C, row 1 (C) maps to 2.
            return filtering ? sourceItems.indexOf(itemList.get(getBindingAdapterPosition())) : getBindingAdapterPosition();
        }

        public final void showItemMenu(View anchor) {
            PopupMenu popup = new PopupMenu(context, anchor);
            // Menu id 0 opens an edit dialog and id 1 deletes the entry; the ids must match the
            // cases in onMenuItemSelected.
            popup.getMenu().add(1, 0, 0, StringDecoder.decode("", ""));
            popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
            popup.setOnMenuItemClickListener(this::onMenuItemSelected);
            popup.show();
        }

        public final boolean onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    try {
                        if (mode == 0) {
                            editWithPickerDialog();
                        } else {
                            int idx = getEntryIndex();
                            JSONObject entry = new JSONArray(getItemsJson()).getJSONObject(idx);
                            // In the second mode, an entry whose integer field is 3, 4 or 5 is
                            // edited with the select dialog, and any other value uses the input
                            // dialog.
                            if (entry.getInt(StringDecoder.decode("", "")) != 3 && entry.getInt(StringDecoder.decode("", "")) != 4 && entry.getInt(StringDecoder.decode("", "")) != 5) {
                                editWithInputDialog();
                            } else {
                                editWithSelectDialog();
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    return true;
                case 1:
                    try {
                        ArrayList<ItemEntry> buf = new ArrayList<>();
                        int idx = getEntryIndex();
                        JSONArray arr = new JSONArray(getItemsJson());
                        // Removing shifts later entries down by one, and the renumbering below
                        // gives them new ids to match.
                        arr.remove(idx);
                        sourceItems.clear();
                        SwipeAdapter.this.clearItems();
                        for (int i = 0; i < arr.length(); i++) {
                            buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
                        }
                        sourceItems.addAll(buf);
                        SwipeAdapter.this.setItemList(buf);
                        SwipeAdapter.this.notifyDataSetChanged();
                        // After a delete the listener always receives position 0, whatever was
                        // removed.
                        listener.onPositionChanged(0);
                    } catch (Exception e) {
                        AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    return true;
                default:
                    return true;
            }
        }

        public final void editWithPickerDialog() {
            // The index and the parsed array are captured when the dialog opens, and the callback
            // applies its result to that snapshot. Entries changed elsewhere while the dialog is
            // open are replaced by the snapshot's version.
            int idx = getEntryIndex();
            ProfileEditor dialog = new ProfileEditor(context);
            try {
                JSONArray arr = new JSONArray(getItemsJson());
                final ArrayList<ItemEntry> buf = new ArrayList<>();
                JSONObject entry = arr.getJSONObject(idx);
                dialog.loadFromJson(entry);
                dialog.bindButtons(result -> applyEditExtended(arr, idx, buf, result));
                dialog.show();
            } catch (JSONException e) {
                AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void editWithSelectDialog() {
            // Same snapshot approach as editWithPickerDialog, but the result goes through
            // applyEditStandard.
            int idx = getEntryIndex();
            ServerConfigDialog dialog = new ServerConfigDialog(context);
            try {
                JSONArray arr = new JSONArray(getItemsJson());
                final ArrayList<ItemEntry> buf = new ArrayList<>();
                JSONObject entry = arr.getJSONObject(idx);
                dialog.fillFromJson(entry);
                dialog.bindButtons(result -> applyEditStandard(arr, idx, buf, result));
                dialog.show();
            } catch (JSONException e) {
                AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void editWithInputDialog() {
            // Same snapshot approach, with the result applied by applyEditCompact.
            int idx = getEntryIndex();
            ConfigDialog dialog = new ConfigDialog(context);
            try {
                JSONArray arr = new JSONArray(getItemsJson());
                final ArrayList<ItemEntry> buf = new ArrayList<>();
                JSONObject entry = arr.getJSONObject(idx);
                dialog.fillFromJson(entry);
                dialog.bindActions(result -> applyEditCompact(arr, idx, buf, result));
                dialog.showDialog();
            } catch (JSONException e) {
                AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        // Removes the entry's known keys and copies them back from the dialog result
        public final void applyEditExtended(JSONArray arr, int position, ArrayList<ItemEntry> buf, JSONObject result) {
            try {
                // Both lists are emptied before the edit, so if a JSONException stops it partway,
                // they stay empty until the next rebuild.
                sourceItems.clear();
                SwipeAdapter.this.clearItems();
                String[] keys = {
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };
                // An entry with this key gets a list of 25 keys instead of 24.
                if (arr.getJSONObject(position).has(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    };
                }
                for (String k : keys) arr.getJSONObject(position).remove(k);
                // Values are copied by position: the result's length decides how many of the first
                // keys are filled, and each key must be present in result, or getString throws.
                // getString stores every value as a string; getInt elsewhere still reads numeric
                // strings.
                for (int i = 0; i < result.length(); i++) {
                    arr.getJSONObject(position).put(keys[i], result.getString(keys[i]));
                }
                for (int i = 0; i < arr.length(); i++) {
                    buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
                }
                sourceItems.addAll(buf);
                SwipeAdapter.this.setItemList(buf);
                SwipeAdapter.this.notifyDataSetChanged();
                // The listener receives the edited entry's index in the full list.
                listener.onPositionChanged(position);
            } catch (JSONException e) {
                AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void applyEditStandard(JSONArray arr, int position, ArrayList<ItemEntry> buf, JSONObject result) {
            try {
                sourceItems.clear();
                SwipeAdapter.this.clearItems();
                String[] keys = {
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };
                // An entry with this key gets a list of 13 keys instead of 12.
                if (arr.getJSONObject(position).has(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    };
                }
                for (String k : keys) arr.getJSONObject(position).remove(k);
                // As in applyEditExtended, the result fills the first result.length() keys in
                // order, and each value is stored as a string.
                for (int i = 0; i < result.length(); i++) {
                    arr.getJSONObject(position).put(keys[i], result.getString(keys[i]));
                }
                for (int i = 0; i < arr.length(); i++) {
                    buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
                }
                sourceItems.addAll(buf);
                SwipeAdapter.this.setItemList(buf);
                SwipeAdapter.this.notifyDataSetChanged();
                listener.onPositionChanged(position);
            } catch (JSONException e) {
                AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void applyEditCompact(JSONArray arr, int position, ArrayList<ItemEntry> buf, JSONObject result) {
            try {
                sourceItems.clear();
                SwipeAdapter.this.clearItems();
                String[] keys = {
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };
                // An entry with this key gets a list of 16 keys instead of 15.
                if (arr.getJSONObject(position).has(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    };
                }
                for (String k : keys) arr.getJSONObject(position).remove(k);
                // The result's length decides how many keys are filled; a key missing from result
                // throws JSONException, which the catch below turns into a toast.
                for (int i = 0; i < result.length(); i++) {
                    arr.getJSONObject(position).put(keys[i], result.getString(keys[i]));
                }
                for (int i = 0; i < arr.length(); i++) {
                    buf.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
                }
                sourceItems.addAll(buf);
                SwipeAdapter.this.setItemList(buf);
                SwipeAdapter.this.notifyDataSetChanged();
                listener.onPositionChanged(position);
            } catch (JSONException e) {
                AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }
}
