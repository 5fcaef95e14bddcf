/*
 * Supplies rows for a RecyclerView grid of users, each showing an avatar, nickname and a new-item
 * marker. getViewHolder inflates the row and caches its child views in a FriendGridViewHolder;
 * populateViewHolder fills them from the FollowFansForm at that position and opens the user's
 * profile on click. The list is kept by reference, so changes made to it from outside show up on
 * the next bind.
 */
package com.duanqu.qupai.ui.adapter;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.bean.FollowFansForm;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FriendGridIntermediary
  implements IRecyclerViewIntermediary
{

  private List<FollowFansForm> mDataList;
  private Context mContext;
  /**
   * True for the follow list; only when false does the new-item marker change visibility.
   */
  private boolean mIsFollow;
  /**
   * The second showImageOnFail call replaces the first, so failed loads show
   * friend_avatar_placeholder; RGB_565 keeps decoded avatars at two bytes per pixel.
   */
  private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.friend_grid_avatar_placeholder).showImageOnFail(R.drawable.friend_grid_avatar_placeholder)
    .showImageOnLoading(R.drawable.friend_grid_avatar_placeholder)
    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    .showImageOnFail(R.drawable.friend_avatar_placeholder).bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true).cacheOnDisk(true).build();

  public FriendGridIntermediary(List<FollowFansForm> dataList, Context context,
                                boolean isFollow)
  {
    this.mDataList = dataList;
    mContext = context;
    mIsFollow = isFollow;
  }

  @Override
  public FollowFansForm getItem(int position)
  {
    // Out-of-range or missing data yields null rather than an exception; populateViewHolder then
    // leaves the row as is.
    return (this.mDataList != null) && (position >= 0)
      && (position < this.mDataList.size()) ? this.mDataList.get(position)
      : null;
  }

  @Override
  public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType)
  {
    // The layout is inflated without attaching it to parent, as RecyclerView requires.
    View view = FontUtil.applyFontByInflate(mContext,
      R.layout.item_friend_grid, parent, false);
    CircularImageView ivAvatar = (CircularImageView) view
      .findViewById(R.id.friend_item_avatar);
    ImageView ivIndicator = (ImageView) view.findViewById(R.id.friend_item_indicator);
    EmojiconTextView tvNickname = (EmojiconTextView) view
      .findViewById(R.id.friend_item_nickname);
    return new FriendGridViewHolder(view, ivAvatar, ivIndicator,
      tvNickname);
  }

  @Override
  public int getItemViewType(int position)
  {
    // All rows share view type 0, so any holder can be rebound to any position.
    return 0;
  }

  @Override
  public void populateViewHolder(RecyclerView.ViewHolder holder,
                                 final int position)
  {
    FriendGridViewHolder viewHolder = (FriendGridViewHolder) holder;
    final FollowFansForm dataItem = getItem(position);
    if (dataItem == null)
      return;
    viewHolder.tvNickname.setText(dataItem.getUser().getNickName());

    if (!mIsFollow) {
      viewHolder.ivIndicator.setVisibility(dataItem.isNew() ? View.VISIBLE:View.GONE);
    }

    ImageLoader.getInstance().displayImage(dataItem.getUser().getAvatar(),
      new CircularImageViewAware(viewHolder.ivAvatar), mOptionsUserIcon);

    viewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // mContext is cast to Activity here, so the adapter must be built with an Activity
        // context.
        ProfileActivity.show((Activity) mContext, dataItem.getUser().getUid());
      }
    });


  }

  @Override
  public int getItemId(int position)
  {
    // Every row reports the same id, -1.
    return -1;
  }

  @Override
  public int getItemCount()
  {
    return this.mDataList == null ? 0 : this.mDataList.size();
  }

  /**
   * Caches the row's child views so binding does not repeat findViewById.
   */
  public static class FriendGridViewHolder extends RecyclerView.ViewHolder
  {
    CircularImageView ivAvatar;
    ImageView ivIndicator;
    EmojiconTextView tvNickname;

    public FriendGridViewHolder(View itemView,
                                CircularImageView ivAvatar,
                                ImageView ivIndicator,
                                EmojiconTextView tvNickname)
    {
      super(itemView);
      this.ivAvatar = ivAvatar;
      this.ivIndicator = ivIndicator;
      this.tvNickname = tvNickname;
    }
  }
}
