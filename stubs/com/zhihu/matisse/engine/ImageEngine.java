/*
 * Stand-in for the Matisse photo picker library: the thumbnail loader a selection names. The
 * system picker used here draws its own thumbnails, so this is only a marker type.
 */
package com.zhihu.matisse.engine;

/**
 * Matisse declares its loading methods on this interface; this stub declares none.
 */
public interface ImageEngine {
}
