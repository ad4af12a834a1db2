package com.zendetra.landlordmanage.common;

/**
 * Settings of the camera vendor's video cloud (com.Player.web.websocket.ClientCore), apart from
 * the app's own server settings in {@link Constant}.
 */
public class Constants {

    /**
     * Host of the video cloud that the home screen registers with (ClientCore.setupHost). Like the
     * app's server presets it points at this machine.
     */
    public static String server = "127.0.0.1";

    /**
     * UMID (device id) of the camera to play: set just before logging in to the video cloud and
     * read by the play screens (PlayActivity, PlayActivity2). Null until a camera is chosen.
     */
    public static String UMID;
}
