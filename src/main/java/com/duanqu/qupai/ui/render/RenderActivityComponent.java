/*
 * Declares the single injection entry point for the render progress activity.
 */
package com.duanqu.qupai.ui.render;

abstract class RenderActivityComponent {

    abstract void inject(RenderProgressActivity activity);
}
