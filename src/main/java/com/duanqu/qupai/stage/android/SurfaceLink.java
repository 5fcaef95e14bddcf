/*
 * Links one Surface to a ComplexStageOutput as a window. A window is added only while the link is
 * both started and holding a surface, so start/stop and addSurface/removeSurface can come in
 * either order. _Token holds the id returned by addWindow and is zero when no window is
 * registered.
 */
package com.duanqu.qupai.stage.android;

import android.view.Surface;

    public
    class SurfaceLink {

        public SurfaceLink(ComplexStageOutput output) {
            _Output = output;
        }

        private final ComplexStageOutput _Output;
        private Surface _Surface;
        private long _Token;
        private int _ViewportX;
        private int _ViewportY;
        private int _ViewportWidth;
        private int _ViewportHeight;
        private boolean _Enabled;


        /**
         * Takes effect only at the next doAdd; a window that is already added keeps its old
         * viewport.
         */
        public
        void setViewport(int x, int y, int max_width, int max_height) {
            _ViewportX = x;
            _ViewportY = y;
            _ViewportWidth = max_width;
            _ViewportHeight = max_height;
        }

        public
        void start() {
            // start and stop must alternate, and calling either one twice in a row throws.
            if(_Enabled) throw new IllegalStateException();

            _Enabled = true;

            if(_Surface != null) {
                doAdd();
            }
        }

        public
        void stop() {
            if(!_Enabled) throw new IllegalStateException();

            _Enabled = false;

            if(_Surface != null) {
                doRemove();
            }
        }

        private
        void doAdd(){
            // Adding twice without a removal throws; for example, addSurface called twice while
            // enabled replaces _Surface and then throws here.
            if(_Token != 0) throw new IllegalStateException();

            _Token = _Output.addWindow(
                    _Surface,
                    _ViewportX, _ViewportY,
                    _ViewportWidth, _ViewportHeight);
        }

        private
        void doRemove() {
            if(_Token == 0) throw new IllegalStateException();

            _Output.removeWindow(_Token);
            // Reset to zero so that a later doAdd is allowed.
            _Token = 0;
        }

        public
        void addSurface(Surface surface) {
            _Surface = surface;

            if(_Enabled) doAdd();
        }

        /**
         *
         * @return the surface added before, or null if none.
         */
        public
        Surface removeSurface() {
            // If the link is enabled but holds no surface, doRemove throws because no window was
            // added; removeSurfaceChecked avoids that case.
            if(_Enabled) doRemove();

            final Surface surface = _Surface;

            _Surface = null;

            return surface;
        }

        public Surface removeSurfaceChecked(){
            if(_Surface!=null)
                return removeSurface();
            else
                return null;
        }
    }
