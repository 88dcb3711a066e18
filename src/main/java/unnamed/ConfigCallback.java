package unnamed;

import org.json.JSONObject;

/** Receives the config an editor dialog has built when its save button is pressed. */
public interface ConfigCallback {
    void onConfigReady(JSONObject config);
}
