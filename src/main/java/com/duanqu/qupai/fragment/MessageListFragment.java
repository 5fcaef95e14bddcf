package com.duanqu.qupai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.MessageExchange;
import com.duanqu.qupai.Interface.MessageObserver;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.MessageActivity;
import com.duanqu.qupai.activity.PersonalSmsActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.adapter.MessageAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.AtMessageForm;
import com.duanqu.qupai.bean.CommentMessageForm;
import com.duanqu.qupai.bean.DialogForm;
import com.duanqu.qupai.bean.NotificationForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.fragment.detailpage.DetailPageDialog;
import com.duanqu.qupai.request.CommentListLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.MessageListLoader;
import com.duanqu.qupai.request.PrivateMessageListLoader;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.ChannelListViewListener;
import com.duanqu.qupai.widget.ScrollOverListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends Fragment implements DataLoader.LoadListenner, CommonAdapterHelper {
	
	private final int MSG_TYPE_SMS = 1;
	private final int MSG_TYPE_COMMENT = 2;
	
    public static final String REQUESTTYPE = "requesttype";
    public static final int REQUEST_TYPE_ME = 0;
    public static final int REQUEST_TYPE_COMMENT = 1;
    public static final int REQUEST_TYPE_PRIVATE = 2;


    private View mNoDataView;
    DataLoader mLoader;
    // 数据list
    List<Object> mItemlist = new ArrayList<Object>();
    private FrameLayout mWaitingBar;
    MessageAdapter mAdapter;

    private ScrollOverListView listview;
    private RelativeLayout mParentLayout;
    private int mRequestType;

    private boolean isNeedRefresh;
    private boolean isCanRefresh;

    private View commentView;
    private View smsView;

    /**
     * Becoming hidden arms isCanRefresh. notifyChange then refreshes once when it is next called.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //如果fragment 从显示到隐藏则再从界面跳转到fragment的时候进行刷新
        if (!isVisibleToUser) {
            isCanRefresh = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    Context mContext;

    public void setMessageExchange(MessageExchange messageExchange) {
        this.messageExchange = messageExchange;
    }

    private MessageExchange messageExchange;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The saved value overrides the argument, so the list type stays the same across
        // recreation. It must be one of REQUEST_TYPE_ME, REQUEST_TYPE_COMMENT or
        // REQUEST_TYPE_PRIVATE, because mNoDataView is only created for those three.
        mRequestType = getArguments().getInt(REQUESTTYPE);
        if (savedInstanceState != null) {
            mRequestType = savedInstanceState.getInt("request_type");
        }
        mContext = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_message_me, null);
        listview = (ScrollOverListView) view.findViewById(R.id.message_fragment_listview);

        listview.setOnPullDownListener(new ScrollOverListView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                mLoader.getUp();

            }

            @Override
            public void onMore() {
                mLoader.getNext();

            }
        });
        // The channel scroll listener is attached only to the "@me" and comment lists, not to
        // private messages.
        if (mRequestType == REQUEST_TYPE_COMMENT || mRequestType == REQUEST_TYPE_ME) {
            listview.setOnScrollListener(new ChannelListViewListener());
        }
        dialog = DetailPageDialog.newInstance();
        listview.setScrollingCacheEnabled(false);
        listview.setDrawingCacheEnabled(false);
        isMessageAtList();


        mWaitingBar = (FrameLayout) view.findViewById(R.id.waitingBar);
        mParentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);

        commentedit = (EditText) view.findViewById(R.id.comment_edit);
        commentedit.setTextColor(Color.BLACK);
        if (mRequestType == REQUEST_TYPE_COMMENT) {
            mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, R.string.no_recv_comment);
        } else if (mRequestType == REQUEST_TYPE_ME) {
            mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, R.string.no_recv_friend);
        } else if (mRequestType == REQUEST_TYPE_PRIVATE) {
            mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, R.string.no_recv_private);
        }
        mNoDataView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mParentLayout.addView(mNoDataView, lp);

        mAdapter = new MessageAdapter(this, this, mRequestType);
        listview.setAdapter(mAdapter);

        // For the "@me" list the host activity must implement MessageExchange. The other types
        // depend on setMessageExchange being called.
        if (mRequestType == REQUEST_TYPE_ME) {
            messageExchange = (MessageExchange) getActivity();
            NotificationForm nf = messageExchange.getMessageProvider().getNotificationForm();
            setUnreadIndicate(nf.getMessageNum(), nf.getCommentMessageNum());
        }

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                if (mRequestType == REQUEST_TYPE_COMMENT) {//评论
                    CommentMessageForm cmf = (CommentMessageForm) parent.getItemAtPosition(position);
                    if (null != cmf) {
                        deleteComment(cmf);
                    }
                } else if (mRequestType == REQUEST_TYPE_PRIVATE) {
                    DialogForm df = (DialogForm) parent.getItemAtPosition(position);
                    if (null != df) {
                    	deletePrivateSms(df);
                    }
                } else if (mRequestType == REQUEST_TYPE_ME) {//@我的好友
                    AtMessageForm af = (AtMessageForm) parent.getItemAtPosition(position);
                    if (null != af) {
                    	deleteAtFriends(af);
                    }
                }
                return true;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mRequestType == REQUEST_TYPE_ME) {
                    // In the "@me" list two header rows sit above the data, and the list wraps the
                    // adapter so that getItem(position) counts them. The header rows were added
                    // without data, so they return null and the null check skips taps on them.
                    AtMessageForm af = (AtMessageForm) parent.getAdapter().getItem(position);
                    if (null != af) {
                        if (af.getAction().getContent().getCStatus() == 0) {  //未删除
                            // The position passed on is the row index minus 3, so it is not the
                            // row index of the tapped item.
                            TimelineDetailPageActivity.show(MessageListFragment.this, af.getAction(), 1, position - 3, 1);

                            if (1 == (af.getAction().getContent().getIsPrivate())) {
                                MobclickAgent.onEvent(mContext, "news_Private video");
                            }
                        } else {
                            ToastUtil.showToast(mContext, "该视频已被删除");
                        }
                    }
                } else if (mRequestType == REQUEST_TYPE_COMMENT) {
                    CommentMessageForm cmf = (CommentMessageForm) parent.getItemAtPosition(position);
                    if (null != cmf) {
                        if (cmf.getAction().getContent().getCStatus() == 0) {
                            SimpleUserForm suf = cmf.getUser();
                            if (null != suf) {
                                String name = suf.getNickName();
                                uid = suf.getUid();
                                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                                Bundle bundle = new Bundle();
                                bundle.putString("hint", "回复:" + name);
                                dialog.setArguments(bundle);
                            }
                            cid = cmf.getAction().getContent().getCid();
                            parentid = cmf.getCommentId();
                            // A reply from this list always targets the tapped comment: rootId is
                            // 0 and parentId is that comment. initEditListener sends these fields
                            // when the dialog's send button fires.
                            rootid = 0;
                            commentId = parentid;
                        } else {
                            ToastUtil.showToast(mContext, "该视频已被删除");
                        }
                    }
                } else if (mRequestType == REQUEST_TYPE_PRIVATE) {
                    DialogForm df = (DialogForm) parent.getItemAtPosition(position);
                    if (null != df) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PersonalSmsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("Uid", df.getUser().getUid());
                        bundle.putString("NickName", df.getUser().getNickName());
                        intent.putExtra("bundle", bundle);
                        getActivity().startActivityForResult(intent, 65286);
                    }
                }
            }

        });
        // Returning false leaves every touch to the list, so scrolling and the pull-down gestures
        // keep working.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        innerInit();
        initEditListener();
        return view;
    }
    
    private void initEditListener() {   
        dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
            @Override
            public void onSendButtonClick(String comment) {
                addComment(cid, comment, parentid, rootid, uid);
                hideSoftKryboard();
            }
        });
    }

    /**
     * These fields carry the reply target from the comment item click to the send callback. They
     * keep the values of the last tapped comment.
     */
    long cid, parentid, rootid, uid;
    String commenttext;
    long commentId;
    private EditText commentedit;//评论框
    public DetailPageDialog dialog;//评论框对话框

    @Override
    public void onStart() {
        if (mRequestType == REQUEST_TYPE_ME) {
            messageExchange.getMessageProvider().registerObserver(observer);
            // Set when an earlier load failed with code 0 or 10101. It forces a reload once the
            // fragment is started again.
            if (isNeedRefresh) {
                flushNewData();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mRequestType == REQUEST_TYPE_ME) {
            messageExchange.getMessageProvider().removeObserver(observer);
        }
        super.onStop();
    }


    /**
     * Clears the support library's private child fragment manager after detach, so a later
     * re-attach builds a new one instead of reusing the one tied to the old host. If that field
     * name is absent in the support library in use, the lookup throws and detach crashes with a
     * RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * data must carry the "qupai.edit.result" bundle. Its extras, the label and the data URI are
     * copied into the publish intent.
     */
    public void startPublishActivity(Intent data) {
        Bundle videoBundle = data.getBundleExtra("qupai.edit.result");
        String lable = data.getStringExtra("LABLE_KEY");
        Intent in = new Intent(getActivity(), QupaiReleaseActivity.class);
        in.putExtras(videoBundle).putExtra("LABLE_KEY", lable).setData(data.getData());
        getActivity().startActivityForResult(in, 65285);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 40 forwards the returned data to the publish screen. Result code 20
        // refreshes only when both EXTRA_POSITION and EXTRA_BACK are present and non-negative;
        // their values are otherwise unused.
        if (requestCode == 15) {
            if (resultCode == 40) {
                startPublishActivity(data);
            } else if (resultCode == 20) {
                if (data == null) {
                    // 没有返回数据，什么也不做
                    return;
                }
                int position = data.getIntExtra("EXTRA_POSITION", -1);
                if (position < 0) {
                    // 返回的位置异常，什么也不做
                    return;
                }
                int back = data.getIntExtra("EXTRA_BACK", -1);
                if (back < 0) {
                    // 返回的类型不对，什么也不做
                    return;
                }
                flushNewData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //保存数据
        outState.putInt("request_type", mRequestType);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
    }
  
    
    private void isMessageAtList() {
    	if (mRequestType == REQUEST_TYPE_ME) {
    		smsView = getMsgHeadView(1);
            commentView = getMsgHeadView(2);
            listview.addHeaderView(smsView);
        	listview.addHeaderView(commentView);	
    	}
    }
    
    /**
     * type 1 builds the private-message row and type 2 the comment row. The tag holds the
     * HolderMsgCover that setUnreadIndicate reads back later.
     */
    private View getMsgHeadView(final int type) {
    	Context context = getActivity();
    	View view = LayoutInflater.from(context).inflate(R.layout.message_head_view, null);
    	view.setLayoutParams(new AbsListView.LayoutParams(
        		AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MySystemParams.getInstance().scale, 63.0F)));
    	final HolderMsgCover holder = new HolderMsgCover(view, context);
    	if (type == 1) {
    		holder.img_msg_icon.setImageResource(R.drawable.message_img_sms);
        	holder.tv_msg_type.setText("私信");
    	} else if (type == 2) {
    		holder.img_msg_icon.setImageResource(R.drawable.message_img_comment);
        	holder.tv_msg_type.setText("评论");
    	}
    	holder.layout_message_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header type and the number passed to MessageActivity are crossed: type 1
				// opens with 2 and type 2 opens with 1.
				if (type == 1) {
					MessageActivity.show(MessageListFragment.this.getActivity(), 2);
				} else if (type == 2) {
					MessageActivity.show(MessageListFragment.this.getActivity(), 1);
				}
				
				
			}
		});
    	view.setTag(holder);
		return view;
	}

    public class HolderMsgCover {
        RelativeLayout layout_message_type;
        TextView tv_msg_type;
        ImageView img_msg_icon;
        ImageView message_unread_indicator_image;
        TextView message_isnew_text;

        public HolderMsgCover(View view, Context context) {
        	layout_message_type = (RelativeLayout) view.findViewById(R.id.layout_message_type);
        	tv_msg_type = (TextView) view.findViewById(R.id.tv_msg_type);
        	img_msg_icon = (ImageView) view.findViewById(R.id.img_msg_icon);
        	message_unread_indicator_image = (ImageView) view.findViewById(R.id.message_unread_indicator_image);
        	message_isnew_text = (TextView) view.findViewById(R.id.message_isnew_text);
        }
    }
    
    private void hideSoftKryboard() {
    	dialog.closeKeyboard();
    }
    
    /**
     * Picks the loader for the list type and starts the first load (operation 0), with the waiting
     * bar showing until onLoadEnd or onLoadError.
     */
    private void innerInit() {

        if (mRequestType == REQUEST_TYPE_ME) {

            initMessageList();

        } else if (mRequestType == REQUEST_TYPE_COMMENT) {

            initCommentList();

        } else if (mRequestType == REQUEST_TYPE_PRIVATE) {

            initPrivateMessageList();
        }
    }

    private void initMessageList() {
        mLoader = new MessageListLoader(QupaiApplication.getTokenManager(getActivity()));
        mLoader.init(this, null, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initCommentList() {
        mLoader = new CommentListLoader(QupaiApplication.getTokenManager(getActivity()));
        mLoader.init(this, null, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initPrivateMessageList() {
        mLoader = new PrivateMessageListLoader(QupaiApplication.getTokenManager(getActivity()));
        mLoader.init(this, null, null);
        ShowWaiting();
        mLoader.reload();
    }

    /**
     * The null check allows load callbacks to arrive without touching a view that was never set
     * up.
     */
    public void CancelWaiting() {

        if (null != mWaitingBar) {
            mWaitingBar.setVisibility(View.GONE);
        }
    }

    private void ShowWaiting() {

        if (null != mWaitingBar) {
            mWaitingBar.setVisibility(View.VISIBLE);
            mWaitingBar.bringToFront();
        }
    }

    @Override
    public int deleteItem(int position) {
        return 0;
    }

    @Override
    public void deleteItem(Object item) {

    }

    /**
     * Scrolls to the top first so the pull-down refresh result is what the user sees. Either step
     * is skipped if the view or loader is not yet built.
     */
    @Override
    public void flushNewData() {
        if(null != listview) {
            listview.setSelection(0);
        }
        if (null != mLoader) {
            mLoader.getUp();
        }
    }

    @Override
    public Object getItemList() {
        return mItemlist;
    }

    @Override
    public ListView getListView() {
        return null;
    }

    /**
     * Refreshes at most once per hide. The flag is reset before flushNewData, so repeated calls do
     * nothing until the fragment is hidden again.
     */
    @Override
    public void notifyChange() {
        if (isCanRefresh) {
            isCanRefresh = false;
            flushNewData();
        }
    }

    /**
     * operation 1 appends a further page, the one that ends with notifyLoadMoreComplete. operation
     * 0 replaces the list on the first load. operation 2 replaces it after a pull-down refresh and
     * also clears the unread "@" count. Empty or null data goes to handlerNoMoreData instead.
     */
    @Override
    public void onLoadEnd(Object data, Object pageInfo, int operation) {
        Log.d("MessageListFragment", "加载返回 mode：" + operation);

        CancelWaiting();

        List<Object> datalist = (List<Object>) data;
        if (null != datalist && datalist.size() > 0) {
            hideNoData();
            if (operation == 1) {
                listview.notifyLoadMoreComplete();
                mItemlist.addAll(datalist);
                mAdapter.notifyDataSetChanged();
            } else if (operation == 0) //清除数据
            {
                mItemlist.clear();
                mItemlist.addAll(datalist);
                mAdapter.notifyDataSetChanged();
            } else if (operation == 2) {
                listview.refreshComplete();
                mItemlist.clear();
                mItemlist.addAll(datalist);
                mAdapter.notifyDataSetChanged();
                // The "@" count is read and passed on before it is zeroed. Reversing these two
                // lines would report 0 as the amount to clear.
                NotificationForm nf = messageExchange.getMessageProvider().getNotificationForm();
                messageExchange.clearUnreadMessageNumber(2, nf.getAtMessageNum());
                nf.setAtMessageNum(0);
            }
        } else {
            handlerNoMoreData(operation);
        }
        // Cleared after every load that finishes, including one that returned nothing, so onStart
        // stops forcing a refresh.
        isNeedRefresh = false;
    }

    private void handlerNoMoreData(int operation) {
        //显示没有数据
        if (operation == 1) {
            listview.notifyNoMoreData("已加载全部");
        } else if (operation == 2) {
            listview.refreshComplete();
        } else if (operation == 0 && mRequestType != REQUEST_TYPE_ME) {
            showNoData();
        }
    }

    /**
     * Each operation ends its own progress UI. Only a failed first load hides the waiting bar and
     * may show the empty view.
     */
    @Override
    public void onLoadError(Object error, int operation, int message) {
        Log.d("MessageListFragment", "ERROR 加载返回 mode：" + operation);
        if (operation == 1) {
            listview.notifyLoadMoreComplete();
        } else if (operation == 2) {
            listview.refreshComplete();
        } else if (operation == 0) {
            CancelWaiting();
            if (mRequestType != REQUEST_TYPE_ME) {
                showNoData();
            }
        }

        // error is expected to be an Integer code. Codes 0 and 10101 mark the list for a refresh
        // the next time onStart runs for the "@me" list.
        Integer code = (Integer) error;
        if (code == 0 || code == 10101) {
            isNeedRefresh = true;
        }
    }

    @Override
    public void onLoadStart(int operation) {

    }

    private void showNoData() {
        if (null != mParentLayout && null != mNoDataView) {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.bringToFront();
            listview.setVisibility(View.GONE);
        }
    }

    private void hideNoData() {
        if (null != mParentLayout && null != mNoDataView) {
            mNoDataView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }
    
    private void deleteAtFriends(final AtMessageForm af) { 	
    	MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.sure_delete_atmessage, "", 
    			R.string.ok, -1, R.string.cancel, null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item is removed locally and the list redrawn before the server request is
				// sent. A failed request is not undone; it only shows a toast.
				removeAtme(af);
				mAdapter.notifyDataSetChanged();
				resetFirstIndex();
				deleteAtme(af.getAction().getContent().getCid(), af.getActionType(), 
					af.getUser().getUid());
				dialog.dismiss();
			}
		});
        dialog.setNegativeClick(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        dialog.show(getFragmentManager(), "dialog");
    }
    
    /**
     * The list's row count includes headers and footers. When the remaining rows match mItemlist,
     * the adapter already reflects the removal. For example, 2 headers, 1 footer and a count of 8
     * leave 5 rows, and this matches a list of 5.
     */
    private void resetFirstIndex() {
    	int headers = listview.getHeaderViewsCount();
        int foots = listview.getFooterViewsCount();
        int count = listview.getCount();
        int size = mItemlist.size();
		if (count - foots - headers == size) {
			listview.setFirstItemIndex(0);
		}
	}
    
    private void deletePrivateSms(final DialogForm df) {
    	MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.sure_delete_atmessage, "", R.string.ok, -1, 
				R.string.cancel, null, true);
		dialog.setPositiveClick(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removePrivateSms(df);
				mAdapter.notifyDataSetChanged();
				resetFirstIndex();
				deletePrivateSms(df.getUser().getUid());
				dialog.dismiss();
			}
		});
    	dialog.setNegativeClick(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	dialog.show(getFragmentManager(), "dialog");
    }
    
    private void deleteComment(final CommentMessageForm cmf) {
    	MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.sure_delete_comment, "", R.string.ok, -1, 
				R.string.cancel, null, true);
		dialog.setPositiveClick(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeCommet(cmf);
				mAdapter.notifyDataSetChanged();
				resetFirstIndex();
				deleteComment(cmf.getCommentId());
				dialog.dismiss();
			}
		});
    	dialog.setNegativeClick(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	dialog.show(getFragmentManager(), "dialog");
    }
    private void removePrivateSms(DialogForm df) {
    	mItemlist.remove(df);
        // Removing the last private conversation shows the empty view. removeAtme does not do
        // this, because the "@me" list keeps its headers.
        if (mItemlist.size() == 0) showNoData();
	}
    private void removeAtme(AtMessageForm af) {
    	mItemlist.remove(af);
    }
    
    private void deleteAtme(long cid,int action, long uid) {
    	RequestParams requestparams = new RequestParams();
    	String apiname = "/message/at/delete";
    	requestparams.put("cid", "" + cid);
        requestparams.put("action", "" + action);
        requestparams.put("uid", "" + uid);
    	sendRequestData(requestparams, apiname);
    }
    
    public void deletePrivateSms(long uid) {
    	RequestParams requestparams = new RequestParams();
    	String apiname = "/message/dialog/delete";
    	requestparams.put("uid", "" + uid);
    	sendRequestData(requestparams, apiname);
    	
    }
    
    
    public void removeCommet(CommentMessageForm cmf) {
		mItemlist.remove(cmf);
        if (mItemlist.size() == 0) showNoData();
	}
    
    public void deleteComment(long commentid) {//删除评论
    	RequestParams requestparams = new RequestParams();
    	String apiname = "/message/comment/delete";
    	requestparams.put("commentId", "" + commentid);
    	sendRequestData(requestparams, apiname);
    }

    /**
     * Posts a comment or reply. parentId and rootId come from the tapped comment, and replyUid is
     * its author.
     */
    public void addComment(long cid, String commenttext, long pareid, long rootid, long uid) {//发表评论
        RequestParams requestparams = new RequestParams();
        String apiname = "/comment/add";
        requestparams.put("cid", "" + cid);
        requestparams.put("commentText", commenttext);
        requestparams.put("parentId", "" + pareid);
        requestparams.put("rootId", "" + rootid);
        requestparams.put("replyUid", "" + uid);
        sendRequestData(requestparams, apiname);
    }

    /**
     * Posts the request and shows the server's "message" field whatever the returned code is. A
     * null body shows the delete-failure toast, even when the request was not a delete.
     */
    private void sendRequestData(RequestParams requestparams, String apiname) {
        MicroChannelHttpClient.post(apiname,
                requestparams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        error.printStackTrace();
                        ToastUtil.showToast(mContext, "网络不给力");

                        super.onFailure(statusCode, error, content);
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (content != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = JSONObject.parseObject(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (jsonObject == null) {
                                ToastUtil.showToast(mContext, "删除失败");
                            } else if (Integer.valueOf(200).equals(jsonObject.getInteger("code"))) {
                                String message = jsonObject.getString("message");
                                ToastUtil.showToast(mContext, message);
                            } else {
                                String message = jsonObject.getString("message");
                                ToastUtil.showToast(mContext, message);
                            }
                        } else {
                            ToastUtil.showToast(mContext, "删除失败");
                        }

                        super.onSuccess(content);
                    }
                });
    }
    
    
    /**
     * smsView and commentView exist only for REQUEST_TYPE_ME. This method is reached only from
     * that type: the call in onCreateView and the observer, which is registered only for that
     * type.
     */
    private void setUnreadIndicate(int messageNum, int commentNum) {
    	if (messageNum > 0) {
    		((HolderMsgCover) smsView.getTag()).message_isnew_text.setVisibility(View.VISIBLE);
    		((HolderMsgCover) smsView.getTag()).message_unread_indicator_image.setVisibility(View.VISIBLE);
        	((HolderMsgCover) smsView.getTag()).message_isnew_text.setText(DataUtils.getLargeNumToString(messageNum));
        	setMessageBg(messageNum, smsView);
		} else {
			((HolderMsgCover) smsView.getTag()).message_isnew_text.setVisibility(View.GONE);
    		((HolderMsgCover) smsView.getTag()).message_unread_indicator_image.setVisibility(View.GONE);
		}
    	if (commentNum > 0) {
    		((HolderMsgCover) commentView.getTag()).message_isnew_text.setVisibility(View.VISIBLE);
    		((HolderMsgCover) commentView.getTag()).message_unread_indicator_image.setVisibility(View.VISIBLE);
    		((HolderMsgCover) commentView.getTag()).message_isnew_text.setText(DataUtils.getLargeNumToString(commentNum));
    		setMessageBg(commentNum, commentView);
		} else {
			((HolderMsgCover) commentView.getTag()).message_isnew_text.setVisibility(View.GONE);
    		((HolderMsgCover) commentView.getTag()).message_unread_indicator_image.setVisibility(View.GONE);
		} 	
    }
    
    /**
     * Counts of 10 or more (two or more digits) get the rectangular badge, smaller counts the oval
     * one. For example, 9 gives the oval and 12 gives the rectangle.
     */
    private void setMessageBg(int num, View view) {
    	if (num >= 10) {
			((HolderMsgCover) view.getTag()).message_unread_indicator_image.setBackgroundResource(R.drawable.shape_rect);
    	} else {
    		((HolderMsgCover) view.getTag()).message_unread_indicator_image.setBackgroundResource(R.drawable.shape_oval_16);
    	}
    }
    
    public void backSpace(Emojicon emojicon) {
        DetailPageDialog.backspace(dialog.mEditView);
    }

    /**
     * Input emoji into commentEdit
     * @param emojicon
     */
    public void input(Emojicon emojicon) {
        DetailPageDialog.input(dialog.mEditView, emojicon);
    }
    
    /**
     * Runs whenever the provider's notification counts change, while registered between onStart
     * and onStop. It redraws both header badges.
     */
    private final MessageObserver observer = new MessageObserver() {
        @Override
        public void update(NotificationForm nf) {
            int messageNum = nf.getMessageNum();
            int commentNum = nf.getCommentMessageNum();
            setUnreadIndicate(messageNum, commentNum);
        }
    };
}
