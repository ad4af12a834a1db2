// Stand-in for the outside library of the camera vendor's player SDK (class ClientCore, a
// push/web-socket client that cannot run here): a small working replacement written from this
// app's callers. It holds the process-wide instance and the alarm-push switch only.
package com.Player.web.websocket;

/**
 * Process-wide client of the camera cloud service.
 */
public class ClientCore {
    /** Whether alarms are also pushed as local notifications; the app turns this off at start-up. */
    public static boolean isSuportLocalAlarmPush = true;

    private static ClientCore sInstance;

    private ClientCore() {
    }

    public static synchronized ClientCore getInstance() {
        if (sInstance == null) {
            sInstance = new ClientCore();
        }
        return sInstance;
    }
}
