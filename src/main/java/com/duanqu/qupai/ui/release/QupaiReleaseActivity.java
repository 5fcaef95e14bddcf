package com.duanqu.qupai.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * The publish screen: the rendered video or photo (EditorResult) with its cover, description,
 * topic, place and who may see it. Publishing hands a ContentSubmit ("contentSubForm") with the
 * project URI as data and "twoG_is_not_upload" to the home screen, which copies the files and
 * starts the upload.
 * <p>
 * The recorder session hands over the render result whole ("qupai.edit.result") and forwards this
 * screen's RESULT_OK to its own caller (request 65288). The other screens pass the result's
 * contents flat (startPublishActivity) and read no result, so there the submission goes to the
 * home screen as a RELEASE_RECORD_ACTICON intent.
 */
public class QupaiReleaseActivity extends BaseActivity {

    private static final int REQUEST_COVER = 1;
    private static final int REQUEST_LOCATION = 2;
    private static final int REQUEST_TOPIC = 3;

    /** Result codes of the place chooser and the topic chooser. */
    private static final int RESULT_NO_LOCATION = 100;
    private static final int RESULT_LOCATION = 200;
    private static final int RESULT_TOPIC = 500;

    private static final float NO_COORDINATE = 999f;

    private EditorResult mResult;
    private boolean mFromSession;

    private ImageView mCoverImg;
    private EditText mDescriptionTxt;
    private TextView mLocationTxt;
    private TextView mPrivacyTxt;

