/*
 * Stores and reloads per-video face tracking results in a file named after the video with ".fdv1"
 * appended. write serializes a list of FaceTrackResult frames to a temporary file and renames it
 * into place. isDetected checks that this file exists. readFaceTemplate parses the file back into
 * a FaceTemplate and returns null on any open, format or read error.
 */
package com.duanqu.qupai.vision;

import android.util.Log;

import com.duanqu.qupai.face.FaceTemplate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class VideoFaceTrackDataAdapter extends FaceDetectDataAdapter {

    private final static String TAG = "FaceDataAdapter";

    final private static String SUFFIX = ".fdv1";

    /**
     * 根据视频文件路径生成人脸识别数据文件路径。
     * @param videofile 视频文件路径
     * @return 人脸识别数据文件路径
     */
    private static String getDataPath(String videofile) {
        // For example, "clip.mp4" becomes "clip.mp4.fdv1".
        return videofile + SUFFIX;
    }

    private static File getDataFile(String videofile) {
        return new File(getDataPath(videofile));
    }

    @Override
    public String getOutputPath(String videofile) {
        return getDataPath(videofile);
    }

    @Override
    public boolean isDetected(String videofile) {
        return getDataFile(videofile).exists();
    }

    @Override
    public FaceTemplate readFaceTemplate(String videofile) {

        final FileInputStream ist;
        try {
            ist = new FileInputStream(getDataFile(videofile));
        } catch(FileNotFoundException e) {
            Log.e(TAG, "unable to open file", e);
            return null;
        }

        final DataInputStream r = new DataInputStream(ist);
        final FaceTemplate tmpl = new FaceTemplate();

        try {
            // Layout: a frame count, then for each frame a long timestamp in nanoseconds, width,
            // height, face count, payload size and the payload bytes. Headers are big-endian, as
            // DataInputStream reads them.
            int frame_count = r.readInt();
            for(int i = 0; i < frame_count; ++i) {
                long timestampNano = r.readLong();

                int width = r.readInt();
                int height = r.readInt();
                int face_count = r.readInt();
                // A face count of 16 or more rejects the whole file.
                if(face_count >= FaceTrackResult.MAX_FACE_COUNT)
                    throw new IOException("face count limit exceeded: " + face_count);

                int size = r.readInt();
                // The payload must be exactly face_count × 148 bytes, which ties the header to
                // FaceTrackResult's layout.
                if(!FaceTrackResult.verifyDataSize(size, face_count))
                    throw new IOException("file validation failure: face_count = " + face_count + ", size = " + size);

                final byte[] data = new byte[size];
                int rv = r.read(data);
                if(rv != data.length)
                    throw new IOException("unexpected eof");

                ByteBuffer buffer = ByteBuffer.wrap(data);
                // Payload bytes were copied raw from a native-order buffer, so they are read back
                // in native order while the headers stay big-endian.
                buffer.order(ByteOrder.nativeOrder());

                FaceTrackResult item = new FaceTrackResult(face_count, buffer, width, height);
                item.timeNano = timestampNano;
                tmpl.faceset.add(item);
            }

            // Any failure in this block returns null and discards frames already parsed.
            return tmpl;
        } catch(IOException e) {
            Log.e(TAG, "read failed", e);
            return null;
        } finally {
            // Close errors are swallowed so they cannot replace the template or null already
            // returned.
            try {
                ist.close();
            } catch(IOException e) {
                // Ignored.
            }
        }

    }

    public static void write(String videofile, List<FaceTrackResult> data) throws IOException {
        File file = getDataFile(videofile);
        // Writing goes to a ".tmp" sibling first. If anything throws, the rename is skipped and no
        // partly written data lands at the final path.
        File tmp_file = new File(file.getAbsolutePath() + ".tmp");

        FileOutputStream ost = new FileOutputStream(tmp_file);
        DataOutputStream w = new DataOutputStream(ost);

        try {
            int frame_count = data.size();
            w.writeInt(frame_count);

            for(FaceTrackResult item : data) {
                w.writeLong(item.timeNano);
                w.writeInt(item.getWidth());
                w.writeInt(item.getHeight());
                w.writeInt(item.getFaceCount());

                // getData copies only the filled face bytes, so the stored size always matches
                // face count × 148.
                byte[] content = item.getData();
                w.writeInt(content.length);
                w.write(content);
            }
        } finally {
            // Closing also flushes the stream, and it happens before the rename.
            w.close();
        }

        if(!tmp_file.renameTo(file)) {
            throw new IOException("failed to rename " + tmp_file);
        }
    }

}
