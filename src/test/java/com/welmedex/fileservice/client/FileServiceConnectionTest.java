package com.welmedex.fileservice.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileServiceConnectionTest {
    private static final String ACTION = "com.welmedex.fileservice.server.FileService";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName component = new ComponentName("com.files", "com.files.FileService");
    private final List<String> calls = new ArrayList<>();

    private final IConnectionCallbacks callbacks = new IConnectionCallbacks() {
        public void Connected(ClientFileService service) {
            calls.add("Connected");
        }

        public void Disconnected() {
            calls.add("Disconnected");
        }

        public void Died() {
            calls.add("Died");
        }

        public void NullBinding() {
            calls.add("NullBinding");
        }
    };

    private FileServiceConnection bind(IBinder binder) throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        FileServiceConnection conn = FileServiceConnection.GetBound(app, callbacks, "com.files", "com.files.FileService");
        shadowOf(Looper.getMainLooper()).idle();
        return conn;
    }

    @Test
    public void getOthersListsTheServicesAnsweringTheAction() {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        assertArrayEquals(new String[] {"com.files"}, FileServiceConnection.GetOthers(app));
    }

    @Test
    public void boundServiceThatAnswersIsConnected() throws Exception {
        FileServiceConnection conn = bind(new Binder());
        assertEquals(List.of("Connected"), calls);
        assertTrue(conn.IsConnected());

        FileServiceConnection.Unbind(app, conn);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));
    }

    @Test
    public void boundServiceThatFailsWarmUpIsDisconnected() throws Exception {
        FileServiceConnection conn = bind(new Binder() {
            public boolean pingBinder() {
                return false;
            }
        });
        assertEquals(List.of("Disconnected"), calls);
        assertFalse(conn.IsConnected());
    }

    @Test
    public void lostDeadAndNullBindingsAreReportedAndNotConnected() throws Exception {
        FileServiceConnection conn = bind(new Binder());
        conn.onServiceDisconnected(component);
        assertFalse(conn.IsConnected());
        conn.onBindingDied(component);
        conn.onNullBinding(component);
        assertEquals(List.of("Connected", "Disconnected", "Died", "NullBinding"), calls);
        assertFalse(conn.IsConnected());
    }
}
