/*
 * Robolectric tests of the firmware upgrade path. The listener records each UpgradeManager
 * callback in a list, and the latch is released by whichever of success or failure comes first.
 * checkVersion is checked to offer the firmware shipped in assets only to an older device version.
 * An upload to a StandInDevice's FTP root is compared byte for byte with the asset. Two FtpManager
 * failures are checked: a connect with no server, and a download of a folder.
 */
package com.tortador.mr101.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tortador.mr101.AppStart;
import com.tortador.stub.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    /**
     * The version in the file name, 1.0.1, is the one the checks below compare against.
     */
    private static final String FIRMWARE = "firmware/MR101_V1.0.1.bin"; // shipped in assets

    /**
     * A CopyOnWriteArrayList lets callbacks add from any thread while the test thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A count of 1 lets await return at the first success or failure.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final UpgradeManager manager = new UpgradeManager(new UpgradeListener() {
        @Override public void onCheckNewVersion(String newVersion) { events.add("offer " + newVersion); }
        @Override public void onUpgradeSuccess() { events.add("success"); done.countDown(); }
        @Override public void onUpgradeFailed() { events.add("failed"); done.countDown(); }
        @Override public void onUploadFailed() { events.add("upload failed"); }
        @Override public void onUploadingFile(int percent) { events.add(percent + "%"); }
    });
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offersTheShippedFirmwareOnlyWhenItIsNewer() {
        manager.checkVersion(context, "1.0.1");
        // A "V" prefix is accepted, and 1.0.10 counts as newer than 1.0.1, so parts are compared
        // as numbers: 10 > 1.
        manager.checkVersion(context, "V1.0.10");
        manager.checkVersion(context, null);
        assertTrue(events.isEmpty());

        manager.checkVersion(context, "1.0.0");
        assertEquals("[offer 1.0.1]", events.toString());
    }

    @Test
    public void uploadsTheFirmwareToTheDeviceFtpServer() throws Exception {
        AppStart.gatewayAtDevice();
        StandInDevice device = StandInDevice.start();
        try {
            assertNotNull("FTP needs port 21 (root)", device.getFtpRoot());
            manager.startUprade(context, "1.0.1");
            // Waits at most 20 s. false means neither outcome callback ran.
            assertTrue("no outcome", done.await(20, TimeUnit.SECONDS));
            assertEquals("success", events.get(events.size() - 1));
            // The last two events must be 100% progress followed by success.
            assertEquals("100%", events.get(events.size() - 2));

            ByteArrayOutputStream shipped = new ByteArrayOutputStream();
            try (InputStream in = context.getAssets().open(FIRMWARE)) {
                byte[] b = new byte[4096];
                // Reads until read returns no more bytes, appending n bytes each pass.
                for (int n; (n = in.read(b)) > 0; ) {
                    shipped.write(b, 0, n);
                }
            }
            // The file must land in the upgrade folder under the FTP root with its own name.
            File uploaded = new File(device.getFtpRoot(), "upgrade/MR101_V1.0.1.bin");
            assertArrayEquals(shipped.toByteArray(), Files.readAllBytes(uploaded.toPath()));
        } finally {
            device.stop();
        }
    }

    @Test
    public void anUploadStopsAtAFailedConnect() throws Exception {
        AppStart.gatewayAtDevice(); // no device: nothing answers on port 21
        List<String> steps = new CopyOnWriteArrayList<>();
        // The temp file is empty, which is fine because the connect fails before any data is sent.
        File file = File.createTempFile("MR101_V1.0.1", ".bin");
        try {
            FtpManager.getInstance(context).uploadSingleFile(file, "upgrade", (step, size, f) -> steps.add(step));
            // Reaching this line means uploadSingleFile returned without throwing.
            fail("upload reported no failure: " + steps);
        } catch (IOException e) {
            assertTrue(e.toString(), e instanceof ConnectException);
            // The connect failure must be the only step reported.
            assertEquals("[FTP_CONNECT_FAIL]", steps.toString());
        }
    }

    @Test
    public void aRefusedDownloadIsReportedAsFailed() throws Exception {
        AppStart.gatewayAtDevice();
        StandInDevice device = StandInDevice.start();
        try {
            File folder = new File(device.getFtpRoot(), "logs");
            assertTrue(folder.mkdir());
            Files.write(new File(folder, "a.txt").toPath(), new byte[]{1});
            List<String> steps = new CopyOnWriteArrayList<>();
            // The local path ends in a slash and names a new, empty temporary directory.
            String local = Files.createTempDirectory("down").toString() + "/";
            // "logs" is a folder, which the server refuses to send as a file
            FtpManager.getInstance(context).downloadSingleFile("logs", local, "logs", (step, size, f) -> steps.add(step));
            // The connect succeeds first; only the download step fails.
            assertEquals("[FTP_CONNECT_SUCCESSS, FTP_DOWN_FAIL]", steps.toString());
        } finally {
            device.stop();
        }
    }
}
