/*
 * Keeps a list of device IDs in the Share key-value store and hourly text files of attention and
 * noise samples, and posts both to HTTP endpoints through one Volley request queue. saveDevice
 * adds a pending entry and starts uploadDevice, which sends pending entries one at a time and sets
 * each to true once the server answers with code zero. saveAttention appends one JSON line per
 * sample to the current hour's file. findAttention picks an hour that is over, convertAttention
 * folds that file's lines into one JSON body, and uploadAttention posts it, deletes the file on
 * success and looks for the next one. The constructor must run first because it builds the queue
 * and reads the app and phone details sent with each upload.
 */
package com.example.yy.bleupdateshowresult.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welnelix.esalgosdkb.ESAlgoSDKB;
import com.es.esalgosupport.Share;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private String TAG = "UploadUtil";
    /**
     * Created once in the constructor and shared by the device and attention uploads.
     */
    private RequestQueue requestQueue;
    /**
     * Hour-level pattern that names the sample files. saveAttention and findAttention both format
     * the current time with it, so the file being written matches the one findAttention leaves
     * out.
     */
    public SimpleDateFormat sdfH = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);
    private Context context;

    /**
     * Builds the request queue and reads the app and phone details before any save or upload call
     * can use them.
     */
    public UploadUtil(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        initInfo();
    }

    /**
     * When true, convertAttention also writes an ATT_-prefixed summary next to each file it
     * converts. The upload runs either way.
     */
    public boolean bTest = true;

    /**
     * Filled once by initInfo and copied into every attention upload body.
     */
    private String phoneId="";
    private String packageName="";
    private String versionName="";

    private int versionCode = 0;
    private String appName = "";
    /**
     * phoneId and packageName are set before the lookup. If getPackageInfo throws
     * NameNotFoundException, versionName, versionCode and appName keep their defaults of empty
     * strings and 0, and uploads still carry those defaults.
     */
    private void initInfo() {
        phoneId = getPhoneId();
        packageName = context.getPackageName();
        try {
            PackageInfo packageInfo=context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),0);
            versionName=packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            appName=context.getApplicationContext()
                            .getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one digit per listed Build field, the field's length modulo 10, so the thirteen
     * fields give a 15-character string. For example, a BRAND of length 12 contributes the digit
     * 2. Devices whose fields have the same lengths get the same ID.
     */
    private String getPhoneId(){
        // "35" followed by one digit per build property length
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() %10)+ (Build.BRAND.length() %10) + (Build.CPU_ABI.length() %10) + (Build.DEVICE.length() %10) + (Build.DISPLAY.length() %10) + (Build.HOST.length() %10) + (Build.ID.length() %10) + (Build.MANUFACTURER.length() %10) + (Build.MODEL.length() %10) + (Build.PRODUCT.length() %10) + (Build.TAGS.length() %10) + (Build.TYPE.length() %10) + (Build.USER.length() %10) ;
        return m_szDevIDShort;
    }

    /**
     * Prefix shared by the Share keys for devices and by the hourly sample file names.
     * findAttention selects files by this prefix.
     */
    private final String DEVICE="DEVICE_";

    /**
     * Stores at most one entry per device ID: key DEVICE_<id>_<millis> with value false, which
     * means not yet sent. If any key for this ID already exists, sent or not, nothing is added, so
     * the first save time is the one reported. The upload thread starts whether or not an entry
     * was added, so each call also retries earlier devices that are still unsent.
     */
    public void saveDevice(String _deviceID) {
        Log.i(TAG, "saveDevice " + _deviceID);
        String _key = DEVICE + _deviceID + "_";
        boolean bExist = false;
        Map<String, ?> map = Share.getAll();
        for (String key : map.keySet()) {
            if (key.startsWith(_key)) {
                bExist = true;
                Log.i(TAG, "startsWith " + key);
            }
        }
        Log.i(TAG, "getDevice " + bExist);
        if (!bExist) {
            Share.put(_key + System.currentTimeMillis(), false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadDevice();
            }
        }).start();
    }

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Picks the first DEVICE_ key whose value is false, in the map's iteration order, and posts
     * it. An empty key means nothing is pending, and no request is made. On code zero the entry is
     * set to true and the method calls itself to send the next, so pending devices go out one per
     * response. Errors and non-zero codes are only logged, which leaves the entry false for the
     * next saveDevice.
     */
    private synchronized void uploadDevice() {//上传本地设备信息
        String key = "";
        Map<String, ?> map = Share.getAll();
        for (String _key : map.keySet()) {
            if (!_key.startsWith(DEVICE)) {
                continue;
            }
            boolean bActive = (boolean) Share.get(_key, false);
            if (!bActive) {
                key = _key;
                break;
            }
        }
        Log.i(TAG, "uploadDevice " + key);
        if (!key.isEmpty()) {
            // For a key DEVICE_A1_<millis>, index 1 gives the device ID A1 and index 2 gives the
            // save time in milliseconds. That time is formatted below as yyyy-MM-dd HH:mm:ss.
            String deviceID = key.split("_")[1];
            String timeSerail = key.split("_")[2];
            String url = "http://api.sample-host.example:8092/device/device/deviceInfoAction/activeDevice";
            url += "?deviceId=" + deviceID;
            url += "&userId=";
            url += "&connectionTime=" + simpleDateFormat.format(Long.parseLong(timeSerail));

            // key is reassigned in the loop, so the anonymous listener cannot capture it. This
            // effectively final copy lets the listener mark exactly the entry this request was
            // built for.
            String keyPost = key;
            StringRequest stringRequest = new StringRequest
                    (Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            Log.i(TAG, "onResponse " + res);
                            try {
                                JSONObject response = new JSONObject(res);
                                if (response.has("code")) {
                                    int code = response.getInt("code");
                                    if (code == 0) {
                                        Share.put(keyPost, true);
                                        Log.i(TAG, "removeDevice " + keyPost);
                                        uploadDevice();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "onErrorResponse " + error.getLocalizedMessage());
                        }
                    });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Every call appends one line to the file for the current hour (DEVICE_ plus the yyyy-MM-dd HH
     * stamp), so all samples within an hour share one file. If building the object throws, the
     * line is still written with whatever fields were already set.
     */
    public void saveAttention(int att,int noise) {
        String filePath = ESAlgoSDKB.getDir() + File.separator + DEVICE + sdfH.format(new Date()) + ".txt";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("upload_time", System.currentTimeMillis() / 1000);  //服务器到秒
            jsonObject.put("concentration", att);
            jsonObject.put("noise_data_str", noise);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        write(filePath, jsonObject.toString() + "\n", true);
    }

    /**
     * Creates the file when it is missing, then appends to it or overwrites it according to
     * bAppend. Any failure is printed and swallowed, so callers get no signal and the text is
     * lost.
     */
    private void write(String fileName, String text, boolean bAppend) {
        File file = new File(fileName);
        try {
            if (!file.exists() || !file.isFile()) {
                boolean bCreate = file.createNewFile();
                Log.i(TAG, "bCreate " + fileName + " " + bCreate);
            }
            if (file.exists()) {
                FileWriter fileWriter = new FileWriter(file, bAppend);
                String txt1 = new String(text.getBytes(), "UTF-8");
                fileWriter.write(txt1);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one hourly file and hands the built body to uploadAttention on a new thread. The file
     * is deleted only there, after the server accepts it. A line missing a field makes getInt or
     * getLong throw a JSONException, which the outer catch takes, so the whole file is skipped for
     * this pass and left in place.
     */
    private void convertAttention(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            //test
            try {
                // Writes ATT_<name> next to the source file with the attention and noise lists,
                // overwriting any earlier copy. Because of the ATT_ prefix, findAttention does not
                // pick it up as a sample file.
                if(bTest){
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbAtt = new StringBuilder();
                    StringBuilder sbNoise = new StringBuilder();
                    int att1 = 0;
                    int att0 = 0;
                    while ((line = br.readLine()) != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(line);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        int att = jsonObject.getInt("concentration");
                        // keep the last three attention values
                        int att2 = att1;
                        att1 = att0;
                        att0 = att;
                        int sum = att0 + att1 + att2;
                        sbNoise.append(jsonObject.getInt("noise_data_str")).append(",");
                        sbAtt.append(jsonObject.getInt("concentration")).append(",");
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("attDataStr",sbAtt.toString());
                    jsonObject.put("noiseDataStr",sbNoise.toString());

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    String fileOut = file.getParent() + File.separator + "ATT_" + file.getName();
                    String txt = jsonArray.toString() ;
                    write(fileOut, txt, false);
                    br.close();
                }


                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = "";
                StringBuilder sbTime = new StringBuilder();
                StringBuilder sbAtt = new StringBuilder();
                StringBuilder sbNoise = new StringBuilder();
                // A line that does not parse as JSON is skipped, so one truncated record cannot
                // keep the file, and every file after it, from being sent.
                while ((line = br.readLine()) != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(line);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Each list gets one value and a trailing comma per line, so lines with
                    // concentration 50 and 60 give "50,60,". A line either adds to all three lists
                    // or aborts the file, so the lists in any body that is sent stay
                    // index-aligned.
                    sbTime.append(jsonObject.getLong("upload_time")).append(",");
                    sbAtt.append(jsonObject.getInt("concentration")).append(",");
                    sbNoise.append(jsonObject.getInt("noise_data_str")).append(",");
                }
                // An empty file still produces a body, with empty strings for the three lists, and
                // it is uploaded.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phoneModel",Build.MODEL.replace(" ","-"));
                jsonObject.put("phoneOsVersion",Build.VERSION.RELEASE);
                jsonObject.put("phoneClientType",3);
                jsonObject.put("phoneId",phoneId);
                jsonObject.put("appVersion",String.valueOf(versionCode));
                jsonObject.put("appVersionName", versionName);
                jsonObject.put("appName",appName);
                jsonObject.put("appPackageName", packageName);
                jsonObject.put("uploadTime", sbTime.toString());
                jsonObject.put("concentration", sbAtt.toString());
                jsonObject.put("noiseDataStr", sbNoise.toString());


                // jsonObject is not changed after this point, so the new thread reads a complete
                // body.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadAttention(jsonObject, fileName);
                    }
                }).start();
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts only the first matching file. A successful upload deletes it and calls back here,
     * so the files are sent one after another. The current hour's file is left until its hour is
     * over, since saveAttention still appends to it and the delete would take those records.
     */
    public void findAttention() {
        File fileDir = new File(ESAlgoSDKB.getDir());
        String current = DEVICE + sdfH.format(new Date()) + ".txt";
        if (fileDir.exists() && fileDir.isDirectory()) {
            // listFiles does not define an order, so which finished hour is sent first depends on
            // the file system.
            for (File file : fileDir.listFiles()) {
                if (file.getName().startsWith(DEVICE) && !file.getName().equals(current)) {
                    Log.i(TAG, "findAttention " + file.getName());
                    convertAttention(file.getAbsolutePath());
                    break;
                }
            }
        }
    }

    /**
     * Sends the body as UTF-8 JSON by overriding the content type and body. Code zero deletes the
     * file and chains to the next one. A non-zero code or a network error keeps the file, so a
     * later findAttention call picks it up again.
     */
    private void uploadAttention(final JSONObject jsonObject, final String fileRawName) {

        String url = "https://api.sample-host.example/ud-web/sdkInfoAction/insertSdkInfo" ;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i(TAG, "onResponse " + result);
                try {
                    JSONObject jsonObjectResponse = new  JSONObject(result);
                    if (jsonObjectResponse.has("code")) {
                        int code = jsonObjectResponse.getInt("code");
                        if (code == 0) {
                            File file = new File(fileRawName);
                            boolean bDelete = file.delete();
                            Log.i(TAG, "bDelete " + fileRawName + " " + bDelete);
                            // Volley delivers this callback on the main thread, so the next file
                            // is read there before its upload moves to a new thread.
                            findAttention();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse "+error.getMessage());
            }
        }){ @Override public String getBodyContentType() { return "application/json; charset=utf-8"; }
            @Override public byte[] getBody() throws AuthFailureError {
                try { return jsonObject.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();return null;
                }
            }};
        requestQueue.add(stringRequest);
    }
    public String HOUR_UPLOAD = "HOUR_UPLOAD";
}
