package jaltator.space.instadownloader.service;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.TestData;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.LocalPost;
import jaltator.space.instadownloader.ui.main.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real service against a stand-in web site: MockWebServer over HTTPS, with
 * www.instagram.com pointed at this machine by the hosts file that surefire hands the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipBoardWatcherServiceTest {
    private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder()
            .addSubjectAlternativeName("www.instagram.com").build();
    /**
     * A multi-media post with two children, a photo and a video; the test expects one download per
     * child, the video from video_url and the photo from display_url.
     */
    private static final String SIDECAR_PAGE = "<html><head><script>window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":"
            + "{\"shortcode_media\":{\"edge_sidecar_to_children\":{\"edges\":["
            + "{\"node\":{\"is_video\":false,\"display_url\":\"https://cdn.example/a.jpg\"}},"
            + "{\"node\":{\"is_video\":true,\"display_url\":\"https://cdn.example/b.jpg\",\"video_url\":\"https://cdn.example/b.mp4\"}}"
            + "]}}}}]}};</script></head></html>";
    /**
     * A post whose shortcode_media is empty, so the media link can come only from the og:image
     * meta tag.
     */
    private static final String OG_PAGE = "<html><head><meta property=\"og:type\" content=\"instapp:photo\">"
            + "<meta property=\"og:image\" content=\"https://cdn.example/og.jpg\"><script>window._sharedData = "
            + "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{}}}]}};</script></head></html>";

    private Application app;
    private MockWebServer server;
    private ServiceController<ClipBoardWatcherService> controller;
    private NotificationManager notificationManager;
    private ShadowDownloadManager downloads;
    /**
     * A single thread on purpose, so that copy can wait on queued tasks in turn.
     */
    private ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that every test but the permission one reaches the download path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.freshDataSource();
        HandshakeCertificates client = new HandshakeCertificates.Builder().addTrustedCertificate(CERTIFICATE.certificate()).build();
        // Both the default SSLContext and the HttpsURLConnection factory are replaced, so a client
        // taking either default trusts the test certificate.
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        server = new MockWebServer();
        // false means the server serves HTTPS directly instead of acting as a tunnel proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build().sslSocketFactory(), false);
        server.start();
        // Sends AsyncTask work to the single-thread executor, where copy can wait on it.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Started with the start action and start id 1; the stop test later sends id 2 through the
        // same controller.
        controller = Robolectric.buildService(ClipBoardWatcherService.class, new Intent("actionStartService"))
                .create().startCommand(0, 1);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow of the service's DownloadManager records each enqueued request for the
        // assertions.
        downloads = shadowOf((DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        background.shutdown();
    }

    private String link(String path) {
        return "https://www.instagram.com:" + server.getPort() + path;
    }

    /**
     * Copies the text, waits for the download task on the thread pool, then runs what it posted.
     */
    private void copy(String text) throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        // The first idle delivers the clip change to the service, which starts its task on the
        // pool.
        shadowOf(Looper.getMainLooper()).idle();
        // The pool runs one task at a time, so the download task is done once this one has run.
        background.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            // Title and text joined by a colon and space, the same form the connection test builds
            // its expected strings in.
            texts.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void startPutsUpTheNoticeAndStopBroadcastsAndStops() {
        Notification notice = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.insta_saver_on), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notice.actions.length);
        assertEquals(app.getString(R.string.open), notice.actions[0].title.toString());
        assertEquals(app.getString(R.string.stop), notice.actions[1].title.toString());

        // Registered on LocalBroadcastManager, so only a local broadcast with this action is
        // counted.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("jaltator.space.instasave.servicestoped"));
        // A second start command with the stop action reaches the same service instance; the idle
        // then delivers the local broadcast.
        controller.withIntent(new Intent("actionStopService")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The default of true makes a missing extra fail, so the service must send serviceStoped
        // explicitly as false.
        assertFalse(received.get(0).getBooleanExtra("serviceStoped", true));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void sidecarPageDownloadsEachChild() throws Exception {
        server.enqueue(new MockResponse().setBody(SIDECAR_PAGE));
        copy(link("/p/abc/"));
        // The service fetched the copied page's path from the server itself.
        assertEquals("/p/abc/", server.takeRequest().getPath());
        assertEquals(2, downloads.getRequestCount());
        DownloadManager.Request photo = downloads.getRequest(0);
        assertEquals(Uri.parse("https://cdn.example/a.jpg"), shadowOf(photo).getUri());
        // Each file name is a number, an underscore and the child's index: .jpg under photos, .mp4
        // under video, with 0 and 1 following the order of the edges.
        assertTrue(shadowOf(photo).getDestination().getPath().matches(".*/instaSaveTenx/photos/\\d+_0\\.jpg"));
        DownloadManager.Request video = downloads.getRequest(1);
        assertEquals(Uri.parse("https://cdn.example/b.mp4"), shadowOf(video).getUri());
        assertTrue(shadowOf(video).getDestination().getPath().matches(".*/instaSaveTenx/video/\\d+_1\\.mp4"));

        List<LocalPost> rows = LocalDataSource.getInstance(app).getAllPost();
        assertEquals(2, rows.size());
        // Rows come back newest first, so the video, saved second, is at index 0 and the photo at
        // 1.
        assertTrue(rows.get(0).is_video());
        assertEquals("https://cdn.example/b.mp4", rows.get(0).getVideo_url());
        assertEquals(link("/p/abc/"), rows.get(1).getOriginal_url());
        // The stored path equals the download destination, the path MainActivity later opens and
        // shares.
        assertEquals(shadowOf(photo).getDestination().getPath(), rows.get(1).getFile_path());
    }

    @Test
    public void ogPageDownloadsOnceAndNotAgain() throws Exception {
        server.enqueue(new MockResponse().setBody(OG_PAGE));
        copy(link("/p/og/"));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse("https://cdn.example/og.jpg"), shadowOf(downloads.getRequest(0)).getUri());
        assertEquals(1, LocalDataSource.getInstance(app).getCountPostObject());

        // The same link again: the server still saw just one request and no new download was
        // queued, only the already-downloaded toast.
        copy(link("/p/og/"));
        assertEquals(app.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void nothingDownloadsWithoutPermissionOrPostLink() throws Exception {
        // Plain http, another host and plain words are each ignored silently, with no toast.
        copy("http://www.instagram.com/p/abc/");
        copy("https://example.com/p/abc/");
        copy("just some words");
        assertNull(ShadowToast.getLatestToast());

        // Without the storage permission even a valid link stops before any fetch, showing the
        // permission toast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        copy(link("/p/abc/"));
        assertEquals(app.getString(R.string.permission_to_downlaod), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getRequestCount());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void pageThatCannotBeFetchedShowsTheConnectionNotice() throws Exception {
        // A 404 reply must end in the connection notice, never the progress text, with nothing
        // queued.
        server.enqueue(new MockResponse().setResponseCode(404));
        copy(link("/p/missing/"));
        List<String> texts = notificationTexts();
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.download_start) + ": "
                + app.getString(R.string.check_your_internet_connection)));
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.download_start) + ": "
                + app.getString(R.string.download_progress)));
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void downloadCompletePostsNoticeAndScansLatestFile() {
        // Saved directly, without the service, so it is the latest row when the receiver looks one
        // up.
        LocalPost latest = TestData.save("latest.jpg", false, "latest");
        // Sent through the application, so the service's registered receiver for
        // ACTION_DOWNLOAD_COMPLETE gets it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Notification complete = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.download_complete), complete.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the complete notice opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(complete.contentIntent).getSavedIntent().getComponent().getClassName());
        // Index 1 because index 0 is the ACTION_DOWNLOAD_COMPLETE broadcast sent just above.
        Intent scan = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan targets the latest row's file as a file Uri.
        assertEquals(Uri.fromFile(new File(latest.getFile_path())), scan.getData());
    }
}
