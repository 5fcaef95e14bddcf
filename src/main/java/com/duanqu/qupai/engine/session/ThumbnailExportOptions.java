/*
 * Holds the thumbnail count for export, which is 10 unless setCount changes it. get() is
 * package-private, so only code in this package can build instances.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;

public final class ThumbnailExportOptions implements Serializable {

    public final int count;

    private ThumbnailExportOptions(Builder builder) {
        this.count = builder._Count;
    }

    public static class Builder {

        private int _Count = 10;

        public Builder setCount(int count) {
            this._Count = count;
            return this;
        }

        ThumbnailExportOptions get() {
            return new ThumbnailExportOptions(this);
        }
    }
}
