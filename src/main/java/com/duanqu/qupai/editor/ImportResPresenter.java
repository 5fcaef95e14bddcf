/*
 * Lifecycle, deletion, selection and status calls that a fragment makes on an import presenter.
 */
package com.duanqu.qupai.editor;

public interface ImportResPresenter {

	void onStop();

	void onResume();

	void delete();

	boolean isCurrentListEmpty();

	long getLastModifiedTimestamp();

	void dispatchTouchEvent();

	void setUserVisibleHint(boolean isVisibleToUser);

	void dispatchOnSelect();

}
