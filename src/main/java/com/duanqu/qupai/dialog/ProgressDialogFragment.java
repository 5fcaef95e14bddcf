/*
 * Shows the package's ProgressDialog, set up from arguments written by the nested Builder: message
 * id, maximum, progress style and an optional spinning drawable. A touch outside the dialog does
 * not cancel it. Once the dialog exists, setProgress and setMessage change it in place. They
 * return false when getDialog() is null.
 */
package com.duanqu.qupai.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.duanqu.qupai.widget.android.app.ProgressDialog;
import com.duanqu.qupai.widget.android.graphics.drawable.AnimatedRotateDrawable;

public class ProgressDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

	/**
	 * Works like DialogBuilder but keeps its own Bundle and returns ProgressDialogFragment from
	 * get() directly.
	 */
	public static class Builder {
		protected final Bundle _Bundle = new Bundle();
		
		private static final String KEY_MESSAGE = "MESSAGE";
		private static final String KEY_MAX = "MAX";
		private static final String KEY_PROGRESS_STYLE = "PROGRESS_STYLE";
		private static final String KEY_ANIMATED_ROTATE_CONTENT = "ANIMATED_ROTATE_DRAWABLE";
		
        public Builder setMessage(int id) {
            _Bundle.putInt(KEY_MESSAGE, id);
            return this;
        }
        public static int getMessage(Bundle bundle) {
            return bundle.getInt(KEY_MESSAGE, 0);
        }
        
        public Builder setMax(int max) {
        	_Bundle.putInt(KEY_MAX, max);
        	return this;
        }
        public static int getMax(Bundle bundle) {
        	return bundle.getInt(KEY_MAX, 0);
        }

	    public Builder setProgressStyle(int style) {
	        _Bundle.putInt(KEY_PROGRESS_STYLE, style);

	        return this;
	    }
	    public static int getProgressStyle(Bundle bundle) {
	        // Falls back to 1 when no style was stored.
	        return bundle.getInt(KEY_PROGRESS_STYLE
	        		, 1);
	    }

	    public Builder setAnimatedRotateContent(int drawable) {
	    	_Bundle.putInt(KEY_ANIMATED_ROTATE_CONTENT, drawable);
	    	
	    	return this;
	    }
	    public static int getAnimatedRotateContent(Bundle bundle) {
	    	// -1 means no drawable; onCreateDialog wraps only ids of 0 or more.
	    	return bundle.getInt(KEY_ANIMATED_ROTATE_CONTENT, -1);
	    }
        
	    protected ProgressDialogFragment newInstance() {
			return new ProgressDialogFragment();
	    }
	    public ProgressDialogFragment get() {
			ProgressDialogFragment ret = newInstance();
	
	        ret.setArguments(_Bundle);
	
	        return ret;
	    }
	}
	
	public boolean setProgress(int progress) {
		// getDialog() is null until onCreateDialog has run, so false tells the caller the update
		// was skipped.
		ProgressDialog pd = (ProgressDialog) getDialog();
		
		if (pd == null)
			return false;
		
		pd.setProgress(progress);
		
		return true;
	}
	
	public boolean setMessage(int messageId) {
		ProgressDialog pd = (ProgressDialog) getDialog();
		if (pd == null)
			return false;
		pd.setMessage(getResources().getText(messageId));
		return true;
	}
	
	@Override
	public ProgressDialog onCreateDialog(Bundle savedInstanceState) {

		Bundle arg = this.getArguments();
		
		ProgressDialog dlg = new ProgressDialog(getActivity(), getTheme());

		dlg.setCanceledOnTouchOutside(false);

		// The message id has no unset check, so it must be set through the Builder.
		dlg.setMessage(this.getResources().getText(Builder.getMessage(arg)));
		dlg.setMax(Builder.getMax(arg));
		dlg.setProgressStyle(Builder.getProgressStyle(arg));
		
		int animatedRotateDrawable = Builder.getAnimatedRotateContent(arg);
		if(animatedRotateDrawable >= 0) {
			// Replaces the indeterminate drawable with the given resource wrapped by
			// AnimatedRotateDrawable.
			dlg.setIndeterminateDrawable(AnimatedRotateDrawable.
					wrap(this.getResources().getDrawable(animatedRotateDrawable), 150, 12));
		}
		
		return dlg;
	}
}
