package com.duanqu.qupai.photo;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Test-side stand-in for the device's camera (android.hardware.Camera): Robolectric's ShadowCamera,
 * except that a picture taken hands the jpeg callback a real JPEG of the parameters' picture size (a
 * solid grey picture encoded by javax.imageio, a shade lighter each time) where ShadowCamera hands an empty array. Every test has
 * it through src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(encode(getParameters().getPictureSize()), camera);
        }
    }

    /** Pictures taken so far: each is a shade lighter than the last, as no two photos are the same. */
    private static int taken;

    private static byte[] encode(Camera.Size size) {
        BufferedImage picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        int grey = 128 + taken++ % 128;
        g.setColor(new Color(grey, grey, grey));
        g.fillRect(0, 0, size.width, size.height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpeg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
