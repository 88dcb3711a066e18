/*
 * A list screen that shows stored configuration entries of one of two types, selected by a string
 * in the launching intent. Entries are read as JSON arrays from the application's named
 * SharedPreferences, optionally narrowed by a stored integer mode, and handed to a SwipeAdapter
 * inside a DragListView. Drags, selections and the search query are written back to the same
 * preferences through one shared editor, and refreshList reattaches the adapter and scrolls to the
 * saved position after every change. A popup menu switches an access-code flag, and that flag can
 * only be turned on by entering a matching four-part code in a dialog. Picking an item stores its
 * index for the current type and finishes the activity.
 */
package app.pridevex.vpncore.mountainsshvpn.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.view.swipe.DragListView;
import app.pridevex.vpncore.mountainsshvpn.view.swipe.SwipeAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ItemEntry;
import unnamed.ItemRef;
import unnamed.SettingsManager;
import unnamed.BackgroundRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.AnimationStyles;
import unnamed.AnimRes;
import unnamed.AppUtils;
import unnamed.ColorIds;
import unnamed.SettingsStrings;
import unnamed.StringDecoder;

/**
 * Despite its name this is an Activity, not an adapter; it implements SettingsStrings to reach
 * preference key constants such as CONFIG_LIST, FILTERING_SETTINGS, FIRST_LIST_POSITION,
 * SECOND_LIST_POSITION and ACCESS_CODE.
 */
public class ConfigSpinnerAdapter extends AppCompatActivity implements SettingsStrings {

    /**
     * Search box whose trimmed text is saved under a key built from a prefix plus configType, so
     * each list type keeps its own query.
     */
    public EditText searchInput;
    public SettingsManager theme;
    /**
     * Read from the intent extras in onCreate and compared against two decoded values to choose
     * the list type; it is also passed through Integer.parseInt to the adapter, so it must hold a
     * numeric string.
     */
    public String configType;
    public DragListView dragList;


    public SharedPreferences prefs;
    /**
     * Single editor shared by every method; each write is followed by apply(), so values are
     * committed one at a time rather than in a batch.
     */
    public SharedPreferences.Editor prefsEditor;
    public ImageView clearButton, saveButton;
    /**
     * Shown only while the FILTERING_SETTINGS flag is true; refreshList and onCreate both set it
     * from that flag.
     */
    public View hintView;

    /**
     * Name-to-index lookup rebuilt by each loadEntries call and used by onItemSelected to turn a
     * chosen name back into its position.
     */
    public final ArrayList<ItemRef> entries = new ArrayList<>();

    public SwipeAdapter listAdapter;



