/*
 * Checks how UploadUtil picks hourly attention files for upload, with a temporary folder as the
 * root handed to ESAlgoSDKB. A record saved for the current hour must not be converted. An older
 * hourly file is converted into an "ATT_" copy whose attDataStr joins the concentration values.
 */
package com.example.yy.bleupdateshowresult.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welnelix.esalgosdkb.ESAlgoSDKB;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** Attention records kept by the hour; bTest's "ATT_" copy shows which file was taken for upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UploadUtil upload;

    @Before
    public void setUp() {
        // Points the SDK at this test's temporary folder, which is where both tests look for the
        // hourly files.
        ESAlgoSDKB.init(tmp.getRoot().getPath());
        upload = new UploadUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void currentHourFileStaysWhileItIsStillWritten() {
        upload.saveAttention(50, 20);
        upload.findAttention();
        // The name is built from sdfH and the current date, so it matches the file written just
        // above; no such "ATT_" file means the current hour was not taken.
        assertFalse(new File(tmp.getRoot(), "ATT_DEVICE_" + upload.sdfH.format(new Date()) + ".txt").exists());
    }

    @Test
    public void truncatedLineIsSkippedAndTheRestConverted() throws Exception {
        // The middle line stops inside a number, so it is not valid JSON, while the first and
        // third lines are complete.
        Files.write(new File(tmp.getRoot(), "DEVICE_2020-01-01 10.txt").toPath(), (
                "{\"upload_time\":1577844000,\"concentration\":40,\"noise_data_str\":10}\n"
                        + "{\"upload_time\":15778\n"
                        + "{\"upload_time\":1577844120,\"concentration\":60,\"noise_data_str\":30}\n").getBytes(StandardCharsets.UTF_8));
        upload.findAttention();
        String att = new String(Files.readAllBytes(new File(tmp.getRoot(), "ATT_DEVICE_2020-01-01 10.txt").toPath()), StandardCharsets.UTF_8);
        // Only the two complete lines count: 40 and 60, each followed by a comma, so "40,60,".
        assertEquals("40,60,", new JSONArray(att).getJSONObject(0).getString("attDataStr"));
    }
}
