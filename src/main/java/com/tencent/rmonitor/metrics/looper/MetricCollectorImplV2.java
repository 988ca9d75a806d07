/*
 * Receives already-measured FrameData from a FrameMetricsWatcher instead of timing frames itself,
 * and forwards it to onFrameRender while the collector is started. Frames that arrive after stop,
 * and null data, are dropped. The watcher is built once, on the first successful start, with a
 * main-looper Handler, and is then reused across later start and stop calls.
 */
package com.tencent.rmonitor.metrics.looper;

import android.os.Handler;
import android.os.Looper;

final class MetricCollectorImplV2 extends MetricCollector implements FrameMetricsWatcher.FrameListener {
    private FrameMetricsWatcher watcher;


    public MetricCollectorImplV2() {
        super();
    }

    @Override
    public void onFrame(FrameData frameData) {
        if (isStarted() && frameData != null) {
            onFrameRender(frameData);
        }
    }

    @Override
    public boolean start(String scene, long threshold) {
        boolean result = super.start(scene, threshold);
        if (result) {
            if (watcher == null) {
                Handler handler = new Handler(Looper.getMainLooper());
                watcher = new FrameMetricsWatcher(this, handler);
            }
            watcher.start();
        }
        return result;
    }

    @Override
    public boolean stop() {
        boolean result = super.stop();
        if (result) {
            if (watcher != null) {
                watcher.stop();
            }
        }
        return result;
    }
}
