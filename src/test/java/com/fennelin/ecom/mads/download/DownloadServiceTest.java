package com.fennelin.ecom.mads.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennelin.ecom.mads.service.DownloadService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Downloads are written under external storage, so it must report as mounted.
        ShadowEnvironment.setExternalStorageState("mounted");
        // Drops the DownloadManager singleton so jobs from another test are not seen.
        LoopbackServer.setStatic(DownloadManager.class, "instance", null);
    }

    /**
     * Inflates the notification's RemoteViews and reads a view looked up by resource name. A
     * ProgressBar gives its progress as text, for example "50".
     */
    private String text(Notification n, String id) {
        android.view.View view = n.contentView.apply(app, new FrameLayout(app));
        int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        return view.findViewById(viewId) instanceof ProgressBar
                ? String.valueOf(((ProgressBar) view.findViewById(viewId)).getProgress())
                : ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /**
     * The most recently posted notification, or null if none has been posted.
     */
    private Notification latest() {
        Notification[] all = shadowOf(notifications).getAllNotifications().toArray(new Notification[0]);
        return all.length == 0 ? null : all[all.length - 1];
    }

    /** The done notification, titled with the apk's name, is showing. */
    private boolean done(String apkName) {
        return latest() != null && apkName.equals(String.valueOf(latest().extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void downloadsWithProgressNotificationsOnce() throws Exception {
        // The server sends the first part of the 44,000,000 bytes and waits on hold. The progress
        // notification should therefore stop at 50% until the latch is released.
        byte[] apk = new byte[44000000];
        CountDownLatch hold = new CountDownLatch(1);
        try (LoopbackServer server = new LoopbackServer(0)) {
            server.answerInTwoParts("/files/game", apk, hold);
            DownloadManager.getInstance(app).download(Apk.build(server.url("/files/game")));
            // download() does not fetch anything itself. It starts DownloadService with the
            // add_to_download action.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals("add_to_download", started.getAction());
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create();
            service.startCommand(0, 1);
            // A second start with the same intent must not begin a second download. The single
            // request counted at the end proves it.
            service.startCommand(0, 2);
            LoopbackServer.waitFor(() -> latest() != null && "50%".equals(text(latest(), "notificationPercent")));
            assertEquals("正在下载 - game.apk", text(latest(), "notificationTitle"));
            assertEquals("50", text(latest(), "notificationProgress"));

            hold.countDown();
            LoopbackServer.waitFor(() -> done("game.apk"));
            // The finished file lands in the app's folder under external storage, named after the
            // last path segment.
            File file = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + app.getPackageName() + "/downloads/game.apk");
            assertEquals(44000000, file.length());
            Intent install = shadowOf(latest().contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("file://" + file.getPath(), install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(1, server.count("/files/game"));
            // The job is removed from the list once it finishes.
            assertTrue(((List<?>) LoopbackServer.field(DownloadManager.getInstance(app), "jobs")).isEmpty());
        }
    }

    @Test
    public void serverErrorEndsTheJobWithoutSayingItIsDone() throws Exception {
        try (LoopbackServer server = new LoopbackServer(0)) {
            // A 500 response must end the job without posting any notification.
            server.answer("/files/broken", 500, "down".getBytes());
            Intent intent = new Intent(app, DownloadService.class).setAction("add_to_download")
                    .putExtra("apk", Apk.build(server.url("/files/broken")));
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            LoopbackServer.waitFor(() -> ((List<?>) LoopbackServer.field(DownloadManager.getInstance(app), "jobs")).isEmpty());
            assertNull(latest());
        }
    }
}
