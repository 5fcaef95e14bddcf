/*
 * Supplies the item count, view types, holder creation and binding for a RecyclerView that shows a
 * user's videos in one of three modes chosen by currTab: a timeline list grouped by upload day, a
 * grid, or a praise list. The item list is not stored here. Each getItemCount call fetches it
 * again from the CommonAdapterHelper, and getItem and binding read that copy. In list mode the
 * class also acts as a SectionIndexer. initSections builds day labels with their first positions,
 * and populateViewHolder uses them to set each row's section header. The delete callback removes
 * an item through the helper, rebuilds the sections, notifies the helper and resumes autoplay, in
 * that order.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.home.ShortVideoAutoPlayHelper;
import com.duanqu.qupai.ui.home.TimelineHolderCompat;
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.ui.home.TimelineMessageLayoutCompat;
import com.duanqu.qupai.ui.home.VideoControllerCompat;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.SquareView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter logic that a RecyclerView adapter delegates to. It also answers grid span queries and
 * delete callbacks from timeline rows.
 */
public class MyVideoListIntermediary implements SectionIndexer, IGridItem, IRecyclerViewIntermediary, TimelineMessageLayout.DeleteHelper {

  private Context mContext;
  /**
   * Replaced on every getItemCount call. Null counts as an empty list.
   */
  private List<SubstanceForm> dataList = null;
  /**
   * Number of grid columns, set by the constructor. It must be nonzero because getItemViewType
   * takes count modulo this value.
   */
  private int gridSpan = 2;
  protected ImageLoader mImageLoader = ImageLoader.getInstance();
  public static final int FLAG_GIRD = 1;
  /**
   * Cover image options. The same drawable is shown while loading, on failure and for an empty
   * URI, with memory and disk caching.
   */
  protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .showImageForEmptyUri(R.drawable.timeline_photo_background)
          .showImageOnFail(R.drawable.timeline_photo_background)
          .showImageOnLoading(R.drawable.timeline_photo_background)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
          .bitmapConfig(Bitmap.Config.ARGB_8888)
          .build();
  /**
   * Only an initial value. Both bind paths overwrite this field with options that use the item's
   * own translucent colour.
   */
  protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .showImageForEmptyUri(R.drawable.timeline_conver_background)
          .showImageOnFail(R.drawable.timeline_conver_background)
          .showImageOnLoading(R.drawable.timeline_conver_background)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
          .bitmapConfig(Bitmap.Config.ARGB_8888)
          .build();
  private LikeModel mLikeModel;
  private SinaBindEntry sinaBind;
  /**
   * The three tab constants are the only values the switches on currTab handle.
   */
  public static final int TAB_MY_VIDEO_LIST = 0;
  public static final int TAB_MY_VIDEO_GRID = 1;
  public static final int TAB_MY_PRAISE = 2;
  private int currTab = TAB_MY_VIDEO_LIST;
  private ShortVideoAutoPlayHelper mAutoPlayController;
  private TokenClient tokenClient;
  private CommonAdapterHelper mCommonAdapterHelper;

  /**
   * Grid rows use types 1 and 2, list rows 3 and praise rows 4. An unknown tab yields -1.
   */
  private static final int GRID_VIEW_TYPE_FULL_SPAN = 1;
  private static final int GRID_VIEW_TYPE_NORMAL_SPAN = 2;
  private static final int LIST_VIEW_TYPE = 3;
  private static final int PRAISE_VIEW_TYPE = 4;

  /**
   * Parallel to sectionPos. Entry i is a day label, and sectionPos entry i is the first adapter
   * position under that label.
   */
  private List<String> sectionList;
  private List<Integer> sectionPos;

  /**
   * Applied as left and right padding on praise rows only.
   */
  private int padding;

  public MyVideoListIntermediary(Context context, LikeModel likeModel, SinaBindEntry sinaBind,
                                 CommonAdapterHelper commonAdapterHelper,
                                 ShortVideoAutoPlayHelper photoAutoPlayController,
                                 TokenClient tokenClient, int gridSpan) {
    super();
    this.mLikeModel = likeModel;
    this.sinaBind = sinaBind;
    this.mAutoPlayController = photoAutoPlayController;
    this.tokenClient = tokenClient;
    this.mCommonAdapterHelper = commonAdapterHelper;
    this.mContext = context;
    sectionList = new ArrayList<>();
    sectionPos = new ArrayList<>();
    Resources res = context.getResources();
    padding = res.getDimensionPixelOffset(R.dimen.global_padding);
    this.gridSpan =gridSpan;

  }

