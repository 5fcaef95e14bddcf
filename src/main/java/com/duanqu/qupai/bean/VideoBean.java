/*
 * Serializable record of a recorded clip: file, duration, crop rectangle, size, a display rotation
 * and mirror flag, and a transient State. getDisplayMatrix turns the crop, mirror and rotation
 * into a Matrix, and setDisplayMatrix derives rotation and mirror back from one. Deserialization
 * and clearTransientStates reset the state to READY.
 */
package com.duanqu.qupai.bean;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class 	VideoBean implements Serializable {

	private static final long serialVersionUID = -8436211525925471084L;

	public String videoFile;// 视频名字
	public long videoTimes; //视频精确时间
	public int cropLeft;
	public int cropTop;
	public int cropRight;
	public int cropBottom;
    public int videoWidth;
    public int videoHeight;

	/**
	 * Transient, so it is not serialized, and the field initializer does not run on
	 * deserialization. readObject restores READY.
	 */
	private transient State _State = State.READY;

	public State getState() {
		return _State;
	}

	public void setState(State _State) {
		this._State = _State;
	}

    public int getRotation() {
        return rotation;
    }

    public boolean getMirrored() {
        return mirrored;
    }

    public void postRotate(int deg) {
        // Accepts 0 to 359, and the sum is kept in that range, e.g. 270 + 180 = 450 becomes 90.
        if (deg < 0 || deg >= 360)
            throw new IllegalArgumentException("invalid rotation: " + deg);
        this.rotation += deg;
        this.rotation %= 360;
    }
    public void setDisplayMatrix(int _rotation, boolean _mirrored) {
        this.mirrored = _mirrored;
        this.rotation = _rotation;
    }
    public void getDisplayMatrix(Matrix m) {
        // A zero size defaults to 480 and is written back into the fields.
        if(videoWidth == 0) videoWidth = 480;
        if(videoHeight == 0) videoHeight = 480;

        // The crop origin is moved to 0,0, then the image is flipped horizontally about the
        // centre, then rotated about it. The centre uses integer division, e.g. 481 / 2 = 240.
        m.reset();
        //crop
        m.postTranslate(-cropLeft, -cropTop);
        //mirror
        if (mirrored) {
            m.postScale(-1, 1, videoWidth / 2, videoHeight / 2);
        }
        //rotate
        m.postRotate(rotation, videoWidth / 2, videoHeight / 2);
    }
    public void resetDisplayMatrix() {
        this.rotation = 0;
        this.mirrored = false;
    }
    public void setDisplayMatrix(Matrix m) {
        float[] values =new float[9];
        m.getValues(values);
        float scale_x = values[0];
        float skew_x = values[1];
        float skew_y = values[3];
        float scale_y= values[4];
        // The sign of the 2x2 determinant is negative exactly when the matrix includes a
        // reflection.
        float sig = Math.signum(scale_x * scale_y - skew_x * skew_y);
        this.mirrored = sig < 0;
        // atan2 yields radians in -π..π, and times 2/π rounds to quarter turns -2..2. For a 90°
        // rotation, skew_y is 1 and scale_y is 0, so atan2 is π/2 and r is 1.
        int r = (int) Math.round(Math.atan2(skew_y * sig, scale_y) *2 / Math.PI );
        this.rotation = r * 90;
        // A negative result is folded into 0..359, e.g. -90 becomes -90 + 360 = 270.
        if (rotation < 0) {
            rotation = (rotation % 360 + 360);
        }
    }

    private boolean mirrored;
    private int rotation;

	public VideoBean(){
		                             
	}

	public String toString(){
		return "[videoFile:" + videoFile + ",videoTimes:" + videoTimes + "]";
	}

	/**
	 * Also resets the transient state to READY on the deserialized instance.
	 */
	protected final VideoBean readResolve(){
		_State = State.READY;
		return this;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		_State = State.READY;
	}

	protected final VideoBean writeReplace(){
		return this;
	}

	public void clearTransientStates() {
		_State = State.READY;
	}

    public enum State {
		CAPTURING, READY, SELECTED
	}
}
