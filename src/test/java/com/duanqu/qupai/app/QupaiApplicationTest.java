package com.duanqu.qupai.app;

import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.crashmanager.CrashManager;
import com.duanqu.qupai.crashmanager.CrashManagerConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The application start as the system runs it: QupaiApplication.onCreate in the main process. */
@RunWith(RobolectricTestRunner.class)
public class QupaiApplicationTest {

    @Test
    public void onCreateSetsUpLoadersAssetStoreAndSessionClient() {
        QupaiApplication app = (QupaiApplication) RuntimeEnvironment.getApplication();

        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(VideoLoader.getInstance().isInited());
        assertNotNull(app.getAssetStoreComponent());
        assertNotNull(app.getAssetStoreComponent().getRepository());
        assertNotNull(QupaiApplication.getJSONSupport(app));
        assertNotNull(QupaiApplication.getPasterCategoryDownloadManager(app));
        // the recorder pages reach the application's session client through the factory
        assertSame(app._VideoSessionClient,
                new VideoSessionClientFactoryImpl().createSessionClient(app, null));
    }

    @Test
    public void uncaughtExceptionIsRecordedThenPassedOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        try {
            CrashManager.registerHandler();
            IllegalStateException crash = new IllegalStateException("broken state");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
            File[] reports = CrashManager.getReports();
            assertTrue(reports.length > 0);
            String report = new String(Files.readAllBytes(reports[reports.length - 1].toPath()), StandardCharsets.UTF_8);
            assertTrue(report.contains("Package: " + RuntimeEnvironment.getApplication().getPackageName()));
            assertTrue(report.contains("IllegalStateException: broken state"));
            assertTrue(new File(CrashManagerConstants.FILES_PATH).isDirectory());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
