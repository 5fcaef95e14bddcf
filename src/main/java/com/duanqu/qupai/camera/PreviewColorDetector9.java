/*
 * Tracks the lowest and highest luma byte seen at five fixed pixels of a frame: the four corners
 * and roughly the center. reset sets the frame size and the offsets, and it must come before
 * addSample. isBlank is true before any sample and while every sampled value has been equal.
 */
package com.duanqu.qupai.camera;

public class PreviewColorDetector9 {
    private int _LumaValueMax = 0;
    private int _LumaValueMin = 255;

    private final int[] _PixelOffsetList = new int[5];

    private int _Width;

    private int _Height;

    public void reset(final int w, final int h) {
        _LumaValueMin = 255;
        _LumaValueMax = 0;

        _Width = w;
        _Height = h;

        _PixelOffsetList[0] = 0; // left top
        _PixelOffsetList[1] = _Width - 1; // right top
        _PixelOffsetList[2] = (_Width * (_Height - 1)); // left bottom
        _PixelOffsetList[3] = (_Width * _Height - 1); // right bottom
        // For 640x480, this gives 640*480/2 + 320 = 153920, which is row 240, column 320.
        _PixelOffsetList[4] = (_Width * _Height / 2 + _Width / 2); // center
    }
    /**
     * The offsets fall within the first w*h bytes, which the code reads as luma. Returns true if
     * any of the five values widened the range.
     */
    public boolean addSample(final byte[] data){
        boolean changed = false;
        final int[] list = _PixelOffsetList;
        for(int offset : list) {
            if(addLumaPixel(data[offset])) {
                changed = true;
            }
        }
        return changed;
    }

    private boolean addLumaPixel(final int value) {
        boolean changed = false;
        // The mask turns the signed byte into a value from 0 to 255.
        final int luma = value & 0xff;

        if (luma > _LumaValueMax) {
            _LumaValueMax = luma;
            changed = true;
        }

        if (luma < _LumaValueMin) {
            _LumaValueMin = luma;
            changed = true;
        }

        return changed;
    }

    public boolean isBlank() {
        return _LumaValueMax <= _LumaValueMin;
    }

    public int getLumaValueMin() {
        return _LumaValueMin;
    }

    public int getLumaValueMax() {
        return _LumaValueMax;
    }

}
