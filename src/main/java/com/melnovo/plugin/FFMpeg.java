/*
 * Cordova plugin with two actions for JavaScript. "exec" runs an FFmpeg command string on the
 * plugin thread pool and reports its return code. "probe" reads media information for a path and
 * returns the raw text, or the last command output on failure. Any other action returns false, so
 * Cordova treats it as unknown.
 */
package com.melnovo.plugin;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FFMpeg extends CordovaPlugin {

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        boolean didExecute = true;

        if (action.equals("exec")) {
            // A non-zero return code still goes through success, so callers must check the number.
            // Only a missing argument reaches error, and it reports 0.
            cordova.getThreadPool().execute(() -> {
                int returnCode = 0;
                try {
                    returnCode = FFmpeg.execute(data.getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(returnCode);
                    return;
                }

                // handle returnCode
                Log.i("mobile-ffmpeg", String.format("Command execution %s.", returnCode == 0 ? "completed successfully" : "failed with rc=" + returnCode));
                callbackContext.success(returnCode);
            });
        } else if (action.equals("probe")) {
            // Runs synchronously inside execute rather than on the pool. Success is judged by
            // Config's last return code, not by mediaInformation.
            MediaInformation mediaInformation = FFprobe.getMediaInformation(data.getString(0));

            int returnCode = Config.getLastReturnCode();

            if (returnCode == 0) {
                callbackContext.success(mediaInformation.getRawInformation());
            } else {
                callbackContext.error(Config.getLastCommandOutput());
            }
        } else {
            didExecute = false;
        }

        return didExecute;
    }

}
