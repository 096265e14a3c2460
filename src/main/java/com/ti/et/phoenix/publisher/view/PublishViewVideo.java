package com.ti.et.phoenix.publisher.view;

/**
 * Whether documents may show video (DJ Native Swing, Windows only).
 */
public final class PublishViewVideo {

    private static boolean videoEnabled = false;

    private PublishViewVideo() {
    }

    public static void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public static boolean isVideoEnabled() {
        return videoEnabled;
    }
}
