package com.zendetra.landlordmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.backend.BackendServer;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the backend stand-in on a free loopback port with a fresh data folder, and points the app's
 * address setting at it.
 */
public class Backend extends ExternalResource {
    public BackendServer server;
    public File dir;

    @Override
    protected void before() throws Throwable {
        // The loading dialog is static: one left from an earlier test belongs to a dead window.
        ReflectionHelpers.setStaticField(LoadDialog.class, "dialog", null);
        dir = Files.createTempDirectory("backend").toFile();
        server = new BackendServer(dir);
        int port = server.start(0);
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Request code answers OK with result (JSON text). */
    public void answer(String code, String result) throws Exception {
        write(code, "200", JsonParser.parseString(result), "成功");
    }

    /** Request code answers ERROR with msg. */
    public void error(String code, String msg) throws Exception {
        write(code, "300", null, msg);
    }

    private void write(String code, String status, Object result, String msg) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (result != null) {
            answer.add("result", (com.google.gson.JsonElement) result);
        } else {
            answer.addProperty("result", "");
        }
        answer.addProperty("msg", msg);
        answer.addProperty("extra", "");
        Files.write(new File(dir, code + ".json").toPath(), answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Waits out the list reload that a change starts, so that its reply can't outlive the test. */
    public void reloaded(Activity screen, String code) throws Exception {
        SmartRefreshLayout list = screen.findViewById(R.id.refreshlayout);
        waitUntil(() -> server.getRequests().stream().filter(r -> r.code.equals(code)).count() == 2 && !list.isRefreshing());
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps view as a finger does (down, then up) and runs what the tap posts, such as its click. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts as the camera that the screen started: writes a 400x300 JPEG to the file the screen chose
     * (BaseActivity.path) and hands back RESULT_OK. Returns that file.
     */
    public static File takePicture(Activity screen, Intent camera) throws Exception {
        File picture = new File((String) ReflectionHelpers.getField(screen, "path"));
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return picture;
    }

    /**
     * Taps 相册 in the photo sheet the screen shows and answers as the album does: result code 71
     * with the one picked picture under "list". Returns the album's start, for its checks.
     */
    public static IntentForResult pickFromAlbum(Activity screen, File picture) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_media_album).performClick();
        IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        FileDetail chosen = new FileDetail();
        chosen.setUrl(picture.getPath());
        shadowOf(screen).receiveResult(album.intent, 71, new Intent().putExtra("list", (Serializable) Collections.singletonList(chosen)));
        return album;
    }

    /** The texts the screen shows, after a layout pass. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a view tree shows (a screen's or a dialog's), after a layout pass. */
    public static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
