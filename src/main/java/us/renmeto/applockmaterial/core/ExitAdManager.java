package us.renmeto.applockmaterial.core;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.common.admobadlib.AdAdapter;
import com.tools.applock.R;

/**
 * Lazily created, process-wide holder for the exit ad.
 */
public class ExitAdManager {

    private static ExitAdManager instance;


    private ExitAdManager() {
    }

    public static ExitAdManager getInstance() {
        if (instance == null) {
            instance = new ExitAdManager();
        }
        return instance;
    }

    /**
     * Destroys the shared ad adapter and drops the instance, so the next getInstance builds a
     * fresh one.
     */
    public void release() {
        AdAdapter.getAdAdapter().destroy();
        instance = null;
    }
    /**
     * Returns whatever showAd reports; the callback below closes the activity.
     */
    public boolean showExitAd(final Activity activity, final Handler handler) {
        return AdAdapter.getAdAdapter().showAd(activity, new AdAdapter.ExitCallback() {

            @Override
            public void onExit(Activity activity) {
                View exit = activity.findViewById(R.id.exit);
                // Without an exit view, the activity finishes at once.
                if (exit == null) {
                    activity.finish();
                    return;
                }
                View drawerLayout=activity.findViewById(R.id.drawer_layout);
                drawerLayout.setVisibility(View.INVISIBLE);

                exit.setVisibility(View.VISIBLE);

                // With no handler, a new one on the current thread finishes the activity after 400
                // ms. A supplied handler waits 1000 ms and swallows exceptions from finish.
                if (handler==null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 400);
                }
                else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activity.finish();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            }

        });
    }
}
