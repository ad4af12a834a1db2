// Stand-in for the outside library of the camera vendor's player SDK (the status header of a
// cloud answer): a small working replacement written from this app's callers.
package com.Player.web.response;

/**
 * The status part of an answer from the camera cloud service.
 */
public class ResponseHead {
    /** Status code of the answer: 200 success, 406 refused, anything else another failure. */
    public int e;
}
