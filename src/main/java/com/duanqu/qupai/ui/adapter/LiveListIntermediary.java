/*
 * Binds a list of NewLiveForm entries to two kinds of RecyclerView rows through the
 * IRecyclerViewIntermediary calls: a herald row for status 0 and a live row for status 1.
 * getItemViewType returns each form's status. getViewHolder inflates the matching layout with
 * FontUtil and wraps it in a HeraldViewHolder or LiveViewHolder; both share the same button
 * listener. populateViewHolder passes the form to setItemValue. getViewHolder also stores the
 * parent's Context, which setItemValue and setCountDownTime use to read strings, so a holder must
 * be created before any row is bound.
 */
package com.duanqu.qupai.ui.adapter;

import com.duanqu.qupai.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.ui.live.HeraldViewHolder;
import com.duanqu.qupai.ui.live.LiveListFragment;
import com.duanqu.qupai.ui.live.LiveViewHolder;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveListIntermediary implements IRecyclerViewIntermediary {
    private List<NewLiveForm> liveForms;
    private LiveListFragment.LiveBtnListener listener;
    private Context mContext;
    /**
     * Keyed by adapter position, so each entry belongs to a position rather than to a particular
     * form.
     */
    private Map<Integer, Boolean> watchMap = new HashMap<>();
    private Map<Integer, Boolean> likeMap = new HashMap<>();
    /**
     * The current user's id. It stays 0 until setUid is called. A herald row whose anchor uid
     * equals it shows the start button instead of the like controls.
     */
    private long uid;
    private static final int TYPE_HERALD = 0;
    private static final int TYPE_LIVE = 1;
    /**
     * Shared by avatars and covers. Images are cached in memory and on disk and stretched to fill
     * the target view exactly.
     */
    private DisplayImageOptions mCoverOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    public LiveListIntermediary(List<NewLiveForm> liveForms, LiveListFragment.LiveBtnListener listener) {
        this.liveForms = liveForms;
        this.listener = listener;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Sets the form's want flag and moves its want count by one in the same direction. For
     * example, a count of 10 becomes 11 for true and 9 for false. The previous flag is not
     * checked, so two calls with true add two; call it only when the state actually changes. The
     * screen updates only after the row is rebound.
     */
    public void setLikeBtnState(int position, boolean isWatch) {
        liveForms.get(position).setWant(isWatch);
        int wantUserNum = liveForms.get(position).getWantUserNum();
        int i = isWatch ? 1 : -1;
        liveForms.get(position).setWantUserNum(wantUserNum + i);
    }

    public boolean getLikeBtnState(int position) {
        return liveForms.get(position).isWant();
    }

    public void setWatchState(int position, boolean isWatch) {
        watchMap.put(position, isWatch);
    }

    private boolean getWatchState(int position) {
        // A position that was never set reads as false rather than unboxing null.
        return watchMap.get(position) == null ? false : watchMap.get(position);
    }

    @Override
    public int getItemCount() {
        return liveForms == null ? 0 : liveForms.size();
    }

    @Override
    public Object getItem(int position) {
        return liveForms != null && position >= 0 && position < liveForms.size() ? liveForms.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
        // Any type other than 0 or 1 leaves this null, and null is returned.
        RecyclerView.ViewHolder viewHolder = null;
        mContext = viewGroup.getContext();
        View v;
        switch (type) {
            case TYPE_HERALD:
                v = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.item_live_herald, viewGroup, false);
                viewHolder = new HeraldViewHolder(v, listener);
                break;
            case TYPE_LIVE:
                v = FontUtil.applyFontByInflate(viewGroup.getContext(), R.layout.item_live_list, viewGroup, false);
                viewHolder = new LiveViewHolder(v, listener);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The status doubles as the view type. A null list or an out-of-range position gives -1.
        return liveForms != null && position >= 0 && position < liveForms.size() ? liveForms.get(position).getStatus() : -1;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NewLiveForm liveForm = (NewLiveForm) getItem(position);
        // Only types 0 and 1 are bound; a row of any other status is left untouched.
        switch (getItemViewType(position)) {
            case TYPE_HERALD: {
                setItemValue(liveForm, viewHolder, position, TYPE_HERALD);
                break;
            }
            case TYPE_LIVE: {
                setItemValue(liveForm, viewHolder, position, TYPE_LIVE);
                break;
            }
            default:
                break;
        }

    }

    //根据状态不同展示不同的数据
    private void setItemValue(NewLiveForm liveForm, RecyclerView.ViewHolder viewHolder, int position, int itemViewType) {
        if (itemViewType == TYPE_HERALD) {
            HeraldViewHolder holder = (HeraldViewHolder) viewHolder;
            // The avatar goes through CircularImageViewAware so it loads into the circular avatar
            // view.
            ImageLoader.getInstance().displayImage(
                    liveForm.getAnchor().getAvatar(), new CircularImageViewAware(holder.avatar), mCoverOptions);
            // The memo is shown when it is non-empty; otherwise the anchor's nickname is shown.
            holder.nickName.setText(TextUtils.isEmpty(liveForm.getAnchor().getMemo())?
                    liveForm.getAnchor().getNickName():liveForm.getAnchor().getMemo());
            // Sex is shown through view state. Sex 0 is enabled and not activated, sex 1 is
            // enabled and activated, and any other value disables the view.
            if (liveForm.getAnchor().getSex() == 0) {
                holder.gender.setEnabled(true);
                holder.gender.setActivated(false);
            } else if (liveForm.getAnchor().getSex() == 1) {
                holder.gender.setEnabled(true);
                holder.gender.setActivated(true);
            } else {
                holder.gender.setEnabled(false);
            }
            // The anchor sees the start button on their own herald card; every other user sees the
            // like layout.
            if (uid == liveForm.getAnchor().getUid()) {
                holder.likeLayout.setVisibility(View.GONE);
                holder.startBtn.setVisibility(View.VISIBLE);
            } else {
                holder.likeLayout.setVisibility(View.VISIBLE);
                holder.startBtn.setVisibility(View.GONE);
            }
            // Each visibility is set in both branches because holders are recycled and would
            // otherwise keep the previous row's state.
            if (getWatchState(position)) {
                holder.watchTips.setVisibility(View.VISIBLE);
            } else {
                holder.watchTips.setVisibility(View.GONE);
            }
            if (getLikeBtnState(position)) {
                holder.likeBtn.setActivated(true);
            } else {
                holder.likeBtn.setActivated(false);
            }
            // The want count is the format string's only argument.
            holder.viewNum.setText(String.format(mContext.getString(R.string.live_herald_want_count), liveForm.getWantUserNum()));
            if (TextUtils.isEmpty(liveForm.getLocation())) {
                holder.location.setVisibility(View.GONE);
            } else {
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(liveForm.getLocation());
            }
            holder.tvLiveName.setText((liveForm.getLiveDesc()));
            ImageLoader.getInstance().displayImage(liveForm.getThumbnailUrl(), holder.ivCover, mCoverOptions);

            // The countdown is computed once per bind and is not refreshed until the row binds
            // again.
            setCountDownTime(liveForm.getBeginTime(), holder.timeTxt);

        } else {
            LiveViewHolder holder = (LiveViewHolder) viewHolder;
            ImageLoader.getInstance().displayImage(liveForm.getAnchor().getAvatar(), new CircularImageViewAware(holder.avatar), mCoverOptions);
            holder.nickName.setText(TextUtils.isEmpty(liveForm.getAnchor().getMemo())?liveForm.getAnchor().getNickName():liveForm.getAnchor().getMemo());
            if (liveForm.getAnchor().getSex() == 0) {
                holder.gender.setEnabled(true);
                holder.gender.setActivated(false);
            } else if (liveForm.getAnchor().getSex() == 1) {
                holder.gender.setEnabled(true);
                holder.gender.setActivated(true);
            } else {
                holder.gender.setEnabled(false);
            }
            // Live rows show the current viewer count where herald rows show the want count.
            holder.viewNum.setText(String.format(mContext.getString(R.string.live_viewer_count), liveForm.getViewerNum()));
            if (TextUtils.isEmpty(liveForm.getLocation())) {
                holder.location.setVisibility(View.GONE);
            } else {
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(liveForm.getLocation());
            }
            holder.tvLiveName.setText(liveForm.getLiveDesc());
            ImageLoader.getInstance().displayImage(liveForm.getThumbnailUrl(), holder.ivCover, mCoverOptions);
        }
    }

    /**
     * Shows the time left until begin, in epoch milliseconds, as whole hours plus leftover
     * minutes, dropping seconds. With 5,400,000 ms left, hours = 1 and minutes = 90 % 60 = 30,
     * giving the hours-and-minutes text. With 1,800,000 ms left it gives 0 and 30, the
     * minutes-only text. Less than a minute left, or a begin time already passed, gives the
     * just-now text.
     */
    private void setCountDownTime(long begin, TextView timeText) {
        long current = System.currentTimeMillis();
        long time = begin - current;

        if (time > 0) {
            // Hours are not capped at 24, so a start two days away shows 48 hours.
            int hours = (int) (time / 3600000L);
            int minutes = (int) (time / 60000L % 60);

            if (hours == 0 && minutes == 0) {
                timeText.setText(mContext.getString(R.string.live_time_just_now));
            } else if (hours == 0 && minutes != 0) {
                timeText.setText(String.format(mContext.getString(R.string.live_time_minutes), minutes));
            } else {
                timeText.setText(String.format(mContext.getString(R.string.live_time_hours_minutes), hours, minutes));
            }
        } else {
            timeText.setText(mContext.getString(R.string.live_time_just_now));
        }
    }

    @Override
    public int getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }
}
