package com.zendetra.landlordmanage.activity.devices.sxt;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.Constants;

/**
 * 实时视频: plays the camera the camera lists chose, after they logged in to the vendor's video
 * cloud (com.Player.web.websocket.ClientCore). The camera is the one whose UMID is in
 * {@link Constants#UMID}; the screen shows it above the video area.
 * <p>
 * The vendor's player (com.Player.Core.PlayerClient) has no playback here and the video cloud
 * cannot be reached, so the video area only says that the video cannot be played. The title
 * bar's back closes the screen.
 */
public class PlayActivity extends BaseActivity {

    /** Shown in the video area: the video cloud could not be reached. */
    static final String NO_VIDEO_TEXT = "视频服务连接失败，无法播放";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        BaseApplication.getInstance().addActivity(this);
        initTitle("实时视频");
        String umid = Constants.UMID;
        ((TextView) findViewById(R.id.tv_camera_id)).setText(
                "设备号：" + (TextUtils.isEmpty(umid) ? "" : umid));
        ((TextView) findViewById(R.id.tv_play_state)).setText(NO_VIDEO_TEXT);
    }
}
