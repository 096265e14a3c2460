package com.ti.et.phoenix.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the times and figures of the player's launch.
 */
public final class MetricsUtil {

    private static final Logger LOG = Logger.getLogger(MetricsUtil.class.getSimpleName());
    private static final MetricsUtil INSTANCE = new MetricsUtil();

    private final Map<String, Long> metrics = new LinkedHashMap<String, Long>();

    private MetricsUtil() {
    }

    public static MetricsUtil getInstance() {
        return INSTANCE;
    }

    /** Keeps the time now under the name. */
    public void addMetric(Class<?> source, String name) {
        addMetric(source, name, System.currentTimeMillis());
    }

    /** Keeps the given time under the name. */
    public synchronized void addMetric(Class<?> source, String name, long time) {
        LOG.log(Level.FINEST, "{0}: {1} = {2}", new Object[] {source.getSimpleName(), name, time});
        metrics.put(name, time);
    }

    /** Keeps a figure under the name. */
    public synchronized void addMetric(String name, long value) {
        metrics.put(name, value);
    }

    /**
     * @return the time kept under the name, 0 if none
     */
    public synchronized long getTimeFromMetric(String name) {
        Long time = metrics.get(name);
        return time == null ? 0 : time.longValue();
    }

    public synchronized void printMetrics() {
        for (Map.Entry<String, Long> metric : metrics.entrySet()) {
            LOG.log(Level.INFO, "{0}: {1}", new Object[] {metric.getKey(), metric.getValue()});
        }
    }
}
