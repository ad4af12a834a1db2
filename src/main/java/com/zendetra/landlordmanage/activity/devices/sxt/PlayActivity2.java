package com.zendetra.landlordmanage.activity.devices.sxt;

/**
 * 实时视频 for the cameras of the camera list (SXTListActivity), which opens it once the video
 * cloud login has answered. It is the same screen as {@link PlayActivity}: the camera in
 * Constants.UMID above a video area that cannot play here.
 */
public class PlayActivity2 extends PlayActivity {
}
