// Stand-in for Matisse's GlideEngine (com.zhihu.matisse, not served): the thumbnail loader option; the system picker draws its own.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
