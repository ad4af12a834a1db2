// Stand-in for the outside library of the camera vendor's player SDK (class PlayerClient, native
// video playback that cannot run here): a small working replacement written from this app's
// callers. It is an empty handle; no playback functions are provided.
package com.Player.Core;

/**
 * Handle to the vendor's video player; the application creates one and keeps it for the
 * screens that play camera video.
 */
public class PlayerClient {

    public PlayerClient() {
    }
}
