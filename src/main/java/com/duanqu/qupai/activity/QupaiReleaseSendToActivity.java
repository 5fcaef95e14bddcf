/*
 * Screen for choosing who a release is sent to: one of two external targets (the "wx" and "lw"
 * header rows) or any number of friends from a pinned-header list, with the two kinds kept
 * mutually exclusive. onCreate loads a locally stored "private" friend list into qupaiMatch for
 * the adapter, builds the list, starts a SimpleUserLoader whose pages arrive in onLoadEnd and
 * collect in fItemList, then restores an earlier selection from the intent. The current choice
 * lives in userList and the two boolean flags, and addOprationUser mirrors userList into a
 * horizontal strip that slides in and out. Confirming stores the chosen friends in the database,
 * returns userList and both flags with result code 600, and finishes.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.adapter.CheckSecretAdapter;
import com.duanqu.qupai.adapter.ReleaseFriendsAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.database.DBHelper;
import com.duanqu.qupai.database.ImitateData;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.SimpleUserLoader;
import com.duanqu.qupai.share.LWUtils;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.HSVLayout;
import com.duanqu.qupai.widget.PinnedHeaderListView;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the loader's listener and as the CommonAdapterHelper; the activity itself is passed to
 * the friends adapter.
 */
public class QupaiReleaseSendToActivity extends BaseActivity implements DataLoader.LoadListenner,CommonAdapterHelper{

