/*
 * Routes fragment lifecycle callbacks to whichever fragment adapters suit each activity. The first
 * registerCallback starts the manager, which fills fragmentWatcherSet with the adapters and
 * registers an activity-state listener with LifecycleCallback. On each activity creation, that
 * listener asks every adapter whether it can watch the activity and, if so, starts it, and on
 * destruction it stops it. Each registered callback is passed on to every adapter in the set.
 * Removing the last callback runs stop, which drops the listener and empties the set.
 */
package com.tencent.rmonitor.common.lifecycle.fragment;

import android.app.Activity;

import com.tencent.bugly.common.utils.AndroidVersion;
import com.tencent.rmonitor.common.lifecycle.LifecycleCallback;
import com.tencent.rmonitor.common.lifecycle.SimpleActivityStateCallback;
import com.tencent.rmonitor.common.logger.Logger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class FragmentCallbackManager {
    public static final String TAG = "FragmentCallbackManager";

    /**
     * Listens for activity creation and destruction; it is registered with LifecycleCallback in
     * start and removed in stop.
     */
    private MySimpleActivityStateCallBack simpleActivityStateCallBack = new
            MySimpleActivityStateCallBack();

    /**
     * Adapters that are tried on every activity; start fills this set and stop empties it.
     */
    private CopyOnWriteArraySet<IFragmentWatcher> fragmentWatcherSet = new CopyOnWriteArraySet<>();

    /**
     * Callbacks registered through this manager; when this set becomes empty, stop runs.
     */
    private final CopyOnWriteArraySet<IFragmentLifecycleCallbacks> callbacks
            = new CopyOnWriteArraySet<>();

    private final AtomicBoolean isStarted = new AtomicBoolean(false);

    private static final class SInstanceHolder {
        static final FragmentCallbackManager sInstance =
                new FragmentCallbackManager();
    }

    public static FragmentCallbackManager getInstance() {
        return SInstanceHolder.sInstance;
    }

    private FragmentCallbackManager() {

    }

    public void start() {
        // Returns at once when already started; otherwise the flag is set before any adapter is
        // added.
        if (isStarted.get()) {
            return;
        }
        isStarted.compareAndSet(false, true);
        // Each adapter is added in its own try block, so a failure to load one, such as a missing
        // library class, only logs a warning and the others are still added.
        try {
            // The framework adapter is added only on Android O and later.
            if (AndroidVersion.isOverO()) {
                fragmentWatcherSet.add(AndroidOFragmentLifecycleAdapter.getInstance());
            }
        } catch (Throwable t) {
            Logger.INSTANCE.w(TAG, "AndroidOFragmentLifecycleAdapter start failed");
        }

        try {
            fragmentWatcherSet.add(AndroidXFragmentLifecycleAdapter.getInstance());
        } catch (Throwable t) {
            Logger.INSTANCE.w(TAG, "AndroidXFragmentLifecycleAdapter start failed");
        }

        try {
            fragmentWatcherSet.add(AndroidV4FragmentLifecycleAdapter.getInstance());
        } catch (Throwable t) {
            Logger.INSTANCE.w(TAG, "AndroidV4FragmentLifecycleAdapter start failed");
        }

        // This is registered after the set is filled, so activity events already find the adapters
        // in it.
        LifecycleCallback.register(simpleActivityStateCallBack);

        Logger.INSTANCE.i(TAG, "start success");
    }

    private void stop() {
        if (!isStarted.get()) {
            return;
        }
        isStarted.compareAndSet(true, false);
        // The activity listener goes first, so no new activity starts watching while the adapters
        // are being removed.
        LifecycleCallback.unRegister(simpleActivityStateCallBack);
        try {
            fragmentWatcherSet.remove(AndroidOFragmentLifecycleAdapter.getInstance());
        } catch (Throwable t) {
            Logger.INSTANCE.w(TAG, "AndroidOFragmentLifecycleAdapter stop failed");
        }

        try {
            fragmentWatcherSet.remove(AndroidXFragmentLifecycleAdapter.getInstance());
        } catch (Throwable t) {
            Logger.INSTANCE.w(TAG, "AndroidXFragmentLifecycleAdapter stop failed");
        }

        try {
            fragmentWatcherSet.remove(AndroidV4FragmentLifecycleAdapter.getInstance());
        } catch (Throwable t) {
            Logger.INSTANCE.w(TAG, "AndroidV4FragmentLifecycleAdapter stop failed");
        }
        Logger.INSTANCE.i(TAG, "stop success");
    }

    public void registerCallback(IFragmentLifecycleCallbacks callback) {
        if (callback != null) {
            // The callback is stored, the manager is started if needed, and only then is the
            // callback handed to each adapter, so a first registration finds the adapters already
            // present.
            callbacks.add(callback);
            if (!isStarted.get()) {
                start();
            }
            for (IFragmentWatcher fragmentWatcher : fragmentWatcherSet) {
                fragmentWatcher.registerCallback(callback);
            }
        }
    }

    public void unRegisterCallback(IFragmentLifecycleCallbacks callback) {
        // Does nothing before start or after stop.
        if (callback != null && isStarted.get()) {
            callbacks.remove(callback);
            for (IFragmentWatcher fragmentWatcher : fragmentWatcherSet) {
                fragmentWatcher.unRegisterCallback(callback);
            }
            // Registering A and then B starts the manager once; removing A leaves one callback,
            // and removing B empties the set and calls stop.
            if (callbacks.size() == 0) {
                stop();
            }
        }
    }

    /**
     * Static, so it reaches the watcher set through the singleton rather than through an outer
     * instance.
     */
    static class MySimpleActivityStateCallBack extends SimpleActivityStateCallback {
        @Override
        public void onCreate(Activity activity) {
            for (IFragmentWatcher fragmentWatcher : FragmentCallbackManager.getInstance()
                    .fragmentWatcherSet) {
                // More than one adapter can accept an activity: on Android O and later, the
                // framework adapter accepts every activity, so an androidx FragmentActivity is
                // watched by both it and the androidx adapter.
                if (fragmentWatcher.canWatch(activity)) {
                    fragmentWatcher.startWatch(activity);
                }
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            for (IFragmentWatcher fragmentWatcher : FragmentCallbackManager.getInstance()
                    .fragmentWatcherSet) {
                // The same canWatch test decides which adapters detach from the activity being
                // destroyed.
                if (fragmentWatcher.canWatch(activity)) {
                    fragmentWatcher.stopWatch(activity);
                }
            }
        }
    }


}
