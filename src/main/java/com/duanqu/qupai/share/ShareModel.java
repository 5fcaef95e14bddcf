/*
 * Holds one prepared share action and the builder that prepares it. Builder collects content,
 * platform, origin and user fields. build() first runs generateShareTypeAndDescription, which
 * picks a numeric shareType from the platform, whether the content is a photo and whether a video
 * URL exists. That step also rewrites the description, and for some WeChat dynamics photos the
 * thumbnail, before the constructor copies the results. share() hands shareType to
 * ShareLauncherFactory and passes the model to the launcher it returns, whose ShareTo*
 * implementations read the getters. Values used only during generation, such as liveStatus,
 * nickName and the hour and minute differences, stay in the builder.
 */
package com.duanqu.qupai.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.dialog.WXQShareThumb2;

public class ShareModel {
    /**
     * Values for shareFrom. TIMELINE_SHARE and WEB_SHARE send description building through the
     * timeline rules, and any other value, LIVE_SHARE included, goes through the live rules.
     * LIVE_SHARE is also the value the builder compares liveStatus against.
     */
    public static final int TIMELINE_SHARE = 0;
    public static final int LIVE_SHARE = 1;
    public static final int WEB_SHARE = 2;
    /**
     * Values for sharePlatform, matched by their literal numbers in
     * generateShareTypeAndDescription. SHARE_PLATFORM_MEIPAI (4) has no case there, so it leaves
     * shareType at 0 and the description as given.
     */
    public static final int SHARE_PLATFORM_QQ = 0;
    public static final int SHARE_PLATFORM_QZONE = 1;
    public static final int SHARE_PLATFORM_WX_FRIEND = 2;
    public static final int SHARE_PLATFORM_WX_DYNAMICS = 3;
    public static final int SHARE_PLATFORM_MEIPAI = 4;
    public static final int SHARE_PLATFORM_SMS = 5;
    public static final int SHARE_PLATFORM_SINA_WEIBO = 6;
    public static final int SHARE_PLATFORM_TENCENT_WEIBO = 7;
    /**
     * Content kind values. shareContentType is only stored and returned here; the builder's photo
     * check tests its own type field against 1 instead.
     */
    public static final int SHARE_CONTENT_VIDEO = 0;
    public static final int SHARE_CONTENT_IMAGE = 1;
    public static final int SHARE_CONTENT_GIF = 3;

    private final Activity activity;
    /**
     * Every field is final and is copied from the Builder after build() has rewritten shareType,
     * description, thumbnailUrl and isThumbnailInMemory.
     */
    private final String title, shareUrl, videoUrl, thumbnailUrl, description, webLink, extraInfo, transaction;
    private final long cid;
    /**
     * shareType has no setter. Its value comes from generateShareTypeAndDescription, and it
     * selects the launcher in share().
     */
    private final int shareType, shareFrom, sharePlatform, shareContentType;
    /**
     * isThumbnailInMemory is true only after the builder made a QR thumbnail. It makes
     * ShareToWXForImage read thumbnailUrl from the image loader's memory cache instead of loading
     * it.
     */
    private final boolean isThumbnailInMemory, isShareContentOwnSelf;
    private final float videoDuration;

