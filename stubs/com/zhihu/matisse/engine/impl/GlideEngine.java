/*
 * Stand-in for the Matisse photo picker library: the Glide-based thumbnail loader. The system
 * picker used here draws its own thumbnails, so nothing is loaded through it.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
