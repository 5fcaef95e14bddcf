/*
 * Marker interface with no members, so implementing it requires no methods.
 */
package com.duanqu.crop.view.photoview;

public interface IPhotoView {
}
