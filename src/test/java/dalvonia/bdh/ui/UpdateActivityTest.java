package dalvonia.bdh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import dalvonia.bdh.bean.UpdateInfo;
import dalvonia.bdh.util.WindowHooks;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<UpdateActivity> open(UpdateInfo info) {
        UpdateActivity.start(app, info);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateActivity.class, started).setup();
    }

    private static UpdateInfo info(String url, String marketPackage, String downloadLink) {
        UpdateInfo info = new UpdateInfo();
        info.setDescription("New levels");
        info.setUrl(url);
        info.setMarketPackage(marketPackage);
        info.setDownloadLink(downloadLink);
        info.setNotice("Install version %s");
        info.setVersion("2.1");
        return info;
    }

    /** Serves the bytes at /game.apk on this machine; any other path answers 404. */
    private static HttpServer serve(byte[] apk) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        return server;
    }

    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    static TextView text(UpdateActivity activity, String text) {
        for (TextView view : find(activity.findViewById(android.R.id.content), TextView.class, new ArrayList<>())) {
            if (text.equals(view.getText().toString())) return view;
        }
        return null;
    }

    @Test
    public void startShowsTheOverlay() {
        UpdateActivity activity = open(info("https://example.org/game", null, null)).get();
        assertNotNull(text(activity, "New levels"));
        assertNotNull(text(activity, "更新游戏"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startedWithoutInfoFinishesAtOnce() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelFinishes() {
        UpdateActivity activity = open(info("https://example.org/game", null, null)).get();
        text(activity, "取消").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateWithUrlOpensTheTrimmedUrlInABrowser() {
        UpdateActivity activity = open(info("  https://example.org/game \n", null, null)).get();
        text(activity, "更新").performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/game", intent.getDataString());
    }

    @Test
    public void updateWithMarketPackageDownloadsAndInstalls() throws Exception {
        byte[] apk = new byte[20000];
        HttpServer server = serve(apk);
        try {
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            ActivityController<UpdateActivity> controller = open(info("https://example.org/game", "com.market", link));
            UpdateActivity activity = controller.get();
            text(activity, "更新").performClick();

            ShadowApplication shadowApp = shadowOf(app);
            long deadline = System.currentTimeMillis() + 10000;
            while (shadowApp.peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();

            Intent installer = shadowApp.getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", installer.getType());
            File file = new File(installer.getData().getPath());
            assertEquals(apk.length, file.length());

            ProgressBar bar = find(activity.findViewById(android.R.id.content), ProgressBar.class, new ArrayList<>()).get(0);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(apk.length, bar.getMax());
            assertEquals(apk.length, bar.getProgress());
            assertFalse(text(activity, "更新").isShown());
            assertNotNull(text(activity, "下载中...请勿退出当前页面"));
            assertNotNull(text(activity, "Install version 2.1"));

            controller.pause().resume();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void progressShowsANoticeWithAPlainPercentSignAsItIs() {
        UpdateInfo info = info(null, "com.market", "http://127.0.0.1/game.apk");
        info.setNotice("100% free");
        UpdateActivity activity = open(info).get();
        find(activity.findViewById(android.R.id.content), UpdateOverlayView.class, new ArrayList<>()).get(0).onProgress(10, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(activity, "100% free"));
    }

    @Test
    public void failedDownloadReachesListenersAsError() throws Exception {
        HttpServer server = serve(new byte[0]);
        CountDownLatch failed = new CountDownLatch(1);
        WindowHooks.ProgressListener listener = new WindowHooks.ProgressListener() {
            public void onProgress(long total, long downloaded) {
            }

            public void onError(String message) {
                failed.countDown();
            }

            public void onDone(String path) {
            }
        };
        WindowHooks.register(listener);
        try {
            WindowHooks.openLink(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk");
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            assertTrue(shadowOf(app).getNextStartedActivity() == null);
        } finally {
            WindowHooks.unregister(listener);
            server.stop(0);
        }
    }
}
