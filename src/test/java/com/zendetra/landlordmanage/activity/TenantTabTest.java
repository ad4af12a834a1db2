/*
 * Launches the tenant tab hosts TenantTabActivity and TenantTabActivity2 under LandlordTabTest's
 * shadows, with the signed-in user 李四 and a house list answer, then taps tabs and checks title
 * colours and page content. Before building, launch sets location properties, permissions and the
 * activity thread's system context. It also registers a lifecycle callback so each page activity
 * created under the host gets the host as its parent. tap clicks one tab and reads back the title
 * colours of the tabs asked for. The @After hook removes the location properties so they don't
 * reach later tests in the same JVM.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LandlordTabTest.RealTabHost.class, LandlordTabTest.RealTabSpec.class, LandlordTabTest.NoSandbox.class})
public class TenantTabTest {
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        // System properties are JVM-wide, so every key with the prefix launch uses is removed
        // after each test.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("standin."));
    }

    private <T extends Activity> T launch(Class<T> type) throws Exception {
        // The location coordinates are given as system properties under the prefix that clear()
        // removes.
        System.setProperty("standin.location.lat", "28.65");
        System.setProperty("standin.location.lng", "121.42");
        // Location, storage and camera are granted up front, so no permission prompt interrupts
        // the pages during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The personal-centre page is expected to show this user's name, 李四.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"U1\",\"name\":\"李四\",\"deviceToken\":\"T\"}", UserBean.class));
        // launch waits until this house's address, 幸福路1号, appears.
        backend.answer("120001", "{\"data\":[{\"id\":\"H1\",\"address\":\"幸福路1号\"}]}");
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
        // get() only constructs the activity without running its lifecycle, so tabs exists for the
        // callback below before any page is created.
        ActivityController<T> controller = Robolectric.buildActivity(type);
        T tabs = controller.get();
        // Robolectric's getParent() ignores the parent LocalActivityManager gives; the pages ask their parent for permissions.
        app.registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(app.getClassLoader(),
                new Class<?>[] {ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    // onActivityPreCreated fires for each activity before its onCreate; the host
                    // itself is skipped so only the embedded pages receive it as parent.
                    if (method.getName().equals("onActivityPreCreated") && args[0] != tabs) {
                        shadowOf((Activity) args[0]).setParent(tabs);
                    }
                    // Every ActivityLifecycleCallbacks method returns void, so answering null is
                    // enough.
                    return null;
                }));
        // Runs the host's lifecycle, which creates the pages and so fires the callback above for
        // each of them.
        controller.setup();
        // Advances the main looper's clock by one second so that delayed posts from setup also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(tabs).contains("幸福路1号"));
        return tabs;
    }

    /** Taps tab i and returns the title colours of the tabs that have one. */
    private static Object[] tap(Activity tabs, int i, int... titled) {
        // The tab host uses the platform id android.R.id.tabhost, so the standard TabHost API
        // reaches its widget.
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        // Clicking a tab widget child switches the current tab, which recolours the titles.
        host.getTabWidget().getChildAt(i).performClick();
        Object[] colors = new Object[titled.length];
        for (int t = 0; t < titled.length; t++) {
            // getCurrentTextColor gives an int, boxed into Object so the result compares equal to
            // Arrays.asList(on, off).
            colors[t] = ((TextView) host.getTabWidget().getChildAt(titled[t]).findViewById(R.id.tab_title)).getCurrentTextColor();
        }
        return colors;
    }

    @Test
    public void tenantTabsShowHomeAndPersonalAndBackAsksAgain() throws Exception {
        TenantTabActivity tabs = launch(TenantTabActivity.class);
        // TenantTabActivity colours the selected title with enable and the others with disable.
        int on = tabs.getResources().getColor(R.color.enable), off = tabs.getResources().getColor(R.color.disable);
        assertTrue(Backend.texts(tabs).containsAll(Arrays.asList("首页", "个人中心")));
        // tap(tabs, 0, 0, 1) selects tab 0 and reads tabs 0 and 1, giving on then off.
        assertEquals(Arrays.asList(on, off), Arrays.asList(tap(tabs, 0, 0, 1)));
        assertEquals(Arrays.asList(off, on), Arrays.asList(tap(tabs, 1, 0, 1)));
        assertTrue(Backend.texts(tabs).containsAll(Arrays.asList("个人中心", "李四")));

        // A single back press only shows the toast and leaves the host running; a second press is
        // what would exit.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void tenantTabs2ShowTheOpenDoorPageAndPassTheScanResultToTheHome() throws Exception {
        // The door list answer, shown once tab 1 is opened.
        backend.answer("500013", "{\"data\":[{\"id\":\"D1\",\"remark\":\"南门门禁\",\"address\":\"幸福路1号\"}]}");
        TenantTabActivity2 tabs = launch(TenantTabActivity2.class);
        // TenantTabActivity2 colours its selected title with tab_text_color rather than enable.
        int on = tabs.getResources().getColor(R.color.tab_text_color), off = tabs.getResources().getColor(R.color.disable);
        // Tab 1 has no tab_title view, so the titled indexes here and below skip it.
        assertEquals(on, tap(tabs, 0, 0)[0]);
        // Set before the scan, so the QR lookup finds its answer when the scan result arrives.
        backend.answer("200010", "{\"data\":{\"id\":\"H3\"}}");
        // The host keeps its pages in the field lam; TAB_MAIN is the id of the home page.
        LocalActivityManager pages = ReflectionHelpers.getField(tabs, "lam");
        // tv_chat on the home page starts the scanner, and the start is recorded on the host.
        pages.getActivity(TenantTabActivity2.TAB_MAIN).findViewById(R.id.tv_chat).performClick();
        Intent scan = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Delivers the scan result to the host as RESULT_OK with the extra result; the home page
        // then sends it as qrCodeUrl.
        shadowOf(tabs).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr/H3"));
        // The house detail is started from the application context, so the wait peeks at the
        // application's queue rather than the host's.
        Backend.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("H3", ((HouseDetailBean) shadowOf(app).getNextStartedActivity().getSerializableExtra("HOUSE_DETAIL")).getId());
        assertEquals(JsonParser.parseString("{\"qrCodeUrl\":\"http://qr/H3\"}"), JsonParser.parseString(backend.server.lastRequest("200010").data));

        // With tab 1 selected, both titled tabs 0 and 2 show off.
        assertEquals(Arrays.asList(off, off), Arrays.asList(tap(tabs, 1, 0, 2)));
        Backend.waitUntil(() -> Backend.texts(tabs).containsAll(Arrays.asList("开门", "南门门禁")));
        // With tab 2 selected, only tab 2 turns on; 李四 then confirms the personal page is shown.
        assertEquals(Arrays.asList(off, on), Arrays.asList(tap(tabs, 2, 0, 2)));
        assertTrue(Backend.texts(tabs).contains("李四"));
    }
}
