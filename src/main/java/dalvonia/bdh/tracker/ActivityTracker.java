package dalvonia.bdh.tracker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open; a finishing activity takes itself out.
 */
public class ActivityTracker {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
