package com.duanqu.qupai.stage.android;

import com.duanqu.qupai.jni.ANativeObject;

/**
 * Where a stage draws its frames; a stage holds one output.
 */
public abstract class StageOutput extends ANativeObject {
}
