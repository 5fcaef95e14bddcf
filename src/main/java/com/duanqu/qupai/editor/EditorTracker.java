/*
 * Turns editor UI actions into named analytics events sent through the inherited sendEvent, and
 * routes guide and tip handling to an EditorTutorial. View clicks, double taps and integer event
 * codes are matched against resource ids, and each match sends one fixed event name or a numeric
 * tutorial event. Touches and the lifecycle calls are passed on to the tutorial as well. The
 * tutorial is built once in the constructor and shared by every method.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;

class EditorTracker extends Tracker {
	
	private final Context _Context;
	private Fragment root;
	
	EditorTutorial tutorial;

	public EditorTracker(Fragment fragment , Tracker tracker){
		super(tracker);
		root = fragment;
		// The fragment must already be attached to an activity, since getActivity() returns null
		// otherwise and the next line would then throw.
		_Context = fragment.getActivity();
		// Mode 0 is Context.MODE_PRIVATE, so the tutorial reads and writes an app-private
		// preferences file.
		tutorial = new EditorTutorial(fragment, _Context.getSharedPreferences("AppGlobalSetting", 0));
	}

	/**
	 * The type of object depends on the view id: a DIYOverlayCategory for category_item and
	 * change_diy_group, and an AssetRepository.Kind for asset_item_more; all other branches ignore
	 * it. A view whose id matches no branch sends nothing.
	 */
	public void onClick(View view, Object object) {
		
		int id = view.getId();
		
		if (id == R.id.preview) {
			sendEvent("gif_preview");
			
			tutorial.sendEvent(4);
			
		} 
		else if (id == R.id.category_more) {
			sendEvent("gif_more_button");
		}
		else if (id == R.id.category_item) {
			DIYOverlayCategory cat = (DIYOverlayCategory)object;
			// Only the category whose id is 1 is reported; clicks on any other category, or a null
			// one, send no event.
			if (cat != null && cat.id == 1) {
				sendEvent("gif_common_classify");

			}
		}
		else if (id == R.id.asset_item_more) {
			AssetRepository.Kind kind = (AssetRepository.Kind)object;
			
			// The kind must be non-null because switching on a null enum throws; only SOUND and MV
			// produce an event, and any other kind is silently skipped.
			switch (kind) {
			case SOUND:
				sendEvent("music_more");
				break;
			case MV:
				sendEvent("mv_more");
				break;
    
			default:
				break;
			}
			
		}
		else if(id == R.id.change_diy_group){
			DIYOverlayCategory cat = (DIYOverlayCategory)object;
			// Here cat is dereferenced without a null check, so callers must pass a category for
			// this view id.
			if(cat.isLocal == 0){
				sendEvent("gif_completedownload_button"); // 未下载，点击下载按钮
			}
			else{
				sendEvent("gif_completeGoaheaddownload_button"); //已下载，点击主按钮
			}
		}
		else if (id == R.id.asset_item_overlay){
			sendEvent("gif_time_insert");
		}
		else if (id == R.id.btn_edit_overlay_cancel){
			sendEvent("gif_delete");
		}
		else if(id == R.id.btn_edit_overlay_text){
			sendEvent("gif_edit_clickbtn");
		}
		else if(id == R.id.btn_edit_overlay_mirror){
			sendEvent("gif_turn_button");
			
		}
		else if (id == R.id.tab_effect_caption){
			// The caption, filter, audio mix and MV tabs only dismiss the current tip, while the
			// DIY animation tab below instead advances the tutorial with event 2.
			tutorial.dismissTip();
		}
		else if(id == R.id.tab_effect_diy_animation){
			tutorial.sendEvent(2);
		}
		else if(id == R.id.tab_effect_filter){
			tutorial.dismissTip();
		}
		else if(id == R.id.tab_effect_audio_mix){
			tutorial.dismissTip();
		}
		else if(id == R.id.tab_effect_mv){
			tutorial.dismissTip();
		}
	}

	public void onDoubleTap(View view) {
		int id = view.getId();

		if(id == R.id.edit_overlay){
			sendEvent("gif_edit_doubleclick");
		}

	}
	
	void onCreateView(View v, DIYOverlayMediator diyOverlayMediator) {
		tutorial.onCreateView(v, diyOverlayMediator);
	}
	
	public boolean isInGuide(){
		return tutorial.isInGuide();
	}

	public void sendEventForAddOverlay() {
		tutorial.sendEvent(9);	

	}
	
	public void sendEventForComfirmOverlay() {
		tutorial.sendEvent(7);
	}

	public void trackTouch(MotionEvent event) {
		tutorial.onTouch(event);
	}

	/**
	 * The type is compared against resource ids used as event codes. Object is not read, and an
	 * unknown type sends nothing.
	 */
	@Override
	public void track(int type, Object object) {
		int id = type;
		
		if (id == R.id.qupai_event_gif_change) {
			sendEvent("gif_change");
		}
		else if(id == R.id.qupai_event_gif_time_length){
			sendEvent("gif_time_length");
		}
		else if(id == R.id.qupai_event_gif_time_map){
			sendEvent("gif_time_map");
		}
		else if(id == R.id.qupai_event_gif_completedownload_no){
			sendEvent("gif_completedownload_no");
		}
		else if(id == R.id.qupai_event_gif_completedownload_now){
			sendEvent("gif_completedownload_now");
		}
		else if(id == R.id.qupai_event_gif_completedownload_close){
			sendEvent("gif_completedownload_close");
		}
		else if(id == R.id.qupai_event_gif_move){
			sendEvent("gif_move");
		}
		else if(id == R.id.qupai_event_gif_rotate){
			sendEvent("gif_rotate");
		}
		else if(id == R.id.qupai_event_download_special_font){
			sendEvent("AppointTypeface_yes");
		}
		else if(id == R.id.qupai_event_cancel_special_font){
			sendEvent("AppointTypeface_no");
		}
		else if(id == R.id.qupai_event_unlock_paster){
			sendEvent("gif_Class_Unlockbutton");
		}
		else if(id == R.id.qupai_event_unlock_immediately){
			sendEvent("gif_ClassUnlock_Immediately");
		}
		else if(id == R.id.qupai_event_unlock_temporarily){
			sendEvent("gif_ClassUnlock_Temporarily");
		}
		else if(id == R.id.qupai_event_unlock_immediately_font){
			sendEvent("gif_fontUnlock_Immediately");
		}
		else if(id == R.id.qupai_event_unlock_temporarily_font){
			sendEvent("gif_fontUnlock_Temporarily");
		}
		else if(id == R.id.qupai_event_unlock_immediately_font_keyboard){
			sendEvent("gif_KeyboardfontUnlock_Immediately");
		}
		else if(id == R.id.qupai_event_unlock_temporarily_font_keyboard){
			sendEvent("gif_KeyboardfontUnlock_Temporarily");
		}
		else if(id == R.id.qupai_event_use_filter){
			sendEvent("filter_use");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		tutorial.onResume();
	}


	public int getGuideTab() {
		return tutorial.getGuideTab();
	}

	public void dismissTabTip() {
		tutorial.dismissTabTip();

	}

	public boolean isGuideTabTipVisiable() {
		return tutorial.isGuideTabTipVisiable();
	}

	/**
	 * The tab tip is dismissed before the tutorial itself pauses, so no tip stays visible while
	 * the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissTabTip();
		tutorial.onPause();
	}

	public void setCancelTabGuide() {
		tutorial.setCancelTabGuide();
	}

}
