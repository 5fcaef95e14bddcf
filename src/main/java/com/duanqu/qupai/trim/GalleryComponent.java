/*
 * Component contract whose only job is supplying a GalleryNameResolver.
 */
package com.duanqu.qupai.trim;

/* package */ abstract class GalleryComponent {

    abstract GalleryNameResolver getGalleryNameResolver();
}
