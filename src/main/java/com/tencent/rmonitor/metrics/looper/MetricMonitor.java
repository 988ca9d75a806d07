/*
 * Drives one MetricCollector on the main thread and hands copies of its accumulated
 * DropFrameResultMeta to the IMetaCollector. start and stop flip a locked flag and post
 * startCollect or stopCollect to the main thread. The collector is created lazily, starts only
 * while the app is in the foreground, and is paused or resumed through the background and
 * foreground callbacks. The scene is the custom scene if set, otherwise the last resumed activity,
 * and any change flushes the data gathered under the old scene.
 */
package com.tencent.rmonitor.metrics.looper;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.bugly.GlobalConfig;
import com.tencent.bugly.common.thread.ThreadManager;
import com.tencent.bugly.common.utils.AndroidVersion;
import com.tencent.rmonitor.base.config.data.LooperMetricConfig;
import com.tencent.rmonitor.base.meta.DropFrameResultMeta;
import com.tencent.rmonitor.common.lifecycle.LifecycleCallback;
import com.tencent.rmonitor.common.logger.Logger;

public class MetricMonitor implements ActivitySwitch {
    private static final String TAG = "RMonitor_looper_metric";

    private MetricCollector collector;
    /**
     * Passed to collector.start as its threshold, so a value from updateConfig only affects
     * collectors started afterwards.
     */
    private long hangupThresholdInMs = 200L;

    private boolean useFrameMetric = false;

    private String lastResumeActivity = null;
    private String lastCustomScene = null;

    private boolean isStart = false;
    /**
     * Holds a buffer supplied before any collector exists; createCollector hands it over and
     * clears it.
     */
    private RefreshDataBuffer backupBuffer = null;

    private final IMetaCollector metaCollector;

    /**
     * Uptime in ms of the last meta actually delivered; regularCollectTask reads it to decide
     * whether a periodic flush is due.
     */
    private long lastCollectMetaTimeStamp = 0L;

    public MetricMonitor(IMetaCollector metaCollector) {
        Logger.INSTANCE.i(TAG, "MetricMonitor init");
        this.metaCollector = metaCollector;
    }

    private void changeScene() {
        if (collector == null) {
            return;
        }
        String collectorScene = collector.getCurrentMeta().scene;
        String scene = getCurrentScene();
        if (TextUtils.equals(collectorScene, scene)) {
            return;
        }
        if (Logger.verbos) {
            Logger.INSTANCE.v(TAG, "changeScene, " + collectorScene + " --> " + scene);
        }
        collectData("changeScene");
    }

    private MetricCollector createCollector() {
        MetricCollector ret = null;
        // FrameMetric is used only when configured and the OS is above O, frame callbacks are used
        // above Jelly Bean, and older versions get null, which callers handle with null checks.
        if (useFrameMetric && AndroidVersion.isOverO()) {
            ret = new MetricCollectorImplV2();
            Logger.INSTANCE.d(TAG, "collector use FrameMetric");
        } else if (AndroidVersion.isOverJellyBean()) {
            ret = new MetricCollectorImplV1();
            Logger.INSTANCE.d(TAG, "collector use FrameCallback");
        }

        if (ret != null) {
            ret.setRefreshDataBuffer(backupBuffer);
            backupBuffer = null;
        }
        return ret;
    }

    private void postRegularCollectTask() {
        long delay = GlobalConfig.c();
        // Cancelling first keeps at most one pending regular task, since startCollect,
        // onForeground and the task itself all post it.
        ThreadManager.cancelFromMainThread(regularCollectTask);
        ThreadManager.runInMainThread(regularCollectTask, delay);
    }

    private void startCollect() {
        MetricCollector ret = collector;
        if (ret == null) {
            ret = createCollector();
            collector = ret;
        }
        boolean isForeground = LifecycleCallback.INSTANCE.isCurrentForeground();
        if (Logger.verbos) {
            Logger.INSTANCE.v(TAG, "startCollect, isStart: " + (ret == null ? "null" : ret.isStarted()) +
                    ", isForeground: " + isForeground);
        }
        // A collector created while in the background stays unstarted; because it is not started,
        // onForeground later routes to startCollect again.
        if (ret != null && !ret.isStarted() && isForeground) {
            ret.start(getCurrentScene(), hangupThresholdInMs);
        }
        postRegularCollectTask();
    }