	private PinnedHeaderListView mListView;
	private ReleaseFriendsAdapter mFriendsAdapter;
	/**
	 * Handed to the adapter in init, so getCheckedFriendsList must replace it before init runs, or
	 * the adapter would keep the empty list created here.
	 */
	public List<Object> qupaiMatch = new ArrayList<Object>();
	private Animation showAction;
	private Animation hideAction;
	/**
	 * Current selection: friends picked in the list, or briefly a single marker entry whose avatar
	 * is "lw" or "wx" while the strip is rebuilt.
	 */
	private ArrayList<SimpleUserForm> userList =new ArrayList<SimpleUserForm>();
	/**
	 * Sent as the result code in setResult, not used as a request code.
	 */
	private static final int CHOOSE_SECRET_FRIENDS_CODE = 600;
	private boolean isLwSecret=false;
	private boolean isWxSecret=false;
	private View lwitem;
	private View wxitem;
	private CheckBox cb_isInvite_lw;
	private CheckBox cb_isInvite_wx;
	private LinearLayout layout;
	private HSVLayout  mHSVLayout;
	private CheckSecretAdapter mChooseFriendsAdapter;
	private HorizontalScrollView hsv_layout;
	private DataLoader mLoader;
	private List<Object> fItemList=new ArrayList<Object>();
	private final static String TAG="QupaiReleaseSendToActivity";
	private int mRequestType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_to_friends_activity);
		Intent in=getIntent();
		initActionBar();
		initAnimation();
		getCheckedFriendsList();
		init();
		initFriendsData();
		setSelectUserList(in);
	}
	/**
	 * Visibility changes only when an animation ends, so a GONE check made during a running show
	 * animation still sees GONE.
	 */
	private void initAnimation() {
		showAction = AnimationUtils.loadAnimation(this,
				R.anim.release_translate_up);
		showAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setVisibility(View.VISIBLE);
			}
		}); 
		hideAction = AnimationUtils.loadAnimation(this, R.anim.release_translate_down);
		hideAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * The wx header is added before the lw header, so it sits one raw position higher;
	 * onListItemClick relies on rawPosition 1 for wx and 2 for lw.
	 */
	private void init() {
		lwitem = LayoutInflater.from(this).inflate(R.layout.list_item_release_lw, null);
		wxitem = LayoutInflater.from(this).inflate(R.layout.list_item_release_wx, null);
		layout = (LinearLayout) findViewById(R.id.send_friends_layout);
		hsv_layout = (HorizontalScrollView)findViewById(R.id.hsv_layout);
		mHSVLayout=(HSVLayout)findViewById(R.id.check_secret_friends);
		cb_isInvite_lw = (CheckBox) lwitem.findViewById(R.id.cb_isInvite_lw);
		cb_isInvite_wx = (CheckBox) wxitem.findViewById(R.id.cb_isInvite_wx);
		mListView =  (PinnedHeaderListView) findViewById(R.id.send_friends_list);
		mListView.setFastScrollEnabled(false);
        mFriendsAdapter = new ReleaseFriendsAdapter(getApplicationContext(),this,qupaiMatch,mListView);
        mListView.addHeaderView(wxitem);
    	mListView.addHeaderView(lwitem);
        mListView.setAdapter(mFriendsAdapter);
        // Section clicks pass position -1, which onListItemClick later replaces with
        // qupaiMatch.size().
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, int rawPosition, long id) {
				Object o = adapterView.getItemAtPosition(rawPosition);
				onListItemClick(o, view, -1,section,rawPosition);
			}
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, int rawPosition, long id) {
				Object o = adapterView.getItemAtPosition(rawPosition);
				onListItemClick(o, view, position,section,rawPosition);
				
				
			}
		});  
	}
	private void initFriendsData(){
		mLoader= new SimpleUserLoader(QupaiApplication.getTokenManager(this), 0, 1);
		// reload starts the fetch; results come back through onLoadEnd and handData.
		mLoader.init(this, null, null);
		mLoader.reload();
	}
	/**
	 * Strip visibility is decided from the incoming list size before the loop. A "lw" or "wx"
	 * marker restores that checkbox and flag and then clears userList, which ends the loop: for
	 * [lw] the loop runs once and leaves userList empty with isLwSecret true. Any other entry is
	 * selected in the adapter by uid and stays in userList.
	 */
	private void setSelectUserList(Intent intent) {
		userList=(ArrayList<SimpleUserForm>) intent.getSerializableExtra("select_secret_friends");
		if(userList.size()>0){
			layout.setVisibility(View.VISIBLE);
			hsv_layout.scrollBy(hsv_layout.getWidth(), 50);
		}else{
			layout.setVisibility(View.GONE);
		}
		for(int i=0;i<userList.size();i++){
			SimpleUserForm ff=userList.get(i);
			if(ff.getAvatar().equals("lw")){
				cb_isInvite_lw.setChecked(true);
				isLwSecret=true;
				isWxSecret=false;
				mFriendsAdapter.notifyDataSetChanged();
				addOprationUser();
				userList.clear();
			}else if(ff.getAvatar().equals("wx")){
				cb_isInvite_wx.setChecked(true);
				isWxSecret=true;
				isLwSecret=false;
				mFriendsAdapter.notifyDataSetChanged();
				addOprationUser();
				userList.clear();
			}else{
				mFriendsAdapter.select(String.valueOf(ff.getUid()));
				mFriendsAdapter.notifyDataSetChanged();
				addOprationUser();
			}
		}
	}
	private void onListItemClick (Object o,View itemView,int position,int section,int rawPosition) {
		
		// Raw position 2 is the lw header row, 1 is the wx header; every other row is treated as a
		// friend row.
		if(rawPosition==2){
			Log.e("QupaiReleaseSendToActivity",rawPosition+"");
			// The target can only be toggled when its app is installed and a network is available;
			// otherwise a toast is shown and the state is unchanged.
			if(LWUtils.isLwInstall(this)){
				if(CommonDefine.hasNetwork(getApplicationContext())){
					// Unchecking drops the target and empties the selection, so the strip is
					// rebuilt empty and hidden.
					if(cb_isInvite_lw.isChecked()){
						cb_isInvite_lw.setChecked(false);
						isLwSecret=false;
						userList.clear();
						addOprationUser();
						layout.startAnimation(hideAction);
					}else{
						// Choosing lw unchecks wx and clears any friend selection, so only one
						// kind of recipient is active.
						cb_isInvite_lw.setChecked(true);
						cb_isInvite_wx.setChecked(false);
						isLwSecret=true;
						isWxSecret=false;
						userList.clear();
						// The marker exists only while the strip adapter is built. userList is
						// emptied right after, so confirming now returns an empty list with
						// isLwSecret true.
						SimpleUserForm sf=new SimpleUserForm();
						sf.setAvatar("lw");
						userList.add(sf);
						mFriendsAdapter.unSelectAll();
						mFriendsAdapter.notifyDataSetChanged();
						addOprationUser();
						userList.clear();
						// The show animation is started only when the strip is hidden, so it is
						// not replayed while the strip is visible.
						if(layout.getVisibility()==View.GONE){
							layout.startAnimation(showAction);
						}
					}
				}else{
					ToastUtil.showToast(this, getResources().getString(R.string.release_not_send_to_lw).toString());
				}
				
			}else{
				ToastUtil.showToast(this, getResources().getString(R.string.release_app_not_install).toString());
			}
		}else if(rawPosition==1){
			Log.e("QupaiReleaseSendToActivity",rawPosition+"");
			if(WeChatEntity.isWxInstall(this)){
				if(CommonDefine.hasNetwork(getApplicationContext())){
					if(cb_isInvite_wx.isChecked()){
						cb_isInvite_wx.setChecked(false);
						isWxSecret=false;
						userList.clear();
						addOprationUser();
						layout.startAnimation(hideAction);
					}else{
						// Mirror of the lw branch: wx becomes the only recipient and lw plus all
						// friend selections are cleared.
						cb_isInvite_wx.setChecked(true);
						cb_isInvite_lw.setChecked(false);
						isWxSecret=true;
						isLwSecret=false;
						userList.clear();
						SimpleUserForm sf=new SimpleUserForm();
						sf.setAvatar("wx");
						userList.add(sf);
						mFriendsAdapter.unSelectAll();
						mFriendsAdapter.notifyDataSetChanged();
						addOprationUser();
						userList.clear();
						if(layout.getVisibility()==View.GONE){
							layout.startAnimation(showAction);
						}
					}
				}else{
					ToastUtil.showToast(this, getResources().getString(R.string.release_not_send_to_wx).toString());
				}
			}else{
				ToastUtil.showToast(this, getResources().getString(R.string.release_app_not_install).toString());
			}
		}else{
			// Touching any friend row cancels both external targets.
			cb_isInvite_wx.setChecked(false);
			cb_isInvite_lw.setChecked(false);
			isWxSecret=false;
			isLwSecret=false;
			if(position==0){
				position = fItemList.size();
			}
			
			// Only friend rows contain cb_isInvite; for other rows this lookup gives null and only
			// the strip is rebuilt below.
			CheckBox cb_isInvite=(CheckBox)itemView.findViewById(R.id.cb_isInvite);
			if(cb_isInvite!=null){
				if(position == -1){
					position = qupaiMatch.size();
				}
				final SimpleUserForm ff=(SimpleUserForm)o;
				if(cb_isInvite.isChecked()){
					cb_isInvite.setChecked(false);
					if(ff!=null){
						mFriendsAdapter.unSelect(String.valueOf(ff.getUid()));
						// An entry matches the tapped friend when it is equal or has the same uid.
						for(int j=0;j<userList.size();j++){
							final SimpleUserForm sf=userList.get(j);
							if(sf.equals(ff)||sf.getUid()==ff.getUid()){
								userList.remove(sf);
							}
						}
						// Each visible checkbox carries a uid in its tag, and every one whose tag
						// equals this friend's uid is unchecked, so all visible rows for that
						// friend agree.
						int count=mListView.getChildCount();//获取当前ListView可见的item数
						for(int i=0;i<count;i++)
						{
							View vv=mListView.getChildAt(i).findViewById(R.id.cb_isInvite);
							if(vv!=null){
								String uuid=String.valueOf(vv.getTag());
								if(uuid!=null&&uuid.equals(String.valueOf(ff.getUid()))){
									((CheckBox)vv).setChecked(false);
								}
								
							}
						}
					}
				}else{
					cb_isInvite.setChecked(true);
					if(ff!=null){
						mFriendsAdapter.select(String.valueOf(ff.getUid()));
						userList.add(ff);
						// Same sync as above, checking every visible row tagged with the newly
						// selected uid.
						int count=mListView.getChildCount();//获取当前ListView可见的item数
						for(int i=0;i<count;i++)
						{
							View vv=mListView.getChildAt(i).findViewById(R.id.cb_isInvite);
							if(vv!=null){
								String uuid=String.valueOf(vv.getTag());
								if(uuid!=null&&uuid.equals(String.valueOf(ff.getUid()))){
									((CheckBox)vv).setChecked(true);
								}
								
							}
						}
					}
				}
			}
			addOprationUser();
			// The strip slides in on the first selection (size 1 while hidden) and slides out once
			// the selection is empty.
			if(userList.size()==1&&layout.getVisibility()==View.GONE){
				layout.startAnimation(showAction);
				hsv_layout.scrollBy(hsv_layout.getWidth(), 50);
			}else if(userList.size()==0){
				layout.startAnimation(hideAction);
			}
		}
	}
	/**
	 * A new CheckSecretAdapter is built on userList each call, so the strip reflects the list as
	 * it is at that moment; taps on strip items do nothing.
	 */
	private void addOprationUser() {
		mChooseFriendsAdapter=new CheckSecretAdapter(this,userList);
		mHSVLayout.setAdapter(mChooseFriendsAdapter);
		mHSVLayout.setOnitemClickListener(new HSVLayout.OnitemClickListener() {
			@Override
			public void onItemClick(View item, int position) {
			}
		});
	}
	/**
	 * Reads the locally stored "private" friend list that feeds the adapter; it has to run before
	 * init.
	 */
	private void getCheckedFriendsList() {
        qupaiMatch=ImitateData.queryAtFriendList(0, this, "private");
        
	}
	@Override
	public void onLoadStart(int operation) {
		
	}
	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		handData(data, mRequestType, pageInfo, operation);
	}
	@Override
	public void onLoadError(Object data, int errorCode, int operation) {
		
	}
	/**
	 * Operation 2 clears fItemList and refills it, while 1 and 0 append; 1 and 2 also end the
	 * list's refresh state. Null or empty data goes to handlerNoMoreData, and the adapter is
	 * notified in every case.
	 */
	private void handData(Object datalist,int requestType,Object pageinfo,int operation){
		ArrayList<SimpleUserForm> friendlist=(ArrayList<SimpleUserForm>)datalist;
		if(friendlist!=null&&friendlist.size()>0){
			mListView.showScroller();
			if(operation == 1) {
				mListView.refreshComplete();
				mListView.notifyLoadMoreComplete();
				
				fItemList.addAll(friendlist);
			}
			else if(operation == 2) {
				mListView.refreshComplete();
				fItemList.clear();
				fItemList.addAll(friendlist);
			}else if(operation == 0){
				fItemList.addAll(friendlist);
			}
		}else{
			handlerNoMoreData(operation);
		}
		mFriendsAdapter.notifyDataSetChanged();
	}
	private void handlerNoMoreData(int operation){
	}
	@Override
	public int deleteItem(int index) {
		return 0;
	}
	@Override
	public void deleteItem(Object item) {
	}
	@Override
	public void flushNewData() {
	}
	/**
	 * Exposes the loaded friend pages gathered by handData.
	 */
	@Override
	public Object getItemList() {
		return fItemList;
	}
	@Override
	public ListView getListView() {
		return mListView;
	}
	@Override
	public void notifyChange() {
	}
	 /**
	 * 初始化ActionBar
	 */
	private void initActionBar(){
		 ActionBar mActionBar=getActionBar();
		 mActionBar.setDisplayHomeAsUpEnabled(true);
		 mActionBar.setDisplayUseLogoEnabled(true);
		 mActionBar.setDisplayShowTitleEnabled(true);
		 mActionBar.setTitle(R.string.sendto);
	 }

	 /**
	  * The confirm button lives inside the menu item's action view, so the click is bound to that
	  * view directly instead of going through onOptionsItemSelected.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	      getMenuInflater().inflate(R.menu.activity_edit_menu,menu);
	      final MenuItem item = menu.findItem(R.id.menu_edit);
	      LinearLayout layout = (LinearLayout) item.getActionView();
	      ImageView confirmBtn = (ImageView) layout.findViewById(R.id.btn_edit);
	      confirmBtn.setImageResource(R.drawable.btn_confirm_selelctor);
	      confirmBtn.setOnClickListener(confirmBtnListener);
	      return true;
	 }
	 
	/**
	 * Database writes happen before the result intent is built; the result carries the selection
	 * plus both target flags.
	 */
	private View.OnClickListener confirmBtnListener  = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			addAtFriendData();
			Intent in=new Intent(QupaiReleaseSendToActivity.this,QupaiReleaseActivity.class);
			in.putExtra("secret_friends_list", userList);
			in.putExtra("is_select_lw", isLwSecret);
			in.putExtra("is_select_wx", isWxSecret);
			QupaiReleaseSendToActivity.this.setResult(CHOOSE_SECRET_FRIENDS_CODE, in);
			QupaiReleaseSendToActivity.this.finish();
			userList.clear();
		}
		
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 		int id = item.getItemId();
		        boolean result = false;
		        // Going home finishes without setResult, so the selection is discarded.
		        if(id==android.R.id.home){
		            finish();
		            result = true;
		        }else{
		            result = super.onOptionsItemSelected(item);
		        }
		    	return result;
	 }
	 /**
	  * Each selected friend becomes a "private" AtFriendForm of type 0 owned by the current user,
	  * timestamped now. A row is inserted only when no row with that uid exists yet; the check
	  * looks at uid alone. When an external target is chosen userList is empty, so nothing is
	  * written.
	  */
	 private void addAtFriendData(){
    	 for(SimpleUserForm fd:userList){
    		AtFriendForm aff=new AtFriendForm();
    		aff.setNickName(fd.getNickName());
     		aff.setAvatar(fd.getAvatar());
     		aff.setUid(fd.getUid());
     		aff.setTime(new Date());
     		aff.setType(0);
     		aff.setAtType("private");
    		aff.setUserId(UserContext.getInstance().getUserForm().getUid());
		 	DBHelper<AtFriendForm> dbh=new DBHelper<AtFriendForm>(this);
		 	boolean result=dbh.queryForExist(AtFriendForm.class , "uid", fd.getUid());
		 	if(!result){
		 		dbh.create(aff);
		 	}
    	 }
	 }
}
