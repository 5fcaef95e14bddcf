package com.duanqu.qupai.ui.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.duanqu.crop.view.overlay.CropOverlayView;
import com.duanqu.crop.view.photoview.PhotoView;
import com.duanqu.crop.view.util.L;
import com.duanqu.crop.view.util.Utils;
import com.duanqu.qupai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture to a square. Started with a picture (Launcher: the picture to crop and where to
 * save the crop) or with "ACTION" ("action-gallery" or "action-camera"), which first takes the
 * picture from the gallery or the camera. The result carries the saved file under "image-path",
 * or a message under "error_msg" when the picture can't be read or written.
 */
public class ImageCropActivity extends Activity {

    public static final String KEY_ACTION = "ACTION";
    public static final String ACTION_GALLERY = "action-gallery";
    public static final String ACTION_CAMERA = "action-camera";
    public static final String KEY_CROP_IMAGE_PATH = "crop-image-path";
    public static final String KEY_SAVE_IMAGE_PATH = "save-image-path";
    public static final String RESULT_IMAGE_PATH = "image-path";
    public static final String RESULT_ERROR_MESSAGE = "error_msg";

    private static final int REQUEST_CODE_PICK = 1;
    private static final int REQUEST_CODE_CAPTURE = 2;
    private static final String KEY_CAMERA_FILE = "camera-file";

    private static final int MAX_CROP_SIZE = 1080;
    private static final int MAX_DECODE_SIZE = 2048;

    public static class Launcher {

        private String _CropImagePath;
        private String _SaveImagePath;

        public Launcher setCropImagePath(String path) {
            _CropImagePath = path;
            return this;
        }

        public Launcher setSaveImagePath(String path) {
            _SaveImagePath = path;
            return this;
        }

        public Intent toIntent(Activity activity) {
            return new Intent(activity, ImageCropActivity.class)
                    .putExtra(KEY_CROP_IMAGE_PATH, _CropImagePath)
                    .putExtra(KEY_SAVE_IMAGE_PATH, _SaveImagePath);
        }

        public void start(Fragment fragment, int request_code) {
            fragment.startActivityForResult(toIntent(fragment.getActivity()), request_code);
        }

        public void start(Activity activity, int request_code) {
            activity.startActivityForResult(toIntent(activity), request_code);
        }
    }

    private PhotoView _Image;
    private CropOverlayView _Overlay;
    private File _CameraFile;
    private String _SavePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        _Image = (PhotoView) findViewById(R.id.crop_image);
        _Overlay = (CropOverlayView) findViewById(R.id.crop_overlay);

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        _Overlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                _Image.setBounds(_Overlay.getFrame());
            }
        });

        final Intent intent = getIntent();
        _SavePath = intent.getStringExtra(KEY_SAVE_IMAGE_PATH);
        if (_SavePath == null) {
            _SavePath = new File(getExternalCacheDirOrCache(), "crop-" + System.currentTimeMillis() + ".jpg").getPath();
        }

        final String crop_path = intent.getStringExtra(KEY_CROP_IMAGE_PATH);
        if (savedInstanceState != null && crop_path == null) {
            final String camera_path = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (camera_path != null) {
                _CameraFile = new File(camera_path);
            }
            return;
        }
        if (crop_path != null) {
            showImage(Utils.getImageUri(crop_path));
        } else if (ACTION_CAMERA.equals(intent.getStringExtra(KEY_ACTION))) {
            _CameraFile = new File(getExternalCacheDirOrCache(), "camera-" + System.currentTimeMillis() + ".jpg");
            final Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_CameraFile));
            startActivityForResult(capture, REQUEST_CODE_CAPTURE);
        } else {
            final Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, REQUEST_CODE_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_CameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, _CameraFile.getPath());
        }
    }

    private File getExternalCacheDirOrCache() {
        final File dir = getExternalCacheDir();
        return dir != null ? dir : getCacheDir();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK:
                if (data != null && data.getData() != null) {
                    showImage(data.getData());
                } else {
                    fail();
                }
                break;
            case REQUEST_CODE_CAPTURE:
                showImage(Uri.fromFile(_CameraFile));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showImage(Uri uri) {
        final Bitmap bitmap = decode(uri);
        if (bitmap == null) {
            fail();
            return;
        }
        _Image.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        _Image.setBounds(_Overlay.getFrame());
    }

    private Bitmap decode(Uri uri) {
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(uri, opts);
            int sample = 1;
            while (opts.outWidth / sample > MAX_DECODE_SIZE || opts.outHeight / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return decode(uri, opts);
        } catch (IOException e) {
            L.e(e);
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        final InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private void saveCrop() {
        final Bitmap crop = _Image.getCroppedImage(MAX_CROP_SIZE);
        if (crop == null) {
            fail();
            return;
        }

        OutputStream out = null;
        try {
            final File file = new File(_SavePath);
            final File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            L.e(e);
            fail();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
        }

        setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, _SavePath));
        finish();
    }

    private void fail() {
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_ERROR_MESSAGE, getString(R.string.crop_image_failure)));
        finish();
    }
}