    private void stopCollect() {
        if (collector == null) {
            return;
        }
        if (Logger.verbos) {
            Logger.INSTANCE.v(TAG, "stopCollect, isStart: " + collector.isStarted() +
                    ", isForeground: " + LifecycleCallback.INSTANCE.isCurrentForeground());
        }
        if (collector.isStarted()) {
            // Flush what was gathered before stopping so the final period is not lost.
            collectMeta(collector.getCurrentMeta(), "stop");
            collector.stop();
        }
    }

    @Override
    public void changeLastResumeActivity(String lastResumeActivity) {
        if (TextUtils.equals(this.lastResumeActivity, lastResumeActivity)) {
            return;
        }
        this.lastResumeActivity = lastResumeActivity;
        changeScene();
    }

    public void collectData(final String reason) {
        MetricCollector c = collector;
        if (c != null && c.isStarted()) {
            collectMeta(c.getCurrentMeta(), reason);
            c.changeScene(getCurrentScene());
        }
    }

    public void collectMeta(final DropFrameResultMeta sourceMeta, final String reason) {
        // An empty period produces nothing and does not advance lastCollectMetaTimeStamp.
        if (sourceMeta.totalDuration <= 0) {
            return;
        }
        DropFrameResultMeta copyMeta = new DropFrameResultMeta();
        copyMeta.copyFrom(sourceMeta);
        metaCollector.onMetaCollected(copyMeta, reason);
        lastCollectMetaTimeStamp = SystemClock.uptimeMillis();
    }

    public void enterScene(String scene) {
        if (TextUtils.equals(lastCustomScene, scene)) {
            return;
        }
        lastCustomScene = scene;
        changeScene();
    }

    public void exitScene(String scene) {
        // Only leaving the scene that is currently active clears it; exiting any other name is
        // ignored.
        if (TextUtils.equals(lastCustomScene, scene)) {
            lastCustomScene = null;
            changeScene();
        }
    }

    public String getCurrentScene() {
        String result = null;

        // An empty custom scene counts as unset and falls back to the activity name; with neither
        // set the result is "".
        if (!TextUtils.isEmpty(lastCustomScene)) {
            result = lastCustomScene;
        } else {
            result = lastResumeActivity;
        }

        return result == null ? "" : result;
    }

    @Override
    public void onBackground() {
        MetricCollector c = collector;
        if (c != null) {
            if (c.isStarted()) {
                c.pause();
            }
        }
        collectData("background");
    }

    @Override
    public void onForeground() {
        MetricCollector c = collector;
        if (c != null) {
            if (!c.isStarted()) {
                startCollect();
            } else {
                // The regular task stops rescheduling itself once the collector is paused, so it
                // is posted again here.
                c.resume();
                postRegularCollectTask();
            }
        } else {
            startCollect();
        }
    }

    public void setCollector(MetricCollector collector) {
        this.collector = collector;
    }

    public void setRefreshDataBuffer(RefreshDataBuffer buffer) {
        MetricCollector c = collector;
        if (c != null) {
            c.setRefreshDataBuffer(buffer);
        } else {
            backupBuffer = buffer;
        }
    }

    public synchronized void start() {
        if (!isStart) {
            isStart = true;
            // Only the flag is guarded by the lock; the collector itself is touched later inside
            // the posted Runnable on the main thread.
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    startCollect();
                }
            }, 0);
        }
    }

    public synchronized void stop() {
        if (isStart) {
            isStart = false;
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    stopCollect();
                }
            }, 0);
        }
    }

    public void updateConfig(LooperMetricConfig config) {
        if (config == null) {
            return;
        }
        hangupThresholdInMs = config.threshold;
        // Any collector string other than exactly FrameMetric selects the frame-callback collector
        // the next time one is created.
        useFrameMetric = "FrameMetric".equals(config.collector);
    }

    private final Runnable regularCollectTask = new Runnable() {
        @Override
        public void run() {
            Logger.INSTANCE.d(TAG, "regular Collect Task run");
            long delay = GlobalConfig.c();
            // 距上次收集已超过上报间隔，就收集数据
            if (Math.abs(SystemClock.uptimeMillis() - lastCollectMetaTimeStamp) >= delay) {
                collectData("longTime");
            }
            MetricCollector ret = collector;
            // Ends the periodic chain when no collector is running; startCollect and the resume
            // path in onForeground post it again.
            if (ret == null || !ret.isStarted() || ret.isPaused()) {
                return;
            }
            postRegularCollectTask();
        }
    };
}
