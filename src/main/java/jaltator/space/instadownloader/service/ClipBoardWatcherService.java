package jaltator.space.instadownloader.service;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pub.devrel.easypermissions.EasyPermissions;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.EdgeSidecarChildren;
import jaltator.space.instadownloader.model.Graphql;
import jaltator.space.instadownloader.model.LocalPost;
import jaltator.space.instadownloader.model.Post;
import jaltator.space.instadownloader.model.PostPage;
import jaltator.space.instadownloader.model.ShortcodeMedia;
import jaltator.space.instadownloader.ui.main.mainactivity.MainActivity;
import jaltator.space.instadownloader.util.Constants;
import jaltator.space.instadownloader.util.Util;

public class ClipBoardWatcherService extends Service {

    public static final String TAG = ClipBoardWatcherService.class.getSimpleName();
    private ClipboardManager clipboardManager;
    private String errorMessage = "";
    private SharedPreferences preference;

    /**
     * These two flags are filled by readPreference on each start action.
     */
    boolean allowService;
    boolean allowForeground;
    /**
     * This is assigned in the FileDownloader constructor, not in onCreate, so downloadPictureVideo
     * relies on a task having been built first.
     */
    DownloadManager downloadManager;
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;

    /**
     * Any action other than ACTION_START_SERVICE or ACTION_STOP_SERVICE does nothing in
     * onStartCommand beyond returning START_STICKY.
     */
    public static void startCBService(Context context, String action) {
        Intent serviceIntent = new Intent(context, ClipBoardWatcherService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }

    /**
     * This fires on every primary clip change, whichever app made it. It passes true, so copying
     * the last saved link again gives an already-downloaded toast.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            checkClipboardChanges(true);
        }
    };

    /**
     * Runs once per download-complete broadcast, so a sidecar post with three items triggers it
     * three times.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            // Clears the app's earlier notifications, such as a lingering progress one, before the
            // completion notification is posted.
            if (notificationManager != null)
                notificationManager.cancelAll();
            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setContentTitle(getString(R.string.download_complete))
                    .setContentText(getString(R.string.click_here_to_view))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true);
            // Zero max and zero progress with indeterminate false removes the progress bar from
            // this notification.
            mBuilder.setProgress(0, 0, false);
            // The current time truncated to int serves as the id, so successive completions appear
            // as separate notifications instead of replacing one another.
            notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
            // The media scanner gets the newest saved post's path, which is looked up from the
            // store rather than read from the broadcast intent.
            LocalPost _post = LocalDataSource.getInstance(ClipBoardWatcherService.this).getLatestPostObject();
            // A missing post or file path throws here and is only printed, so the notification
            // above is still shown.
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(_post.getFile_path()))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Registers the clipboard listener and the download-complete receiver; onDestroy removes both,
     * so the two must stay paired.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(listener);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * When the system restarts this sticky service the intent is null, so no notification is
     * rebuilt, but the clipboard listener from onCreate still works.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction().equals(Constants.ACTION_START_SERVICE)) {
                // The current time truncated to int is used both as the foreground notification id
                // and as the stop PendingIntent's request code.
                int notificationTimeId = (int) Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.ic_stat_name)
                        .setTicker(getString(R.string.service_running))
                        .setContentTitle(getString(R.string.insta_saver_on))
                        .setContentText(getString(R.string.copy_share_url))
                        .setOngoing(true);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);

                Intent resultIntent = new Intent(this, MainActivity.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                // Same MainActivity intent and request code 0 as the content intent, so
                // FLAG_UPDATE_CURRENT yields the same PendingIntent for the Open button.
                Intent mainIntent = new Intent(this, MainActivity.class);
                PendingIntent pendingIntentYes = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.ic_open, getString(R.string.open), pendingIntentYes);

                // Tapping Stop delivers ACTION_STOP_SERVICE back to onStartCommand on this same
                // service.
                Intent serviceStop = new Intent(this, ClipBoardWatcherService.class);
                serviceStop.setAction(Constants.ACTION_STOP_SERVICE);
                PendingIntent pendingIntentStop = PendingIntent.getService(this, notificationTimeId, serviceStop, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.ic_stop, getString(R.string.stop), pendingIntentStop);
                startForeground(notificationTimeId, mBuilder.build());

                readPreference();
            } else if (intent.getAction().equals(Constants.ACTION_STOP_SERVICE)) {
                // Tells in-process listeners, through LocalBroadcastManager, that the service
                // stopped; the extra is false on every stop.
                Intent local = new Intent();
                local.setAction(Constants.ACTION_SERVICE_STOPPED);
                local.putExtra(Constants.EXTRA_STOP_SERVICE, false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(local);
                // stopForeground(true) removes the ongoing notification; stopSelf then leads to
                // onDestroy, which unregisters the listener and receiver.
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    /**
     * Both keys default to true when the user never set them.
     */
    private void readPreference() {
        allowService = preference.getBoolean(Constants.KEY_AUTO_START_SERVICE, true);
        allowForeground = preference.getBoolean(Constants.KEY_START_SERVICE_FOREGROUND, true);
    }

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(listener);
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    /**
     * Only the first clip item is read. Its text goes through String.valueOf, so a clip with no
     * text becomes the string "null", which is dropped below.
     */
    private void checkClipboardChanges(boolean showMessage) {
        if (clipboardManager.hasPrimaryClip()) {
            CharSequence pasteData;
            String pageUrl = "";
            try {
                // The clip may vanish or be empty between hasPrimaryClip and this read; any
                // exception simply ends the check.
                ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                pasteData = item.getText();
                pageUrl = String.valueOf(pasteData);
            } catch (Exception e) {
                return;
            }
            if (!pageUrl.trim().isEmpty()) {
                if (pageUrl.equals("null")) {
                    return;
                }
                if (isInstagramUrl(pageUrl)) {
                    LocalPost _post = null;
                    // Checking the count first avoids asking for the latest post from an empty
                    // store.
                    long count = LocalDataSource.getInstance(this).getCountPostObject();
                    if (count != 0) {
                        _post = LocalDataSource.getInstance(this).getLatestPostObject();
                    }
                    // A latest post without an original url counts as already downloaded
                    if (_post == null || (_post.getOriginal_url() != null && !_post.getOriginal_url().equals(pageUrl))) {
                        // A service cannot ask for the permission itself, so without write access
                        // the user only sees a toast.
                        if (EasyPermissions.hasPermissions(ClipBoardWatcherService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Util.showToast(this, getString(R.string.downloading_start), Toast.LENGTH_LONG);
                            parseAndDownloadFile(pageUrl, notificationManager);
                        } else {
                            Util.showToast(this, getString(R.string.permission_to_downlaod), Toast.LENGTH_LONG);
                        }
                    } else if (showMessage) {
                        Util.showToast(this, getString(R.string.already_downloaded), Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    private static boolean isInstagramUrl(String text) {
        try {
            URL url = new URL(text.trim());
            return "https".equalsIgnoreCase(url.getProtocol())
                    && "www.instagram.com".equalsIgnoreCase(url.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Posts an indeterminate progress notification whose id the task cancels once it finds the
     * shared-data script or takes the meta-tag path. THREAD_POOL_EXECUTOR lets several copied
     * links download in parallel instead of queuing on the serial executor.
     */
    private void parseAndDownloadFile(String originalUrl, NotificationManager notificationManager) {
        int notificationID = (int) System.currentTimeMillis();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.download_start))
                .setContentText(getString(R.string.download_progress))
                .setSmallIcon(R.drawable.ic_notification);
        mBuilder.setProgress(0, 0, true);
        notificationManager.notify(notificationID, mBuilder.build());

        FileDownloader fd = new FileDownloader(originalUrl, notificationID, notificationManager);
        fd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * position is appended to the description for sidecar items, while -1 for single media appends
     * nothing. Example: position 2 gives the downloading text followed by 2. downloadManager must
     * already be set by a FileDownloader constructor.
     */
    private void downloadPictureVideo(int position, String mediaUrl, File fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaUrl));
        request.setTitle(getString(R.string.insta_downloader));
        request.setDescription(getString(R.string.downloading) + (position != -1 ? position : ""));
        request.setDestinationUri(Uri.fromFile(fileName));
        request.setVisibleInDownloadsUi(true);
        downloadManager.enqueue(request);
    }

    private void saveAndDownload(String originalUrl, NotificationManager notificationManager) {
        int notificationID = (int) System.currentTimeMillis();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ClipBoardWatcherService.this);
        mBuilder.setContentTitle("Downloading")
                .setContentText("Download in progress")
                .setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setProgress(0, 0, true);
        notificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Fetches and parses one post page. doInBackground runs off the main thread and onPostExecute
     * on it. success starts true and turns false only on an exception or a meta-tag lookup that
     * finds no media.
     */
    private class FileDownloader extends AsyncTask<Void, Void, Void> {

        private String originalUrl;
        NotificationManager notificationManager;
        int notificationId;
        String data = "";
        URL url;
        Document document;
        boolean success = true;

        /**
         * Besides storing its arguments, this sets the outer service's downloadManager, which
         * downloadPictureVideo uses.
         */
        FileDownloader(String url, int id, NotificationManager manager) {
            this.originalUrl = url;
            this.notificationManager = manager;
            this.notificationId = id;
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Scans script tags in document order for the first one whose first data node contains
         * window._sharedData, handles it, then breaks so later scripts are ignored.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Jsoup throws on network failures and HTTP error statuses; document then stays
                // null, so the catch below skips the fallback.
                document = Jsoup.connect(originalUrl).userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0").referrer("http://www.google.com").get();
                Elements scripts = document.getElementsByTag("script");

                if (scripts != null && scripts.size() > 0) {
                    for (int i = 0; i < scripts.size(); i++) {

                        Element element = scripts.get(i);

                        List<DataNode> nodes = element.dataNodes();

                        if (nodes != null && nodes.size() >= 1) {
                            String node = nodes.get(0).getWholeData();
                            if (node.contains("window._sharedData")) {
                                notificationManager.cancel(notificationId);
                                // Strips the assignment prefix and every semicolon to leave bare
                                // JSON. Example: window._sharedData = {...}; becomes {...}.
                                data = node.replace("window._sharedData =", "");
                                data = data.replaceAll(";", "").trim();

                                Gson gson = new Gson();
                                Post post = gson.fromJson(data, Post.class);
                                // A missing entry_data throws here, and the catch then tries the
                                // meta-tag path because document is already set. An empty page
                                // list or a null graphql downloads nothing and leaves success
                                // true, so no failure notification appears.
                                List<PostPage> page = post.getEntry_data().getPostPage();
                                if (page != null && page.size() > 0) {
                                    Graphql graphql = page.get(0).getGraphql();
                                    if (graphql != null) {
                                        ShortcodeMedia media = graphql.getShortcode_media();
                                        EdgeSidecarChildren children = media.getEdge_sidecar_to_children();
                                        if (children != null) {
                                            List<EdgeSidecarChildren.Edges> edges = children.getEdges();
                                            if (edges != null && edges.size() > 0) {
                                                // The index k goes into both the file name and the
                                                // description, so items of one post get distinct
                                                // names even within one millisecond. Example: a
                                                // third child that is a video is saved in the Video
                                                // folder as the timestamp, then _2, then the MP4
                                                // extension constant.
                                                for (int k = 0; k < edges.size(); k++) {
                                                    EdgeSidecarChildren.Edges edge = edges.get(k);
                                                    EdgeSidecarChildren.GraphicNode childNode = edge.getNode();
                                                    if (childNode != null) {
                                                        String extension = childNode.is_video() ? Constants.MP4 : Constants.JPEG;
                                                        String folderName = childNode.is_video() ? Constants.Video : Constants.Photo;
                                                        String url = childNode.is_video() ? childNode.getVideo_url() : childNode.getDisplay_url();
                                                        File file = new File(Util.makeAndGetFolderName(folderName), System.currentTimeMillis() + "_" + k + extension);
                                                        downloadPictureVideo(k, url, file);
                                                        // Video children store both the display and video
                                                        // URLs, while photo children store an empty video
                                                        // URL.
                                                        savePostInDB(childNode.getDisplay_url(), childNode.is_video() ? childNode.getVideo_url() : "", childNode.is_video(), file);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Single-media posts have no sidecar children and go
                                            // through the og: meta tags instead.
                                            downloadWithOldMethod();
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                success = false;
                Log.i(ClipBoardWatcherService.TAG, "exception");
                Log.e(ClipBoardWatcherService.TAG, e.getLocalizedMessage());
                // Without a fetched page there are no meta tags to fall back on.
                if (!success && document != null) {
                    try {
                        // The fallback may set success back to true, which suppresses the failure
                        // notification in onPostExecute.
                        downloadWithOldMethod();
                    }catch (MalformedURLException ex){
                        success = false;
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Reads Open Graph meta tags from the fetched document: og:type chooses photo or video,
         * then og:image or og:video gives the media URL. An og:type containing neither word
         * downloads nothing and leaves success unchanged. A URL that is empty or malformed throws
         * MalformedURLException before anything is enqueued.
         */
        private void downloadWithOldMethod() throws MalformedURLException {
            notificationManager.cancel(notificationId);
            String displaySrc = "";
            String videoURL = "";
            boolean isVideo = false;
            // The epoch-millis string becomes the file's base name.
            String mediaId = System.currentTimeMillis() + "";
            String _property, _content = "";
            Elements _elements;
            _property = "meta[property=og:type]";
            // Jsoup returns an empty string from attr when no element matches, so a page without
            // og:type takes neither branch.
            _content = document.select(_property).attr("content");
            if (_content.contains("photo")) {
                isVideo = false;
                _property = "meta[property=og:image]";
                _elements = document.select(_property);
                if (_elements != null) {
                    displaySrc = _elements.attr("content");
                    success = true;
                } else {
                    success = false;
                }
            } else if (_content.contains("video")) {
                isVideo = true;
                _property = "meta[property=og:video]";
                _elements = document.select(_property);
                if (_elements != null) {
                    videoURL = _elements.attr("content");
                    success = true;
                } else {
                    success = false;
                }
            }
            if (success) {
                if (isVideo) {
                    // These URL objects are built only so that a bad link throws here, before the
                    // download is enqueued.
                    url = new URL(videoURL);
                } else {
                    url = new URL(displaySrc);
                }

                String extension = isVideo ? Constants.MP4 : Constants.JPEG;
                String folderName = isVideo ? Constants.Video : Constants.Photo;
                File file = new File(Util.makeAndGetFolderName(folderName), mediaId + extension);
                // Removes any earlier file with the same name before the download is enqueued to
                // that path.
                if (file.exists()) {
                    file.delete();
                }
                downloadPictureVideo(-1, isVideo ? videoURL : displaySrc,file);
                // A photo is stored with an empty videoURL, and a video with an empty displaySrc.
                savePostInDB(displaySrc, videoURL, isVideo, file);
                success = true;
            }
        }

        /**
         * Storing originalUrl is what lets checkClipboardChanges spot a repeated copy. media_id and
         * date are epoch-millis strings.
         */
        private void savePostInDB(String displaySrc, String videoURL, boolean isVideo, File file) {
            LocalPost localPost = new LocalPost();
            localPost.setFile_path(file.getAbsolutePath());
            localPost.setOriginal_url(originalUrl);
            // media_id and date each read the clock separately, so they can differ by a
            // millisecond.
            localPost.setMedia_id(System.currentTimeMillis() + "");
            localPost.setDisplay_src(displaySrc);
            localPost.setIs_video(isVideo);
            localPost.setVideo_url(videoURL);
            localPost.setDate(System.currentTimeMillis() + "");
            LocalDataSource.getInstance(ClipBoardWatcherService.this).savePostObject(localPost, null);
        }

        /**
         * Runs on the main thread. On failure it reuses notificationId, so a check-your-connection
         * message replaces any progress notification still showing under that id.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!success) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ClipBoardWatcherService.this);
                mBuilder.setContentTitle(getString(R.string.download_start))
                        .setContentText(getString(R.string.check_your_internet_connection))
                        .setSmallIcon(R.drawable.ic_notification);
                notificationManager.notify(notificationId, mBuilder.build());
            }
        }
    }
}
