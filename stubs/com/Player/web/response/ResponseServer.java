// Stand-in for the outside library of the camera vendor's player SDK (class ResponseServer, the
// answer to the request for the best cloud server): a small working replacement written from
// this app's callers.
package com.Player.web.response;

/**
 * Answer of the camera cloud to ClientCore.getCurrentBestServer; handed to the caller's Handler
 * as Message.obj. Callers read only the status in h.
 */
public class ResponseServer {
    /** Status of the answer; null when the service sent none. */
    public ResponseHead h;
}
