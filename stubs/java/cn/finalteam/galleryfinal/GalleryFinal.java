// Stand-in for GalleryFinal's GalleryFinal (cn.finalteam.galleryfinal), the photo picker library:
// init keeps the configuration and follows the resumed activity, on which c_2 shows its picker.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class GalleryFinal {
    private static CoreConfig coreConfig;
    private static Activity resumedActivity;

    public static void init(CoreConfig config) {
        coreConfig = config;
        Context app = config.context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    resumedActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (resumedActivity == activity) {
                        resumedActivity = null;
                    }
                }
            });
        }
    }

    static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    /** The activity the picker shows on: the last one resumed and not yet destroyed. */
    static Activity getResumedActivity() {
        return resumedActivity;
    }
}
