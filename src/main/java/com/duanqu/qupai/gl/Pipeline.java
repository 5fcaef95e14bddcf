/*
 * Immutable pairing of a Program with the primitive type used for its draw calls, built through
 * Builder.
 */
package com.duanqu.qupai.gl;

import android.opengl.GLES20;

public final class Pipeline {

    public final Program                    program;

    public final int                        primitiveType;

    Pipeline(Builder builder) {

        this.program            = builder._Program;
        this.primitiveType      = builder._PrimitiveType;

    }

    public static final class Builder {

        private Program                     _Program;
        /**
         * Defaults to GL_TRIANGLE_STRIP, so four vertices drawn without setPrimitiveType form two
         * triangles.
         */
        private int                         _PrimitiveType = GLES20.GL_TRIANGLE_STRIP;

        public Builder setProgram(Program program) {

            this._Program = program;
            return this;

        }

        public Builder setPrimitiveType(int value) {

            _PrimitiveType = value;
            return this;

        }

        public Pipeline get() {

            return new Pipeline(this);

        }

    }

}
