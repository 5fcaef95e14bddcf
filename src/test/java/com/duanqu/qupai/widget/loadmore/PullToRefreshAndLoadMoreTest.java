package com.duanqu.qupai.widget.loadmore;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.pulltofresh.indicator.PtrIndicator;
import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.pulltorefresh.PtrUIHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh and load-more rules that the feed and list screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshAndLoadMoreTest {

    private static final int HEADER_HEIGHT = 100;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();

    /** A header that records the refresh states it is shown. */
    private class RecordingHeader extends View implements PtrUIHandler {
        RecordingHeader() {
            super(context);
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            events.add("header begin");
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            events.add("header complete");
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            events.add("header prepare");
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            events.add("header reset");
        }
    }

    private static class Frame extends PtrFrameLayout {
        Frame(Context context, View header, View content) {
            super(context);
            addView(header, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
            addView(content, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            onFinishInflate();
        }
    }

    /** Shows the view as an activity's content, laid out by its window. */
    private static void attach(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(getMainLooper()).idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private ListView listOf(int items) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < items; i++) {
            rows.add("row " + i);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        return list;
    }

    /** Presses at y 100, moves the finger down by fingerDistance in steps, and lets go. */
    private static void pull(View view, int fingerDistance) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 100 + fingerDistance; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100,
                100 + fingerDistance, 0));
    }

    private PtrHandler recordingHandler(final ListView list) {
        return new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, list, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                events.add("refresh");
            }
        };
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndTheHeaderStaysUntilComplete() {
        ListView list = listOf(3);
        Frame frame = new Frame(context, new RecordingHeader(), list);
        frame.setPtrHandler(recordingHandler(list));
        attach(frame);

        pull(frame, 400);
        idle(1000);

        assertEquals("[header prepare, header begin, refresh]", events.toString());
        assertTrue(frame.isRefreshing());
        assertEquals("the header is shown in full while refreshing", HEADER_HEIGHT, list.getTop());

        frame.refreshComplete();
        idle(2000);

        assertEquals("[header prepare, header begin, refresh, header complete, header reset]", events.toString());
        assertFalse(frame.isRefreshing());
        assertEquals(0, list.getTop());
    }

    @Test
    public void shortPullOrScrolledListDoesNotRefresh() {
        ListView list = listOf(60);
        Frame frame = new Frame(context, new RecordingHeader(), list);
        frame.setPtrHandler(recordingHandler(list));
        attach(frame);

        pull(frame, 120);
        idle(1000);
        assertFalse(events.contains("refresh"));
        assertEquals(0, list.getTop());
        assertEquals("a pull that ends short goes back to rest", "header reset", events.get(events.size() - 1));

        events.clear();
        list.setSelection(30);
        shadowOf(getMainLooper()).idle();
        pull(frame, 400);
        idle(1000);
        assertTrue("a list not at its top is scrolled, not pulled", events.isEmpty());
        assertEquals(0, list.getTop());
    }

    @Test
    public void refreshHoldsTheHeaderForTheMinimumTimeAndCompleteIsHeardWithoutRefresh() {
        ListView list = listOf(3);
        Frame frame = new Frame(context, new RecordingHeader(), list);
        frame.setPtrHandler(recordingHandler(list));
        frame.setLoadingMinTime(1000);
        frame.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout f) {
                events.add("load-more finish");
            }
        });
        attach(frame);

        // A next page that ends while nothing is refreshing still tells the complete handlers.
        frame.refreshComplete();
        assertEquals("[header complete, load-more finish]", events.toString());

        events.clear();
        frame.autoRefresh(false);
        idle(1500);
        assertEquals("[header prepare, header begin, refresh]", events.toString());

        frame.refreshComplete();
        assertTrue("complete waits for the minimum loading time", frame.isRefreshing());
        idle(3000);
        assertFalse(frame.isRefreshing());
        assertEquals(0, list.getTop());
    }

    @Test
    public void aRefreshEndingWhileTheFingerHoldsTheListAtRestLetsTheNextPullRefresh() {
        ListView list = listOf(3);
        Frame frame = new Frame(context, new RecordingHeader(), list);
        frame.setPtrHandler(recordingHandler(list));
        attach(frame);
        pull(frame, 400);
        idle(1000);

        // The finger pushes the header back up and holds the list at rest while the refresh ends.
        long down = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 400; y >= 100; y -= 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(0, list.getTop());
        frame.refreshComplete();
        frame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        idle(1000);

        events.clear();
        pull(frame, 400);
        idle(1000);
        assertEquals("[header prepare, header begin, refresh]", events.toString());
        assertTrue(frame.isRefreshing());
    }

    /** Rows of 50 px after which the footer row follows. */
    private class Rows extends LoadMoreRecycleViewAdapter<RecyclerView.ViewHolder> {
        int count;

        @Override
        public int getAdapterItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View row = new View(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        void addPage() {
            count += 5;
            notifyDataSetChanged();
        }
    }

    @Test
    public void reachingTheEndLoadsTheNextPageOnceUntilFinished() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Rows rows = new Rows();
        LoadMoreRecyclerViewContainer container = new LoadMoreRecyclerViewContainer(recyclerView);
        container.setAdapter(rows);
        container.useDefaultHeader();
        recyclerView.setAdapter(rows);
        final int[] loads = new int[1];
        container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loads[0]++;
            }
        });

        rows.addPage();
        layout(recyclerView);
        assertEquals("no page is asked for before the first load tells there is one", 0, loads[0]);

        container.loadMoreFinish(false, true, -1);
        rows.addPage();
        layout(recyclerView);
        assertEquals(1, loads[0]);

        recyclerView.scrollBy(0, 10);
        rows.notifyDataSetChanged();
        layout(recyclerView);
        assertEquals("no second request while the page loads", 1, loads[0]);

        container.loadMoreFinish(false, true, -1);
        rows.addPage();
        layout(recyclerView);
        assertEquals(2, loads[0]);

        container.loadMoreFinish(false, false, -1);
        rows.addPage();
        layout(recyclerView);
        assertEquals("nothing more is asked for after the last page", 2, loads[0]);
        recyclerView.scrollToPosition(rows.getItemCount() - 1);
        layout(recyclerView);
        TextView footer = (TextView) recyclerView.getLayoutManager().findViewByPosition(rows.getItemCount() - 1);
        assertEquals(context.getString(com.duanqu.qupai.R.string.load_more_loaded_no_more), footer.getText().toString());
    }
}