    /**
     * Handler for the save button: persists the query, filters the adapter, redraws the list and
     * hides the keyboard from the clicked view's window.
     */
    private void saveName(View view) {
        String searchText = searchInput.getText().toString().trim();


        // The key is a prefix plus configType, matching the key onCreate reads to restore the
        // query when the screen opens again.
        prefsEditor.putString(StringDecoder.decode("", "") + configType, searchText)
                .apply();

        if (TextUtils.isEmpty(searchText)) {
            listAdapter.filter("");

        } else {
            listAdapter.filter(searchText);

        }

        // Refiltering alone is not enough here; refreshList reattaches the adapter and restores
        // the saved scroll position.
        refreshList(dragList, listAdapter);

        // The system service name comes from the decoder and is cast to InputMethodManager, so it
        // must name the input method service.
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    /**
     * Builds the adapter's item list: each JSON entry becomes an ItemEntry whose id is its array
     * index and whose text is the whole object serialized, while entries receives a matching
     * ItemRef of name and index.
     */
    public final ArrayList loadEntries(String type) {
        ArrayList items = new ArrayList();
        // Cleared first so repeated calls, as in onItemSelected, do not leave indexes from an
        // earlier load behind.
        entries.clear();
        try {

            JSONArray array = null;

            // One type loads the mode-filtered subset and the other loads the full stored list; a
            // type matching neither leaves array as null.
            if (Objects.equals(type, StringDecoder.decode("", ""))) {
                array = loadFilteredEntries();
            } else if (Objects.equals(type, StringDecoder.decode("", ""))) {
                array = loadAllEntries();
            }

            // Indexes follow the array order, so for three entries the ids are 0, 1 and 2 and the
            // ItemRef positions match them.
            for (int i = 0; i < array.length(); i++) {
                String name = array.getJSONObject(i).getString(StringDecoder.decode("", ""));
                ItemRef ref = new ItemRef(name, i);
                entries.add(ref);
                items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));

            }
            return items;
        } catch (Exception e) {
            // Any exception, including a null array or an entry missing the name field, makes the
            // whole load return null instead of a partial list.
            return null;
        }
    }


    /**
     * Copies every object from the CONFIG_LIST array into a fresh JSONArray, so callers get an
     * array detached from the stored string.
     */
    public JSONArray loadAllEntries() {
        try {
            JSONArray configFilteredArray = new JSONArray();

            JSONArray configArray = new JSONArray(prefs.getString(CONFIG_LIST, StringDecoder.decode("", "")));

            for (int i = 0; i < configArray.length(); i++) {

                configFilteredArray.put(configArray.getJSONObject(i));

            }

            return configFilteredArray;
        } catch (JSONException e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            // On malformed JSON the error message is shown in a toast and null is returned, which
            // loadEntries then treats as a failure.
            return null;
        }
    }

    /**
     * Chooses which entries to keep from a stored integer mode. Mode 0 keeps entries whose checked
     * field is 0, mode 2 keeps 1, mode 3 keeps 2 and mode 1 keeps 4. Modes 4, 5 and 6 keep entries
     * where the first check equals 3 and the second equals 0, 1 or 2. Any other mode keeps
     * nothing. For example, mode 2 over entries with values 0, 1, 1 yields the last two.
     */
    public JSONArray loadFilteredEntries() {
        try {
            JSONArray configFilteredArray = new JSONArray();
            JSONArray configArray = null;

            // The mode preference defaults to 0, so a missing value takes this first branch.
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {

                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    if (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 0) {
                        configFilteredArray.put(configArray.getJSONObject(i));

                    }
                }

            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    if (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 1) {
                        configFilteredArray.put(configArray.getJSONObject(i));

                    }
                }

            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    if (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 2) {
                        configFilteredArray.put(configArray.getJSONObject(i));

                    }
                }

            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    if (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 4) {
                        configFilteredArray.put(configArray.getJSONObject(i));

                    }
                }

            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    // Both comparisons must hold; an entry is kept only when the first read is 3
                    // and the second is 0.
                    if ((configArray.getJSONObject(i).getInt(StringDecoder.decode("", ""))
                            == 3) &&
                            (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 0)) {

                        configFilteredArray.put(configArray.getJSONObject(i));

                    }


                }

            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5) {
                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    if ((configArray.getJSONObject(i).getInt(StringDecoder.decode("", ""))
                            == 3) &&
                            (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 1)) {

                        configFilteredArray.put(configArray.getJSONObject(i));

                    }
                }

            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {
                configArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                for (int i = 0; i < configArray.length(); i++) {
                    if ((configArray.getJSONObject(i).getInt(StringDecoder.decode("", ""))
                            == 3) &&
                            (configArray.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 2)) {

                        configFilteredArray.put(configArray.getJSONObject(i));

                    }

                }

            }

            // A boolean preference records whether at least two entries survived; onCreate and the
            // text watcher read a flag to decide whether the filter button is visible.
            if (configFilteredArray.length() >= 2) {
                prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
            } else {
                prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            }

            return configFilteredArray;

        } catch (JSONException e) {
            // A parse failure clears two boolean preferences before the toast, so no stale true
            // value from an earlier load remains.
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Sets up the screen. The theme is read first so setTheme runs before setContentView, and the
     * layout is then inflated with the right colors. Without extras the activity finishes at once.
     * Otherwise it loads the entries, wires the drag, selection, search and button callbacks, and
     * restores the saved query and scroll position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theme = SettingsManager.getInstance(this);
        prefs = PrideVexApplication.getNamedPrefs();
        prefsEditor = prefs.edit();
        setTheme(theme.isDarkTheme() ? AnimationStyles.AppThemeDark : AnimationStyles.AppThemeLight);
        setContentView(LayoutIds.activity_config_list);


        Bundle extras = getIntent().getExtras();

        // With no extras there is no list type to show, so the screen closes without touching any
        // view.
        if (extras == null)

            finish();

        else {


            searchInput = findViewById(ViewIds.search_input);
            dragList = findViewById(ViewIds.drag_list);
            TextView headerTitle = findViewById(ViewIds.header_title);
            View filterLayout = findViewById(ViewIds.filter_button);
            hintView = findViewById(ViewIds.hint_view);
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            headerTitle.setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            configType = extras.getString(StringDecoder.decode("", ""));

            // The filter button starts visible only for the first list type; the visibility is
            // computed again at the end of onCreate.
            if (Objects.equals(configType, StringDecoder.decode("", ""))) {
                headerTitle.setText(StringDecoder.decode("", ""));

                filterLayout.setVisibility(View.VISIBLE);

            } else if (Objects.equals(configType, StringDecoder.decode("", ""))) {

                headerTitle.setText(StringDecoder.decode("", ""));

                filterLayout.setVisibility(View.GONE);

            }

            dragList.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) findViewById(ViewIds.title_text)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
            ((TextView) findViewById(ViewIds.accent_text)).setTextColor(theme.getHighlightColor());
            ((TextView) findViewById(ViewIds.hint_caption)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            ((TextView) findViewById(ViewIds.info_caption)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            findViewById(ViewIds.header_bar).setBackgroundColor(theme.getPrimaryColor());
            findViewById(ViewIds.content_background).setBackgroundColor(theme.isDarkTheme() ? getResources().getColor(ColorIds.dark_background) : Color.WHITE);
            // The hint reflects the access-code flag from the last time it was set.
            hintView.setVisibility(prefs.getBoolean(FILTERING_SETTINGS, false) ? View.VISIBLE : View.GONE);


            dragList.getRecyclerView().setVerticalScrollBarEnabled(false);
            dragList.setLayoutManager(layoutManager);

            // The adapter gets the loaded items, the row layout, the drag-handle id and the list
            // type as an int; a non-numeric configType would throw NumberFormatException here.
            listAdapter = new SwipeAdapter(this, loadEntries(configType), LayoutIds.item_config,
                    ViewIds.item_handle, Integer.parseInt(configType));
            dragList.setAdapter(listAdapter, true);
            dragList.setCanDragHorizontally(false);
            dragList.setCanDragVertically(true);

            // After a drag the adapter's reordered JSON and the drop position are persisted
            // together, so the stored order and the saved position stay in step.
            dragList.setDragListListener(new DragListView.DragListListener() {

                @Override
                public void onItemMoved(int startPos, int endPos) {

                    persistPosition(listAdapter.getItemsJson(), endPos);

                }
            });

            clearButton = findViewById(ViewIds.clear_button);
            saveButton = findViewById(ViewIds.save_button);
            RelativeLayout cancelButton = findViewById(ViewIds.cancel_button);

            // Restores the query saved for this list type; an empty default means no text, and the
            // text watcher below is not yet attached, so this does not trigger filtering.
            searchInput.setText(prefs.getString(StringDecoder.decode("", "") + configType, ""));

            // Item click and selection callbacks
            listAdapter.setListener(new SwipeAdapter.Listener() {

                @Override
                public void onPositionChanged(int position) {

                    // Persists the order and position, scrolls there, then notifies
                    // onSelectionChanged with whether this is the first list type.
                    persistPosition(listAdapter.getItemsJson(), position);
                    layoutManager.scrollToPosition(position);
                    onSelectionChanged(Objects.equals(configType, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                }


                @Override
                public void onItemSelected(String selectedName) {
                    // Reloaded so that entries reflects the current stored order before the name
                    // is looked up.
                    loadEntries(configType);

                    int position = 0;

                    for (ItemRef entry : entries) {

                        String name = entry.getName();
                        int id = entry.getPosition();

                        // The scan does not stop at a match, so with duplicate names the last
                        // index wins; with no match the position stays 0.
                        if (name.equals(selectedName)) {
                            position = id;

                        }

                    }

                    // The chosen index goes into the position key for the current type; for the
                    // first type a boolean preference is also cleared.
                    if (Objects.equals(configType, StringDecoder.decode("", ""))) {
                        prefsEditor.putInt(FIRST_LIST_POSITION, position)
                                .apply();
                        prefsEditor.putBoolean(StringDecoder.decode("", ""), false)
                                .apply();

                    } else if (Objects.equals(configType, StringDecoder.decode("", ""))) {
                        prefsEditor.putInt(SECOND_LIST_POSITION, position)
                                .apply();

                    }
                    // Selection ends the screen, so the caller sees the new position on its next
                    // preference read.
                    finish();
                }
            });
            searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(filterLayout, v, actionId, event));

            searchInput.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Runs on every keystroke: saves the trimmed query, shows the clear and save
                // buttons only while the box has text, filters and redraws.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String searchText = searchInput.getText().toString().trim();

                    // Save user query
                    prefsEditor.putString(StringDecoder.decode("", "") + configType, searchText)
                            .apply();

                    // length() counts untrimmed characters, so a box holding only spaces still
                    // shows both buttons even though the filter receives an empty string.
                    clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                    saveButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

                    if (TextUtils.isEmpty(searchText)) {
                        listAdapter.filter("");

                    } else {
                        listAdapter.filter(searchText);

                    }

                    refreshList(dragList, listAdapter);
                    // The filter button needs three things at once: a stored boolean preference,
                    // the first list type, and at least two items left after filtering; for
                    // example, one match hides it.
                    filterLayout.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                            Objects.equals(configType, StringDecoder.decode("", "")) &&
                            listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
                }

                public void afterTextChanged(Editable s) {
                }
            });

            clearButton.setOnClickListener(v -> onClearClicked(layoutManager, v));
            saveButton.setOnClickListener(this::saveName);
            // The button background shows the state of a stored boolean flag: one drawable when it
            // is on, another when it is off.
            filterLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? BackgroundRes.bg_filter_on : BackgroundRes.bg_filter_off);
            filterLayout.setOnClickListener(this::onConfirmClicked);
            cancelButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
            cancelButton.setOnClickListener(this::onCancelClicked);
            findViewById(ViewIds.menu_button).setOnClickListener(this::showOptionsMenu);

            // updateSearchState returns true only for an empty query; in that case the list is
            // unfiltered and is scrolled to the position saved for its type.
            if (updateSearchState()) {
                if (Objects.equals(configType, StringDecoder.decode("", "")))
                    layoutManager.scrollToPosition(prefs.getInt(FIRST_LIST_POSITION, 0));
                else
                    layoutManager.scrollToPosition(prefs.getInt(SECOND_LIST_POSITION, 0));

            }

            // Same visibility rule as in the text watcher, now applied to the item count that
            // follows the restored query.
            filterLayout.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                    Objects.equals(configType, StringDecoder.decode("", "")) &&
                    listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * Editor action handler: persists and applies the query the same way as the text watcher,
     * updates the filter button, and hides the keyboard.
     */
    public final boolean onSearchAction(final View filterLayout, final TextView v, final int actionId, final KeyEvent event) {
        String searchText = searchInput.getText().toString().trim();

        prefsEditor.putString(StringDecoder.decode("", "") + configType, searchText)
                .apply();

        if (TextUtils.isEmpty(searchText)) {
            listAdapter.filter("");

        } else {
            listAdapter.filter(searchText);

        }

        refreshList(dragList, listAdapter);
        filterLayout.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                Objects.equals(configType, StringDecoder.decode("", "")) &&
                listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Returning false lets the platform's default editor action still run after this handler.
        return false;
    }

    /**
     * Clearing the text fires the text watcher, which already saves an empty query and resets the
     * filter; the explicit write and updateSearchState then make the empty key and the scroll to
     * the saved position certain.
     */
    public final void onClearClicked(final LinearLayoutManager layoutManager, final View view) {
        searchInput.getText().clear();

        prefsEditor.putString(StringDecoder.decode("", "") + configType, "")
                .apply();

        if (updateSearchState()) {
            if (Objects.equals(configType, StringDecoder.decode("", "")))
                layoutManager.scrollToPosition(prefs.getInt(FIRST_LIST_POSITION, 0));
            else
                layoutManager.scrollToPosition(prefs.getInt(SECOND_LIST_POSITION, 0));

        }

    }

    /**
     * Sets a stored boolean preference to true and closes the screen; the code that reads this
     * flag is not in this activity.
     */
    public final void onConfirmClicked(final View view) {
        prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
        finish();
    }

    /**
     * Closes without writing any preference, so positions and flags stay as last persisted.
     */
    public final void onCancelClicked(final View view) {
        finish();
    }

    /**
     * Builds the options menu each time it opens. Item 0 switches the access-code flag, item 1
     * opens one of the adapter's dialogs, and item 2 opens the adapter's select dialog. The flag
     * is read once here, so the click handler acts on the value the menu showed.
     */
    public final void showOptionsMenu(final View view) {
        boolean optionClicked = prefs.getBoolean(FILTERING_SETTINGS, false);

        final PopupMenu popupMenu = new PopupMenu(this, view);

        popupMenu.getMenu().add(0, 0, 0, optionClicked ?
                StringDecoder.decode("", "") : StringDecoder.decode("", ""));

        // Which labels appear depends on the theme mode and the stored mode preference; only the
        // middle branch can add item 2, and only for one list type.
        if (theme.getMode().equals(StringDecoder.decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(configType, StringDecoder.decode("", "")) ?
                    StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0
                || theme.getMode().equals(StringDecoder.decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1,
                    Objects.equals(configType, StringDecoder.decode("", "")) ?
                            StringDecoder.decode("", "") : StringDecoder.decode("", ""));

            if (Objects.equals(configType, StringDecoder.decode("", "")))
                popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));

        } else {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(configType, StringDecoder.decode("", ""))
                    ? StringDecoder.decode("", "")
                    : StringDecoder.decode("", ""));
        }


        popupMenu.setOnMenuItemClickListener(item -> {
            // When the flag is on, item 0 turns it off directly and refreshList hides the hint;
            // when off, turning it on requires the access-code dialog.
            if (item.getItemId() == 0) {
                if (optionClicked) {
                    prefsEditor.putBoolean(FILTERING_SETTINGS, false).apply();
                    refreshList(dragList, listAdapter);
                } else {
                    showEditDialog();
                }
            } else if (item.getItemId() == 1) {
                if (listAdapter != null) {
                    // toggleMode's result decides between the picker dialog and the input dialog.
                    if (listAdapter.toggleMode()) {
                        listAdapter.showPickerDialog();
                    } else {
                        listAdapter.showInputDialog();
                    }
                }
            } else if (item.getItemId() == 2) {
                if (listAdapter != null) {
                    listAdapter.showSelectDialog();
                }
            }
            popupMenu.dismiss();
            return false;
        });

        popupMenu.show();
    }

    /**
     * Handles the dialog's confirm button. The four trimmed fields are joined with decoded
     * separators and compared to the stored access code. Each empty field is reported in order,
     * from first to fourth, with a status text, a shake animation and a toast. Only an exact match
     * sets FILTERING_SETTINGS true and dismisses the dialog; otherwise the dialog stays open.
     */
    public final void validateFields(EditText editText1, EditText editText2, EditText editText3,
                                EditText editText4, TextView textView, String configString,
                                AlertDialog alertDialog, final View view) {

        // Clear the flag until the entered code matches
        prefsEditor.putBoolean(FILTERING_SETTINGS, false).apply();

        // The shake animation is loaded on every call and only started on a failed check.
        Animation shake = AnimationUtils.loadAnimation(this, AnimRes.shake);


        String field1 = editText1.getText().toString().trim();
        String field2 = editText2.getText().toString().trim();
        String field3 = editText3.getText().toString().trim();
        String field4 = editText4.getText().toString().trim();


        // The join uses separators, so the stored code must contain them in the same places; four
        // parts a, b, c, d with separator s compare as "asbscsd".
        String checkFilterString = field1 + StringDecoder.decode("", "") + field2 + StringDecoder.decode("", "")
                + field3 + StringDecoder.decode("", "") + field4;

        if (field1.isEmpty()) {
            textView.setText(StringDecoder.decode("", ""));
            textView.startAnimation(shake);
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } else if (field2.isEmpty()) {
            textView.setText(StringDecoder.decode("", ""));
            textView.startAnimation(shake);
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } else if (field3.isEmpty()) {
            textView.setText(StringDecoder.decode("", ""));
            textView.startAnimation(shake);
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } else if (field4.isEmpty()) {
            textView.setText(StringDecoder.decode("", ""));
            textView.startAnimation(shake);
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } else if (!checkFilterString.equals(configString)) {
            // On a mismatch the flag has already been cleared above, so the list is refreshed to
            // hide the hint before the error is shown.
            refreshList(dragList, listAdapter);
            textView.setText(StringDecoder.decode("", ""));
            textView.startAnimation(shake);
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } else {
            // This branch is the only path in this activity that sets the flag to true.
            prefsEditor.putBoolean(FILTERING_SETTINGS, true).apply();
            textView.clearAnimation();
            shake.cancel();
            refreshList(dragList, listAdapter);
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            alertDialog.dismiss();
        }
    }

    /**
     * Cancel leaves the flag as validateFields last set it, redraws the list, and closes the
     * dialog.
     */
    public final void onDialogCancel(final AlertDialog settingsDialog, final View view) {
        refreshList(dragList, listAdapter);
        settingsDialog.dismiss();
    }


    // Stores the position and the reordered list under the key of the current list type
    public final void persistPosition(String items, int pos) {
        // For the first list type the position goes to FIRST_LIST_POSITION and the target key is
        // chosen from the mode preference 0 through 6. For the second type the position goes to
        // SECOND_LIST_POSITION and, for any of those modes, the list goes to CONFIG_LIST. Other
        // types return without writing anything.
        try {
            String key;

            if (Objects.equals(configType, StringDecoder.decode("", ""))) {
                // A default key is set before the mode checks, so a mode outside 0–6 still has a
                // key to write to.
                key = StringDecoder.decode("", "");

                prefsEditor.putInt(FIRST_LIST_POSITION, pos).apply();

                if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    key = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    key = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    key = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                    key = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                    key = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5) {
                    key = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {
                    key = StringDecoder.decode("", "");
                }

            } else if (Objects.equals(configType, StringDecoder.decode("", ""))) {

                key = StringDecoder.decode("", "");

                prefsEditor.putInt(SECOND_LIST_POSITION, pos).apply();

                // Every mode from 0 to 6 leads to CONFIG_LIST, and any other mode keeps the
                // default key assigned above.
                if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 ||
                        prefs.getInt(StringDecoder.decode("", ""), 0) == 2 ||
                        prefs.getInt(StringDecoder.decode("", ""), 0) == 1 ||
                        prefs.getInt(StringDecoder.decode("", ""), 0) == 3 ||
                        prefs.getInt(StringDecoder.decode("", ""), 0) == 4 ||
                        prefs.getInt(StringDecoder.decode("", ""), 0) == 5 ||
                        prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {

                    key = CONFIG_LIST;

                }

            } else {
                return;

            }

            // The whole reordered list replaces the stored string, which is later parsed again as
            // a JSON array by the load methods.
            prefsEditor.putString(key, items)
                    .apply();


        } catch (Exception e) {

        }
    }


    /**
     * Syncs the clear and save buttons with the box. A non-empty query is applied and the list
     * redrawn, and the method returns false. An empty query returns true, and the caller then
     * scrolls to the saved position.
     */
    public final boolean updateSearchState() {
        String searchText = searchInput.getText().toString().trim();

        clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(searchText)) {
            return true;

        } else {
            listAdapter.filter(searchText);
            refreshList(dragList, listAdapter);
        }

        return false;
    }

    public final void onSelectionChanged(boolean server, final String configString) {
    }


    /**
     * Resets the DragListView to a new layout manager, reattaches the adapter with drag enabled
     * only vertically, and scrolls to the position saved for the current type. The hint visibility
     * is also refreshed here, so each caller that changes the flag gets the hint updated through
     * this call.
     */
    public final void refreshList(DragListView dragListView, SwipeAdapter adapter) {
        // A new manager is created on each call, so the manager captured in onCreate no longer
        // drives the view after the first refresh.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        hintView.setVisibility(prefs.getBoolean(FILTERING_SETTINGS, false) ? View.VISIBLE : View.GONE);

        dragListView.setLayoutManager(layoutManager);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCanDragVertically(true);

        // The first type uses FIRST_LIST_POSITION; any other value, including an unmatched type,
        // uses SECOND_LIST_POSITION.
        if (Objects.equals(configType, StringDecoder.decode("", ""))) {
            layoutManager.scrollToPosition(prefs.getInt(FIRST_LIST_POSITION, 0));
        } else {
            layoutManager.scrollToPosition(prefs.getInt(SECOND_LIST_POSITION, 0));
        }
    }


    /**
     * Opens the four-field access-code dialog. Without a stored code only a toast is shown. Each
     * field is prefilled from its own preference and saved back on every change, so partly typed
     * input survives the dialog closing.
     */
    public final void showEditDialog() {
        // The code that the four fields must match
        String configString = prefs.getString(ACCESS_CODE, "");

        // An empty ACCESS_CODE means there is nothing to match, so no dialog is created.
        if (configString.isEmpty()) {
            AppUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            return;

        }

        // The hint is hidden while the dialog is open; refreshList in validateFields or
        // onDialogCancel sets it again.
        hintView.setVisibility(View.GONE);

        View settingsView = LayoutInflater.from(this).inflate(LayoutIds.dialog_access_code, null);

        // The dialog theme comes from theme.getAccentColor(), which is passed as the builder's
        // theme argument.
        final AlertDialog dialog = new AlertDialog.Builder(this, theme.getAccentColor()).create();

        EditText editTextFirstKey = (EditText) settingsView.findViewById(ViewIds.code_first);
        EditText editTextSecondKey = (EditText) settingsView.findViewById(ViewIds.code_second);
        EditText editTextThirdKey = (EditText) settingsView.findViewById(ViewIds.code_third);
        EditText editTextFourthKey = (EditText) settingsView.findViewById(ViewIds.code_fourth);
        TextView textViewStatus = (TextView) settingsView.findViewById(ViewIds.status_text);
        View dialogHeader = settingsView.findViewById(ViewIds.dialog_header);
        TextView textViewHeaderTitle = (TextView) settingsView.findViewById(ViewIds.dialog_title);
        TextView textViewDescription = (TextView) settingsView.findViewById(ViewIds.dialog_description);
        View confirmButton = settingsView.findViewById(ViewIds.dialog_confirm);
        View cancelButton = settingsView.findViewById(ViewIds.dialog_cancel);

        dialogHeader.setBackgroundColor(theme.getPrimaryColor());
        textViewHeaderTitle.setTextColor(theme.getPrimaryColor());
        textViewDescription.setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        textViewStatus.setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        // Prefilling runs before the watchers are attached, so restoring these values does not
        // write them back or move focus.
        editTextFirstKey.setText(prefs.getString(StringDecoder.decode("", ""), ""));
        editTextSecondKey.setText(prefs.getString(StringDecoder.decode("", ""), ""));
        editTextThirdKey.setText(prefs.getString(StringDecoder.decode("", ""), ""));
        editTextFourthKey.setText(prefs.getString(StringDecoder.decode("", ""), ""));

        textViewStatus.setText(StringDecoder.decode("", ""));

        // The code string is captured when the dialog opens, so a change to ACCESS_CODE while the
        // dialog is open is not seen.
        confirmButton.setOnClickListener(v -> validateFields(editTextFirstKey, editTextSecondKey, editTextThirdKey, editTextFourthKey, textViewStatus, configString, dialog, v));
        cancelButton.setOnClickListener(view -> onDialogCancel(dialog, view));

        editTextFirstKey.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefsEditor.putString(StringDecoder.decode("", ""), editTextFirstKey.getText().toString().trim()).apply();

                // Focus moves forward as soon as a field holds exactly one character; typing a
                // second character into the same field does not move it again.
                if (editTextFirstKey.getText().toString().length() == 1) {
                    editTextSecondKey.requestFocus();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        editTextSecondKey.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefsEditor.putString(StringDecoder.decode("", ""), editTextSecondKey.getText().toString().trim()).apply();

                if (editTextSecondKey.getText().toString().length() == 1) {
                    editTextThirdKey.requestFocus();
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        editTextThirdKey.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefsEditor.putString(StringDecoder.decode("", ""), editTextThirdKey.getText().toString().trim()).apply();

                if (editTextThirdKey.getText().toString().length() == 1) {
                    editTextFourthKey.requestFocus();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The last field only saves its value; there is no next field to focus.
        editTextFourthKey.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefsEditor.putString(StringDecoder.decode("", ""), editTextFourthKey.getText().toString().trim()).apply();

            }

            public void afterTextChanged(Editable s) {
            }
        });


        dialog.setView(settingsView);
        // Not cancelable, so back or outside taps do not close it; only the confirm and cancel
        // handlers dismiss it.
        dialog.setCancelable(false);

        // The window exists only after create(), so the enter and exit animation style is set on
        // it before show().
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.DialogAnimation;

        dialog.show();
    }
}
