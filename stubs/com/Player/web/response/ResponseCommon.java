// Stand-in for the outside library of the camera vendor's player SDK (class ResponseCommon, the
// answer to a cloud request such as a login or a push setting): a small working replacement
// written from this app's callers.
package com.Player.web.response;

/**
 * Answer of the camera cloud to a login or setting request; ClientCore hands it to the caller's
 * Handler as Message.obj. Callers read only the status in h.
 */
public class ResponseCommon {
    /** Status of the answer; null when the service sent none. */
    public ResponseHead h;
}
