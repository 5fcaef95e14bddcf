/*
 * Builds FFmpeg filter-chain strings, one for video and one for audio. Each public method turns
 * its arguments into one filter and appends it through vlink or alink. The filters therefore run
 * in the order the methods were called. Both getters return null until a filter has been appended
 * to that stream.
 */
package com.duanqu.qupai.trim;

public class FilterProfile {

    /**
     * Null until the first vlink; after that, filters joined by commas.
     */
    private String _VideoProfile;
    private String _AudioProfile;

    public String getVideoProfile() {
        return _VideoProfile;
    }

    public String getAudioProfile() {
        return _AudioProfile;
    }

    /**
     * Keeps the span from start to end in seconds, then resets timestamps to begin at zero;
     * trim(1.5f, 4f) appends "trim=1.5:4.0,setpts=PTS-STARTPTS".
     */
    public void trim(float start, float end) {
        String st = Float.toString(start);
        String et = Float.toString(end);
        String args = "trim=" + st + ":" + et
                + ",setpts=PTS-STARTPTS";
        vlink(args);
    }

    /**
     * The audio counterpart of trim, written to the audio chain. atrim(0f, 2.5f) appends
     * "atrim=0.0:2.5,asetpts=PTS-STARTPTS".
     */
    public void atrim(float start, float end) {
        String st = Float.toString(start);
        String et = Float.toString(end);
        String args = "atrim=" + st + ":" + et
                + ",asetpts=PTS-STARTPTS";
        alink(args);
    }

    public void crop(int x, int y, int width, int height) {
        // The filter takes the size before the offset, so crop(10, 20, 100, 50) appends
        // "crop=100:50:10:20".
        String args = String.format("crop=%d:%d:%d:%d", width, height, x, y);
        vlink(args);
    }

    /**
     * Maps the rectangle according to orientation before cropping. For 180 with wrap 640x480, x=10
     * y=20 w=100 h=50 gives sx=530 sy=410 and the same size. For 90 with wrap_height 640 it gives
     * sx=20, sy=640-100-10=530 and a swapped size of 50x100. Other orientation values leave the
     * rectangle unchanged.
     */
    public void crop(int x, int y, int width, int height,
                     int orientation, int wrap_width, int wrap_height) {
        int sx = x;
        int sy = y;
        int sw = width;
        int sh = height;
        switch (orientation) { // crop_rect transform to src frame rect
            case 0:
                break;
            case 90: {
                sx = y;
                sy = wrap_height - width - x;
                sw = height;
                sh = width;
            }
            break;
            case 180: {
                sx = wrap_width - x - width;
                sy = wrap_height - y - height;
            }
            break;
            case 270: {
                sx = wrap_width - y - height;
                sy = x;
                sw = height;
                sh = width;
            }
            break;
        }
        crop(sx, sy, sw, sh);
    }

    public void scale(int width, int height) {
        String args = String.format("scale=%d:%d", width, height);
        vlink(args);
    }

    /**
     * For 90 and 270 the two sizes are swapped, so (720, 1280, 90) appends "scale=1280:720". Every
     * other value, unknown ones included, keeps the given order.
     */
    public void scale(int dst_width, int dst_height, int orientation) {
        switch (orientation){
            case 0:
            case 180:
                scale(dst_width, dst_height);
                break;
            case 90:
            case 270:
                scale(dst_height, dst_width);
                break;
            default:
                scale(dst_width, dst_height);
                break;
        }
    }

    /**
     * Only 90, 180 and 270 append a filter; 180 is done as a horizontal plus a vertical flip, and
     * 0 or any other value appends nothing.
     */
    public void transpose(int orientation) {
        String args = null;
        switch (orientation) {
            case 90:
                args = "transpose=dir=clock";
                break;
            case 180:
                args = "hflip,vflip";
                break;
            case 270:
                args = "transpose=dir=cclock";
                break;
        }
        if (args != null) {
            vlink(args);
        }
    }

    /**
     * Handles only 90 and 270, so 180 appends nothing here, unlike the one-argument form. A null
     * isFlipped throws NullPointerException when it is unboxed.
     */
    public void transpose(int orientation,Boolean isFlipped) {
        String args = null;
        if(isFlipped){
            switch (orientation) {
                case 90:
                    args = "transpose=dir=clock_flip";
                    break;
                case 270:
                    args = "transpose=dir=cclock_flip";
                    break;
            }
        }else{
            switch (orientation) {
                case 90:
                    args = "transpose=dir=clock";
                    break;
                case 270:
                    args = "transpose=dir=cclock";
                    break;
            }
        }
        if (args != null) {
            vlink(args);
        }
    }

    public void fps(int fps) {
        String args = String.format("fps=%d", fps);
        vlink(args);
    }

    /**
     * Appends a labeled split, palettegen and paletteuse graph, joined with a comma after any
     * video filters added before it.
     */
    public void gif() {
        String args = "split [gen] [use]; [gen] palettegen [palette]; [use][palette] paletteuse";
        vlink(args);
    }

    /**
     * The first call sets the chain and later calls add a comma and the filter: scale(720, 1280)
     * then fps(30) gives "scale=720:1280,fps=30".
     */
    private void vlink(String v) {
        if (_VideoProfile == null) {
            _VideoProfile = v;
        } else {
            _VideoProfile += "," + v;
        }
    }

    /**
     * Same joining rule as vlink, applied to the audio chain.
     */
    private void alink(String a) {
        if (_AudioProfile == null) {
            _AudioProfile = a;
        } else {
            _AudioProfile += "," + a;
        }
    }

}
