package dalvonia.bdh.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmedex.fileservice.client.ClientFileService;
import com.welmedex.fileservice.client.FileServiceConnection;
import com.welmedex.fileservice.client.IConnectionCallbacks;
import com.zenbevio.helper.UnityHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dalvonia.bdh.bean.UpdateInfo;
import dalvonia.bdh.util.WindowHooks;

/**
 * Does the game's part and prints what comes of it; it asserts nothing. Its name is outside
 * surefire's test patterns, so only the README's start command (-Dtest=GameExample) runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnityHelper.init(app.getApplicationContext());

        // Stand-in for the file-service app, which is not in this project: one service answering
        // the action, whose binder is a plain Binder (it answers WarmUp's ping).
        ComponentName files = new ComponentName("com.example.files", "com.example.files.FileService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(files);
        shadowOf(app.getPackageManager()).addIntentFilterForService(files, new IntentFilter("com.welmedex.fileservice.server.FileService"));
        shadowOf(app).setComponentNameAndServiceForBindService(files, new Binder());

        String[] others = FileServiceConnection.GetOthers(app);
        System.out.println("GetOthers: " + Arrays.toString(others));
        FileServiceConnection conn = FileServiceConnection.GetBound(app, new IConnectionCallbacks() {
            public void Connected(ClientFileService service) {
                System.out.println("callback: Connected");
            }

            public void Disconnected() {
                System.out.println("callback: Disconnected");
            }

            public void Died() {
                System.out.println("callback: Died");
            }

            public void NullBinding() {
                System.out.println("callback: NullBinding");
            }
        }, others[0], files.getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("IsConnected: " + conn.IsConnected());
        FileServiceConnection.Unbind(app, conn);

        UpdateInfo info = new UpdateInfo();
        info.setDescription(System.getProperty("update.description", "A new version is out."));
        info.setUrl(System.getProperty("update.url"));
        info.setMarketPackage(System.getProperty("update.marketPackage"));
        info.setDownloadLink(System.getProperty("update.downloadLink"));
        info.setNotice(System.getProperty("update.notice"));
        info.setVersion(System.getProperty("update.version", "1.0"));
        UpdateActivity.start(app, info);
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        UpdateActivity activity = screen.get();

        final String[] error = new String[1];
        WindowHooks.register(new WindowHooks.ProgressListener() {
            public void onProgress(long total, long downloaded) {
            }

            public void onError(String message) {
                error[0] = message;
                System.out.println("download failed: " + message);
            }

            public void onDone(String path) {
                System.out.println("downloaded: " + path);
            }
        });
        UpdateActivityTest.text(activity, "更新").performClick();
        long deadline = System.currentTimeMillis() + 30000;
        while (shadowOf(app).peekNextStartedActivity() == null && error[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        for (TextView text : UpdateActivityTest.find(activity.findViewById(android.R.id.content), TextView.class, new ArrayList<>())) {
            if (text.isShown()) System.out.println("screen: " + text.getText());
        }
        for (ProgressBar bar : UpdateActivityTest.find(activity.findViewById(android.R.id.content), ProgressBar.class, new ArrayList<>())) {
            if (bar.getVisibility() == View.VISIBLE) System.out.println("progress: " + bar.getProgress() + " of " + bar.getMax());
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("intent: " + (intent == null ? "none" : intent.getAction() + " " + intent.getDataString() + " " + intent.getType()));
        screen.pause().resume();
        System.out.println("screen closed: " + activity.isFinishing());
    }
}
