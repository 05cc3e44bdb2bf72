// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse, not served): the camera-capture option; the system picker offers its own camera.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
