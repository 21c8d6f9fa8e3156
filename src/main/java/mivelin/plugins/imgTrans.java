/*
 * Cordova plugin bridging a JavaScript call to native navigation: Cordova calls execute with an
 * action name, and the single action handled here starts an Android activity from the plugin's
 * host activity.
 */
package mivelin.plugins;

import android.content.Intent;
import android.util.Log;

import com.tortador.mr101.app.StartUpActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens StartUpActivity when "coolMethod" is called from JavaScript.
 */
public class imgTrans extends CordovaPlugin {
    private static final String TAG = "imgTrans";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("coolMethod")) {
            Intent intent = new Intent(cordova.getActivity().getBaseContext(), StartUpActivity.class);
            cordova.getActivity().startActivity(intent);
            // Returning true tells Cordova the action was handled; nothing is sent back through
            // callbackContext on this path.
            return true;
        }
        // Returning false makes Cordova report an invalid action to the JavaScript caller.
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        Log.d(TAG, "execute message: " + message);
        // A null or empty message goes to the error callback; any other string is echoed back to
        // success.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
