// Stand-in for the outside library of the camera vendor's player SDK (class ClientCore, a
// push/web-socket client of the vendor's camera cloud that cannot run here): a small working
// replacement written from this app's callers. It keeps what the app sets (alarm-push switch,
// local device list, server registration) but there is no cloud to reach:
// every request is answered as "no service", the way the callers handle a failure.
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Process-wide client of the camera cloud service.
 * <p>
 * Requests answer asynchronously: the caller's Handler gets one Message, posted on the main
 * looper after the call returns, with what = {@link #NO_SERVICE} and obj = null (no
 * ResponseCommon / ResponseServer, since no server answered).
 */
public class ClientCore {
    /** Whether alarms are also pushed as local notifications; the app turns this off at start-up. */
    public static boolean isSuportLocalAlarmPush = true;

    /** Message.what of every answer: the cloud service cannot be reached. */
    public static final int NO_SERVICE = -1;

    private static ClientCore sInstance;

    private boolean localList;
    private String host;
    private int port;
    private String clientId;
    private int serverType;
    private String customId;
    private String appVersion;

    private ClientCore() {
    }

    public static synchronized ClientCore getInstance() {
        if (sInstance == null) {
            sInstance = new ClientCore();
        }
        return sInstance;
    }

    /** Whether the devices are taken from the local list rather than the cloud account. */
    public synchronized void setLocalList(boolean localList) {
        this.localList = localList;
    }

    /**
     * Registers this client with the cloud server host:port: clientId identifies the phone (its
     * IMSI), serverType the kind of server, customId the vendor's customer number and appVersion
     * the app's version code. The last two are the account and password of a server that needs
     * one (empty when none). Nothing is sent: the values are kept for the later requests.
     */
    public synchronized void setupHost(Context context, String host, int port, String clientId,
                                       int serverType, String customId, String appVersion,
                                       String account, String password) {
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        this.serverType = serverType;
        this.customId = customId;
        this.appVersion = appVersion;
    }

    /**
     * Asks the cloud for the best server to use. The answer reaches handler (obj a ResponseServer
     * when a server answers); here it is always {@link #NO_SERVICE}.
     */
    public void getCurrentBestServer(Context context, Handler handler) {
        answerNoService(handler);
    }

    /**
     * Logs in to the cloud as userName with password (both empty for a device-id login). The
     * answer reaches handler (obj a ResponseCommon when the cloud answers); here it is always
     * {@link #NO_SERVICE}, and no user is logged in.
     */
    public void loginServerAtUserId(Context context, String userName, String password, Handler handler) {
        answerNoService(handler);
    }

    /**
     * Sets how the logged-in user receives pushes: enable, pushType, token (the push token, empty
     * for none), alarmPush and sound flags. The answer reaches handler (obj a ResponseCommon when
     * the cloud answers); here it is always {@link #NO_SERVICE}.
     */
    public void setUserPush(int enable, int pushType, String token, int alarmPush, int sound, Handler handler) {
        answerNoService(handler);
    }

    /**
     * Hands handler the "no service" answer on the main looper, after the request call has
     * returned; a null handler gets none.
     */
    private void answerNoService(final Handler handler) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.dispatchMessage(Message.obtain(handler, NO_SERVICE));
            }
        });
    }
}
