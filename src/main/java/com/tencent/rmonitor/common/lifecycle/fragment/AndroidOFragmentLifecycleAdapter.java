/*
 * Forwards framework fragment lifecycle events to a set of IFragmentLifecycleCallbacks through one
 * shared instance. startWatch attaches that instance to an activity's FragmentManager. From then
 * on, the manager calls the four overridden events, and each event loops over the registered
 * callbacks. stopWatch detaches the instance again. Callbacks are added and removed apart from
 * which activities are watched, so every watched activity reports to the same set.
 */
package com.tencent.rmonitor.common.lifecycle.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.tencent.bugly.common.utils.AndroidVersion;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Android O Fragment生命周期管理
 *
 */
public class AndroidOFragmentLifecycleAdapter extends FragmentManager.FragmentLifecycleCallbacks implements
        IFragmentWatcher {

    /**
     * Copy-on-write lets each event loop run over a snapshot while callbacks are added or removed
     * on another thread.
     */
    private final CopyOnWriteArraySet<IFragmentLifecycleCallbacks> callbacks
            = new CopyOnWriteArraySet<>();

    /**
     * The nested holder class is initialised only on the first getInstance call, and class
     * initialisation yields a single instance.
     */
    private static final class SInstanceHolder {
        static final AndroidOFragmentLifecycleAdapter sInstance = new
                AndroidOFragmentLifecycleAdapter();
    }

    public static AndroidOFragmentLifecycleAdapter getInstance() {
        return SInstanceHolder.sInstance;
    }

    private AndroidOFragmentLifecycleAdapter() {

    }

    public void registerCallback(IFragmentLifecycleCallbacks callback) {
        // Null is ignored, and adding a callback already present has no effect because the store
        // is a set.
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void unRegisterCallback(IFragmentLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentPreAttached(fm, f, context);
        for (IFragmentLifecycleCallbacks callback : callbacks) {
            callback.onFragmentPreAttached(f);
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        for (IFragmentLifecycleCallbacks callback : callbacks) {
            callback.onFragmentResumed(f);
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        View fragmentView = f.getView();
        // Listeners receive the fragment's view here rather than the fragment, so if the view is
        // null, none of them hears this event.
        if (fragmentView != null) {
            for (IFragmentLifecycleCallbacks callback : callbacks) {
                callback.onFragmentViewDestroyed(fragmentView);
            }
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        for (IFragmentLifecycleCallbacks callback : callbacks) {
            callback.onFragmentDestroyed(f);
        }
    }

    @Override
    public boolean canWatch(Activity activity) {
        // Only the platform version is tested; the activity itself is never examined.
        return AndroidVersion.isOverO();
    }

    @Override
    public void startWatch(Activity activity) {
        if (activity != null) {
            // Passing true also reports fragments held by child fragment managers.
            activity.getFragmentManager().registerFragmentLifecycleCallbacks(this, true);
        }
    }

    @Override
    public void stopWatch(Activity activity) {
        if (activity != null) {
            // Only this adapter leaves the activity's manager; the callback set stays as it is for
            // other activities.
            activity.getFragmentManager().unregisterFragmentLifecycleCallbacks(this);
        }
    }
}