    private String mCoverPath;
    private String mLocation;
    private float mLatitude = NO_COORDINATE;
    private float mLongitude = NO_COORDINATE;
    private int mPrivacy = QupaiReleaseSecretDialog.ITEM_OPEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_qupai_release);

        Intent intent = getIntent();
        Bundle whole = intent.getBundleExtra(EditorResult.RESULT_KEY);
        mFromSession = whole != null;
        mResult = new EditorResult(mFromSession ? whole : (intent.getExtras() == null ? new Bundle() : intent.getExtras()));

        String[] thumbnails = mResult.getThumbnail();
        if (thumbnails != null && thumbnails.length > 0) {
            mCoverPath = thumbnails[0];
        }
        initView();

        String topic = intent.getStringExtra("topic_tag");
        if (!TextUtils.isEmpty(topic)) {
            mDescriptionTxt.setText(topic);
            mDescriptionTxt.setSelection(topic.length());
        }
    }

    private void initView() {
        mCoverImg = (ImageView) findViewById(R.id.release_cover);
        showCover();
        mCoverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] thumbnails = mResult.getThumbnail();
                if (thumbnails != null && thumbnails.length > 0) {
                    Intent in = new Intent(QupaiReleaseActivity.this, QupaiReleaseCoverActivity.class);
                    in.putExtra("thumbnuls_path", thumbnails);
                    startActivityForResult(in, REQUEST_COVER);
                }
            }
        });

        mDescriptionTxt = (EditText) findViewById(R.id.release_description);

        findViewById(R.id.release_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(QupaiReleaseActivity.this, TopicRecommendActivity.class), REQUEST_TOPIC);
            }
        });

        findViewById(R.id.release_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmojiDialog();
            }
        });

        mLocationTxt = (TextView) findViewById(R.id.release_location);
        mLocationTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(QupaiReleaseActivity.this, QupaiReleasePoiActivity.class), REQUEST_LOCATION);
            }
        });

        mPrivacyTxt = (TextView) findViewById(R.id.release_privacy);
        showPrivacy();
        mPrivacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QupaiReleaseSecretDialog dialog = QupaiReleaseSecretDialog.newInstance();
                dialog.setListener(new SecretChooseListener() {
                    @Override
                    public void onItemClick(int privacy) {
                        mPrivacy = privacy;
                        showPrivacy();
                    }
                });
                dialog.show(getFragmentManager(), "QupaiReleaseSecretDialog");
            }
        });

        Button publishBtn = (Button) findViewById(R.id.release_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void showCover() {
        if (mCoverPath != null) {
            ImageLoader.getInstance().displayImage("file://" + mCoverPath, mCoverImg);
        }
    }

    private void showPrivacy() {
        int text;
        switch (mPrivacy) {
            case QupaiReleaseSecretDialog.ITEM_ONLY_ME:
                text = R.string.release_privacy_me;
                break;
            case QupaiReleaseSecretDialog.ITEM_ONLY_FRIENDS:
                text = R.string.release_privacy_friends;
                break;
            default:
                text = R.string.release_privacy_open;
                break;
        }
        mPrivacyTxt.setText(text);
    }

    private void showEmojiDialog() {
        ReleaseEmojiDialog dialog = ReleaseEmojiDialog.newInstance();
        dialog.setListener(new ReleaseEmojiDialog.ShowEmojiListener() {
            @Override
            public void getEmojiFace(Emojicon emojicon) {
                int start = Math.max(mDescriptionTxt.getSelectionStart(), 0);
                mDescriptionTxt.getText().insert(start, emojicon.getEmoji());
            }

            @Override
            public void deleteEmojiFace() {
                Editable text = mDescriptionTxt.getText();
                int end = mDescriptionTxt.getSelectionStart();
                if (end > 0) {
                    text.delete(Character.isLowSurrogate(text.charAt(end - 1)) && end > 1 ? end - 2 : end - 1, end);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "ReleaseEmojiDialog");
    }

    private void insertTopic(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        String tag = String.format("#%s#", topic);
        int start = Math.max(mDescriptionTxt.getSelectionStart(), 0);
        mDescriptionTxt.getText().insert(start, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COVER:
                if (resultCode == RESULT_OK && data != null) {
                    mCoverPath = data.getStringExtra("select_image_path");
                    showCover();
                }
                break;
            case REQUEST_LOCATION:
                if (resultCode == RESULT_NO_LOCATION) {
                    mLocation = null;
                    mLatitude = NO_COORDINATE;
                    mLongitude = NO_COORDINATE;
                    mLocationTxt.setText(R.string.release_location_add);
                } else if (resultCode == RESULT_LOCATION && data != null) {
                    mLocation = data.getStringExtra("curLocation");
                    mLatitude = data.getFloatExtra("currentGeoLat", NO_COORDINATE);
                    mLongitude = data.getFloatExtra("currentGeoLng", NO_COORDINATE);
                    mLocationTxt.setText(mLocation);
                }
                break;
            case REQUEST_TOPIC:
                if (resultCode == RESULT_TOPIC && data != null) {
                    insertTopic(data.getStringExtra("topic_text"));
                }
                break;
        }
    }

    private ContentSubmit buildContentSubmit() {
        ContentSubmit contentSub = new ContentSubmit();
        contentSub.setType(mResult.getContentType());
        String path = mResult.getPath();
        contentSub.setVideoStr(path);
        if (path != null) {
            contentSub.setVideo(new File(path));
        }
        contentSub.setThumbnailsStr(mCoverPath);
        if (mCoverPath != null) {
            contentSub.setThumbnails(new File(mCoverPath));
        }
        contentSub.setDescription(mDescriptionTxt.getText().toString());
        contentSub.setTags(getIntent().getStringExtra("LABLE_KEY"));
        contentSub.setLocation(mLocation);
        if (mLatitude != NO_COORDINATE && mLongitude != NO_COORDINATE) {
            contentSub.setLatitude(mLatitude);
            contentSub.setLongitude(mLongitude);
        }
        contentSub.setIsPrivate(mPrivacy);
        contentSub.setPlayTime(mResult.getDuration());
        int[] size = mResult.getVideoSize();
        if (size != null) {
            contentSub.setWidth(size[0]);
            contentSub.setHeight(size[1]);
        }
        contentSub.setCreatetime(String.valueOf(System.currentTimeMillis()));
        contentSub.setMvNo(join(mResult.getUsedMVList()));
        contentSub.setMusicNo(join(mResult.getUsedMusicList()));
        contentSub.setFilterNo(join(mResult.getUsedColorEffectList()));
        contentSub.setTiezhiNo(join(mResult.getUsedPasterList()));
        contentSub.setFontNo(join(mResult.getUsedFontList()));
        contentSub.setAuthor(getTokenClient().getUserForm());
        return contentSub;
    }

    private static String join(int[] ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private void publish() {
        Intent result = new Intent(QupaiActivity.RELEASE_RECORD_ACTICON);
        result.setData(getIntent().getData());
        result.putExtra("contentSubForm", buildContentSubmit());
        // On 2G the submission is kept and uploaded later.
        result.putExtra("twoG_is_not_upload",
                MobileUtil.getNetworkTypeClass(this) == MobileUtil.NETWORK_CLASS_2G);
        if (mFromSession) {
            setResult(RESULT_OK, result);
        } else {
            result.setClass(this, QupaiActivity.class);
            result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(result);
        }
        finish();
    }
}
