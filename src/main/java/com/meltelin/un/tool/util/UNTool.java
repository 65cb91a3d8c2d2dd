package com.meltelin.un.tool.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.video.UNVideoViewHelper;
import com.torneren.V3.RecorderPreferences;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The IOCtrl link to the dashcam: one TCP connection at a time.
 *
 * <p>Address: the one the connect page found, "host" or "host:port", the same string the app puts
 * after "http://" for the device's HTTP API. The IOCtrl port is the HTTP port + 1 when the
 * address carries a port ("127.0.0.1:8080" gives 8081), else {@link #DEFAULT_IOCTRL_PORT}.
 *
 * <p>Wire format, both directions: frames of a 12-byte header, little-endian int32 magic
 * 0x4F494E55 ("UNIO"), int32 type, int32 payload length (at most 1 MB), then the payload. A
 * command's type is its IOCtrl number and its payload the bytes of the request struct
 * (UNIOCtrlDefs); the device answers with the reply number (mostly command + 1) and sends events
 * the same way. Link frames: 12288 login (payload: the password, UTF-8), answered by 12289
 * logged in, 12291 busy with another phone, 12292 app and device mismatch or 12293 app too old;
 * 12321 LAN search, answered by 12322 (LanSearchInfo); 12304 start video stream, answered by
 * 12305 (int32 0 = streaming); 12306 app state (int32 1 foreground, 0 background).
 *
 * <p>UNTool itself reports 12290 when the device can't be reached and 8196 when an open link
 * drops. Every reply and event goes to the listener on the main thread as an IOCtrlReturnMsg
 * carrying the session id that login gave (also stored in CCGlobal.deviceSid).
 */
public class UNTool {

    private static final String TAG = "UNTool";

    public static final int MAGIC = 0x4F494E55;
    public static final int DEFAULT_IOCTRL_PORT = 6600;
    public static final int MAX_PAYLOAD = 1 << 20;

    public static final int TYPE_LOGIN = 12288;
    public static final int TYPE_LOGIN_OK = 12289;
    public static final int TYPE_CONNECT_FAIL = 12290;
    public static final int TYPE_VIDEO_START = 12304;
    public static final int TYPE_VIDEO_STARTED = 12305;
    public static final int TYPE_APP_STATE = 12306;
    public static final int TYPE_SEARCH = 12321;
    public static final int TYPE_SEARCH_RESULT = 12322;
    public static final int TYPE_DISCONNECTED = 8196;

    public interface UNToolCallbackListener {
        void handleUNToolCallback(IOCtrlReturnMsg msg);
    }

    private static UNTool instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> searchedAddresses = new ConcurrentHashMap<>();
    private final ExecutorService sender = newSender();
    private volatile UNToolCallbackListener callbackListener;
    private volatile Link link;
    private volatile UNVideoViewHelper videoHelper;
    private volatile Context appContext;
    private int lastSid = 0;

    public static synchronized UNTool getInstance() {
        if (instance == null) {
            instance = new UNTool();
        }
        return instance;
    }

    public static String hostOf(String address) {
        int colon = address.lastIndexOf(':');
        return colon < 0 ? address : address.substring(0, colon);
    }

    public static int ioctrlPortOf(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            return DEFAULT_IOCTRL_PORT;
        }
        return Integer.parseInt(address.substring(colon + 1)) + 1;
    }

    public static byte[] frame(int type, byte[] payload, int size) {
        ByteBuffer buffer = ByteBuffer.allocate(12 + size).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(MAGIC).putInt(type).putInt(size);
        if (size > 0) {
            buffer.put(payload, 0, size);
        }
        return buffer.array();
    }

    /**
     * Reads one frame: returns {type, payload}, or throws IOException on a closed stream or a
     * malformed header.
     */
    public static Object[] readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[12];
        data.readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int magic = buffer.getInt();
        int type = buffer.getInt();
        int length = buffer.getInt();
        if (magic != MAGIC || length < 0 || length > MAX_PAYLOAD) {
            throw new IOException("bad frame header");
        }
        byte[] payload = new byte[length];
        data.readFully(payload);
        return new Object[]{type, payload};
    }

    /**
     * Keeps the application context, whose device address setting the LAN search asks; the link
     * opens on sendConnectDevice.
     */
    public void initTool(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setCallbackListener(UNToolCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Opens the link to address (or to the address a LAN search gave for this UID) and logs in
     * with password. Any open link is closed first.
     */
    public void sendConnectDevice(final String address, final String password) {
        execute(new Runnable() {
            @Override
            public void run() {
                closeLink();
                String target = searchedAddresses.containsKey(address) ? searchedAddresses.get(address) : address;
                Link newLink = new Link();
                try {
                    newLink.socket.connect(new InetSocketAddress(hostOf(target), ioctrlPortOf(target)), 5000);
                    newLink.write(TYPE_LOGIN, password == null ? new byte[0] : password.getBytes(UNIOCtrlDefs.UTF8));
                } catch (IOException | RuntimeException e) {
                    UNLog.debug_print(3, TAG, "connect " + target + " failed: " + e.getMessage());
                    newLink.close();
                    deliver(new IOCtrlReturnMsg(0, TYPE_CONNECT_FAIL, null));
                    return;
                }
                link = newLink;
                newLink.start();
            }
        });
    }

    public void sendDisConnectDevice(final int sid) {
        execute(new Runnable() {
            @Override
            public void run() {
                Link current = link;
                if (current != null && current.sid == sid) {
                    closeLink();
                }
            }
        });
    }

    public void sendIOCtrlMsg(final IOCtrlMessage msg) {
        execute(new Runnable() {
            @Override
            public void run() {
                Link current = link;
                if (current == null) {
                    UNLog.debug_print(2, TAG, "not connected, dropped " + msg.getIOCTRLType());
                    return;
                }
                try {
                    current.write(msg.getIOCTRLType(), msg.getData(), msg.getSize());
                } catch (IOException e) {
                    UNLog.debug_print(3, TAG, "send " + msg.getIOCTRLType() + " failed: " + e.getMessage());
                    // Only the socket is closed: the reader thread then sees the link drop and
                    // reports the disconnect, which a full close would keep quiet.
                    try {
                        current.socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Asks the device at the device address setting (RecorderPreferences) who it is; the answer
     * (12322) is delivered and its UID can then be given to sendConnectDevice.
     */
    public void sendSearchDevice() {
        execute(new Runnable() {
            @Override
            public void run() {
                String address = RecorderPreferences.getDeviceApAddress(appContext);
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(hostOf(address), ioctrlPortOf(address)), 2000);
                    socket.setSoTimeout(2000);
                    socket.getOutputStream().write(frame(TYPE_SEARCH, null, 0));
                    Object[] reply = readFrame(socket.getInputStream());
                    byte[] payload = (byte[]) reply[1];
                    UNIOCtrlDefs.LanSearchInfo info = new UNIOCtrlDefs.LanSearchInfo(payload, 0);
                    String uid = new String(info.UID, UNIOCtrlDefs.UTF8).trim();
                    if (!uid.isEmpty()) {
                        searchedAddresses.put(uid, new String(info.IP, UNIOCtrlDefs.UTF8).trim());
                    }
                    deliver(new IOCtrlReturnMsg(0, (Integer) reply[0], payload));
                } catch (IOException e) {
                    UNLog.debug_print(2, TAG, "search " + address + ": " + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Asks the device to stream; the helper shows once the device answers 12305 with 0.
     */
    public void sendStartVideoStream(UNVideoViewHelper helper, int sid) {
        videoHelper = helper;
        sendIOCtrlMsg(new IOCtrlMessage(sid, TYPE_VIDEO_START, null, 0));
    }

    /**
     * The link runs in this process, so there is no service to unbind; a finishing activity
     * stops receiving callbacks.
     */
    public void unBindUNService(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            callbackListener = null;
        }
    }

    /**
     * Closes the link when the activity that owns it is finishing (leaving for Home keeps it).
     */
    public void stopUNService(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            stopUNServiceResp(context);
        }
    }

    /**
     * Closes the link without reporting a disconnect.
     */
    public void stopUNServiceResp(Context context) {
        execute(new Runnable() {
            @Override
            public void run() {
                closeLink();
            }
        });
    }

    private static ExecutorService newSender() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "UNTool-send");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private void execute(Runnable task) {
        sender.execute(task);
    }

    private void closeLink() {
        Link current = link;
        link = null;
        if (current != null) {
            current.close();
        }
    }

    private void deliver(final IOCtrlReturnMsg msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (msg.getIOCTRLType() == TYPE_VIDEO_STARTED && videoHelper != null
                        && new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 0) {
                    videoHelper.onStreamStarted();
                } else if (msg.getIOCTRLType() == TYPE_DISCONNECTED && videoHelper != null) {
                    videoHelper.onStreamEnded();
                }
                UNToolCallbackListener listener = callbackListener;
                if (listener != null) {
                    listener.handleUNToolCallback(msg);
                }
            }
        });
    }

    private synchronized int newSid() {
        return ++lastSid;
    }

    private class Link extends Thread {
        final Socket socket = new Socket();
        volatile int sid = -1;
        private volatile boolean closed;

        Link() {
            super("UNTool-link");
            setDaemon(true);
        }

        void write(int type, byte[] payload) throws IOException {
            write(type, payload, payload.length);
        }

        synchronized void write(int type, byte[] payload, int size) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(frame(type, payload, size));
            out.flush();
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                while (!closed) {
                    Object[] reply = readFrame(in);
                    int type = (Integer) reply[0];
                    if (type == TYPE_LOGIN_OK) {
                        sid = newSid();
                        CCGlobal.deviceSid = sid;
                    }
                    deliver(new IOCtrlReturnMsg(sid, type, (byte[]) reply[1]));
                }
            } catch (IOException e) {
                if (!closed) {
                    UNLog.debug_print(2, TAG, "link lost: " + e.getMessage());
                    close();
                    if (link == this) {
                        link = null;
                    }
                    deliver(new IOCtrlReturnMsg(sid, TYPE_DISCONNECTED, null));
                }
            }
        }
    }
}
