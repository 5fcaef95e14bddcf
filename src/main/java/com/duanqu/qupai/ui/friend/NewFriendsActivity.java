/*
 * Shows a paged list of friend requests and suggested friends, and lets the user accept, add,
 * delete or open the profile of each entry. Loading starts in bindComplete, which creates a
 * NewFriendsRequest loader and issues a RELOAD. One shared listener then fills the list field for
 * RELOAD, UP (pull-to-refresh) and NEXT (load more), and switches between the list, the waiting
 * panel and one of three empty panels. A stored "is_new_user" setting (0, 1 or 2) picks the header
 * and the empty panel; the contacts-sync service callbacks rewrite it and may start a fresh first
 * load. MyAdapter draws list through ItemViewMediator holders, whose click handlers send requests,
 * change an entry's status in place and then call notifyDataSetChanged.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.FamiliarForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.AcceptFriendsRequest;
import com.duanqu.qupai.dao.http.loader.DeleteFriendRequest;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.NewFriendsRequest;
import com.duanqu.qupai.dao.local.loader.AddNewFriend;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.PinyinUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.DrawableCenterButton;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 好友申请界面
 * <p>
 */
public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the entries of list through MyAdapter and also hosts the single mNewFriendHead header,
     * which is added or removed as the stored setting changes.
     */
    private ListView mListView;
    private DrawableCenterButton btnAddFriends;
    private LinearLayout nodata;
    //未绑定提示
    private LinearLayout nodataBind;
    //未设置提示
    private LinearLayout nodataSet;
    private FrameLayout waiting;
    private TextView waitingText;
    private MyAdapter adapter;
    /**
     * Only store behind MyAdapter. RELOAD and UP replace its contents, NEXT appends, and a
     * confirmed delete removes one entry. Each change is followed by notifyDataSetChanged.
     */
    private List<FamiliarForm> list = new ArrayList<FamiliarForm>();
    /**
     * Null until the first bindComplete, and that null tells bindComplete the first load has not
     * started. Pull-to-refresh and load-more call it directly. firstLoadData replaces it with a
     * new loader each time.
     */
    private HttpLoader mLoader;
    /**
     * Values stored under the is_new_user key. 0 shows the bind header and the nodataBind panel, 1
     * shows the set header and the nodataSet panel, and 2 shows no header and the plain nodata
     * panel.
     */
    private static final int IS_NEW_USER = 0;
    private static final int IS_USER_LOCK = 1;
    private static final int IS_USER_UNLOCK = 2;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Passed to the load-more container when a refresh finishes. It is set false on the last page
     * or on load error 40054.
     */
    private boolean mHasMore = true;
    //首次加载是否尚未完成
    private boolean mReloadPending;
    private LinearLayout mBindHead;
    private RelativeLayout mSetHead;
    /**
     * One header view that holds both the bind section and the set section; the visibility of
     * mBindHead and mSetHead decides which one the user sees.
     */
    private View mNewFriendHead;
    private TextView mFirstFriend;
    /**
     * First display name found for sources 0, 1 and 6. An empty string means none was found yet.
     * getFirstFriend fills each field only while it is empty, and nothing clears them, so names
     * from an earlier load are kept.
     */
    private String mFirstPhone = "", mFirstSina = "", mFirstTencent = "";
    /**
     * Created again on each uploadPhoneBook call and hidden by the service callbacks while
     * isDialogShow is true.
     */
    private UploadProgressBar mProgress;
    /**
     * True while mProgress is shown. Both service callbacks check it, so the progress bar is
     * hidden only once.
     */
    private boolean isDialogShow;
    //当用户主动添加的时候显示提示信息
    private boolean isUserSet;
    /**
     * Set true when a RELOAD returns no entries and false when it returns some. The sync callbacks
     * redraw the header or empty panel only when it is true.
     */
    private boolean isLoadEnd;

    /**
     * Starts the screen without the NOTIFY_HOME extra, so onBackPressed just finishes it.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, NewFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initHeadView, because the header is inflated against mListView.
        // No data is loaded here; the first load waits for bindComplete.
        FontUtil.applyFontByContentView(this, R.layout.activity_new_friends);
        initActionBar();
        initView();
        initHeadView();
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
    }


    /**
     * Asks for confirmation and, on the positive button, sends a DeleteFriendRequest for the
     * entry's uid. On success the entry is removed from list and, if list is now empty, the empty
     * panel chosen by the stored setting is shown. On failure only a toast is shown and list is
     * unchanged.
     */
    private void deleteNewFriend(final FamiliarForm ff) {
        MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.new_friend_delete_confirm, null, R.string.dialog_ok, -1, R.string.dialog_cancel, null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteFriendRequest delete = new DeleteFriendRequest(getTokenClient());
                List<Object> args = new ArrayList<Object>();

                // The request takes its arguments as a list of objects, so the uid is boxed as a
                // Long.
                args.add(Long.valueOf(ff.getUser().getUid()));
                delete.init(new LoadListenner() {
                    @Override
                    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                        ToastUtil.showToast(getApplicationContext(), R.string.toast_delete_failed);
                    }

                    @Override
                    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                        // List.remove(Object) removes the first entry equal to ff, which keeps
                        // working if the rows were rebound while the request was in flight.
                        list.remove(ff);
                        adapter.notifyDataSetChanged();
                        if (list.size() <= 0) {
                            showNoDataView();
                        }
                    }
                }, null, args);
                delete.loadData();
            }
        });

        dialog.show(getSupportFragmentManager(), "dialog");
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.newfirends_list);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        nodataSet = (LinearLayout) findViewById(R.id.nodata_set);
        nodataBind = (LinearLayout) findViewById(R.id.nodata_bind);
        waiting = (FrameLayout) findViewById(R.id.waiting);
        waitingText = (TextView) findViewById(R.id.name_addrs_tips);

        btnAddFriends = (DrawableCenterButton) findViewById(R.id.button_addfriend);
        btnAddFriends.setOnClickListener(this);
        // Marks the upload as started by the user so that a finished upload shows the "contacts
        // uploaded" toast. This button uploads at once, without the dialog.
        nodataSet.findViewById(R.id.button_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserSet = true;
                uploadPhoneBook();
            }
        });
        // The bind button does not upload directly; it opens the confirmation dialog from
        // showBindViewOnShow.
        nodataBind.findViewById(R.id.button_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindViewOnShow();
            }
        });

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(1000);
        // Pull-to-refresh issues an UP load on mLoader, so it depends on bindComplete having
        // created the loader first.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates the pull check to PtrDefaultHandler with mListView as the content
                // view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The listener's UP branch replaces list and resets mHasMore from the loader's
                // last-page state.
                mLoader.loadData(DataLoader.LoadType.UP);
            }
        });


        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

        loadMoreListViewContainer.useDefaultHeader();


        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // A NEXT load is handled by the listener's final branch, which appends the new
                // page to list.
                mLoader.loadData(DataLoader.LoadType.NEXT);
            }
        });

        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "complete");
                // Hands the current mHasMore to the load-more container once the refresh animation
                // ends, so its footer matches the last result.
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                adapter.notifyDataSetChanged();
            }
        });


        // The container's scroll listener is what lets it call onLoadMore while the list scrolls.
        mListView.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());
        mListView.setDrawingCacheEnabled(false);
    }

    private void initHeadView() {
        // Inflated with mListView as the parent but not attached. showHeadView and the sync
        // callbacks attach it later with addHeaderView.
        mNewFriendHead = FontUtil.applyFontByInflate(this, R.layout.header_new_friends, mListView, false);
        mBindHead = (LinearLayout) mNewFriendHead.findViewById(R.id.head_bind);
        // The bind section's button goes through the confirmation dialog, while button_second_add
        // in the set section uploads at once.
        mBindHead.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindViewOnShow();
            }
        });
        mFirstFriend = (TextView) mNewFriendHead.findViewById(R.id.first_friend);
        mSetHead = (RelativeLayout) mNewFriendHead.findViewById(R.id.head_set);
        mSetHead.findViewById(R.id.button_second_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserSet = true;
                uploadPhoneBook();
            }
        });
    }

    /**
     * The button labels are placed against the callbacks: the positive button, labelled "not now",
     * only dismisses, and the negative button, labelled "upload", marks the upload as user-started
     * and calls uploadPhoneBook.
     */
    private void showBindViewOnShow() {
        MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.contacts_dialog_message, "", R.string.contacts_dialog_not_now, -1, R.string.contacts_dialog_upload, null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUserSet = true;
                uploadPhoneBook();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Shows the progress bar, then starts SyncContacts with the stored "upload_isTotal" value
     * (default 0) as the "isTotal" extra. Starting the service keeps it running after the bind
     * below is dropped. The bind uses the application context so that contactsConn can read the
     * upload state.
     */
    private void uploadPhoneBook() {
        mProgress = new UploadProgressBar(this);
        mProgress.showProgressBar();
        isDialogShow = true;
        // A fresh AppGlobalSetting is built for each read; the setting is never cached in a field.
        int isTotal = new AppGlobalSetting(this).getIntGlobalItem("upload_isTotal", 0);
        Intent in = new Intent(this, SyncContacts.class);
        in.putExtra("isTotal", isTotal);
        startService(in);
        getApplicationContext().bindService(new Intent(this, SyncContacts.class), contactsConn, BIND_AUTO_CREATE);
    }

    /**
     * Reads the service state once per bind and unbinds in every branch. States 3 and 9 register
     * contactsUploadListener before unbinding, so their result comes later through that listener.
     * States 2 and 4 store IS_USER_UNLOCK and reload, unless the setting is already unlocked.
     * State 5 stores IS_USER_LOCK. Example: state 5 arrives with isLoadEnd true and an empty list;
     * showNoDataView then reads 1 and shows nodataSet.
     */
    public final ServiceConnection contactsConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder sevice) {
            SyncContacts.ContactBinder binder = (SyncContacts.ContactBinder) sevice;
            int state = binder.getContactUploadState();
            Log.d("CONTACT", "通讯录服务绑定成功  : " + state);
            // For every state except 3 the progress bar is hidden here; state 3 leaves it shown
            // until contactsUploadListener reports.
            if (isDialogShow) {
                if (state != 3) {
                    mProgress.hideProgressBar();
                    isDialogShow = false;
                }
            }
            if (state == 2 || state == 4) {
                if (isNewUser() != IS_USER_UNLOCK) {
                    new AppGlobalSetting(NewFriendsActivity.this).saveGlobalConfigItem("com.duanqu.qupai.register.is_new_user", IS_USER_UNLOCK);//新手教程不再展示
                    // The argument only tags the log line; 2 marks a reload started by the service
                    // connection.
                    firstLoadData(2);
                }
                getApplicationContext().unbindService(contactsConn);
            } else if (state == 3) {
                binder.setContactsUploadListener(contactsUploadListener);
                getApplicationContext().unbindService(contactsConn);
            } else if (state == 8) {
                getApplicationContext().unbindService(contactsConn);
            } else if (state == 5) {
                // The success toast appears only for an upload the user started, and the flag is
                // cleared so it is not shown twice.
                if (isUserSet) {
                    isUserSet = false;
                    ToastUtil.showToastCanCancel(NewFriendsActivity.this, getString(R.string.toast_contacts_uploaded), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                new AppGlobalSetting(NewFriendsActivity.this).saveGlobalConfigItem("com.duanqu.qupai.register.is_new_user", IS_USER_LOCK);
                if (isLoadEnd) {
                    if (list.size() == 0) {
                        showNoDataView();
                    } else {
                        mBindHead.setVisibility(View.GONE);
                        mSetHead.setVisibility(View.VISIBLE);
                        // The header is added again here, so the set section appears above any
                        // entries the list already shows.
                        mListView.addHeaderView(mNewFriendHead);
                    }
                }
                getApplicationContext().unbindService(contactsConn);
            } else if (state == 9) {
                binder.setContactsUploadListener(contactsUploadListener);
                getApplicationContext().unbindService(contactsConn);
            } else {
                getApplicationContext().unbindService(contactsConn);
            }
        }
    };

    /**
     * Gets the result of an upload that was still running at bind time. It hides the progress bar
     * if shown. Code 2 unlocks the setting and reloads, tagged 3, unless it is already unlocked.
     * Codes 5 and 1 lock the setting and redraw. For a user-started upload, 5 shows the success
     * toast and clears isUserSet, while 1 shows the network toast and leaves isUserSet true, so a
     * later success still shows its toast.
     */
    private final SyncContacts.OnContactsUpLoadCompleted contactsUploadListener = new SyncContacts.OnContactsUpLoadCompleted() {
        @Override
        public void onContactsUploadCompleted(int stateCode) {
            Log.d("CONTACT", "通讯录上传结束  : " + stateCode);
            if (isDialogShow) {
                mProgress.hideProgressBar();
                isDialogShow = false;
            }
            if (stateCode == 2) {
                if (isNewUser() != IS_USER_UNLOCK) {
                    new AppGlobalSetting(NewFriendsActivity.this).saveGlobalConfigItem("com.duanqu.qupai.register.is_new_user", IS_USER_UNLOCK);//新手教程不再展示
                    firstLoadData(3);
                }
            } else if (stateCode == 5 || stateCode == 1) {
                new AppGlobalSetting(NewFriendsActivity.this).saveGlobalConfigItem("com.duanqu.qupai.register.is_new_user", IS_USER_LOCK);
                if (isLoadEnd) {
                    if (list.size() == 0) {
                        showNoDataView();
                    } else {
                        mBindHead.setVisibility(View.GONE);
                        mSetHead.setVisibility(View.VISIBLE);
                        mListView.addHeaderView(mNewFriendHead);
                    }
                }
                if (isUserSet) {
                    if (stateCode == 5) {
                        isUserSet = false;
                        ToastUtil.showToastCanCancel(NewFriendsActivity.this, getString(R.string.toast_contacts_uploaded), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        ToastUtil.showToastCanCancel(NewFriendsActivity.this, getString(R.string.global_network_not_good), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            }
        }
    };


    /**
     * Reads the setting on every call. For a new user it shows the bind section with the first
     * friend's name, preferring the phone name, then Sina, then Tencent. Example: mFirstPhone is
     * empty and mFirstSina is "A", so the format string gets "A". A locked user sees the set
     * section, and an unlocked user gets no header.
     */
    private void showHeadView() {
        if (isNewUser() == IS_NEW_USER) {
            mBindHead.setVisibility(View.VISIBLE);
            mSetHead.setVisibility(View.GONE);
            String friendName;
            if (!TextUtils.isEmpty(mFirstPhone)) {
                friendName = mFirstPhone;
            } else if (!TextUtils.isEmpty(mFirstSina)) {
                friendName = mFirstSina;
            } else {
                friendName = mFirstTencent;
            }
            // If no source gave a name, mFirstTencent may still be empty and an empty name is
            // formatted in.
            mFirstFriend.setText(String.format(getResources().getString(R.string.new_friends_first_friend), friendName));
            mListView.addHeaderView(mNewFriendHead);
        } else if (isNewUser() == IS_USER_LOCK) {
            mBindHead.setVisibility(View.GONE);
            mSetHead.setVisibility(View.VISIBLE);
            mListView.addHeaderView(mNewFriendHead);
        } else {
            mListView.removeHeaderView(mNewFriendHead);
        }
    }

    /**
     * Scans the entries in order and keeps the first name for each of sources 0, 1 and 6; entries
     * from any other source are ignored. As in setData, a non-empty memo wins over the nickname.
     */
    private void getFirstFriend(List<FamiliarForm> ffsList) {
        for (FamiliarForm ff : ffsList) {
            if (ff.getSource() == 0 && TextUtils.isEmpty(mFirstPhone)) {
                mFirstPhone = TextUtils.isEmpty(ff.getUser().getMemo()) ? ff.getUser().getNickName() : ff.getUser().getMemo();
            } else if (ff.getSource() == 1 && TextUtils.isEmpty(mFirstSina)) {
                mFirstSina = TextUtils.isEmpty(ff.getUser().getMemo()) ? ff.getUser().getNickName() : ff.getUser().getMemo();
            } else if (ff.getSource() == 6 && TextUtils.isEmpty(mFirstTencent)) {
                mFirstTencent = TextUtils.isEmpty(ff.getUser().getMemo()) ? ff.getUser().getNickName() : ff.getUser().getMemo();
            }
        }
    }

    /**
     * Reads list directly, so every change to list must be followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public FamiliarForm getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the ItemViewMediator stored in the recycled view's tag. setData rebinds every
         * listener, so the handlers always work on the entry now shown in the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewMediator holder;
            if (convertView == null) {
                holder = new ItemViewMediator(parent);
                convertView = holder.getView();
            } else {
                holder = (ItemViewMediator) convertView.getTag();
            }

            final FamiliarForm item = getItem(position);
            holder.setData(item);

            return convertView;
        }
    }

    /**
     * Holds one row's views together with data, the entry last bound to it. The click handlers
     * read data when clicked, not when bound.
     */
    private final class ItemViewMediator {
        private View root;
        private TextView acceptFriend;
        private TextView description;
        private CircularImageView avatar;
        private TextView remark;
        private FamiliarForm data;
        private TextView account;
        private LinearLayout llayoutAddFriends;
        private LinearLayout itemLayout;
        private ImageView ivAdd;
        private ImageView unRead_image;

        ItemViewMediator(ViewGroup parent) {
            root = FontUtil.applyFontByInflate(parent.getContext(), R.layout.item_new_friend, parent, false);
            // The tag is how MyAdapter.getView finds the holder again when the view is recycled.
            root.setTag(this);
            itemLayout = (LinearLayout) root.findViewById(R.id.item_parent);
            acceptFriend = (TextView) root.findViewById(R.id.accept_friend);
            ivAdd = (ImageView) root.findViewById(R.id.iv_add);
            llayoutAddFriends = (LinearLayout) root.findViewById(R.id.llayout_addorte);
            account = (TextView) root.findViewById(R.id.title);
            description = (TextView) root.findViewById(R.id.description);
            remark = (TextView) root.findViewById(R.id.remark);
            avatar = (CircularImageView) root.findViewById(R.id.list_img_cover);
            unRead_image = (ImageView) root.findViewById(R.id.unread_image);

        }

        public View getView() {
            return root;
        }

        public FamiliarForm getData() {
            return data;
        }

        public void setListener(View.OnClickListener listener) {
            root.setOnClickListener(listener);
        }

        /**
         * Built for each holder. The placeholder avatar is used for empty, failed and loading
         * images, and images are cached in memory and on disk.
         */
        protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.avatar_placeholder)
                .showImageOnFail(R.drawable.avatar_placeholder)
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();


        /**
         * When isButton is true the text is white on the add-button background; otherwise it uses
         * the added-text colour on a transparent background.
         */
        public void changeTextTheme(TextView tv, boolean isButton, LinearLayout llayoutAddFriends) {
            if (isButton) {
                tv.setTextColor(Color.WHITE);
                llayoutAddFriends.setBackgroundResource(R.drawable.new_friend_add_button_background);
            } else {
                tv.setTextColor(getResources().getColor(R.color.new_friend_added_text));
                llayoutAddFriends.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Binds one entry to the row. The views are re-enabled first because the profile click
         * handlers disable them, and a recycled row would otherwise stay disabled.
         */
        public void setData(final FamiliarForm item) {
            data = item;
            final SubscriberForm suf = item.getUser();
            avatar.setEnabled(true);
            account.setEnabled(true);
            itemLayout.setEnabled(true);
            String name;
            // The memo, when set, replaces the nickname as the shown name.
            if (TextUtils.isEmpty(suf.getMemo())) {
                name = suf.getNickName();
            } else {
                name = suf.getMemo();
            }
            account.setText(name);
            String rem = suf.getRemark();
            if (TextUtils.isEmpty(rem)) {
                remark.setVisibility(View.GONE);
            } else {
                remark.setVisibility(View.VISIBLE);
                remark.setText(rem);
            }
            ImageLoader.getInstance().displayImage(data.getUser().getAvatar(), new CircularImageViewAware(avatar), mOptionsCover);
            // Status 0 shows the accept button. Statuses 1 and 2 both show "added" and differ only
            // in their description. Status 3 shows the add button with ivAdd. Status 4 shows
            // "request sent". For statuses 2 to 4 the description is picked from the source: 0
            // gives the contacts text, 1 the weibo text, and any other source the other text.
            if (item.getStatus() == 0) {
                llayoutAddFriends.setActivated(false);
                acceptFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                acceptFriend.setText(R.string.new_friend_accept);
                description.setText(R.string.new_friend_request_description);
                ivAdd.setVisibility(View.GONE);
                changeTextTheme(acceptFriend, true, llayoutAddFriends);

            } else if (item.getStatus() == 1) {
                llayoutAddFriends.setActivated(true);
                acceptFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                acceptFriend.setText(R.string.new_friend_added);
                description.setText(R.string.new_friend_request_description);
                ivAdd.setVisibility(View.GONE);
                changeTextTheme(acceptFriend, false, llayoutAddFriends);

            } else if (item.getStatus() == 2) {
                llayoutAddFriends.setActivated(true);
                acceptFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                acceptFriend.setText(R.string.new_friend_added);
                if (item.getSource() == 0) {
                    description.setText(R.string.new_friend_from_contacts);
                } else if (item.getSource() == 1) {
                    description.setText(R.string.new_friend_from_weibo);
                } else {
                    description.setText(R.string.new_friend_from_other);
                }
                ivAdd.setVisibility(View.GONE);
                changeTextTheme(acceptFriend, false, llayoutAddFriends);

            } else if (item.getStatus() == 3) {
                llayoutAddFriends.setActivated(false);
                acceptFriend.setText(R.string.new_friend_add);
                ivAdd.setVisibility(View.VISIBLE);
                if (item.getSource() == 0) {
                    description.setText(R.string.new_friend_from_contacts);
                } else if (item.getSource() == 1) {
                    description.setText(R.string.new_friend_from_weibo);
                } else {
                    description.setText(R.string.new_friend_from_other);
                }
                changeTextTheme(acceptFriend, true, llayoutAddFriends);

            } else if (item.getStatus() == 4) {
                llayoutAddFriends.setActivated(true);
                acceptFriend
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                acceptFriend.setText(R.string.friend_request_sent);
                if (item.getSource() == 0) {
                    description.setText(R.string.new_friend_from_contacts);
                } else if (item.getSource() == 1) {
                    description.setText(R.string.new_friend_from_weibo);
                } else {
                    description.setText(R.string.new_friend_from_other);
                }
                ivAdd.setVisibility(View.GONE);
                changeTextTheme(acceptFriend, false, llayoutAddFriends);

            }

            // A value of 1 shows the unread marker. Opening the profile sets it to 0 and redraws
            // the row.
            if (item.getIsNew() == 1) {
                unRead_image.setVisibility(View.VISIBLE);
            } else {
                unRead_image.setVisibility(View.GONE);
            }
            // Acts only for status 0 (accept) and status 3 (add); a click in any other status does
            // nothing. The button is disabled while the request runs, which blocks duplicate
            // requests, and both callbacks enable it again.
            acceptFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (data.getStatus() == 0) {
                        // Captures the entry now so the callbacks update the entry that was
                        // clicked, even if the row is rebound to another entry meanwhile.
                        final FamiliarForm target = data;
                        UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("newfri_accept");
                        acceptFriend.setEnabled(false);
                        AcceptFriendsRequest accept = new AcceptFriendsRequest(getTokenClient());
                        List<Object> args = new ArrayList<Object>();
                        args.add(Long.valueOf(data.getUser().getUid()));
                        accept.init(new LoadListenner() {
                            @Override
                            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                                // Error 20504 is handled like a success for display, setting
                                // status 1, but without the local insert. Errors 10003 and 10005
                                // only show toasts, and any other code just enables the button
                                // again.
                                if (errorCode == 10003) {
                                    ToastUtil.showToast(NewFriendsActivity.this, R.string.forbidden_word);
                                } else if (errorCode == 20504) {
                                    ToastUtil.showToast(NewFriendsActivity.this, R.string.toast_already_friends);
                                    target.setStatus(1);
                                    adapter.notifyDataSetChanged();
                                } else if (errorCode == 10005) {
                                    ToastUtil.showToast(NewFriendsActivity.this, R.string.toast_request_refused);
                                }
                                acceptFriend.setEnabled(true);
                            }

                            @Override
                            public void onLoadEnd(Object result, int stateCode, DataLoader.LoadType operation) {
                                acceptFriend.setEnabled(true);
                                // After an accepted request the entry becomes status 1. The user,
                                // given pinyin and a key by addExtraInfo, is written through
                                // AddNewFriend, which gets no listener, so the result of that
                                // local write is not observed.
                                target.setStatus(1);
                                AddNewFriend add = new AddNewFriend(NewFriendsActivity.this.getApplicationContext());
                                SubscriberForm user = target.getUser();
                                addExtraInfo(user);
                                List<Object> args = new ArrayList<Object>();
                                args.add(user);
                                add.init(null, null, args);
                                add.loadData();
                                adapter.notifyDataSetChanged();
                            }
                        }, null, args);
                        accept.loadData();
                    } else if (data.getStatus() == 3) {
                        final FamiliarForm target = data;
                        UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("newfri_add");
                        acceptFriend.setEnabled(false);
                        FriendsSendRequest request = new FriendsSendRequest(getTokenClient());
                        List<Object> args = new ArrayList<Object>();
                        args.add(Long.valueOf(data.getUser().getUid()));
                        request.init(new LoadListenner() {
                            @Override
                            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                                if (errorCode == 10003) {
                                    ToastUtil.showToast(NewFriendsActivity.this, R.string.forbidden_word);
                                }
                                acceptFriend.setEnabled(true);
                            }

                            @Override
                            public void onLoadEnd(Object result, int statecode, DataLoader.LoadType operation) {
                                acceptFriend.setEnabled(true);
                                // A sent request moves the entry to status 4, which shows "request
                                // sent" and ignores further clicks.
                                target.setStatus(4);
                                adapter.notifyDataSetChanged();
                            }
                        }, null, args);
                        request.loadData();

                    }
                }
            });


            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("newfri_homepage");
                    // Clears the unread flag and disables the avatar until the next rebind so a
                    // second tap cannot open the profile twice. The account handler below does the
                    // same but sends no tracking event.
                    data.setIsNew(0);
                    v.setEnabled(false);
                    ProfileActivity.show(NewFriendsActivity.this, suf.getUid());
                    adapter.notifyDataSetChanged();
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("newfri_homepage");
                    data.setIsNew(0);
                    v.setEnabled(false);
                    ProfileActivity.show(NewFriendsActivity.this, suf.getUid());
                    adapter.notifyDataSetChanged();
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press starts the confirmed delete for the entry bound to this row at
                    // the moment of the press.
                    deleteNewFriend(data);
                    return true;
                }
            });

            account.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    data.setIsNew(0);
                    v.setEnabled(false);
                    ProfileActivity.show(NewFriendsActivity.this, suf.getUid());
                    adapter.notifyDataSetChanged();

                }
            });

        }

        /**
         * Adds the upper-cased, trimmed pinyin of the nickname, and of the memo only when a memo
         * is set. A pinyin error is printed and skipped, and the owner and key are still set. The
         * key is the MD5 of the current user's uid followed by the friend's uid as decimal text.
         * Example: uid 12 and friend 345 give the MD5 of "12345".
         */
        private void addExtraInfo(SubscriberForm form) {
            try {
                form.setPinyinNick(PinyinUtils.chineneToSpell(form.getNickName()).toUpperCase().trim());
                String mNote = form.getMemo();
                if (!TextUtils.isEmpty(mNote)) {
                    form.setPinyinMemo(PinyinUtils.chineneToSpell(mNote).toUpperCase().trim());
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            long mUid = getTokenClient().getUid();//创建好友时设置用户好友归属信息
            form.setUser(mUid);
            String md5 = CommonDefine.md5(new StringBuffer()
                    .append(mUid).append(form.getUid())
                    .toString());
            form.setKey(md5);
        }
    }

    /**
     * Also hides every empty panel and shows the list container again through hideNoDataView, so
     * no empty panel can sit on top of the waiting view.
     */
    private void showWaiting() {
        hideNoDataView();
        waiting.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the list visible, since hideNoDataView runs after the waiting view is hidden.
     */
    private void cancelWaiting() {
        waiting.setVisibility(View.GONE);
        hideNoDataView();
    }

    /**
     * Reuses the waiting frame to show the error text and does not change the list or the empty
     * panels.
     */
    private void showError(int resid) {
        waiting.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.VISIBLE);
        waitingText.setText(resid);
    }

    /**
     * Hides the list and shows the one empty panel matching the stored setting, bringing it to the
     * front so it is drawn over the list container.
     */
    private void showNoDataView() {
        mPtrFrameLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        if (isNewUser() == IS_NEW_USER) {
            nodataBind.setVisibility(View.VISIBLE);
            nodataSet.setVisibility(View.GONE);
            nodata.setVisibility(View.GONE);
            nodataBind.bringToFront();
        } else if (isNewUser() == IS_USER_LOCK) {
            nodataBind.setVisibility(View.GONE);
            nodataSet.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            nodataSet.bringToFront();
        } else {
            nodataBind.setVisibility(View.GONE);
            nodataSet.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            nodata.bringToFront();
        }


    }

    /**
     * Reverses showNoDataView: all three empty panels are hidden and the list is shown and brought
     * to the front.
     */
    private void hideNoDataView() {
        nodataBind.setVisibility(View.GONE);
        nodataSet.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        mPtrFrameLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mListView.bringToFront();
    }

    /**
     * The index only tags the log line: 1 comes from bindComplete, 2 from the service connection
     * and 3 from the upload listener. Each call builds a new loader that replaces mLoader, and
     * mReloadPending is set before the request so bindComplete can retry if onStop cancels it.
     */
    private void firstLoadData(int index) {
        Log.e("firstLoadData", "index = " + index);
        showWaiting();
        mLoader = new NewFriendsRequest(getTokenClient());
        mLoader.init(listener, null, null);
        mReloadPending = true;
        mLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * One listener for all three load types of mLoader, told apart by the operation argument.
     */
    private final LoadListenner listener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // RELOAD clears mReloadPending and hides the waiting view. An empty result marks
            // isLoadEnd and shows the empty panel. Otherwise it records first-friend names, sets
            // the header, replaces list and sets mHasMore false on the last page. This branch
            // never sets mHasMore back to true.
            if (operation == DataLoader.LoadType.RELOAD) {
                mReloadPending = false;
                cancelWaiting();
                List<FamiliarForm> ffs = (List<FamiliarForm>) data;
                if (ffs == null || ffs.size() == 0) {
                    isLoadEnd = true;
                    showNoDataView();
                } else {
                    getFirstFriend(ffs);
                    showHeadView();
                    list.clear();
                    list.addAll(ffs);
                    adapter.notifyDataSetChanged();
                    if (mLoader.isLastPage()) {
                        mHasMore = false;
                    }
                    mPtrFrameLayout.refreshComplete();
                    isLoadEnd = false;
                }
            } else if (operation == DataLoader.LoadType.UP) {
                // UP resets mHasMore both ways from the loader's last-page state, then replaces
                // list or shows the empty panel when nothing came back.
                if (mLoader.isLastPage()) {
                    mHasMore = false;
                } else {
                    mHasMore = true;
                }
                mPtrFrameLayout.refreshComplete();
                List<FamiliarForm> ffs = (List<FamiliarForm>) data;
                if (ffs == null || ffs.size() == 0) {
                    showNoDataView();
                } else {
                    hideNoDataView();
                    list.clear();
                    list.addAll(ffs);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The remaining case is NEXT. An empty page leaves list and mHasMore unchanged,
                // and a page with entries is appended, with mHasMore cleared if it was the last
                // one.
                mPtrFrameLayout.refreshComplete();
                List<FamiliarForm> ffs = (List<FamiliarForm>) data;
                if (ffs != null && ffs.size() != 0) {
                    if (mLoader.isLastPage()) {
                        mHasMore = false;
                    }
                    list.addAll(ffs);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // The refresh indicator is finished for every failed load type before the code is
            // checked.
            mPtrFrameLayout.refreshComplete();
            if (operation == DataLoader.LoadType.RELOAD) {
                mReloadPending = false;
                // A failed first load shows the load_no_data text in the waiting frame; only the
                // next RELOAD from bindComplete or a sync callback replaces it.
                showError(R.string.load_no_data);
            } else if (operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.NEXT) {
                // For UP and NEXT, code 0 shows the network toast and 40054 stops further
                // load-more. Any other code is silent.
                if (errorCode == 0) {
                    ToastUtil.showToast(NewFriendsActivity.this, getResources().getString(R.string.global_network_not_good));
                } else if (errorCode == 40054) {
                    mHasMore = false;
                    mPtrFrameLayout.refreshComplete();
                }
            }
        }
    };


    /**
     * Returns the stored value, or IS_USER_UNLOCK when nothing is stored, so a user with no
     * setting sees no header and the plain empty panel.
     */
    private int isNewUser() {
        return new AppGlobalSetting(this).getIntGlobalItem("com.duanqu.qupai.register.is_new_user", IS_USER_UNLOCK);
    }

    @Override
    public void bindComplete() {
        // On the first call the contacts service is bound, unless the user is new, to read the
        // sync state, and the first load starts with tag 1. On later calls only a first load that
        // had not ended is requested again.
        if (mLoader == null) {
            if (isNewUser() != IS_NEW_USER) {
                getApplicationContext().bindService(new Intent(this, SyncContacts.class), contactsConn, BIND_AUTO_CREATE);
            }
            firstLoadData(1);
        } else if (mReloadPending) {
            mLoader.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    @Override
    public void bindTokenFailed() {
        // The activity is finished before the base class handles the failure.
        finish();
        super.bindTokenFailed();
    }

    @Override
    public void onClick(View v) {
        // button_addfriend sends a tracking event and opens AddFriendsActivity, btn_back goes
        // through onBackPressed, and other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.button_addfriend:
                UmengTrackingAgent.getInstance(this).sendEvent("fri_addfri");
                AddFriendsActivity.show(this);
                break;
            default:
                break;
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Shows the home icon as an up arrow; onOptionsItemSelected sends its clicks to
        // onBackPressed.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.new_friends_title);
    }

    @Override
    public void onStop() {
        // Cancels a load still in progress. mLoader stays set, so bindComplete reloads afterwards
        // only a first load that had not ended.
        if (mLoader != null) {
            mLoader.cancel();
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The NOTIFY_HOME extra is false unless the caller set it, so only a launch that set it
        // reopens the home screen before this screen finishes.
        boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
        if (backHome) {//通知栏过来的通知，回到主页
            QupaiActivity.startActivity(getApplicationContext());
        }
        finish();
        super.onBackPressed();
    }

}
