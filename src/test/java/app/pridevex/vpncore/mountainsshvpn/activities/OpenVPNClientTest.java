package app.pridevex.vpncore.mountainsshvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.R;
import app.pridevex.vpncore.mountainsshvpn.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;
import app.pridevex.vpncore.mountainsshvpn.view.swipe.SwipeAdapter;
import unnamed.ConfigDialog;
import unnamed.ItemEntry;
import unnamed.LayoutIds;
import unnamed.ProfileEditor;
import unnamed.ServerConfigDialog;
import unnamed.SettingsManager;
import unnamed.StringDecoder;
import unnamed.ViewIds;

/**
 * The main screen's jobs. Rows are not laid out where configs are stored: creating a row stops at
 * SwipeAdapter.java:458 (the filtering flag is read as a boolean under the hidden key "" that holds the config list),
 * and Add stops in ConfigDialog's constructor (SettingsManager.isDarkTheme() reads the Application's int under "").
 * The editors and rows are checked further with the stored values removed first ({@link #withoutStoredValues}).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    /** The key of a config's name (hidden). */
    private static final String NAME = StringDecoder.decode("", "");

    @After
    public void serviceNotRunning() {
        PrideVexService.isRunning = false;
    }

    @Test
    public void storedConfigsReachTheListAndSelectingOneStoresItsPosition() throws Exception {
        OpenVPNClient main = withConfigs("first", "second");
        SwipeAdapter list = main.listAdapter;

        assertSame(list, ((RecyclerView) main.findViewById(R.id.config_list)).getAdapter());
        assertEquals(2, list.getItemCount());
        assertEquals("first", list.getItemName(0));
        assertEquals("second", list.getItemName(1));

        list.listener.onItemSelected("second");
        assertEquals(1, main.getPref().getInt(ConfigSpinnerAdapter.SECOND_LIST_POSITION, -1));
    }

    @Test
    public void theEditorsConfigIsAddedAfterTheStoredOnes() throws Exception {
        OpenVPNClient main = withConfigs("first", "second");
        SwipeAdapter list = main.listAdapter;

        // what the editor hands to its callback on submit
        list.addItemFromInput(new ArrayList<>(), new JSONObject().put(NAME, "third"));
        assertEquals(3, list.getItemCount());
        assertEquals("first", list.getItemName(0));
        assertEquals("third", list.getItemName(2));
        assertEquals(2, list.getItemId(2));
        // the list's JSON is stored under the same hidden key just before the position, so only the position stays
        assertEquals(2, main.getPref().getInt(ConfigSpinnerAdapter.SECOND_LIST_POSITION, -1));
    }

    @Test
    public void aFilteredListKeepsItsHiddenEntriesWhenOneIsAdded() throws Exception {
        OpenVPNClient main = withConfigs("first", "second");
        SwipeAdapter list = main.listAdapter;

        list.filter("sec");
        assertEquals(1, list.getItemCount());
        list.addItemFromInput(new ArrayList<>(), new JSONObject().put(NAME, "third"));
        assertEquals(3, list.getItemCount());
        assertEquals("first", list.getItemName(0));
        assertEquals("third", list.getItemName(2));
    }

    @Test
    public void aReusedRowHidesTheNoteOfItsLastEntry() throws Exception {
        OpenVPNClient main = withoutStoredValues();
        // a mode 0 list (the config list screen's); the one hidden key holds the name and the note
        ArrayList<ItemEntry> entries = new ArrayList<>();
        entries.add(new ItemEntry(0L, new JSONObject().put(NAME, "note").toString()));
        entries.add(new ItemEntry(1L, new JSONObject().put(NAME, "").toString()));
        SwipeAdapter list = new SwipeAdapter(main, entries, LayoutIds.item_config, ViewIds.item_handle, 0);
        SwipeAdapter.ViewHolder row = list.onCreateViewHolder(new FrameLayout(main), 0);

        list.bindItem(row, 0);
        assertEquals(View.VISIBLE, row.noteView.getVisibility());
        list.bindItem(row, 1);
        assertEquals(View.GONE, row.noteView.getVisibility());
    }

    @Test
    public void theEditorsShowTheStoredValues() throws Exception {
        OpenVPNClient main = withoutStoredValues();
        // every key is "", so each editor reads the one stored value for all its fields

        ConfigDialog config = new ConfigDialog(main);
        config.fillFromJson(new JSONObject().put(NAME, "4142"));
        assertEquals(FileUtils.hexToString("4142"), config.sourceField.getText().toString());

        ServerConfigDialog server = new ServerConfigDialog(main);
        server.fillFromJson(new JSONObject().put(NAME, 2));
        assertEquals(2, server.serverSpinner.getSelectedItemPosition());

        // an older profile without the keys is still loaded to its end: its type replaces the one last chosen
        PrideVexApplication.getNamedPrefs().edit().putInt(NAME, 2).commit();
        ProfileEditor profile = new ProfileEditor(main);
        profile.loadFromJson(new JSONObject());
        assertEquals(0, profile.typeSpinner.getSelectedItemPosition());
    }

    @Test
    public void connectStartsTheServiceOnceAllowedAndStopsItWhileRunning() {
        Activity main = open().setup().get();
        ShadowActivity screen = shadowOf(main);
        screen.getNextStartedService(); // the bind

        ShadowVpnService.setPrepareResult(null);
        main.findViewById(R.id.connect_button).performClick();
        assertService(PrideVexService.ACTION_START, screen.getNextStartedService());

        // VPN permission not yet given: it is asked for, and the service starts only when it is granted
        Intent permission = new Intent().setClassName("com.android.vpndialogs", "ConfirmDialog");
        ShadowVpnService.setPrepareResult(permission);
        main.findViewById(R.id.connect_button).performClick();
        assertNull(screen.getNextStartedService());
        assertSame(permission, screen.getNextStartedActivityForResult().intent);
        screen.receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedService());
        main.findViewById(R.id.connect_button).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertService(PrideVexService.ACTION_START, screen.getNextStartedService());

        // running: stopped without asking for the permission (the hidden start and stop actions are both "")
        PrideVexService.isRunning = true;
        main.findViewById(R.id.connect_button).performClick();
        assertNull(screen.getNextStartedActivityForResult());
        assertService(PrideVexService.ACTION_STOP, screen.getNextStartedService());
    }

    private static void assertService(String action, Intent started) {
        assertEquals(PrideVexService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    /** The main screen created over the given stored configs (not laid out, see above). */
    private static OpenVPNClient withConfigs(String... names) throws Exception {
        JSONArray configs = new JSONArray();
        for (String name : names) {
            configs.put(new JSONObject().put(NAME, name));
        }
        PrideVexApplication.getNamedPrefs().edit().putString(ConfigSpinnerAdapter.CONFIG_LIST, configs.toString()).commit();
        return open().create().get();
    }

    /** The main screen, then both preference stores emptied (also the int the Application stores under ""). */
    private static OpenVPNClient withoutStoredValues() {
        OpenVPNClient main = open().create().get();
        new SettingsManager(main); // its stores are static: they may still be an earlier test's
        PrideVexApplication.getDefaultPrefs().edit().clear().commit();
        PrideVexApplication.getNamedPrefs().edit().clear().commit();
        return main;
    }

    /** The main screen as ScreensTest opens it: its bound service answers with the service's own binder. */
    private static ActivityController<OpenVPNClient> open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrideVexService.class),
                Robolectric.buildService(PrideVexService.class).create().get().onBind(null));
        return Robolectric.buildActivity(OpenVPNClient.class);
    }
}
