package dalvonia.bdh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import dalvonia.bdh.bean.UpdateInfo;
import dalvonia.bdh.tracker.ActivityTracker;

public class UpdateActivity extends Activity  {
    public UpdateActivity() {
    }

    public static void start(Context context, UpdateInfo info) {
        Intent intent;
        intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("EXTRA_NAME_UPDATE_INFO_BEAN", info);
        // A new task, so any context, not just an activity, can launch this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the activity from the tracker before finishing and turns off the exit animation.
     */
    public void finish() {
        ActivityTracker.remove(this);
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    private UpdateOverlayView overlay;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateInfo info = (UpdateInfo)this.getIntent().getSerializableExtra("EXTRA_NAME_UPDATE_INFO_BEAN");
        // Without the update info the screen closes at once and no overlay is created.
        if (info == null) {
            this.finish();
        } else {
            this.overlay = new UpdateOverlayView(this);
            this.overlay.setUpdateInfo(info);

            this.setContentView(this.overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    protected void onResume() {
        super.onResume();
        // Closes on return once the download has finished, for example after the user comes back
        // from the installer.
        if (this.overlay != null && this.overlay.isFinished()) {
            this.finish();
        }
    }
}
