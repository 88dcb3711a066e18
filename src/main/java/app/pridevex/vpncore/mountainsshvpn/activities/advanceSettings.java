/*
 * Advanced settings screen that binds nine text fields and nine check boxes to the shared config
 * returned by getConfig(). onCreate finds the views through id arrays, attaches listeners, then
 * fills the inputs from stored values; edits and toggles are then written straight back through
 * config setters. Most check boxes can be toggled two ways, by a direct click (handleOptionClick)
 * or by clicking their row (handleCheckClick), and both paths call the same setters. The lock
 * flag, read once from Logger.isLocked(), disables the inputs, stops row clicks from toggling and
 * keeps the profile dialog from showing. Back navigation relaunches OpenVPNClient.
 */
package app.pridevex.vpncore.mountainsshvpn.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.ProfileDialog;
import unnamed.ResourceIds;
import unnamed.StringDecoder;
import unnamed.ViewIds;

public class advanceSettings extends OpenVPNClientBase {
    /**
     * Slot order follows editTextIds in onCreate; each TextWatcher and the load at the end of
     * onCreate address fields by these fixed indices, so reordering the id array shifts which
     * config value each field edits.
     */
    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] inputLayouts = new TextInputLayout[9];
    /**
     * Indices 0 to 8 follow checkBoxIds, and both click handlers read these fixed indices; index 0
     * is connect-on-boot, which has no row in rowIds and so changes only by a direct click on the
     * box.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    /**
     * Filled in rowIds order by a loop bounded by rowIds.length.
     */
    public final View[] views = new View[13];
    /**
     * Counters for the setup loops in onCreate, kept as fields; when setup completes they equal
     * the number of items bound, e.g. editIndex ends at 9 and viewIndex at 11.
     */
    public int layoutIndex = 0;
    public int editIndex = 0;
    public int checkIndex = 0;
    public int viewIndex =0;

    @Override
    public void onBackPressed() {
        // Starts OpenVPNClient explicitly, with no transition animation, and finishes instead of
        // relying on the back stack; the toolbar arrow only calls finish(), so the two exits
        // behave differently.
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getConfig().getThemeColor());
        setContentView(LayoutIds.advance_settings);

        Toolbar toolbar = findViewById(ViewIds.toolbar_main);

        toolbar.setTitle(resString(ResourceIds.app_name));

        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getThemeColor());
        // Text and the navigation icon contrast the theme color: black text and the dark arrow on
        // a light theme, white text and the light arrow otherwise.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        toolbar.setNavigationIcon(getConfig().isLightTheme() ? BackgroundRes.backnav_dark : BackgroundRes.backnav_light);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> finish());

        // Any exception during setup lands in the catch below, for example a view id absent from
        // the layout that makes findViewById return null; setup stops at that point, and later
        // listeners and stored values are not applied.
        try{
            // Eleven clickable rows; ads_section, general_section and custom_vpn match no branch
            // of handleCheckClick, so clicking them does nothing.
            int[] rowIds = {
                    ViewIds.ads_section,
                    ViewIds.profile_top_check_admob,
                    ViewIds.profile_top_check_fclog,
                    ViewIds.profile_top_check_mint_vpn,
                    ViewIds.profile_top_check_fb_bn,
                    ViewIds.profile_top_check_fbad,
                    ViewIds.profile_top_check_dns_bypass,
                    ViewIds.profile_top_check_nh_core,
                    ViewIds.profile_top_check_dtls,
                    ViewIds.general_section,
                    ViewIds.custom_vpn
            };

            // The order here defines the checkBoxes indices used throughout the class.
            int[] checkBoxIds = {
                    ViewIds.profile_check_connect_on_boot,
                    ViewIds.profile_check_admob,
                    ViewIds.profile_check_fclog,
                    ViewIds.profile_check_mint_vpn,
                    ViewIds.profile_check_fb_bn,
                    ViewIds.profile_check_fbad,
                    ViewIds.profile_check_dns_bypass,
                    ViewIds.profile_check_nh_core,
                    ViewIds.profile_check_dtls
            };

            // inputLayoutIds and editTextIds are parallel: entry i of each belongs to the same
            // field.
            int[] inputLayoutIds = {
                    ViewIds.inputLayout_project_id,
                    ViewIds.inputLayout_bugs,
                    ViewIds.inputLayout_features,
                    ViewIds.inputLayout_updates,
                    ViewIds.inputLayout_mint_vpn_version,
                    ViewIds.inputLayout_udgpw_status,
                    ViewIds.inputLayout_dns_servers,
                    ViewIds.inputLayout_dns_domain,
                    ViewIds.inputLayout_udgpw
            };

            int[] editTextIds = {
                    ViewIds.field_project_id,
                    ViewIds.field_bugs,
                    ViewIds.field_features,
                    ViewIds.field_updates,
                    ViewIds.field_mint_vpn_version,
                    ViewIds.field_udgpw_status,
                    ViewIds.field_dns_servers,
                    ViewIds.field_dns_domain,
                    ViewIds.field_udgpw
            };
            // When locked, the fields and check boxes cannot be edited
            boolean locked = Logger.isLocked();

            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = findViewById(editTextIds[editIndex]);
                // A locked screen disables the fields, so the watchers below then fire only from
                // the setText calls at the end of onCreate.
                editTexts[editIndex].setEnabled(!locked);
                // Field text size is fixed at 9 density-independent pixels.
                editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }

            for (layoutIndex = 0; layoutIndex < inputLayouts.length; layoutIndex++) {
                inputLayouts[layoutIndex] = findViewById(inputLayoutIds[layoutIndex]);
                // The box outline uses the same theme color as the toolbar.
                inputLayouts[layoutIndex].setBoxStrokeColor(getConfig().getThemeColor());
            }

            // Watchers are attached before the stored values are loaded, so the setText calls near
            // the end of onCreate also fire them and write the trimmed values back to config.
            // onTextChanged runs on every change, so config is updated per keystroke; the other
            // two callbacks are empty but required by TextWatcher.
            editTexts[0].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String projectId = editTexts[0].getText().toString().trim();
                    getConfig().setProjectId(projectId);
                }
            });

            editTexts[1].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Both parts are read from their fields and joined with a decoded separator,
                    // so editing either field stores the combined value, not only its own part.
                    String bugs = editTexts[1].getText().toString().trim();
                    String features = editTexts[2].getText().toString().trim();
                    getConfig().setBugsAndFeatures(bugs + StringDecoder.decode("","") + features);
                }
            });

            // Same combined write as the bugs watcher, so the stored value stays in step whichever
            // of the two fields changes.
            editTexts[2].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String bugs = editTexts[1].getText().toString().trim();
                    String features = editTexts[2].getText().toString().trim();
                    getConfig().setBugsAndFeatures(bugs + StringDecoder.decode("","") + features);
                }
            });

            editTexts[3].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String updates = editTexts[3].getText().toString().trim();
                    getConfig().setUpdates(updates);
                }
            });

            editTexts[4].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String mintVpnVersion = editTexts[4].getText().toString().trim();
                    getConfig().setMintVpnVersion(mintVpnVersion);
                }
            });

            editTexts[5].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String udgpwStatus = editTexts[5].getText().toString().trim();
                    try {
                        // An empty field is replaced by a decoded default string before parsing; "
                        // 42 " is trimmed to "42" and stored as 42, while "4x2" throws and is
                        // skipped.
                        getConfig().setUdgpwStatus(Integer.parseInt(udgpwStatus.isEmpty() ? StringDecoder.decode("","") : udgpwStatus));
                    } catch (NumberFormatException ignored) {
                        // not a whole number in int range: nothing is saved
                    }
                }
            });

            editTexts[6].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String dnsServers = editTexts[6].getText().toString().trim();
                    getConfig().setDnsServers(dnsServers);
                }
            });

            editTexts[7].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String dnsDomain = editTexts[7].getText().toString().trim();
                    getConfig().setDnsDomain(dnsDomain);
                }
            });

            editTexts[8].addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String udgpw = editTexts[8].getText().toString().trim();
                    try {
                        // Same parsing as the status field: empty text uses the decoded default,
                        // and text that is not an integer leaves the stored value unchanged.
                        getConfig().setUdgpw(Integer.parseInt(udgpw.isEmpty() ? StringDecoder.decode("","") : udgpw));
                    } catch (NumberFormatException ignored) {
                        // not a whole number in int range: nothing is saved
                    }
                }
            });

            for (viewIndex = 0; viewIndex < rowIds.length; viewIndex++) {
                this.views[viewIndex] = findViewById(rowIds[viewIndex]);
                // The handler receives locked as captured here, read once in onCreate; a later
                // change to the lock state takes effect only when the screen is created again.
                this.views[viewIndex].setOnClickListener(v -> handleCheckClick(locked, v));
            }

            for (checkIndex = 0; checkIndex < checkBoxIds.length; checkIndex++) {
                checkBoxes[checkIndex] = findViewById(checkBoxIds[checkIndex]);
                // A check box flips its own checked state before the click listener runs, so
                // handleOptionClick reads the new state; when locked, the disabled boxes receive
                // no clicks at all.
                checkBoxes[checkIndex].setOnClickListener(this::handleOptionClick);
                checkBoxes[checkIndex].setEnabled(!locked);
                // Check marks are tinted with the theme color.
                checkBoxes[checkIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
            }

            TextView firstLabel = findViewById(ViewIds.txt_a);
            TextView secondLabel = findViewById(ViewIds.txt_b);

            // Initial label text; RefreshListener repeats these same calls after the dialog
            // closes.
            firstLabel.setText(StringDecoder.decode("","") + getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
            secondLabel.setText(StringDecoder.decode("","") + getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

            // Both labels are handed to the dialog's listener so it can refresh them when the
            // dialog closes.
            findViewById(ViewIds.service_codes).setOnClickListener(v -> showEditDialog(firstLabel, secondLabel, locked, v));

            // The stored pair is read into a local before any setText. Setting field 1 fires its
            // watcher, which saves field 1 joined with whatever field 2 holds at that moment, so
            // reading the pair from config afterwards could lose the features part.
            String[] bugsAndFeatures = getConfig().getBugsAndFeatures();
            editTexts[0].setText(getConfig().getProjectId());
            editTexts[1].setText(bugsAndFeatures[0]);
            editTexts[2].setText(bugsAndFeatures[1]);
            editTexts[3].setText(getConfig().getUpdates());
            editTexts[4].setText(getConfig().getMintVpnVersion());
            // Integers are shown as text; their watchers parse the text back, so loading leaves
            // the stored numbers as they were.
            editTexts[5].setText(String.valueOf(getConfig().getUdgpwStatus()));
            editTexts[6].setText(getConfig().getDnsServers());
            editTexts[7].setText(getConfig().getDnsDomain());
            editTexts[8].setText(String.valueOf(getConfig().getUdgpw()));

            // setChecked does not invoke click listeners, so loading these states writes nothing
            // to config.
            checkBoxes[0].setChecked(getConfig().isAutoStartEnabled());
            checkBoxes[1].setChecked(getConfig().isAdmobEnabled());
            checkBoxes[2].setChecked(getConfig().isFclogEnabled());
            checkBoxes[3].setChecked(getConfig().isMintVpnEnabled());
            checkBoxes[4].setChecked(getConfig().isFbBnEnabled());
            checkBoxes[5].setChecked(getConfig().isFbadEnabled());
            checkBoxes[6].setChecked(getConfig().isDnsBypassEnabled());
            checkBoxes[7].setChecked(getConfig().isNhCoreEnabled());
            checkBoxes[8].setChecked(getConfig().isDtlsEnabled());

            // The general section title takes the theme color as well.
            TextView generalTitle = findViewById(ViewIds.profile_section_general);
            generalTitle.setTextColor(getConfig().getThemeColor());
        } catch(Exception e) {
            // Reports the failure through AppUtils.showToast with a decoded string and the
            // exception message; the screen stays open with whatever setup finished before the
            // throw.
            AppUtils.showToast(StringDecoder.decode("",""), e.getMessage());
        }
    }

    public final void handleOptionClick(View v) {
        // Dispatches on the clicked box's id; an id outside these nine branches is ignored.
        if (v.getId() == ViewIds.profile_check_connect_on_boot) {
            getConfig().setAutoStart(checkBoxes[0].isChecked());
        } else if (v.getId() == ViewIds.profile_check_admob) {
            getConfig().setAdmobEnabled(checkBoxes[1].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_fclog) {
            getConfig().setFclogEnabled(checkBoxes[2].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_mint_vpn) {
            getConfig().setMintVpnEnabled(checkBoxes[3].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_fb_bn) {
            getConfig().setFbBnEnabled(checkBoxes[4].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_fbad) {
            getConfig().setFbadEnabled(checkBoxes[5].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_dns_bypass) {
            getConfig().setDnsBypassEnabled(checkBoxes[6].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_nh_core) {
            getConfig().setNhCoreEnabled(checkBoxes[7].isChecked());
        } else if (v.getId() ==ViewIds.profile_check_dtls) {
            getConfig().setDtlsEnabled(checkBoxes[8].isChecked());
        }
    }

    // Clicking a row toggles its check box unless editing is locked
    public final void handleCheckClick(boolean locked, View v) {
        // Each branch flips the box only when unlocked, then writes its current state. setChecked
        // fires no click listener, so the config write here is needed; when locked, the setter
        // just rewrites the unchanged value.
        if (v.getId() == ViewIds.profile_top_check_admob) {
            if (!locked) checkBoxes[1].setChecked(!checkBoxes[1].isChecked());
            getConfig().setAdmobEnabled(checkBoxes[1].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_fclog) {
            if (!locked) checkBoxes[2].setChecked(!checkBoxes[2].isChecked());
            getConfig().setFclogEnabled(checkBoxes[2].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_mint_vpn) {
            if (!locked) checkBoxes[3].setChecked(!checkBoxes[3].isChecked());
            getConfig().setMintVpnEnabled(checkBoxes[3].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_fb_bn) {
            if (!locked) checkBoxes[4].setChecked(!checkBoxes[4].isChecked());
            getConfig().setFbBnEnabled(checkBoxes[4].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_fbad) {
            if (!locked) checkBoxes[5].setChecked(!checkBoxes[5].isChecked());
            getConfig().setFbadEnabled(checkBoxes[5].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_dns_bypass) {
            if (!locked) checkBoxes[6].setChecked(!checkBoxes[6].isChecked());
            getConfig().setDnsBypassEnabled(checkBoxes[6].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_nh_core) {
            if (!locked) checkBoxes[7].setChecked(!checkBoxes[7].isChecked());
            getConfig().setNhCoreEnabled(checkBoxes[7].isChecked());
        } else if (v.getId() == ViewIds.profile_top_check_dtls) {
            if (!locked) checkBoxes[8].setChecked(!checkBoxes[8].isChecked());
            getConfig().setDtlsEnabled(checkBoxes[8].isChecked());
        }
    }

    /**
     * The dialog and its RefreshListener are built on every click but shown only when unlocked, so
     * a click while locked has no visible effect.
     */
    public final void showEditDialog(TextView firstLabel, TextView secondLabel, boolean locked, View v) {
        ProfileDialog dialog = new ProfileDialog(this);
        dialog.setListener(new RefreshListener(this, firstLabel, secondLabel));

        if (!locked) dialog.show();
    }
}
