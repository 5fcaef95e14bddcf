package sdk.download;

import java.util.Random;

/**
 * The service's copy of one row of the downloads table (DownloadContract), with the state of the
 * thread that runs it. mMethod holds the retry-after delay the server asked for (ms) and
 * mMethodFlags the count of redirects followed, as the "method" column packs them.
 */
public class DownloadInfo {

    /** First retry after 30 s, doubled on each further failure, plus up to a second of fuzz. */
    static final long RETRY_FIRST_DELAY = 30000L;
    static final int MAX_RETRIES = 5;

    public int mId;
    public String mUri;
    public boolean mNoIntegrity;
    public String mHint;
    public String mFileName;
    public String mMimeType;
    public int mDestination;
    public int mVisibility;
    public int mControl;
    public int mStatus;
    public int mNumFailed;
    public int mMethod;
    public int mMethodFlags;
    public long mLastMod;
    public long mCreateMod;
    public String mExtras;
    public String mCookies;
    public String mUserAgent;
    public String mReferer;
    public int mTotalBytes;
    public int mCurrentBytes;
    public String mETag;
    public String mData1;
    public String mData2;
    public String mData3;
    public String mData4;
    public String mData5;
    public String mData6;
    public String mData7;
    public String mData8;
    public String mData9;
    public long mData10;
    public int mIsWebIcon;
    public boolean mMediaScanned;

    public volatile boolean mHasActiveThread;
    public boolean mPendingStart;

    private final int mFuzz;

    public DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String fileName,
                        String mimeType, int destination, int visibility, int control, int status,
                        int numFailed, int method, int methodFlags, long lastMod, long createMod,
                        String extras, String cookies, String userAgent, String referer,
                        int totalBytes, int currentBytes, String eTag, String data1, String data2,
                        String data3, String data4, String data5, String data6, String data7,
                        String data8, String data9, long data10, int isWebIcon, boolean mediaScanned) {
        mId = id;
        mUri = uri;
        mNoIntegrity = noIntegrity;
        mHint = hint;
        mFileName = fileName;
        mMimeType = mimeType;
        mDestination = destination;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mMethod = method;
        mMethodFlags = methodFlags;
        mLastMod = lastMod;
        mCreateMod = createMod;
        mExtras = extras;
        mCookies = cookies;
        mUserAgent = userAgent;
        mReferer = referer;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = eTag;
        mData1 = data1;
        mData2 = data2;
        mData3 = data3;
        mData4 = data4;
        mData5 = data5;
        mData6 = data6;
        mData7 = data7;
        mData8 = data8;
        mData9 = data9;
        mData10 = data10;
        mIsWebIcon = isWebIcon;
        mMediaScanned = mediaScanned;
        mFuzz = new Random().nextInt(1000);
    }

    /**
     * When a download that failed (status 193) may run again: the server's retry-after delay if
     * it gave one, else the doubling back-off counted from its last change.
     */
    public long restartTime() {
        if (mMethod > 0) {
            return mLastMod + mMethod;
        }
        return mLastMod + ((RETRY_FIRST_DELAY + mFuzz) << Math.max(0, mNumFailed - 1));
    }

    /**
     * No thread runs it, the app has not paused it, it is pending, interrupted (192 from an
     * earlier process) or waiting to retry, and the network is up. gotUpdate (the pass was woken by
     * a change of the rows) changes nothing: a download waiting to retry keeps its back-off.
     */
    public boolean isReadyToStart(boolean isNetworkAvailable, boolean gotUpdate) {
        if (mHasActiveThread || mControl == DownloadContract.CONTROL_PAUSED) {
            return false;
        }
        switch (mStatus) {
            case 0:
            case DownloadContract.STATUS_PENDING:
            case DownloadContract.STATUS_RUNNING:
            case DownloadContract.STATUS_RUNNING_PAUSED:
                return isNetworkAvailable;
            default:
                return false;
        }
    }

    public boolean isDueForStart(long now) {
        return mStatus != DownloadContract.STATUS_RUNNING_PAUSED || mNumFailed == 0 || restartTime() <= now;
    }

    public boolean isDueForRestart(long now) {
        return isDueForStart(now);
    }

    /**
     * Pending, running or waiting to retry, and not paused by the app.
     */
    public boolean isActive() {
        if (mControl == DownloadContract.CONTROL_PAUSED) {
            return false;
        }
        return mStatus == 0 || mStatus == DownloadContract.STATUS_PENDING
                || mStatus == DownloadContract.STATUS_RUNNING
                || mStatus == DownloadContract.STATUS_RUNNING_PAUSED;
    }
}
