package com.duanqu.qupai.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Adapts a CircularImageView to the image loader. The view is held through a weak reference, so a
 * pending load does not keep it alive. Once the view is collected, the sizes are 0 and the setters
 * return false.
 */
public class CircularImageViewAware implements ImageAware {

        protected Reference<CircularImageView> imageViewRef;
        protected boolean checkActualViewSize;

        /**
         * Constructor. Checks the actual view size.
         *
         * @param imageView {@link CircularImageView} image view
         */
        public CircularImageViewAware(CircularImageView imageView) {
            this(imageView, true);
        }

        /**
         * Constructor
         *
         * @param imageView           {@link CircularImageView} image view
         * @param checkActualViewSize <b>true</b> - then {@link #getWidth()} and {@link #getHeight()} will check actual
         *                            size of View unless the layout size is <i>wrap_content</i>.
         */
        public CircularImageViewAware(CircularImageView imageView, boolean checkActualViewSize) {
            imageViewRef = new WeakReference<CircularImageView>(imageView);
            this.checkActualViewSize = checkActualViewSize;
        }

        @Override
        public int getWidth() {
            CircularImageView imageView = imageViewRef.get();
            if (imageView != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                int width = 0;
                // The real width is used only when checking is on and the width is not
                // wrap_content. Before layout the real width is 0, so the code falls back to
                // params.width, which can be negative (MATCH_PARENT or WRAP_CONTENT).
                if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    width = imageView.getWidth(); // Get actual image width
                }
                if (width <= 0 && params != null) width = params.width; // Get layout width parameter
                return width;
            }
            return 0;
        }

        @Override
        public int getHeight() {
            CircularImageView imageView = imageViewRef.get();
            if (imageView != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                int height = 0;
                // Same fallback as getWidth: before layout this can yield a negative layout
                // constant.
                if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    height = imageView.getHeight(); // Get actual image height
                }
                if (height <= 0 && params != null) height = params.height; // Get layout height parameter
                return height;
            }
            return 0;
        }

        @Override
        public ViewScaleType getScaleType() {
            CircularImageView imageView = imageViewRef.get();
            // This is always FIT_INSIDE, whatever scale type the view itself has.
            return imageView != null ? ViewScaleType.FIT_INSIDE : null;
        }

        @Override
        public CircularImageView getWrappedView() {
            return imageViewRef.get();
        }

        @Override
        public boolean isCollected() {
            return imageViewRef.get() == null;
        }

        @Override
        public int getId() {
            CircularImageView imageView = imageViewRef.get();
            // After collection the id falls back to this wrapper's hash, so it no longer matches
            // the view's id.
            return imageView == null ? super.hashCode() : imageView.hashCode();
        }

        /**
         * @param object    Image view
         * @param fieldName Name of field of {@link CircularImageView} class
         * @return Returns value of <b>object</b>'s field if the value is greater than 0 and less than
         *         {@link Integer#MAX_VALUE}.
         *         <br /> Otherwise returns 0.
         */
        private static int getImageViewFieldValue(Object object, String fieldName) {
            int value = 0;
            try {
                Field field = CircularImageView.class.getDeclaredField(fieldName);
                field.setAccessible(true);
                int fieldValue = (Integer) field.get(object);
                if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                    value = fieldValue;
                }
            } catch (Exception e) {
                L.e(e);
            }
            return value;
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            CircularImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
                return true;
            }
            return false;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            CircularImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
            return false;
        }

}
