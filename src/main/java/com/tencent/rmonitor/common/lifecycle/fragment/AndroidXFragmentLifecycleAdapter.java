/*
 * Forwards fragment events from the androidx FragmentManager to a set of
 * IFragmentLifecycleCallbacks through one shared instance. canWatch matches an activity by the
 * class name in ANDROIDX_ACTIVITY_CLASS. startWatch hooks this instance into that activity's
 * support fragment manager, and stopWatch removes it. While hooked, each of the four overridden
 * events loops over the registered callbacks, so every watched activity feeds the same set.
 */
package com.tencent.rmonitor.common.lifecycle.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.bugly.common.util.ClassUtil;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * AndroidX Fragment生命周期管理
 */

public class AndroidXFragmentLifecycleAdapter extends FragmentManager.FragmentLifecycleCallbacks
        implements IFragmentWatcher {

    /**
     * Copy-on-write lets the event loops iterate a snapshot while callbacks change concurrently.
     */
    private final CopyOnWriteArraySet<IFragmentLifecycleCallbacks> callbacks
            = new CopyOnWriteArraySet<>();

    /**
     * Fully qualified name that canWatch hands to ClassUtil for the type test.
     */
    private static final String ANDROIDX_ACTIVITY_CLASS = "androidx.fragment.app.FragmentActivity";

    /**
     * The holder class defers creating the single instance until getInstance is first called.
     */
    private static final class SInstanceHolder {
        static final AndroidXFragmentLifecycleAdapter sInstance =
                new AndroidXFragmentLifecycleAdapter();
    }

    public static AndroidXFragmentLifecycleAdapter getInstance() {
        return SInstanceHolder.sInstance;
    }

    private AndroidXFragmentLifecycleAdapter() {

    }

    public void registerCallback(IFragmentLifecycleCallbacks callback) {
        // Null is ignored; a callback already present is not added twice because the store is a
        // set.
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
        // Listeners get the fragment's view, not the fragment, and are skipped entirely when the
        // view is null.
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
        // The result decides whether FragmentCallbackManager calls startWatch and stopWatch for
        // this activity.
        return ClassUtil.objectIsInstanceClass(activity, ANDROIDX_ACTIVITY_CLASS);
    }

    @Override
    public void startWatch(Activity activity) {
        // The instanceof check guards the cast, so any other activity type is skipped; true also
        // reports fragments in child managers.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(this, true);

        }
    }

    @Override
    public void stopWatch(Activity activity) {
        // Only this adapter is detached from the support manager; registered callbacks remain for
        // other watched activities.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(this);

        }
    }
}