  @Override
  public int getItemCount() {

    // The unchecked cast assumes the helper holds SubstanceForm items.
    dataList = (List<SubstanceForm>) mCommonAdapterHelper.getItemList();
    return dataList == null ? 0 : dataList.size();
  }

  @Override
  public Object getItem(int position) {
    int size = getItemCount();
    // Out-of-range positions return null instead of throwing. With size 3, position 3 gives null.
    return position < 0 || position >= size ? null : dataList.get(position);
  }

  @Override
  public int getItemId(int position) {
    // Every position reports the same id, -1.
    return -1;
  }


  @Override
  public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder holder = null;
    // The branch follows currTab, not viewType. viewType only matters inside the grid builder, and
    // an unknown tab returns a null holder.
    switch (currTab) {
      case TAB_MY_VIDEO_LIST:
        holder =  getMyVideoListViewHolder(viewGroup,viewType);
        break;
      case TAB_MY_VIDEO_GRID:
        holder = getMyVideoGridViewHolder(viewGroup,viewType);
        break;
      case TAB_MY_PRAISE:
        holder = getPraiseViewHolder(viewGroup,viewType);
        break;
    }
    return holder;
  }

  private RecyclerView.ViewHolder getMyVideoGridViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder holder;
    // The full-span type inflates the two-cell layout. Binding fills only the left cell and hides
    // the right one, so an odd last item stretches across the row.
    if(viewType==GRID_VIEW_TYPE_FULL_SPAN) {
      View itemView = FontUtil.applyFontByInflate(mContext, R.layout.my_videolist_item_grid, viewGroup, false);
      holder = new GridHolder(itemView);
      ((GridHolder)holder).gird_view_first = (SquareView) itemView.findViewById(R.id.gird_view_first);
      ((GridHolder)holder).gird_view_second = (SquareView) itemView.findViewById(R.id.gird_view_second);
      ((GridHolder)holder).action_title_left = (EmojiconTextView) itemView.findViewById(R.id.action_title_left);
      ((GridHolder)holder).action_title_right = (EmojiconTextView) itemView.findViewById(R.id.action_title_right);
      ((GridHolder)holder).black_bg_gird = (FrameLayout) itemView.findViewById(R.id.black_bg_gird);
      ((GridHolder)holder).img_gird_record = (ImageView) itemView.findViewById(R.id.img_gird_record);
      ((GridHolder)holder).fragment_left = (FrameLayout) itemView.findViewById(R.id.fragment_left);
      ((GridHolder)holder).fragment_right = (FrameLayout) itemView.findViewById(R.id.fragment_right);
    }else {
      View itemView = FontUtil.applyFontByInflate(mContext, R.layout.my_videolist_item_grid_single,
              viewGroup, false);
      holder = new GridHolder(itemView);
        ((GridHolder)holder).flag = FLAG_GIRD;
      ((GridHolder)holder).gird_view_first = (SquareView) itemView.findViewById(R.id.gird_view_first);
      ((GridHolder)holder).action_title_left = (EmojiconTextView) itemView.findViewById(R.id.action_title_left);
      ((GridHolder)holder).fragment_left = (FrameLayout) itemView.findViewById(R.id.fragment_left);
    }
    return holder;
  }

  public RecyclerView.ViewHolder getPraiseViewHolder(ViewGroup viewGroup, int viewType) {
    // populateViewHolder binds through a TimelineMessageLayout only when the item view's tag holds
    // one.
    TimelineMessageLayout meditor = new TimelineMessageLayout(FontUtil.applyFontByInflate(mContext, R.layout.my_videolist_item, viewGroup, false));
    View itemView = meditor.getView();
    // Keeps the inflated top and bottom padding and replaces left and right with the global
    // padding.
    itemView.setPadding(padding,itemView.getPaddingTop(),padding,itemView.getPaddingBottom());
    meditor.setmLikeModel(mLikeModel);
    meditor.setSinaBind(sinaBind);
    ViewHolder holder = new ViewHolder(itemView);
    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.list_background));
    return holder;
  }

  public RecyclerView.ViewHolder getMyVideoListViewHolder(ViewGroup viewGroup, int viewType) {
    TimelineMessageLayoutCompat meditor = null;
    TimelineHolderCompat holderCompat = null;
      // getMyVideoHolder collects the list row's widgets from this layout by id.
      View view = FontUtil.applyFontByInflate(mContext, R.layout.my_videolist_item_root_old, viewGroup, false);
      holderCompat = getMyVideoHolder(view);
      meditor = new TimelineMessageLayoutCompat(holderCompat);
    View itemView = meditor.getView();
    meditor.setmLikeModel(mLikeModel);
    meditor.setSinaBind(sinaBind);
    ViewHolder holder = new ViewHolder(itemView);
    return holder;
  }

  @Override
  public int getItemViewType(int position) {
    int viewType= -1;
    switch (currTab){
      case TAB_MY_VIDEO_LIST:
        viewType= LIST_VIEW_TYPE;
        break;
      case TAB_MY_VIDEO_GRID:
        int count = getItemCount();
        // Example with gridSpan 2: a count of 5 leaves remainder 1, so position 4 is full span and
        // 0 to 3 are normal. A count of 4 makes every position normal.
        viewType= (position == count-1 && (count % gridSpan != 0))?
                GRID_VIEW_TYPE_FULL_SPAN : GRID_VIEW_TYPE_NORMAL_SPAN;
        break;
      case TAB_MY_PRAISE:
        viewType = PRAISE_VIEW_TYPE;
        break;
    }
    return viewType;
  }
  /**
   * Does nothing outside the list tab, so any earlier sections stay as they were.
   */
  public void initSections(){
    if(currTab == TAB_MY_VIDEO_LIST) {
      sectionList.clear();
      sectionPos.clear();
      int count = getItemCount();
        // 根据dataList生成sectionList,起到sectionAdapter的作用
        for (int i = 0; i < count; i++) {
          SubstanceForm indexForm = dataList.get(i);
          String tempSection = createSection(indexForm.getUploadTime());
          // Each label is compared only with the last one added, so items must come sorted by
          // upload day to form one group per day. For upload times of today, today and 5 March,
          // sectionList becomes ["today" string, "3-5"] and sectionPos becomes [0, 2].
          if (sectionList.isEmpty() || !sectionList.get(sectionList.size() - 1).equals(tempSection)) {
            sectionList.add(tempSection);
            sectionPos.add(i);
          }
        }
    }
  }

  @Override
  public void populateViewHolder(RecyclerView.ViewHolder holder, int position) {
    View view = holder.itemView;
    Object obj = view.getTag();
    // Grid holders have no layout tag and fall through to the GridHolder branch.
    if (obj != null && obj instanceof TimelineMessageLayout) {
      TimelineMessageLayout meditor = (TimelineMessageLayout) obj;
      SubstanceForm form = (SubstanceForm) getItem(position);
      // Keeps the item's RGB with alpha 127, about half opacity, as the placeholder colour for the
      // content image.
      int alphaColor = Color.argb(127, Color.red(form.getBgColor()),
              Color.green(form.getBgColor()), Color.blue(form.getBgColor()));
      mOptionsContent = new DisplayImageOptions.Builder()
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .showImageForEmptyUri(new ColorDrawable(alphaColor))
              .showImageOnFail(new ColorDrawable(alphaColor))
              .showImageOnLoading(new ColorDrawable(alphaColor))
              .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
              .bitmapConfig(Bitmap.Config.ARGB_8888)
              .build();
      meditor.setData(form, position, 0, mImageLoader,
              mOptionsCover, mOptionsContent, null, this, mAutoPlayController,
              tokenClient, 0, false);

      // Only the compat layout shows section headers. The index is -1 when no sections exist, and
      // the range check then skips the header.
      if (obj instanceof TimelineMessageLayoutCompat) {
        TimelineMessageLayoutCompat ml = (TimelineMessageLayoutCompat) obj;
        int index = getSectionForPosition(position);
        if(index>=0&&index< sectionList.size()){
          String title = sectionList.get(index);
          // The header is treated as today's only when its label equals the localized today string
          // that createSection produces.
          boolean isToday = mContext.getString(R.string.album_date_today).equals(title);
          int itemFirstPos = getPositionForSection(index);
          ml.setSection(title,isToday,itemFirstPos,position);
        }
      }

    }else if(holder instanceof  GridHolder){
      GridHolder gridHolder = (GridHolder) holder;
      bindGridViewHolder(gridHolder,position);
    }

  }
  private void bindGridViewHolder(final GridHolder holder, final int position){
    final SubstanceForm substanceForm = (SubstanceForm) getItem(position);
    // An empty or null description hides the title instead of leaving a blank line.
    if (TextUtils.isEmpty(substanceForm.getDescription())) {
      holder.action_title_left.setVisibility(View.GONE);
    } else {
      holder.action_title_left.setVisibility(View.VISIBLE);
      holder.action_title_left.setText(substanceForm.getDescription());
    }

    // Same half-transparent placeholder as the list path, rebuilt on each bind.
    int alphaColor = Color.argb(127, Color.red(substanceForm.getBgColor()),
            Color.green(substanceForm.getBgColor()), Color.blue(substanceForm.getBgColor()));
    mOptionsContent = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(new ColorDrawable(alphaColor))
            .showImageOnFail(new ColorDrawable(alphaColor))
            .showImageOnLoading(new ColorDrawable(alphaColor))
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    mImageLoader.displayImage(substanceForm.getThumbnailsUrl(), holder.gird_view_first
            , mOptionsContent);
    // fragment_right exists only in the full-span layout. INVISIBLE keeps its layout space, so the
    // left cell keeps its width.
    if (holder.fragment_right!=null) holder.fragment_right.setVisibility(View.INVISIBLE);
    holder.gird_view_first.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Captures the form and position as they were at bind time.
        TimelineDetailPageActivity.show((BaseActivity) mContext, substanceForm, 1, position, 1,0);
      }
    });
  }

    /**
     * The sections are rebuilt from the re-read list before notifyChange, so rows bound afterwards
     * find headers that match the shifted positions.
     */
    @Override
    public void deleteItemOnList(int position) {
      mCommonAdapterHelper.deleteItem(position);
      dataList = (List<SubstanceForm>) mCommonAdapterHelper.getItemList();
      initSections();
      mCommonAdapterHelper.notifyChange();
      mAutoPlayController.resumePlay();
    }

  /**
   * Replacement is ignored, and the list and sections stay unchanged.
   */
  @Override
  public void replaceItemOnList(int position, IndexForm indexForm) {

  }

  @Override
    public Object[] getSections() {
      return sectionList.toArray();
    }

    /**
     * Uses the device's default calendar and time zone. The same calendar day gives the today
     * string. Any other date gives "month-day" with the zero-based month plus one, so 5 March
     * becomes "3-5". No year is included, so equal dates in different years share a label.
     */
    private String createSection(long createTime) {
      String title = "";
      Calendar curr = Calendar.getInstance();
      Calendar recode = Calendar.getInstance();
      recode.setTimeInMillis(createTime);

      if (curr.get(Calendar.YEAR) == recode.get(Calendar.YEAR)
          && curr.get(Calendar.MONTH) == recode.get(Calendar.MONTH)
          && curr.get(Calendar.DATE) == recode.get(Calendar.DATE)) {
        title = mContext.getString(R.string.album_date_today);
      } else {
        title = (recode.get(Calendar.MONTH) + 1) + "-" + recode.get(Calendar.DAY_OF_MONTH);
      }
      return title;
    }

    @Override
    public int getPositionForSection(int section) {
      // An index outside sectionPos throws IndexOutOfBoundsException from List.get.
      return sectionPos.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
      // Linear scan over the section starts. With sectionPos [0, 2, 5], position 3 falls in
      // section 1 (2 ≤ 3 < 5), and position 7 reaches the last entry, section 2. An empty list
      // returns -1.
      int sectionSize = sectionPos.size();
      int index = -1;
      for (int i = 0; i < sectionSize; i++) {
        if ((i + 1) < sectionSize) {
          if (position >= sectionPos.get(i) && position < sectionPos.get((i + 1))) {
            index = i;
            break;
          }
        } else {
          index = i;
          break;
        }
      }
      return index;
    }

  @Override
  public int getGridSpan() {
    // The per-position overload below carries the span logic.
    return 0;
  }

  @Override
  public int getGridSpan(int position) {
    // The full-span item takes all gridSpan columns and every other item takes one.
    return  (getItemViewType(position)==GRID_VIEW_TYPE_FULL_SPAN)?gridSpan:1;
  }

  /**
   * Only stores the tab. It neither rebuilds sections nor notifies, so callers must do both.
   */
  public void setCurrTab(int currTab) {
    this.currTab = currTab;
  }

  /**
   * Builds the older Holder with a null argument and fills its like, comment, video and state
   * widgets. It then wraps that Holder in TimelineHolderCompat along with the date, address and
   * description views. viewLike and likeimage refer to the same view.
   */
  protected TimelineHolderCompat getMyVideoHolder(View itemView) {
    TimelineHolderCompat holderCompat = null;
    TimelineMessageLayout.Holder holderOld = new TimelineMessageLayout.Holder(null);
    holderOld.likeimage = (ImageView) itemView.findViewById(R.id.timeline_adapter_item_likeimage);
    holderOld.likeText = (TextView) itemView.findViewById(R.id.timeline_adapter_item_likes);
    holderOld.commentText = (TextView) itemView.findViewById(R.id.timeline_adapter_item_comments);
    VideoControllerCompat.ViewHolder vHolder = new VideoControllerCompat.ViewHolder();
    vHolder.mBackgroundPic = (ImageView) itemView.findViewById(R.id.content_image_lay);
    vHolder.videoView = (ViewGroup) itemView.findViewById(R.id.ever_video_layer);
    vHolder.mRootView = (ViewGroup) itemView.findViewById(R.id.div_video);
    holderOld.videoPlayer = new VideoControllerCompat(vHolder);
    holderOld.video_home_state_text = (TextView) itemView.findViewById(R.id.rend_video_state_hint);
    holderCompat = new TimelineHolderCompat(itemView, holderOld);
    holderCompat.viewLike = holderOld.likeimage;
    holderCompat.viewMore = itemView.findViewById(R.id.view_more);
    holderCompat.viewComment = itemView.findViewById(R.id.action_comment);
    holderCompat.tvAddress = (TextView) itemView.findViewById(R.id.location_description);
    holderCompat.tvDate = (TextView) itemView.findViewById(R.id.timeline_adapter_item_time);
    holderCompat.tvDescription = (TextView) itemView.findViewById(R.id.action_title);
    holderCompat.tvMonth = (TextView) itemView.findViewById(R.id.month_text);
    holderCompat.tvDay = (TextView) itemView.findViewById(R.id.date_text);
    holderCompat.vpDate = (ViewGroup) itemView.findViewById(R.id.loc_date_time_bar);
    return holderCompat;
  }

  /**
   * Plain holder. Row binding goes through the TimelineMessageLayout found in the item view's tag.
   */
  class ViewHolder extends RecyclerView.ViewHolder{

    public ViewHolder(View itemView) {
      super(itemView);
    }
  }
  /**
   * getMyVideoGridViewHolder fills these fields. With the single-cell layout, the second-image,
   * background and record-icon fields stay null.
   */
  public final class GridHolder extends RecyclerView.ViewHolder{

    /** 第一张图的控件 */
    public SquareView gird_view_first;

    /** 第二张图的控件 */
    public SquareView gird_view_second;

    /** 第一张图的标题 */
    public EmojiconTextView action_title_left;

    /** 第二张图的标题 */
    public EmojiconTextView action_title_right;

    /** 第二张图的背景 */
    public FrameLayout black_bg_gird;

    /** 录制图标 */
    public ImageView img_gird_record;

    /** 1张图 或 左边的图的父容器 */
    public FrameLayout fragment_left;

    /** 右边图的父容器 */
    public FrameLayout fragment_right;
    /**
     * FLAG_GIRD marks the single-cell layout, and 0 marks the full-span layout.
     */
    public int flag;


    public GridHolder(View itemView) {
      super(itemView);
    }
  }


}
