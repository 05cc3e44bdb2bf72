// Stand-in for the LiteAV SDK's TXVideoEditConstants (com.tencent.ugc, a native video editor, not rebuilt): the watermark rectangle.
package com.tencent.ugc;

public class TXVideoEditConstants {
    /** A rectangle as fractions of the video width. */
    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }
}
