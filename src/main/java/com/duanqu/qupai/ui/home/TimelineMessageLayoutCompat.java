/*
 * Binds one timeline post (a SubstanceForm) onto a list row and wires its like, more, comment and
 * button taps, extending the base timeline layout with a second holder of extra views. The isNew
 * flag, fixed by whichever constructor ran, chooses between delegating to the base class and a
 * reduced path that skips base steps such as common-holder, avatar and margin setup. setData is
 * the entry point: it stores the helpers and page kind, then calls setCommonHolder and setContent,
 * which binds the video, upload state, counters and buttons and finally calls setClick. setSection
 * is called separately to show or hide the date header on the row.
 */
package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.bean.ButtonForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.IntentUrlParser;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TimelineMessageLayoutCompat extends TimelineMessageLayout {


	/**
	 * Picks the mode: false when built from a View, where most overrides defer to the base class;
	 * true when built around a TimelineHolderCompat, where many base steps are skipped.
	 */
	private boolean isNew = true;
	/**
	 * Extra views beyond the base holder (address, description, date header, like, more, comment,
	 * share); in compat mode its holder field also becomes the base holder.
	 */
	private TimelineHolderCompat mHolderCompat;

	public TimelineMessageLayoutCompat(View view) {
		super(view);
		// Wraps the base holder that super just built, so both holders refer to the same row.
		mHolderCompat = new TimelineHolderCompat(view, holder);
		isNew = false;
	}

	/**
	 * Passes null to the base constructor, so view, context and holder are assigned here by hand
	 * before any method uses them.
	 */
	public TimelineMessageLayoutCompat(TimelineHolderCompat holder) {
		super(null);
		view = holder.mView;
		isNew = true;
		context = view.getContext();
		mHolderCompat = holder;
		this.holder = mHolderCompat.holder;
		// Tags the row view with this layout so it can be found again through getTag.
		view.setTag(this);
		// Runs after isNew is true, so it takes the reduced branch that only looks up the heart
		// WebView.
		createLikeView(view);
	}

	public void setHomeMargin() {
		// In compat mode the base margin is never applied.
		if (!isNew) {
			super.setHomeMargin();
		}
	}

	public void setData(SubstanceForm substanceform, int position, int total, ImageLoader imageloader, DisplayImageOptions options, DisplayImageOptions optionsContent, DisplayImageOptions optionsVague, DeleteHelper delHelper, MessageHelper messageHelper, TokenClient client, int thunmbWidth, boolean isHome) {
		// A null post returns before anything is stored, leaving the row as it was from its
		// previous bind.
		if (substanceform == null)
			return;
		removeFormListeners();
		this.tokenClient = client;
		displayStyle = thunmbWidth;
		mMessageHelper = messageHelper;
		mCurrentPoi = position;
		mDelHelper = delHelper;
        // A negative position marks page kind 5, otherwise 6; kind 5 makes a comment tap open the
        // keyboard and triggers setHomeMargin, kind 6 picks the cannot-download upload toast.
        // Example: position -1 gives kind 5, then is clamped to 0.
        mCurrentPage = position < 0 ? 5 : 6;
        this.isHome = isHome;
        // The clamp comes after mCurrentPoi and mCurrentPage took the raw value, so only
        // setContent receives the clamped index.
        if (position <= 0)
            position = 0;
		// resRoot is -1 here; in compat mode this call does nothing.
		setCommonHolder(holder, substanceform, imageloader, options, -1);
		setContent(substanceform, imageloader, optionsContent, optionsVague, position, total);
		// A null or empty location hides the address line; the description below follows the same
		// rule.
		mHolderCompat.tvAddress.setVisibility(TextUtils.isEmpty(substanceform.getLocation()) ? View.GONE : View.VISIBLE);
		mHolderCompat.tvAddress.setText(substanceform.getLocation());
		mHolderCompat.tvDescription.setVisibility(TextUtils.isEmpty(substanceform.getDescription()) ? View.GONE : View.VISIBLE);
		mHolderCompat.tvDescription.setText(substanceform.getDescription());
		// Resets the heart animation view to invisible so an earlier like animation does not show
		// on the new post.
		likeAnimaImage.setAlpha(0);
		// Rows without a bottom layout only toggle the player.
		if (holder.bottomLayout != null) {
			if (substanceform.isVague()) {
				holder.bottomLayout.setVisibility(View.GONE);
			} else {
				holder.bottomLayout.setVisibility(View.VISIBLE);
			}
			// This cid check runs after the vague check, so it sets the final bar visibility: a
			// cid of -1 hides player and bar, any other cid shows both, vague or not.
			if(substanceform.getCid() == -1) {
				holder.videoPlayer.getView().setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.GONE);
			} else {
				holder.videoPlayer.getView().setVisibility(View.VISIBLE);
				holder.bottomLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (substanceform.getCid() == -1) {
				holder.videoPlayer.getView().setVisibility(View.GONE);
			} else {
				holder.videoPlayer.getView().setVisibility(View.VISIBLE);
			}
		}
        if (mCurrentPage == 5) {
            setHomeMargin ();
        }
	}

    /**
     * Only the row whose position equals curPos shows a header; any other row hides both header
     * styles. Today's header shows the title as plain text, other days show a month and a
     * two-digit day.
     */
    public void setSection(String title, boolean isToday, int curPos, int position) {
        if (curPos == position) {
            mHolderCompat.tvDate.setVisibility(View.VISIBLE);
            if (isToday) {
                mHolderCompat.tvDate.setVisibility(View.VISIBLE);
                mHolderCompat.tvDate.setText(title);
                mHolderCompat.vpDate.setVisibility(View.GONE);
                if (position == 0) {
                    // Only the top padding changes, larger for the first row; left, right and
                    // bottom padding are kept from the view.
                    mHolderCompat.tvDate.setPadding(
                            mHolderCompat.tvDate.getPaddingLeft(),
                            context.getResources().getDimensionPixelOffset(R.dimen.tweet_title_padding_top_first_today),
                            mHolderCompat.tvDate.getPaddingRight(), mHolderCompat.tvDate.getPaddingBottom());
                } else {
                    mHolderCompat.tvDate.setPadding(
                            mHolderCompat.tvDate.getPaddingLeft(),
                            context.getResources().getDimensionPixelOffset(R.dimen.tweet_title_padding_top_today),
                            mHolderCompat.tvDate.getPaddingRight(), mHolderCompat.tvDate.getPaddingBottom());
                }
            } else {
                // title must contain a '-' with text after it, otherwise indexing [1] throws.
                // Example: '3-7' shows month '3月' and day '07'; '12-25' shows '12月' and '25'.
                String[] dataStrArray = title.split("-");
                mHolderCompat.vpDate.setVisibility(View.VISIBLE);
                mHolderCompat.tvDate.setVisibility(View.GONE);
                mHolderCompat.tvMonth.setText(dataStrArray[0] + "月");
                mHolderCompat.tvDay
                        .setText(dataStrArray[1].length() == 1 ? "0"
                                + dataStrArray[1] : dataStrArray[1]);
                if (position == 0) {
                    mHolderCompat.vpDate.setPadding(mHolderCompat.vpDate.getPaddingLeft(),
                            context.getResources().getDimensionPixelOffset(R.dimen.tweet_title_padding_top_first_today),
                            mHolderCompat.vpDate.getPaddingRight(), mHolderCompat.vpDate.getPaddingBottom());
                } else {
                    mHolderCompat.vpDate.setPadding(mHolderCompat.vpDate.getPaddingLeft(),
                            context.getResources().getDimensionPixelOffset(R.dimen.tweet_title_padding_top_today),
                            mHolderCompat.vpDate.getPaddingRight(), mHolderCompat.vpDate.getPaddingBottom());
                }
            }
        } else {
            mHolderCompat.tvDate.setVisibility(View.GONE);
            mHolderCompat.vpDate.setVisibility(View.GONE);
        }
    }

	/**
	 * Each tap checks network, plays an animation matching the current like state, then sends the
	 * request for this post.
	 */
	protected void setLikeLayoutClick(final SubstanceForm sf) {
		mHolderCompat.viewLike.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Without network nothing is animated or sent; only a toast is shown.
				if (!CommonDefine.hasNetwork(context)) {
					ToastUtil.showToast(context, R.string.no_network);
					return;
				}
				// Already liked with type 1 animates (0,3), liked with any other type (1,2), not
				// liked (1,1).
				if (mCurrentLike) {
					if (mCurrentType == 1) {
						likeAnimation(0, 3);// 取消点赞
					} else {
						likeAnimation(1, 2);// 取消喜欢
					}
				} else {
					likeAnimation(1, 1);// 喜欢
				}
				// The client is set again on every tap because setData may have given this row a
				// different TokenClient.
				mLikeModel.setmClient(tokenClient);
				// Type 1 sends mode 0; every other type sends mode 1.
				if (mCurrentType == 1) {// like
					mLikeModel.like(sf, v, 0);

				} else {
					mLikeModel.like(sf, v, 1);

				}
				// The listener is attached after like() is called; both success and error mark the
				// model for update.
				mLikeModel
						.setmLikeListenner(new LikeModel.LikeListenner() {

							public void onLikeError(Object result, int statecode, DataLoader.LoadType operation) {
								mLikeModel.setUpdate(true);
							}

							public void onAddLoadSuccess(Object result, int statecode, DataLoader.LoadType operation) {
								mLikeModel.setUpdate(true);
							}

						});

			}
		});

	}

	protected void setMoreLayoutClick(final SubstanceForm sf, final int position) {
		// With no message helper a tap only records the tracking event and the log line; otherwise
		// playback stops before the more-actions frame opens.
		mHolderCompat.viewMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			    UmengTrackingAgent.getInstance(context).sendEvent("video_more");
				Log.d("Dialog", "点击按钮的时间：" + sf.getShareUrl());
				if (mMessageHelper != null) {
					mMessageHelper.stopLastPlay();
					broComFrameOp(position, sf);
				}
			}
		});
	}

	@Override
	protected void setLimitTutorialDeleteClick() {
		// Only the View-built mode wires the tutorial delete click.
		if (!isNew) {
			super.setLimitTutorialDeleteClick();
		}
	}

	protected void setCommentLayoutClick(final SubstanceForm sf, final int position) {
		mHolderCompat.viewComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("video_comment");
				int upload = sf.getUpload();
				// Upload states 3, -1 and 1 count as still uploading and block commenting; any
				// other state goes on.
				if (upload == 3 || upload == -1 || upload == 1) {
					ToastUtil.showToast(context, R.string.still_uploading);
				} else {
					// On page kind 5 the tap opens the keyboard in place and returns, even when no
					// helper is set, so the detail page is never opened there.
					if (5 == mCurrentPage) {
						if (mMessageHelper != null)
							mMessageHelper.showKeyboard();
						return;
					}
					if (mMessageHelper != null) {
						mMessageHelper.stopLastPlay();
					}
					// context must be an Activity for this cast; the detail page opens with mode 2
					// and the row position.
					TimelineDetailPageActivity.show((Activity) context, sf, 2, position, 0, 0);
				}
			}
		});
	}

	/**
	 * A pure pass-through to the base class, as are the like-count, like-state, comment-count and
	 * share overrides below.
	 */
	protected void setVideoViewClick(int position) {
		super.setVideoViewClick(position);
	}

	protected void setLikeNumChangeClick(final SubstanceForm sf) {
		super.setLikeNumChangeClick(sf);
	}

	protected void setIsLikeChangeClick(final SubstanceForm sf) {
		super.setIsLikeChangeClick(sf);
	}

	protected void setCommentNumChangeClick(final SubstanceForm sf) {
		super.setCommentNumChangeClick(sf);
	}

	protected void setShareLayoutClick(SubstanceForm sf) {
		super.setShareLayoutClick(sf);
	}

	protected void setContent(final SubstanceForm substanceform, ImageLoader imageloader, DisplayImageOptions options,
                              DisplayImageOptions optionsVague, int position, int total) {
		// The video is bound for every post; everything else in this method, click wiring
		// included, runs only for non-vague posts.
		setVideo(substanceform, holder, imageloader, options,optionsVague, position, total);

		if (!substanceform.isVague()) {

			setUploadVideo(substanceform);// 设置视频上传状况

			holder.likeimage.setSelected(substanceform.isLike());
			// Zero or negative counts show empty text rather than '0'.
			holder.likeText.setText(substanceform.getLikeNum() > 0 ? String.valueOf(substanceform.getLikeNum()) : "");
			holder.commentText.setText(substanceform.getCommentNum() > 0 ? String.valueOf(substanceform.getCommentNum()) : "");
            int privacy = substanceform.getIsPrivate();
            // Privacy 0 hides the badge; 1 shows the private label activated; any other value
            // shows the friends label not activated.
            if (privacy == 0) {
                holder.video_home_state_text.setVisibility(View.GONE);
            } else {
                holder.video_home_state_text.setVisibility(View.VISIBLE);
                holder.video_home_state_text.setEnabled(true);
                if (privacy == 1) {
                    holder.video_home_state_text.setText(R.string.private_home);
                    holder.video_home_state_text.setActivated(true);
                } else {
                    holder.video_home_state_text.setText(R.string.friends_home);
                    holder.video_home_state_text.setActivated(false);
                }

            }

            // The friends-only tutorial is handled only on the home feed in the View-built mode.
            if (isHome && !isNew){
                if (substanceform.getSubscriber().getRelation() == 2) {
                    if (isFirstSetFirends(context)) {
                        // limit_position lets just one friends-only post store its cid; after that
                        // the tutorial shows only on the row whose cid matches the stored one.
                        if (limit_position) {
                            limit_position = false;
                            setFirstSetFirendsCid(context, substanceform.getCid());
                        }
                        if (isFirstSetFirendsCid(context) == substanceform.getCid()) {
                            if (isFirstSetFirends(context)) {
                                holder.friends_limit_tutorial.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.friends_limit_tutorial.setVisibility(View.GONE);
                        }
                    } else {
                        holder.friends_limit_tutorial.setVisibility(View.GONE);
                    }
                } else {
                    holder.friends_limit_tutorial.setVisibility(View.GONE);
                }
            }

            if (!isNew) {
                // A post with a button hides the tutorial and tweet time, and both the default and
                // link layouts get the same URL handling.
                if (substanceform.getButton() != null) {
                    setTypeButton(substanceform.getButton().getType(), substanceform.getButton());
                    holder.friends_limit_tutorial.setVisibility(View.GONE);
                    holder.tweetTime.setVisibility(View.GONE);
                    holder.layout_type_defaut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null or empty URL makes the tap do nothing.
                            if (!TextUtils.isEmpty(substanceform.getButton().getUrl())) {
                                Intent intent = IntentUrlParser.handleMessage(context, substanceform.getButton().getUrl(), true);
                                String path = substanceform.getButton().getUrl().replace("qupai://", "");
                                if (path.indexOf("?") != -1) {
                                    String path1 = path.substring(0, path.indexOf("?"));
                                    Uri uri = Uri.parse(path);
                                    if (TextUtils.equals("record", path1)) {
                                        int mvID = -1;
                                        int diyID = -1;
                                        try {
                                            // A missing parameter becomes -1; a non-numeric value
                                            // is logged and leaves that id, and any not yet
                                            // parsed, at -1.
                                            mvID = Integer.valueOf(uri.getQueryParameter("mv") == null ? "-1" : uri.getQueryParameter("mv"));
                                            diyID = Integer.valueOf(uri.getQueryParameter("dt") == null ? "-1" : uri.getQueryParameter("dt"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Starts recording with request code 65288 and the parsed
                                        // intent as the next step; both ids are passed even when
                                        // -1.
                                        VideoSessionRequests.videoRequest()
                                                .setDefaultMV(mvID)
                                                .setDefaultDIYOverlayGroup(diyID)
                                                .setNextIntent(intent)
                                                .startForResult((Activity) context, 65288);
                                    } else {
                                        context.startActivity(intent);
                                    }
                                } else {
                                    // Without a query the whole path must equal 'record';
                                    // recording then starts with no default MV or overlay group.
                                    if (TextUtils.equals("record", path)) {
                                        VideoSessionRequests.videoRequest()
                                                .setNextIntent(intent)
                                                .startForResult((Activity) context, 65288);
                                    } else {
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                    // Same handling as the default layout above; a change to either listener must
                    // be made in both.
                    holder.layout_type_link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(substanceform.getButton().getUrl())) {
                                Intent intent = IntentUrlParser.handleMessage(context, substanceform.getButton().getUrl(), true);
                                String path = substanceform.getButton().getUrl().replace("qupai://", "");
                                if (path.indexOf("?") != -1) {
                                    String path1 = path.substring(0, path.indexOf("?"));
                                    Uri uri = Uri.parse(path);
                                    if (TextUtils.equals("record", path1)) {
                                        int mvID = -1;
                                        int diyID = -1;
                                        try {
                                            mvID = Integer.valueOf(uri.getQueryParameter("mv") == null ? "-1" : uri.getQueryParameter("mv"));
                                            diyID = Integer.valueOf(uri.getQueryParameter("dt") == null ? "-1" : uri.getQueryParameter("dt"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        VideoSessionRequests.videoRequest()
                                                .setDefaultMV(mvID)
                                                .setDefaultDIYOverlayGroup(diyID)
                                                .setNextIntent(intent)
                                                .startForResult((Activity) context, 65288);
                                    } else {
                                        context.startActivity(intent);
                                    }
                                } else {
                                    if (TextUtils.equals("record", path)) {
                                        VideoSessionRequests.videoRequest()
                                                .setNextIntent(intent)
                                                .startForResult((Activity) context, 65288);
                                    } else {
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // With no button all three button layouts are hidden and the tweet time shows
                    // instead.
                    holder.layout_type_defaut.setVisibility(View.GONE);
                    holder.layout_type_link.setVisibility(View.GONE);
                    holder.layout_type_near.setVisibility(View.GONE);
                    holder.tweetTime.setVisibility(View.VISIBLE);
                }

                // Share is hidden when the viewer's uid is 0 or matches the post author's uid; if
                // the token manager or user form is null, share keeps its previous visibility.
                TokenManager tm = tokenClient.getTokenManager();
                if (tm != null) {
                    UserForm uf = tm.getUserForm();
                    if (uf != null) {
                        long uid = uf.getUid();
                        if (uid == 0 || uid == substanceform.getSubscriber().getUid()) {
                            mHolderCompat.viewShare.setVisibility(View.GONE);
                        } else {
                            mHolderCompat.viewShare.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }


			// Inside the non-vague branch, so vague posts get no click wiring here.
			setClick(substanceform, position);
		}
	}

	protected void setUserHead(final SubstanceForm substanceform, ImageLoader imageloader, DisplayImageOptions options, CommonHolder commonholder) {
        if (!isNew) {
            super.setUserHead(substanceform, imageloader, options, commonholder);
        }
	}

	protected void createLikeView(View convertView) {
		// Compat mode sets likeTypeImage to 0 and only looks up the heart WebView, which setData
		// later fades, so the layout must contain include_heart_image.
		if (!isNew) {
			super.createLikeView(convertView);
		} else {
			likeTypeImage = 0;
			likeAnimaImage = (WebView) convertView.findViewById(R.id.include_heart_image);
		}
	}

	protected void setFriendsLimit() {
		// The preference write runs in both modes; only hiding the tutorial view is limited to the
		// View-built mode.
		setFirstSetFirends(context, false); // 每次重新刷的时候让第一条可以显示；
		if (!isNew) {
			holder.friends_limit_tutorial.setVisibility(View.GONE);
		}
	}

	protected void setCommonHolder(CommonHolder commonHolder, SubstanceForm substanceform, ImageLoader imageloader, DisplayImageOptions options, int resRoot) {
		if (!isNew) {
			super.setCommonHolder(commonHolder, substanceform, imageloader, options, resRoot);
		}
	}

	protected void setUploadVideo(SubstanceForm substanceform) {
		// Compat mode shows no upload UI and only releases progress listeners.
		if (!isNew) {
			super.setUploadVideo(substanceform);
		} else {
			setUploadVideoCompat(substanceform);
		}
	}

	/**
	 * States 2 and 3 unregister the progress listener for the post's upload key; -1 and every
	 * other state leave it registered. A null key becomes an empty string before use.
	 */
	private void setUploadVideoCompat(SubstanceForm substanceform) {
		int uploadState = substanceform.getUpload();
		String uploadKey = substanceform.getUploadKey();
		if (uploadKey == null) {
			uploadKey = "";
		}

		if (uploadState != -1) {
			if (uploadState == 2) {
				UploadService.getInstance().unRegistUploadProgressListener(uploadKey);
			} else if (uploadState == 3) {
				UploadService.getInstance().unRegistUploadProgressListener(uploadKey);
			}
		}
	}

	protected void startUpload(SubstanceForm substance) {
		// In compat mode a refused start only shows a toast: page kind 6 gets the cannot-download
		// message, any other kind the upload-failed message.
		if (!isNew) {
			super.startUpload(substance);
		} else {
			if (!UploadService.getInstance().start(substance)) {
				if (6 == mCurrentPage) {
					ToastUtil.showToast(context, R.string.tweet_upload_can_not_download);
				} else {
					ToastUtil.showToast(context, R.string.tweet_upload_upload_failed);
				}
			}
		}
	}

	protected void setTypeButton(final int type, final ButtonForm buttonForm) {


	}

	protected void setFriendsRecommend(SubstanceForm substanceform, CommonHolder commonholder, String resString) {
		if (!isNew) {
			super.setFriendsRecommend(substanceform, commonholder, resString);
		}
	}

}
