/*
 * Static helpers pick an Android camera by facing, open and release it, compute its display
 * orientation, and choose preview sizes, frame rates and recording parameters. They also set
 * focus, flash, white balance, antibanding and stabilization on a Camera.Parameters object. Most
 * setters only change the passed parameters object, so callers must apply it to the camera
 * themselves. Device quirks read from QuirksStorage narrow some choices: a forced front-camera
 * aspect ratio, a bogus camcorder profile flag and broken continuous autofocus. Recording
 * parameters come first from a CamcorderProfile and otherwise from supported video or preview
 * sizes. Selectors that find nothing return null rather than throw.
 */
package com.duanqu.qupai.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.duanqu.qupai.bean.VideoRecordParameter;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper  {

    private static final String TAG = "CameraHelper";



    /**
     * Returns the index of the first camera whose facing matches, scanning ids 0 to
     * getNumberOfCameras()-1 with one reused CameraInfo. Returns -1 when none matches or the
     * device has no cameras.
     */
    public static int findCameraByFacing(int facing){
        Camera.CameraInfo info =new Camera.CameraInfo();
        int cameraId = -1;
        int len = Camera.getNumberOfCameras();
        for (int i = 0; i < len; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing	== facing) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Catches every Throwable from Camera.open, for example when the camera is already in use,
     * logs it and returns null, so callers must null-check the result.
     */
    public static Camera openCamera(int id){
        Camera c;
        try {
            c = Camera.open(id);
        }catch (Throwable t){
            Log.e(TAG, "failed to open camera " + id, t);
            return null;
        }
        return c;
    }

    /**
     * Returns null both when no camera has the facing and when opening the found camera fails.
     */
    public static Camera openCameraByFacing(int facing){
        int id = findCameraByFacing(facing);
        if(id < 0)
            return null;
        return openCamera(id);
    }

    public static boolean hasCameraFacing(int facing){
        return findCameraByFacing(facing) >= 0;
    }

    /**
     * Returns the sensor mounting orientation in degrees, as CameraInfo reports it for the given
     * id.
     */
    public int getCameraRotation(int id){
        android.hardware.Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.orientation;
    }

    /**
     * True only for a front-facing camera, whose preview the system shows mirrored.
     */
    public boolean getCameraMirrored(int id){
        android.hardware.Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Converts the default display's Surface.ROTATION_* constant into degrees; an unknown value is
     * logged and treated as 0.
     */
    public static int getDisplayRotation(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation_id= wm.getDefaultDisplay().getRotation();
        int rotation = 0;
        switch (rotation_id) {
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
            default:
                Log.e(TAG, "invalid display rotation: " + rotation_id);
                break;
        }
        return rotation;
    }


    /**
     * Computes the clockwise degrees to pass to Camera.setDisplayOrientation so the preview
     * appears upright. For example, a back camera mounted at 90 on a display rotated 270 gives (90
     * - 270 + 360) % 360 = 180.
     */
    public static int getCameraDisplayOrientation(int display_rotation, Camera.CameraInfo info) {       
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera mounted at 270 on a display at 90: (270 + 90) % 360 = 0, then
            // (360 - 0) % 360 = 0. The outer % 360 keeps the result at 0 instead of 360.
            result = (info.orientation + display_rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 before the modulo keeps the result non-negative when the display rotation
            // is larger than the sensor orientation.
            result = (info.orientation - display_rotation + 360) % 360;
        }
        return result;
    }

    public static int getCameraDisplayOrientation(Context context, Camera.CameraInfo info) {
        int display_rotation = getDisplayRotation(context);
        return getCameraDisplayOrientation(display_rotation, info);
    }

    public static void setCameraDisplayOrientation(Context context, Camera camera, Camera.CameraInfo info){
        int result = getCameraDisplayOrientation(context, info);
        camera.setDisplayOrientation(result);
    }

    /**
     * Looks up CameraInfo for the id and applies the orientation computed against the current
     * display rotation.
     */
    public static void setCameraDisplayOrientation(Context context, int id, Camera camera){
        android.hardware.Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        setCameraDisplayOrientation(context, camera, info);
    }

    /**
     * Returns the supported preview size exactly equal to width by height, or null when the camera
     * has no such size. Orientation is not swapped, so 480x640 does not match 640x480.
     */
    public static Camera.Size choosePreviewSizeByProfile(Camera.Parameters params, int width, int height){
        List<Camera.Size> size_list = params.getSupportedPreviewSizes();
        Camera.Size valid_list = null;
        for (Camera.Size item : size_list) {
            if(item.width == width && item.height == height){
                valid_list = item;
                break;
            }
        }

        return valid_list;
    }
    /**
     * Returns every supported preview size at least min_width by min_height, leaving out square
     * sizes. On front cameras with the aspect quirk, it also leaves out sizes of any other ratio.
     * The result is sorted by area ascending, so index 0 is the smallest size that fits, and the
     * array is empty when none qualifies.
     */
    public static Camera.Size[] choosePreviewSize(Camera.CameraInfo info, Camera.Parameters params, int min_width, int min_height){

        List<Camera.Size> size_list = params.getSupportedPreviewSizes();

        ArrayList<Camera.Size> valid_list = new ArrayList<Camera.Size>();

        int[] aspect_ratio = null;


        // The quirk value is cast to a pair of ratio terms and is read only for front cameras; a
        // null value leaves sizes unfiltered by ratio.
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            aspect_ratio = (int[])QuirksStorage.get(Quirk.FORCE_FRONT_CAMERA_ASPECT_RATIO);

        for (Camera.Size item : size_list) {
            if(item.width < min_width || item.height < min_height) // too small
                continue;
            if(item.height == item.width){ // invalid aspect ratio
                Log.w(TAG, "width and height are not likely to be equal: " + item.width + "x" + item.height);
                continue;
            }

            // With a 4:3 pair, 640x480 passes because 640*3 == 480*4, and 480x640 passes through
            // the swapped check; 1280x720 is skipped.
            if(aspect_ratio != null){
                // The camera preview aspect ratio must be aspect_ratio[0]/aspect_ratio[1]
                if(!(item.width * aspect_ratio[1] == item.height * aspect_ratio[0]
                    || item.width * aspect_ratio[0] == item.height * aspect_ratio[1])) {
                    // ignore if the aspect ratio is incorrect
                    Log.i(TAG, "ignored because of aspect ratio constraints: " + item.width + "x" + item.height);
                    continue;
                }
            }


            valid_list.add(item);
        }

        Camera.Size[] size_array = valid_list.toArray(new Camera.Size[0]);

        // Sorting by width times height puts the smallest qualifying size first.
        Arrays.sort(size_array, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return (lhs.width * lhs.height)  - (rhs.width * rhs.height);
            }
        });


        return size_array;
    }

    /**
     * Used when no camcorder profile fits. Picks the smallest non-square video size, or preview
     * size when video sizes are unavailable, that is at least min_width by min_height, and pairs
     * it with fixed encoder settings including AAC audio. Returns null when the size list is null
     * or no size is large enough.
     */
    @SuppressLint("NewApi")
    public static VideoRecordParameter chooseCamcorderProfileByUser(Camera.Parameters params, int min_width, int min_height){
        List<Camera.Size> size_list = null;
        // getSupportedVideoSizes exists only from Honeycomb on and returns null when the camera
        // has no separate video sizes; in both cases the preview sizes are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            size_list = params.getSupportedVideoSizes();
		}
        if(size_list == null)
            size_list = params.getSupportedPreviewSizes();


        VideoRecordParameter retParam = null;
        if (size_list != null) {
            ArrayList<Camera.Size> valid_list = new ArrayList<Camera.Size>();
            for (Camera.Size item : size_list) {
                if (item.width < min_width || item.height < min_height) // too small
                    continue;
                if (item.height == item.width) { // invalid aspect ratio
                    continue;
                }
                valid_list.add(item);
            }
            Camera.Size[] size_array = valid_list.toArray(new Camera.Size[0]);
            Arrays.sort(size_array, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return (lhs.width * lhs.height) - (rhs.width * rhs.height);
                }
            });

            // no size is large enough
            if (size_array.length == 0) {
                return null;
            }

            // Index 0 is the smallest qualifying size after the ascending area sort; every other
            // argument is a fixed constant that does not depend on the camera.
            retParam = new VideoRecordParameter(size_array[0].width, size_array[0].height,
                    8 * 1024 * 1024,

                    0,
                    2,
                    2,
                    64 * 1024,
                    44100,
                    2,
                    MediaRecorder.AudioEncoder.AAC
            );
        }

        return retParam;
    }

    /**
     * Returns parameters from the CamcorderProfile with the smallest frame area that is still at
     * least min_width by min_height for this camera. Returns null when the bogus-profile quirk is
     * set or no profile qualifies.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static VideoRecordParameter chooseCamcorderProfile(int cameraId, int min_width, int min_height){

        VideoRecordParameter retParam = null;

        if(QuirksStorage.getBoolean(Quirk.BOGUS_CAMCORDER_PROFILE))
        {
            return retParam;
        }
        {
            ArrayList<CamcorderProfile> list = new ArrayList<CamcorderProfile>();

            // Probes quality ids 0 through 15. Up to Honeycomb, hasProfile is not consulted, so
            // every id is tried and the catches below skip ids that CamcorderProfile.get rejects.
            for (int id = 0; id < 16; id += 1) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB ||
                        CamcorderProfile.hasProfile(cameraId, id)) {

                    CamcorderProfile profile = null;
                    try {

                        profile = CamcorderProfile.get(cameraId, id);
                        // A null profile or an exception from get skips only that id, so one bad
                        // quality id does not stop the scan.
                        if (profile == null) {
                            continue;
                        }
                    } catch (IllegalArgumentException e) {
                        Log.i("chooseCamcorderProfile", " profile catch e = " + e);
                        continue;
                    } catch (RuntimeException e) {
                        Log.i("chooseCamcorderProfile", " profile catch e = " + e);
                        continue;
                    }
                    Log.d(TAG, "CamcorderProfile " + id + ": "
                            + profile.videoFrameWidth + " * " + profile.videoFrameHeight + " @ " + profile.videoBitRate + "bps"
                            + " fileFormat=" + profile.fileFormat
                            + " audioCodec=" + profile.audioCodec
                            + " videoCodec=" + profile.videoCodec
                            );

                    // Profiles smaller than the minimum in either dimension are logged but not
                    // kept.
                    if (profile.videoFrameWidth < min_width || profile.videoFrameHeight < min_height)
                        continue;

                    list.add(profile);
                }
            }

            if (list.size() == 0) {
                return retParam;
            }else{

                CamcorderProfile[] profile_array = list.toArray(new CamcorderProfile[0]);
                // Ascending area order makes profile_array[0] the smallest frame that meets the
                // minimum. For example, with 720x480 and 1280x720 candidates and a 640x480
                // minimum, 720x480 is chosen.
                Arrays.sort(profile_array, new Comparator<CamcorderProfile>() {
                    @Override
                    public int compare(CamcorderProfile lhs, CamcorderProfile rhs) {
                        return (lhs.videoFrameWidth * lhs.videoFrameHeight) - (rhs.videoFrameWidth * rhs.videoFrameHeight);
                    }
                });

                CamcorderProfile profile = profile_array[0];
                Log.d(TAG, "CamcorderProfile " + profile.quality + ": "
                        + profile.videoFrameWidth + " * " + profile.videoFrameHeight + " @ " + profile.videoBitRate + "bps");

                retParam = new VideoRecordParameter(profile);
                return retParam;
            }

        }
    }

    /**
     * Tries camcorder profiles first and then sizes from the open camera's parameters; returns
     * null only when both find nothing. The camera must be open, because getParameters is called
     * on it in the second step.
     */
    public static VideoRecordParameter chooseMediaRecorderParams(int cameraId, Camera c, int min_width, int min_height){

        VideoRecordParameter parameter = chooseCamcorderProfile(cameraId, min_width, min_height);
        if (parameter == null) {
            // try the user parameters
            Log.e(TAG, "unable to find a suitable camcorder profile");
            parameter = chooseCamcorderProfileByUser(c.getParameters(), min_width, min_height);
            if (parameter == null) {
                Log.e(TAG, "unable to find media recorder parameters");
                return null;
            }
            Log.i(TAG, " VideoRecordparams width = " + parameter.videoFrameWidth + " height = " + parameter.videoFrameHeight);
        }

        return parameter;
    }


    /**
     * Selects auto white balance only on Ice Cream Sandwich and later, and only when the camera
     * lists it; otherwise the parameters are left unchanged.
     */
    public static void setupAutoWhiteBalance(Camera.Parameters params){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final String awb_mode = findString(params.getSupportedWhiteBalance(),
                    Camera.Parameters.WHITE_BALANCE_AUTO);
            if (awb_mode != null) {
                params.setWhiteBalance(awb_mode);
            }
        }
    }

    /**
     * Does nothing below Ice Cream Sandwich or when the lock is unsupported, and reports neither
     * case, so callers cannot rely on the lock taking effect.
     */
    @SuppressLint("NewApi")
    public static void setAutoWhiteBalanceLock(Camera.Parameters params, boolean value){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(value);
        }
    }
    
    /**
     * Turns stabilization on when API 15 or later reports support; this method never turns it off.
     */
    @SuppressLint("NewApi")
    public static void setupVideoStabilization(Camera.Parameters cameraParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (cameraParams.isVideoStabilizationSupported()) {
                cameraParams.setVideoStabilization(true);
            }
        }
    }
    
    /**
     * Push-buffer surfaces are requested only before Honeycomb; later versions need no call.
     */
    public static void setupCameraSurface(SurfaceHolder holder) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // this is now the default for Honeycomb, deprecated for later versions
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Select the preview frame rate, which is the closest to the designated <code>fps</code>
     * that the system reports the camera supports.
     *
     * The system is supported from API level SDK 5.
     */
    public static void setPreviewFrameRate5(Camera.Parameters params, final int target_fps) {

        // Sorts the parameters' own supported list in place by closeness to target_fps. For a
        // target of 30 with rates 15, 24 and 30, the scores are -15, -6 and 0, so 30 comes first.
        // Ties keep their list order because Collections.sort is stable.
        List<Integer> supported_list = params.getSupportedPreviewFrameRates();
        Collections.sort(supported_list, new Comparator<Integer>() {

            private int getScore(int value){
                return -Math.abs(value - target_fps);
            }

            @Override
            public int compare(Integer lhs, Integer rhs) {
                return getScore(rhs) - getScore(lhs); // in descending order
            }
        });

        // The best-scored rate is written to params only; the camera sees it once the caller
        // applies the parameters.
        Integer fps = supported_list.get(0);
        params.setPreviewFrameRate(fps);
    }

    /**
     * Select the preview frame rate, whose lower bound is the closest to but not greater than <code>fps</code>,
     * and whose upper bound is the closest to but not less than <code>fps</code>,
     * that the system reports the camera supports.
     *
     * The system is supported from API level SDK 9.
     */
    public static void setPreviewFrameRate9(Camera.Parameters params, final int target_fps){

        // Fps ranges are reported in frames per second times 1000, so the target is scaled to
        // match; for example, 30 becomes 30000.
        final int target_fpmillis = target_fps * 1000;

        List<int[]> supported_list = params.getSupportedPreviewFpsRange();

        Collections.sort(supported_list, new Comparator<int[]>() {
            // A range that contains the target scores the target minus its width, so among
            // containing ranges a narrower one ranks higher. A range that misses scores the
            // negative of the bound it violates. For target 30000: [30000,30000] scores 30000,
            // [15000,30000] scores 15000 and [24000,24000] scores -24000, so [30000,30000] is
            // chosen.
            private int getScore(int[] value){
                if(value[0] > target_fpmillis) // the lower bound is too large
                    return -value[0];
                if(value[1] < target_fpmillis) // the upper bound is too small
                    return -value[1];
                return target_fpmillis - (value[1] - value[0]); // larger is better
            }
            @Override
            public int compare(int[] lhs, int[] rhs) {
                return getScore(rhs) - getScore(lhs); // in descending order
            }
        });

        // The top-scored range after the descending sort is applied as the preview fps range.
        int[] value = supported_list.get(0);
        params.setPreviewFpsRange(value[0], value[1]);
    }

    /**
     * Always sets the single preview frame rate, then on Gingerbread and later also sets an fps
     * range, so both values are chosen from the same target.
     */
    public static void setPreviewFrameRate(Camera.Parameters params, int target_fps){

        setPreviewFrameRate5(params, target_fps);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setPreviewFrameRate9(params, target_fps);
        }
    }

    /**
     * Returns the first candidate, in candidate order rather than list order, that the list
     * contains. Returns null when the list is null or holds none of the candidates. Callers list
     * candidates in order of preference.
     */
    public static String findString(List<String> list, String ... candidate_list){

        if(list != null) {

            for(String key : candidate_list){
                if(list.contains(key))
                    return key;
            }
        }
        return null;
    }

    /**
     * With the broken continuous-autofocus quirk, only plain auto focus is allowed. Otherwise
     * continuous video is preferred, then continuous picture, then auto. Returns null when none of
     * these is supported.
     */
    public static String chooseFocusMode(Camera.Parameters params){

        if(QuirksStorage.getBoolean(Quirk.BROKEN_CAMERA_CAF)){
            return findString(params.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_AUTO
            );
        }

        return findString(params.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_AUTO
        );
    }

    /**
     * Leaves the focus mode unchanged when no candidate is supported, and returns null in that
     * case.
     */
    public static String setFocusMode(Camera.Parameters params){
        String mode = chooseFocusMode(params);
        if (mode != null) {
            params.setFocusMode(mode);
        }
        return mode;
    }

    /**
     * Sets one focus area with weight 1 from rect, which must be in Camera.Area coordinates (-1000
     * to 1000). Nothing happens below Ice Cream Sandwich or when the camera supports no focus
     * areas.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setFocusArea(Camera.Parameters params, Rect rect){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            Camera.Area focus_area = new Camera.Area(rect, 1);

            int focus_area_count_max = params.getMaxNumFocusAreas();
            if (focus_area_count_max >= 1)
                params.setFocusAreas(Arrays.asList(focus_area));
        }
    }

    /**
     *
     * @param params
     * @param on    true if the flashlight is on, false otherwise
     * @return  the corresponding flash mode, null if the <code>on</code> is not supported
     */
    public static String chooseFlashlightMode(Camera.Parameters params, boolean on){
        // A camera without a flash reports null flash modes, so neither on nor off can be chosen.
        List<String> supported_list = params.getSupportedFlashModes();
        if(supported_list == null)
            return null;
        // Torch is preferred for a steady light, then on, then red-eye; off maps only to
        // FLASH_MODE_OFF.
        return on ? findString(supported_list, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_RED_EYE)
                  : findString(supported_list, Camera.Parameters.FLASH_MODE_OFF);
    }

    public static boolean isFlashlightSupported(Camera.Parameters params){
        return chooseFlashlightMode(params, true) != null;
    }

    /**
     * Set the corresponding flash mode according to the designated <code>on</code>
     * @param params
     * @param on    true to turn on the flashlight, false otherwise
     * @return  the new flash mode, null if the <code>on</code> is not supported
     */
    public static String setFlashlightMode(Camera.Parameters params, boolean on){
        String mode = chooseFlashlightMode(params, on);
        if(mode != null)
            params.setFlashMode(mode);
        return mode;
    }

    /**
     * Any non-null mode other than off, including auto, counts as on.
     */
    public static boolean getFlashlightOn(Camera.Parameters params){

        // Camera.Parameters.getFlashMode() could return null
        String mode = params.getFlashMode();
        return mode != null && !mode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Create a matrix to transform the touch position to that on the preview data,
     * in order to calculate the parameters for the focus region.
     *
     * @param m [OUT] the output transformation matrix
     * @param camera_display_orientation (m) The camera display orientation (degrees)
     * @param camera_facing  (m) The facing of the front-facing or back-facing camera
     * @param preview_width  (px) The width of the camera preview data
     * @param preview_height (px) The height of the camera preview data
     */
    public static void getSurfaceToPreviewDataTransform(Matrix m, int camera_display_orientation, int camera_facing,
                                                        int preview_width, int preview_height){
        // The half sizes are the offsets to and from the center of the preview data.
        final float hw = preview_width / 2.f;
        final float hh = preview_height / 2.f;

        m.reset();
        // (preview_data)Translate to the center to incorporate rotation
        switch (camera_display_orientation) {
            // At 90 and 270 the surface's width and height are those of the preview data swapped,
            // so the surface center is (hh, hw). For example, for a back camera with 640x480 data
            // at 90 degrees, surface point (0,0) moves to (-240,-320), rotates by -90 to
            // (-320,240) and lands at (0,480) after the final translate. The opposite corner
            // (480,640) lands at (640,0).
            case 90:
            case 270:
                m.setTranslate(-hh, -hw); // the same width and height
                break;
            default:
                m.setTranslate(-hw, -hh); // the same width and height
                break;
        }
        // (preview_data)Rotate in opposite direction to make OpenGL upright
        m.postRotate(-camera_display_orientation);

        // (preview_data)Incorporate mirroring if the camera is front-facing.
        //
        // Note: the camera preview is always mirrored in the horizontal direction,
        // however, the preview data is not mirrored if the camera display
        // orientation is not UPRIGHT.
        if(camera_facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            m.postScale(-1, 1); // mirror in the horizontal direction

        // (preview_data)Translate to top-left corner, which is the origin of
        // the surface coordinate.
        m.postTranslate(hw, hh);
    }

    /**
     * Selects auto antibanding only when the camera lists it; findString returns null for a null
     * list, which leaves the parameters unchanged.
     */
    public static void setupAntibanding(Camera.Parameters params){

        String ab_mode = findString(params.getSupportedAntibanding(),
                //  AUTO just works fine for different kind of environments
                Camera.Parameters.ANTIBANDING_AUTO);

        if(ab_mode != null){
            params.setAntibanding(ab_mode);
        }
    }
    /**
     * Logs and swallows anything release throws so teardown code keeps running; the Camera object
     * must not be used afterwards.
     */
    public static void releaseCamera(Camera c){
        try {
            c.release();
        } catch (Throwable t) {
            Log.e(TAG, "releaseCamera", t);
        }
    }
}
