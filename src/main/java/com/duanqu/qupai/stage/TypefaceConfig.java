package com.duanqu.qupai.stage;

import android.graphics.Typeface;

/**
 * A typeface and whether text in it is drawn with fake bold. The default is the system default
 * typeface without fake bold.
 */
public class TypefaceConfig {

    public final Typeface typeface;
    public final boolean fakeBold;

    public TypefaceConfig(Typeface typeface, boolean fake_bold) {
        this.typeface = typeface;
        this.fakeBold = fake_bold;
    }

    public TypefaceConfig() {
        this(Typeface.DEFAULT, false);
    }
}