    /**
     * Package-private, so instances come from Builder.build() once the generation step has run.
     * The builder's type, liveStatus, hourDiff, minuteDiff, nickName and avatarUrl are not carried
     * over.
     */
    ShareModel(Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.cid = builder.cid;
        this.shareFrom = builder.shareFrom;
        this.shareUrl = builder.shareUrl;
        this.videoUrl = builder.videoUrl;
        this.thumbnailUrl = builder.thumbnailUrl;
        this.videoDuration = builder.videoDuration;
        this.description = builder.description;
        this.webLink = builder.webLink;
        this.extraInfo = builder.extraInfo;
        this.transaction = builder.transaction;
        this.shareContentType = builder.shareContentType;
        this.shareType = builder.shareType;
        this.sharePlatform = builder.sharePlatform;
        this.isThumbnailInMemory = builder.isThumbnailInMemory;
        this.isShareContentOwnSelf = builder.isShareContentOwnSelf;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public boolean isShareContentOwnSelf() {
        return this.isShareContentOwnSelf;
    }

    public int getShareContentType() {
        return this.shareContentType;
    }
    public String getTransaction() {
        return this.transaction;
    }

    public String getWebLink() {
        return this.webLink;
    }

    public long getCid() {
        return this.cid;
    }

    public int getShareFrom() {
        return this.shareFrom;
    }

    public String getDescription() {
        return this.description;
    }

    public float getVideoDuration() {
        return this.videoDuration;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public boolean isThumbnailInMemory() {
        return this.isThumbnailInMemory;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public int getSharePlatform() {
        return this.sharePlatform;
    }

    /**
     * A Meipai or unmatched platform reaches the factory with shareType 0. The launcher's int
     * result is discarded.
     */
    public void share() {
        ShareLauncher launcher = new ShareLauncherFactory().newInstance(this.shareType);
        launcher.shareTo(this);
    }

    /**
     * Setters return this for chaining and may be called in any order. setActivity must come
     * before build() whenever a description or QR thumbnail is generated, because both read
     * resources from the activity. build() rewrites the builder's own description and
     * thumbnailUrl, so a second build() starts from those rewritten values.
     */
    public static class Builder {
        private Activity activity;
        private String title, shareUrl, videoUrl, thumbnailUrl, description, webLink, extraInfo, transaction;
        private long cid;
        /**
         * type, liveStatus, hourDiff and minuteDiff are read only by the generation step.
         * shareType is set by every matched platform case and stays 0 otherwise.
         */
        private int type, shareType, shareFrom, sharePlatform, shareContentType, liveStatus, hourDiff, minuteDiff;
        private boolean isThumbnailInMemory, isShareContentOwnSelf;
        private String nickName, avatarUrl;
        private float videoDuration;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setCid(long cid) {
            this.cid = cid;
            return this;
        }

        public Builder setShareContentType(int shareContentType) {
            this.shareContentType = shareContentType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setVideoDuration(float videoDuration) {
            this.videoDuration = videoDuration;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setLiveStatus(int liveStatus) {
            this.liveStatus = liveStatus;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSharePlatform(int sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public Builder setWebLink(String webLink) {
            this.webLink = webLink;
            return this;
        }

        public Builder setTransaction(String transaction) {
            this.transaction = transaction;
            return this;
        }

        public Builder setIsShareContentOwnSelf(boolean isShareContentOwnSelf) {
            this.isShareContentOwnSelf = isShareContentOwnSelf;
            return this;
        }

        public Builder setNickName(String name) {
            this.nickName = name;
            return this;
        }

        public Builder setAvatarUrl(String url) {
            this.avatarUrl = url;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setHourDiff(int hourDiff) {
            this.hourDiff = hourDiff;
            return this;
        }

        public Builder setMinuteDiff(int minuteDiff) {
            this.minuteDiff = minuteDiff;
            return this;
        }

        public Builder setShareFrom(int shareFrom) {
            this.shareFrom = shareFrom;
            return this;
        }

        /**
         * Generation must run before the constructor, or the model would capture the raw
         * description and a shareType of 0.
         */
        public ShareModel build() {
            generateShareTypeAndDescription();
            return new ShareModel(this);
        }

        /**
         * Hands the content thumbnail, avatar, share URL, nickname, a label string and a decoded
         * drawable to WXQShareThumb2. It then replaces thumbnailUrl with the URL it returns and
         * flags the thumbnail as held in memory.
         */
        private void generateShareQRCThumbnail() {
            WXQShareThumb2 shareThumb = new WXQShareThumb2(this.thumbnailUrl, this.avatarUrl, this.shareUrl, nickName,
                    activity.getString(R.string.qshare_me), BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ic_share_me));
            this.thumbnailUrl = shareThumb.generateWXQShareThumbnailUrl();
            this.isThumbnailInMemory = true;
        }

        /**
         * Example: platform 2 with type 0, shareFrom TIMELINE_SHARE, own content and description
         * "hi" goes through generateDescription(false, false). There it is formatted with the
         * need-you-help template, and shareType becomes 11.
         */
        private void generateShareTypeAndDescription() {

            boolean isPhotoType = isPhotoType();
            boolean isContentNoVideo = isContentNoVideo();

            switch (sharePlatform) {
                // QQ. Photos carry no description and split on whether a video exists: 13 without,
                // 15 with. Other content gets a description built with both flags false, and
                // shareType 14.
                case 0:
                    if (isPhotoType) {
                        if (isContentNoVideo) {
                            this.description = null;
                            this.shareType = 13;
                        } else {
                            this.description = null;
                            this.shareType = 15;
                        }

                    } else {
                        generateDescription(false, false);
                        this.shareType = 14;
                    }
                    break;
                // QZone uses code 3 for all content. The description rules receive the photo flag
                // and whether a video exists.
                case 1:
                    generateDescription(isPhotoType, !isContentNoVideo);
                    this.shareType = 3;
                    break;
                // WeChat friend follows the same shape as QQ, with codes 10 and 12 for photos and
                // 11 for other content.
                case 2:
                    if (isPhotoType) {
                        if (isContentNoVideo) {
                            this.description = null;
                            this.shareType = 10;
                        } else {
                            this.description = null;
                            this.shareType = 12;
                        }

                    } else {
                        generateDescription(false, false);
                        this.shareType = 11;
                    }
                    break;
                // WeChat dynamics. Photos always get code 7 and no description, and when a video
                // exists the thumbnail is first replaced by the QR thumbnail. Example: type 1 with
                // videoUrl "a.mp4" gets a QR thumbnail and 7, while videoUrl "a/null" keeps the
                // plain thumbnail and gets 7.
                case 3:
                    if (isPhotoType) {
                        if (!isContentNoVideo) {
                            generateShareQRCThumbnail();
                        }

                        this.description = null;
                        this.shareType = 7;
                    } else {
                        this.shareType = 9;
                        generateDescription(false, false);
                    }
                    break;
                // SMS, Sina Weibo and Tencent Weibo share the QZone description call and differ
                // only in code: 16, 17 and 18.
                case 5:
                    generateDescription(isPhotoType, !isContentNoVideo);
                    this.shareType = 16;
                    break;
                case 6:
                    generateDescription(isPhotoType, !isContentNoVideo);
                    this.shareType = 17;
                    break;
                case 7:
                    generateDescription(isPhotoType, !isContentNoVideo);
                    this.shareType = 18;
                    break;
                default:
                    break;
            }
        }

        /**
         * Reached when shareFrom is neither TIMELINE_SHARE nor WEB_SHARE. A liveStatus of 1
         * formats the nickname and description. Otherwise the hour and minute differences are
         * included, and the nickname is left out for the user's own content. The argument order of
         * each call must match its template.
         */
        private void generateDescriptionForLive() {
            if (liveStatus == ShareModel.LIVE_SHARE) {
                description = String.format(activity.getString(R.string.qupai_ms1_was_live),
                        nickName, description);
            } else if (isShareContentOwnSelf) {
                description = String.format(activity.getString(R.string.qupai_ms3_was_live_total),
                        hourDiff, minuteDiff, description);
            } else {
                description = String.format(activity.getString(R.string.qupai_ms1_was_live_total),
                        nickName, hourDiff, minuteDiff, description);
            }
        }

        /**
         * isContentHasVideo only affects photo defaults and the SMS template choice. An empty
         * description always gets a default. A non-empty one is changed only for QZone non-photo
         * content, SMS, and own content on WeChat friend; every other case keeps it unchanged.
         */
        private void generateDescription(boolean isPhotoType, boolean isContentHasVideo) {

            if (shareFrom == TIMELINE_SHARE || shareFrom == WEB_SHARE) {
                if (TextUtils.isEmpty(description)) {
                    this.description = generateDefaultDescription(isPhotoType, isContentHasVideo);
                } else {
                    // Example: nickName "Ann" and description "hi" give "Ann", then the shared
                    // string, then "hi". A null nickName is concatenated as the text null.
                    if (sharePlatform == SHARE_PLATFORM_QZONE && !isPhotoType) {
                        description = nickName + activity.getString(R.string.qupai_was_shared) + description;
                    } else if (sharePlatform == SHARE_PLATFORM_SMS) {
                        String formatInfo;
                        if (isShareContentOwnSelf) {
                            if (isPhotoType) {
                                if (isContentHasVideo) {
                                    formatInfo = activity.getString(R.string.qupai_make_the_photo_video_own_ms);
                                } else {
                                    formatInfo = activity.getString(R.string.qupai_make_the_living_photos_own_ms);
                                }

                            } else {
                                formatInfo = activity.getString(R.string.qupai_make_the_gif_own_ms);
                            }
                            description = String.format(formatInfo, description);
                        } else {
                            // For someone else's content on SMS, the caller's description is
                            // replaced by the default.
                            description = generateDefaultDescription(isPhotoType, isContentHasVideo);
                        }

                    } else if (sharePlatform == SHARE_PLATFORM_WX_FRIEND && isShareContentOwnSelf) {
                        String formatInfo = activity.getString(R.string.qupai_need_you_help_to_share);
                        description = String.format(formatInfo, description);
                    }
                }

            } else {
                generateDescriptionForLive();
            }
        }

        /**
         * Chooses one string resource from three choices: own or others' content, photo with
         * video, photo without video or non-photo, and platform. The WeChat friend split applies
         * only to non-photo content, while SMS has its own text in every branch.
         */
        private String generateDefaultDescription(boolean isPhotoType, boolean isContentHasVideo) {
            String defaultDescription;

            if (isShareContentOwnSelf) {
                if (isPhotoType) {
                    if (isContentHasVideo) {
                        if (sharePlatform == SHARE_PLATFORM_SMS) {
                            defaultDescription = activity.getString(R.string.qupai_make_the_photo_video_own_ms);
                        } else {
                            defaultDescription = activity.getString(R.string.qupai_share_my_photo_video_default);
                        }

                    } else {
                        if (sharePlatform == SHARE_PLATFORM_SMS) {
                            defaultDescription = activity.getString(R.string.qupai_make_the_photo_own_my_sms);
                        } else {
                            defaultDescription = activity.getString(R.string.qupai_share_my_photo_default);
                        }
                    }
                } else {
                    if (sharePlatform == SHARE_PLATFORM_WX_FRIEND) {
                        defaultDescription = activity.getString(R.string.qupai_share_my_gif_default);
                    } else if (sharePlatform == SHARE_PLATFORM_SMS) {
                        defaultDescription = activity.getString(R.string.qupai_make_the_gif_own_ms);
                    } else {
                        defaultDescription = activity.getString(R.string.qupai_share_my_video_default);
                    }
                }
            } else {
                if (isPhotoType) {
                    if (isContentHasVideo) {
                        if (sharePlatform == SHARE_PLATFORM_SMS) {
                            defaultDescription = activity.getString(R.string.qupai_make_the_photo_video_form_other_ms);
                        } else {
                            defaultDescription = activity.getString(R.string.qupai_share_others_photo_video_default);
                        }
                    } else {
                        if (sharePlatform == SHARE_PLATFORM_SMS) {
                            defaultDescription = activity.getString(R.string.qupai_make_the_photo_from_other_sms);
                        } else {
                            defaultDescription = activity.getString(R.string.qupai_share_others_photo_default);
                        }
                    }
                } else {
                    if (sharePlatform == SHARE_PLATFORM_WX_FRIEND) {
                        defaultDescription = activity.getString(R.string.qupai_i_find_a_gif_you_will_like);
                    } else if (sharePlatform == SHARE_PLATFORM_SMS) {
                        defaultDescription = activity.getString(R.string.qupai_make_the_gif_from_other_sms);
                    } else {
                        defaultDescription = activity.getString(R.string.qupai_share_others_video_default);
                    }
                }
            }
            return defaultDescription;
        }

        /**
         * Only type 1 counts as a photo. Every other value, including the default 0, takes the
         * non-photo branches.
         */
        private boolean isPhotoType() {
            return this.type == 1;
        }

        /**
         * A blank URL or one ending in the text null counts as no video. Callers pass the negation
         * on as isContentHasVideo.
         */
        private boolean isContentNoVideo() {
            return TextUtils.isEmpty(videoUrl) || videoUrl.endsWith("null");
        }
    }
}
