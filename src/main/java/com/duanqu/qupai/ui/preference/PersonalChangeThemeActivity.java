/*
 * Lists nine named theme entries in a ListView and marks the one that matches the stored current
 * theme. A tap writes the chosen entry to four ThemeUtils settings, then relaunches the activity
 * so the new style takes effect. Themes are kept as plain strings, so the adapter, the click
 * handler and currentTheme all compare and pass the same text values rather than resource ids.
 * onCreate handles theming, layout and the action bar, while the list is built only once
 * bindComplete runs.
 */
package com.duanqu.qupai.ui.preference;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;

public class PersonalChangeThemeActivity extends BaseActivity{
	
	/**
	 * Entries are plain text, not resource references. getView matches them by exact string to
	 * pick a swatch drawable, and the same text is what gets stored through ThemeUtils, so
	 * renaming an entry means changing both places.
	 */
	private String[] qupaiThemeArray = {"R.style.Theme_Red",
			"R.style.Theme_Orange"
			,"R.style.Theme_Yellow","R.style.Theme_Cyan","R.style.Theme_Default"
			,"R.style.Theme_Blue"
			,"R.style.Theme_Indigo","R.style.Theme_Purple"
			,"R.style.Theme_Mauve"};
	/**
	 * Holds the stored theme string. A row shows the selection icon only when its entry equals
	 * this value exactly, so a stored value outside the array leaves every row unmarked.
	 */
	private String currentTheme;
	private ChangeThemeAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is inflated, so whatever theme it sets is already in place when
		// the views are created.
		ThemeUtils.setCurrentTheme(this);
		FontUtil.applyFontByContentView(this, R.layout.activity_personal_change_theme);
		initActionBar();
	}

	/**
	 * Called from bindComplete rather than onCreate, so the list has no adapter until that
	 * callback fires.
	 */
	private void initView(){
		currentTheme = ThemeUtils.getCurrentTheme(this);
		ListView themeList = (ListView) findViewById(R.id.theme_change_list);
		mAdapter = new ChangeThemeAdapter();
		themeList.setAdapter(mAdapter);
		themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// All four theme settings get the same entry string from the tapped row. For
				// example, tapping row 1 passes "R.style.Theme_Orange" four times.
				String qupaiTheme = (String)mAdapter.getItem(position);
				String videoTheme = (String) mAdapter.getItem(position);
				String reportTheme = (String) mAdapter.getItem(position);
				String overlayTheme = (String)mAdapter.getItem(position);
				gotoChangeTheme(qupaiTheme, videoTheme, reportTheme,overlayTheme);
			}
		});
	}
	
	private void gotoChangeTheme(String qupaiTheme, String videoTheme, String reportTheme,String overlayTheme) {
		ThemeUtils.setQupaiTheme(this, qupaiTheme);
		ThemeUtils.setRecordTheme(this, videoTheme);
		ThemeUtils.setPrograssDialogTheme(this, reportTheme);
		ThemeUtils.setOverlayTheme(this, overlayTheme);
		// currentTheme is updated before notifyDataSetChanged so the selection icon moves to the
		// tapped row at once. The relaunch that follows then rebuilds the screen in the new style.
		currentTheme = qupaiTheme;
		mAdapter.notifyDataSetChanged();
		setActionBarBg();
		String tipsString = PersonalChangeThemeActivity.this.getResources().getString(R.string.change_skin_tips);
		ToastUtil.showToastCanCancel(PersonalChangeThemeActivity.this, tipsString, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
	
	// Restarts the activity so the newly chosen theme is applied
	private void setActionBarBg(){
		finish();
		startActivity(new Intent(this,getClass()));
	}
	
	private void initActionBar(){
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.change_theme);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Backed directly by qupaiThemeArray, so a position is both the array index and the item id.
	 */
	private class ChangeThemeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return qupaiThemeArray.length;
		}

		@Override
		public Object getItem(int position) {
			return qupaiThemeArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder is created and stored in the tag only for newly inflated rows. Recycled
			// rows reuse the holder from their tag, so every visibility set below must be reset on
			// each call.
			if(convertView == null){
				convertView = FontUtil.applyFontByInflate(PersonalChangeThemeActivity.this, R.layout.personal_change_theme_item, null, false);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			// An entry that matches no branch keeps whatever background the recycled row had
			// before.
			if(qupaiThemeArray[position].equals("R.style.Theme_Red")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_red);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Orange")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_orange);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Yellow")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_yellow);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Cyan")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_cyan);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Default")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_default);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Blue")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_blue);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Indigo")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_indigo);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Purple")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_purple);
			}else if(qupaiThemeArray[position].equals("R.style.Theme_Mauve")){
				holder.themeRect.setBackgroundResource(R.drawable.personal_theme_mauve);
			}
			if(qupaiThemeArray[position].equals(currentTheme)){
				holder.currentSelect.setVisibility(View.VISIBLE);
			}else{
				holder.currentSelect.setVisibility(View.GONE);
			}
			
			// This label depends only on the entry, not on the selection: it shows on the
			// Theme_Default row whichever theme is current.
			if(qupaiThemeArray[position].equals("R.style.Theme_Default")){
				holder.currentTxt.setVisibility(View.VISIBLE);
			}else{
				holder.currentTxt.setVisibility(View.GONE);
			}
			return convertView;
		}
	
		public final class ViewHolder{
			public View themeRect;
			public TextView currentTxt;
			public ImageView currentSelect;
			
			public ViewHolder(View view){
				themeRect = view.findViewById(R.id.theme_show);
				currentTxt = (TextView)view.findViewById(R.id.current_txt);
				currentSelect = (ImageView)view.findViewById(R.id.is_select_icon);
			}
		}
	}

	@Override
	public void bindComplete() {
		initView();
		super.bindComplete();
	}
	
}
