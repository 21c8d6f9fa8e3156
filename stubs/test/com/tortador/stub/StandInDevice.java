/*
 * Plays the drone's flight controller and camera on loopback so the app can run against it. One
 * thread reads AWLink master frames on UDP, records them and answers with slave frames, while a
 * 100 ms ticker sends heartbeats, calibration progress and status reports at the rates the app
 * asked for, and follow events. Each camera-command connection gets its own thread that answers
 * JSON lines and receives TF-card broadcasts. A video connection gets a looped H.264 clip, and an
 * embedded FTP server takes uploads. State read by more than one thread is guarded by the instance
 * lock, and stop() ends every loop by closing its socket.
 */
package com.tortador.stub;

import com.tortador.awlink.AwlinkHelper;
import com.tortador.awlink.bean.AwlinkConstants;
import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.awlink.bean.AwlinkStatus;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the drone's flight controller and camera, the device the app reaches over Wi-Fi.
 * Everything is bound to 127.0.0.1:
 * UDP 9696 AWLink (master frames in, slave frames out), TCP 9697 camera commands (one JSON object
 * per line each way), TCP 9698 H.264 video (Annex-B clips made once with ffmpeg, kept beside this
 * file), TCP 21 FTP (Apache FtpServer, uploads land in {@link #getFtpRoot()}; a firmware file
 * uploaded there sets the version that sync reports).
 * Tests and the start command call {@link #start()}; {@link #stop()} frees the ports.
 */
public class StandInDevice {

    private static final String HOST = "127.0.0.1";
    private static final int AWLINK_PORT = 9696;
    private static final int CMD_PORT = 9697;
    private static final int VIDEO_PORT = 9698;
    private static final int FTP_PORT = 21;
    /** The user and password FtpManager sends. */
    private static final String FTP_USER = "YOUR_FTP_USER";
    private static final String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
    /** The clips' folder when they are not on the class path, relative to the project root. */
    private static final String CLIP_DIR = "stubs/test/com/tortador/stub";
    private static final int CLIP_FPS = 15;
    /** Flight controller and optical flow versions, 5.3.0 and 1.2.0 as the app shows them. */
    private static final int FC_VERSION = 530;
    private static final int FLOW_VERSION = 120;
    private static final int TICK_MS = 100;
    /** Calibration progress added per tick: 0 to 100 in 2 s. */
    private static final int CALIBRATION_STEP = 5;
    private static final int TF_TOTAL = 4000;
    /** The version in a firmware file's name, as the app names it: "1.0.1" in "MR101_V1.0.1.bin". */
    private static final Pattern FIRMWARE_VERSION = Pattern.compile("[Vv](\\d+(?:\\.\\d+)*)");

    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandInDevice");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StandInDevice-tick");
        t.setDaemon(true);
        return t;
    });
    private DatagramSocket udp;
    private ServerSocket cmdServer;
    private ServerSocket videoServer;
    private FtpServer ftp;
    private File ftpRoot;
    private volatile boolean stopped;

    // flight controller state, guarded by this
    private volatile SocketAddress client;
    private int flyMode = AwlinkFlyMode.STOP.ordinal();
    private boolean airborne;
    private int battery = 80;
    private boolean charging;
    private boolean overheated;
    private boolean heartbeats = true;
    private int heartNo;
    private long tick;
    /** Requested rate (per second) of each status subitem, indexed by subitem. */
    private final int[] statusRates = new int[5];
    /** Calibration progress of ACC (0) and MAG (1); the one running, or -1. */
    private final int[] checkProgress = new int[2];
    private int calibrating = -1;
    private final Map<Integer, byte[]> lastFrames = new HashMap<>();

    // camera state, guarded by this
    private String wifiName = "MR101_TEST";
    private String wifiPassword = "12345678";
    /** Camera firmware; an uploaded file whose name holds "V1.0.1" is flashed and reported from then on. */
    private String version = "1.0.0";
    private int brightness, contrast, exposure, whiteBalance;
    private int width = 1280, height = 720;
    private String tfState = "mounted";
    private int tfUsed = 1000;
    private final Map<String, JSONObject> lastCommands = new HashMap<>();
    private final List<Writer> cmdClients = new CopyOnWriteArrayList<>();
    private Writer followClient;
    private JSONObject followEvent;
    private Socket videoClient;
    /** Camera commands answered with result 1, as a camera that refuses them does. */
    private final Set<String> refused = new HashSet<>();

    private StandInDevice() {
    }

    /** Binds all four ports on 127.0.0.1 and starts answering. FTP is skipped (with a message) if port 21 is refused. */
    public static StandInDevice start() throws IOException {
        StandInDevice d = new StandInDevice();
        try {
            d.udp = new DatagramSocket(new InetSocketAddress(HOST, AWLINK_PORT));
            d.cmdServer = listen(CMD_PORT);
            d.videoServer = listen(VIDEO_PORT);
        } catch (IOException e) {
            d.stop();
            throw e;
        }
        d.startFtp();
        d.threads.execute(d::receiveAwlink);
        d.threads.execute(d::acceptCommands);
        d.threads.execute(d::acceptVideo);
        d.ticker.scheduleAtFixedRate(d::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        return d;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    public void stop() {
        stopped = true;
        ticker.shutdownNow();
        threads.shutdownNow();
        closeQuietly(udp);
        closeQuietly(cmdServer);
        closeQuietly(videoServer);
        for (Writer w : cmdClients) {
            closeQuietly(w);
        }
        synchronized (this) {
            closeQuietly(videoClient);
        }
        if (ftp != null) {
            ftp.stop();
        }
        if (ftpRoot != null) {
            delete(ftpRoot);
        }
    }

    /** The last fly mode the app set (STOP at start). */
    public synchronized AwlinkFlyMode getFlyMode() {
        return flyMode < AwlinkFlyMode.values().length ? AwlinkFlyMode.values()[flyMode] : null;
    }

    public synchronized boolean isAirborne() {
        return airborne;
    }

    /** The last valid AWLink frame received with this item and subitem, whole, or null. */
    public synchronized byte[] getLastFrame(int item, int subItem) {
        return lastFrames.get(item << 8 | subItem);
    }

    /** The last camera request received with this "cmd", or null. */
    public synchronized JSONObject getLastCommand(String cmd) {
        return lastCommands.get(cmd);
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    public synchronized void setCharging(boolean charging) {
        this.charging = charging;
    }

    public synchronized void setOverheated(boolean overheated) {
        this.overheated = overheated;
    }

    /** false stops the heartbeats and every other AWLink frame to the app, as a lost link does (the app then judges the link lost). */
    public synchronized void setHeartbeats(boolean on) {
        heartbeats = on;
    }

    /** "mounted", "unplugged", "mount_failed" (sent with format:true) or "unsupported"; told to every command client. */
    public void setTfCard(String state) {
        synchronized (this) {
            if (state.equals(tfState)) {
                return;
            }
            tfState = state;
        }
        broadcast(tfEvent());
    }

    /** The camera refuses this "cmd" from now on: its replies carry result 1. */
    public synchronized void refuse(String cmd) {
        refused.add(cmd);
    }

    /** Folder that FTP uploads are written to (null if FTP could not start). */
    public File getFtpRoot() {
        return ftpRoot;
    }

    // ---- UDP 9696: AWLink ----

    private void receiveAwlink() {
        byte[] buf = new byte[1024];
        while (!stopped) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] f = Arrays.copyOf(buf, p.getLength());
            if (isMasterFrame(f)) {
                onFrame(f, p.getSocketAddress());
            }
        }
    }

    private static boolean isMasterFrame(byte[] f) {
        if (f.length < 7 || f[0] != AwlinkConstants.START_CODE || f[2] != AwlinkConstants.ID_CODE_MAIN) {
            return false;
        }
        int len = f[1];
        return len >= 0 && f.length >= len + 7 && AwlinkHelper.getChecksum(f) == AwlinkHelper.getInt2(f, len + 5);
    }

    private void onFrame(byte[] f, SocketAddress from) {
        client = from;
        int item = f[3];
        int sub = f[4];
        byte[] payload = Arrays.copyOfRange(f, 5, 5 + f[1]);
        synchronized (this) {
            lastFrames.put(item << 8 | sub, f);
        }
        if (item == AwlinkConstants.ITEM_SYSTEM && sub == AwlinkConstants.SUBITEM_SYSTEM_AWLINK_VERSION) {
            send(from, frame(item, sub, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) FC_VERSION).putShort((short) FLOW_VERSION).array()));
        } else if (item == AwlinkConstants.ITEM_CONTROL) {
            if (sub == AwlinkConstants.SUBITEM_CONTROL_STATUS_INFO && payload.length == 2) {
                if (payload[0] >= 0 && payload[0] < statusRates.length) {
                    synchronized (this) {
                        statusRates[payload[0]] = payload[1] & 0xff;
                    }
                    sendStatus(payload[0], from);
                }
                return;
            }
            synchronized (this) {
                if (sub == AwlinkConstants.SUBITEM_CONTROL_CHECK && payload.length == 2
                        && payload[0] >= 0 && payload[0] < checkProgress.length) {
                    calibrating = payload[0];
                    checkProgress[calibrating] = 0;
                } else if (sub == AwlinkConstants.SUBITEM_CONTROL_MODE && payload.length == 9) {
                    flyMode = payload[0] & 0xff;
                    if (flyMode == AwlinkFlyMode.takeoff.ordinal()) {
                        airborne = true;
                    } else if (flyMode == AwlinkFlyMode.land.ordinal() || flyMode == AwlinkFlyMode.STOP.ordinal()) {
                        airborne = false;
                    }
                }
            }
            if (sub != AwlinkConstants.SUBITEM_CONTROL_REMOTE_SENSE) {
                // command received: status 0 (success), item, subitem
                send(from, frame(AwlinkConstants.ITEM_SYSTEM, AwlinkConstants.SUBITEM_SYSTEM_RESPONSE,
                        new byte[]{0, (byte) item, (byte) sub}));
            }
        }
    }

    private void tick() {
        SocketAddress to = client;
        if (to == null) {
            return;
        }
        List<Integer> due = new ArrayList<>();
        boolean heart;
        boolean checkStep = false;
        Writer follower;
        JSONObject follow;
        synchronized (this) {
            tick++;
            heart = heartbeats;
            if (calibrating >= 0) {
                checkProgress[calibrating] = Math.min(100, checkProgress[calibrating] + CALIBRATION_STEP);
                checkStep = true;
                if (checkProgress[calibrating] == 100) {
                    calibrating = -1;
                }
            }
            for (int s = 0; s < statusRates.length; s++) {
                int rate = statusRates[s];
                if (rate > 0 && tick % Math.max(1, 1000 / TICK_MS / rate) == 0) {
                    due.add(s);
                }
            }
            follower = tick % 5 == 0 ? followClient : null;
            follow = followEvent;
        }
        if (heart) {
            send(to, frame(AwlinkConstants.ITEM_SYSTEM, AwlinkConstants.SUBITEM_SYSTEM_HEARTBIT,
                    new byte[]{(byte) heartNo++}));
        }
        if (checkStep && !due.contains(AwlinkConstants.SUBITEM_STATUS_SENSOR_CHECK)) {
            due.add(AwlinkConstants.SUBITEM_STATUS_SENSOR_CHECK);
        }
        for (int s : due) {
            sendStatus(s, to);
        }
        if (follower != null && follow != null) {
            write(follower, follow);
        }
    }

    private void sendStatus(int sub, SocketAddress to) {
        byte[] payload;
        synchronized (this) {
            if (sub == AwlinkConstants.SUBITEM_STATUS_BASIC) {
                ByteBuffer b = ByteBuffer.allocate(43).order(ByteOrder.LITTLE_ENDIAN);
                // attitude and velocity (3 floats each) stay 0; position: x, y, altitude
                b.position(6 * 4);
                // Position is fixed rather than flown: x and y stay 0, and altitude is 1.0 while
                // airborne and 0 otherwise. Takeoff and land change it at once, with no climb or
                // descent between.
                b.putFloat(0).putFloat(0).putFloat(airborne ? 1.0f : 0f);
                b.put((byte) (airborne ? AwlinkStatus.sky : AwlinkStatus.aground).ordinal());
                b.put((byte) flyMode);
                b.put((byte) battery);
                b.put((byte) (33 + battery * 9 / 100)); // voltage in 0.1 V, 3.3 V to 4.2 V
                b.put((byte) (overheated ? 1 : 0));
                b.put((byte) (charging ? 1 : 0));
                b.put((byte) (airborne ? 1 : 0));
                payload = b.array();
            } else if (sub == AwlinkConstants.SUBITEM_STATUS_SENSOR) {
                // acc, gyro, mag, baro, gps, flow: 0 Normal, 4 Calibrating, 5 NotExist (no GPS)
                payload = new byte[]{(byte) (calibrating == 0 ? 4 : 0), 0, (byte) (calibrating == 1 ? 4 : 0), 0, 5, 0};
            } else if (sub == AwlinkConstants.SUBITEM_STATUS_SENSOR_CHECK) {
                payload = new byte[]{(byte) checkProgress[0], (byte) checkProgress[1]};
            } else {
                return; // GPS and optical flow reports: the app decodes none
            }
        }
        send(to, frame(AwlinkConstants.ITEM_STATUS, sub, payload));
    }

    /** A slave frame: start code, length, slave id, item, subitem, payload, CRC16 little-endian. */
    private static byte[] frame(int item, int sub, byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = AwlinkConstants.START_CODE;
        f[1] = (byte) payload.length;
        f[2] = AwlinkConstants.ID_CODE_SLAVE;
        f[3] = (byte) item;
        f[4] = (byte) sub;
        System.arraycopy(payload, 0, f, 5, payload.length);
        byte[] crc = AwlinkHelper.getByteArrayOfInt2(AwlinkHelper.getChecksum(f));
        f[payload.length + 5] = crc[0];
        f[payload.length + 6] = crc[1];
        return f;
    }

    private void send(SocketAddress to, byte[] f) {
        synchronized (this) {
            if (!heartbeats) {
                return;
            }
        }
        try {
            udp.send(new DatagramPacket(f, f.length, to));
        } catch (IOException e) {
            if (!stopped) {
                System.err.println("StandInDevice: AWLink send failed: " + e);
            }
        }
    }

    // ---- TCP 9697: camera commands ----

    private void acceptCommands() {
        while (!stopped) {
            try {
                Socket s = cmdServer.accept();
                threads.execute(() -> serveCommands(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveCommands(Socket sock) {
        Writer out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
            cmdClients.add(out);
            write(out, tfEvent());
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handleCommand(new JSONObject(line), out);
                }
            }
        } catch (IOException | JSONException e) {
            // link closed or not JSON: drop the client
        } finally {
            cmdClients.remove(out);
            synchronized (this) {
                if (followClient == out) {
                    followClient = null;
                }
            }
            closeQuietly(sock);
        }
    }

    private void handleCommand(JSONObject m, Writer out) throws JSONException {
        String cmd = m.optString("cmd");
        JSONObject r = new JSONObject().put("id", m.opt("id")).put("result", 0);
        JSONObject after = null;
        boolean broadcastAfter = false;
        synchronized (this) {
            lastCommands.put(cmd, m);
            switch (cmd) {
                case "sync":
                    r.put("wifi_name", wifiName).put("wifi_password", wifiPassword).put("version", version)
                            .put("brightness", brightness).put("contrast", contrast)
                            .put("exposure", exposure).put("white_balance", whiteBalance);
                    break;
                case "set_brightness":
                    brightness = inRange(m, -4, 4, brightness, r);
                    break;
                case "set_contrast":
                    contrast = inRange(m, -4, 4, contrast, r);
                    break;
                case "set_exposure":
                    exposure = inRange(m, -4, 4, exposure, r);
                    break;
                case "set_white_balance":
                    whiteBalance = inRange(m, 0, 5, whiteBalance, r);
                    break;
                case "reset_camera":
                    brightness = contrast = exposure = whiteBalance = 0;
                    break;
                case "set_wifi":
                    wifiName = m.optString("ssid", wifiName);
                    if (!m.optString("password").isEmpty()) {
                        wifiPassword = m.optString("password");
                    }
                    break;
                case "set_resolution":
                    int w = m.optInt("width"), h = m.optInt("height");
                    if ((w == 1280 && h == 720) || (w == 640 && h == 480)) {
                        width = w;
                        height = h;
                    } else {
                        r.put("result", 1);
                    }
                    break;
                case "format_tf":
                    tfUsed = 0;
                    tfState = "mounted";
                    broadcastAfter = true;
                    break;
                case "start_follow":
                    int x1 = m.optInt("x1"), y1 = m.optInt("y1"), x2 = m.optInt("x2"), y2 = m.optInt("y2");
                    followEvent = new JSONObject().put("event", "follow").put("success", x1 != x2 && y1 != y2)
                            .put("x1", x1).put("y1", y1).put("x2", x2).put("y2", y2);
                    followClient = out;
                    after = followEvent;
                    break;
                case "end_follow":
                    followClient = null;
                    followEvent = null;
                    break;
                case "take_pic":
                case "start_record":
                case "stop_record":
                // These commands change nothing here: no picture is taken and nothing is recorded.
                // They only get a reply with result 0, or 1 if refused.
                case "shoot":
                    break;
                default:
                    r.put("result", 1);
            }
            if (refused.contains(cmd)) {
                r.put("result", 1);
            }
        }
        write(out, r);
        if (after != null) {
            write(out, after);
        }
        if (broadcastAfter) {
            broadcast(tfEvent());
        }
    }

    private static int inRange(JSONObject m, int lo, int hi, int old, JSONObject r) throws JSONException {
        int v = m.optInt("value", Integer.MIN_VALUE);
        if (v < lo || v > hi) {
            r.put("result", 1);
            return old;
        }
        return v;
    }

    private synchronized JSONObject tfEvent() {
        try {
            JSONObject e = new JSONObject().put("event", "tfcard").put("state", tfState);
            if (tfState.equals("mounted")) {
                e.put("free", TF_TOTAL - tfUsed).put("used", tfUsed).put("total", TF_TOTAL);
            } else if (tfState.equals("mount_failed")) {
                e.put("format", true);
            }
            return e;
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void broadcast(JSONObject message) {
        for (Writer w : cmdClients) {
            write(w, message);
        }
    }

    private static void write(Writer w, JSONObject message) {
        synchronized (w) {
            try {
                w.write(message.toString());
                w.write('\n');
                w.flush();
            } catch (IOException e) {
                // client gone; its reader ends and removes it
            }
        }
    }

    // ---- TCP 9698: video ----

    private void acceptVideo() {
        while (!stopped) {
            try {
                Socket s = videoServer.accept();
                synchronized (this) {
                    closeQuietly(videoClient); // one client at a time: the new one replaces the old
                    videoClient = s;
                }
                threads.execute(() -> streamVideo(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void streamVideo(Socket s) {
        String name;
        synchronized (this) {
            name = "clip_" + width + "x" + height + ".h264";
        }
        try (Socket sock = s) {
            List<byte[]> frames = accessUnits(readClip(name));
            OutputStream out = sock.getOutputStream();
            long start = realNanos();
            // The same stored clip is sent in a loop at 15 pictures per second instead of live
            // camera output. The clip is picked by the resolution in force when the client
            // connects, so a later set_resolution only shows on the next video connection.
            for (long n = 0; !stopped; n++) {
                long wait = start + n * 1000000000L / CLIP_FPS - realNanos();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                }
                out.write(frames.get((int) (n % frames.size())));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // client gone or replaced, or stopped
        }
    }

    /** Real time: under Robolectric, System.nanoTime in this package reads the app's paused clock. */
    private static long realNanos() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1000000000L + now.getNano();
    }

    /** Splits an Annex-B stream into pictures: each ends after its slice, SPS and PPS go with the IDR after them. */
    private static List<byte[]> accessUnits(byte[] d) {
        List<byte[]> units = new ArrayList<>();
        int from = 0;
        boolean slice = false;
        for (int i = 0; i + 3 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                int start = i > 0 && d[i - 1] == 0 ? i - 1 : i;
                if (slice) {
                    units.add(Arrays.copyOfRange(d, from, start));
                    from = start;
                }
                int type = d[i + 3] & 0x1f;
                slice = type == 1 || type == 5;
                i += 2;
            }
        }
        units.add(Arrays.copyOfRange(d, from, d.length));
        return units;
    }

    private static byte[] readClip(String name) throws IOException {
        InputStream res = StandInDevice.class.getResourceAsStream(name);
        try (InputStream in = res != null ? res : new FileInputStream(new File(CLIP_DIR, name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- TCP 21: FTP ----

    private void startFtp() throws IOException {
        ftpRoot = Files.createTempDirectory("standin-ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(FTP_PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(HOST);
        data.setPassiveExternalAddress(HOST);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        factory.getFtplets().put("flash", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
                // The uploaded file is not flashed or checked. Only the version in its name is
                // kept, and sync reports it from the next request on. A name with no "V" followed
                // by digits leaves the version unchanged.
                Matcher v = FIRMWARE_VERSION.matcher(request.getArgument());
                if (v.find()) {
                    synchronized (StandInDevice.this) {
                        version = v.group(1);
                    }
                }
                return FtpletResult.DEFAULT;
            }
        });
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        try {
            userManager.save(user);
            factory.setUserManager(userManager);
            ftp = factory.createServer();
            ftp.start();
        } catch (Exception e) {
            System.err.println("StandInDevice: FTP on port " + FTP_PORT + " not started: " + e);
            ftp = null;
            delete(ftpRoot);
            ftpRoot = null;
        }
    }

    // ---- helpers ----

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(HOST, port));
        return s;
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // closing anyway
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
