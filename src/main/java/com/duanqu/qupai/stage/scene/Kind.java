package com.duanqu.qupai.stage.scene;

/**
 * Animation types of the scene graph.
 */
public enum Kind {
    PropertyAnimation
}
