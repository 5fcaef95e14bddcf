/*
 * Single-property animation whose keyframes are time/value pairs, kept in call order in a list
 * that is created on the first addKey.
 */
package com.duanqu.qupai.stage.scene;

import java.util.ArrayList;

public final class PropertyAnimation extends Animation {
    public PropertyID property;

    public PropertyAnimation(PropertyID property) {
        this.property = property;
    }

    @Override
    public Kind getKind() {
        return Kind.PropertyAnimation;
    }

    public ArrayList<Key> vKey;

    /**
     * vKey stays null until this first runs, so readers must handle a null list.
     */
    public void addKey(double time, Object value) {
        if(vKey == null) {
            vKey = new ArrayList<Key>();
        }
        vKey.add(new Key(time, value));
    }
}
