/*
 * Measures frame timing by registering itself with FrameManager for frame callbacks and, when a
 * UIRefreshWatcher instance exists, for draw notifications. Each doFrame takes the gap between two
 * frame timestamps and whether a draw was seen since the previous frame, writes both into one
 * reused FrameData, and passes it to onFrameRender. start and stop register and unregister both
 * sources, while pause and resume touch only FrameManager. Each base-class transition that
 * succeeds also resets lastFrameTimeNs, so the next frame only sets a baseline.
 */
package com.tencent.rmonitor.metrics.looper;

import com.tencent.bugly.common.looper.FrameManager;
import com.tencent.bugly.common.looper.IFrame;

final class MetricCollectorImplV1 extends MetricCollector implements IFrame, UIRefreshWatcher.UIRefreshListener {
    private UIRefreshWatcher uiRefreshTracer = null;
    /**
     * Set by onDrawCalled, then read and cleared by the next doFrame, so it tells whether any draw
     * happened within that frame interval.
     */
    private boolean isOnDrawCalled = false;

    private long lastFrameTimeNs = 0L;
    private FrameData frameData = new FrameData();

    public MetricCollectorImplV1() {
        super();

        uiRefreshTracer = UIRefreshWatcher.getInstance();

    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (frameTimeNanos < lastFrameTimeNs || lastFrameTimeNs == 0L) {
            // 首帧，或时间戳比last还小，只记录时间戳
            lastFrameTimeNs = frameTimeNanos;
            return;
        }
        boolean isDrawCalled;
        if (uiRefreshTracer != null) {
            isDrawCalled = isOnDrawCalled;
            isOnDrawCalled = false;
        } else {
            // 不支持ondraw方案的情况，强制调用
            isDrawCalled = true;
        }
        // Example: lastFrameTimeNs 1,000,000,000 and frameTimeNanos 1,016,666,666 give a duration
        // of 16,666,666 ns; the same FrameData object is refilled every frame.
        long duration = frameTimeNanos - lastFrameTimeNs;
        lastFrameTimeNs = frameTimeNanos;
        frameData.update(frameTimeNanos, duration, isDrawCalled);

        onFrameRender(frameData);
    }

    @Override
    public boolean isOpen() {
        return isStarted() && !isPaused();
    }

    @Override
    public void onDrawCalled() {
        isOnDrawCalled = true;
    }

    @Override
    public boolean pause() {
        boolean result = super.pause();
        if (result) {
            FrameManager.Companion.unRegister(this);
        }
        return result;
    }

    @Override
    public boolean resume() {
        boolean result = super.resume();
        if (result) {
            lastFrameTimeNs = 0L;
            FrameManager.Companion.register(this);
        }
        return result;
    }

    @Override
    public boolean start(String scene, long threshold) {
        boolean result = super.start(scene, threshold);
        if (result) {
            lastFrameTimeNs = 0L;
            if (uiRefreshTracer != null) {
                uiRefreshTracer.register(this);
            }
            FrameManager.Companion.register(this);
        }
        return result;
    }

    @Override
    public boolean stop() {
        boolean result = super.stop();
        if (result) {
            lastFrameTimeNs = 0L;
            if (uiRefreshTracer != null) {
                uiRefreshTracer.unRegister(this);
            }
            FrameManager.Companion.unRegister(this);
        }
        return result;
    }
}
