/*
 * Drives the post screen's audio and premium features against the stub backend, with Robolectric
 * shadows standing in for the device's download manager, download provider and media player. A
 * test opens showContentActivity through show(), which waits for the loading view to go, then taps
 * a fab and answers the dialogs. finishDownload plays the device's part by writing the file,
 * marking the request successful, registering the media's length and broadcasting completion. The
 * free-listen record is the JSON array in the external file "aa", read and written through G's
 * helpers. Statics shared across tests are G's flags, the billing stub's reported purchase and the
 * list of opened screens, all of which reset() returns to a fresh state.
 */
package ir.fenrinia;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.bazaar.billing.BazaarBilling;
import com.persianProgrammerGithub.JustifiedTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

import ir.fenrinia.Views.sh_audio_view;
import ir.fenrinia.db.PostProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow named here replaces Robolectric's own Request shadow for every test in this class, so
 * public-folder destinations land under external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPremiumTest.LegacyStorageRequest.class)
public class AudioPremiumTest extends AppTest {

    @After
    public void reset() {
        // isDestroyed is checked because some tests, such as the first, destroy their screen
        // themselves, and a screen must not be destroyed twice.
        for (ActivityController<showContentActivity> c : screens) // as the process ends: no view polls on into the next test
            if (!c.get().isDestroyed()) c.destroy();
        // The list is static and would otherwise keep growing across tests.
        screens.clear();
        // Passing null means no purchase is reported, so the purchase reported in
        // premiumOnlyThroughPurchase does not carry into later tests.
        BazaarBilling.reportPurchase(null);
        // Both flags are static, so they would outlive the test in the same JVM; a new process
        // starts with both false.
        G.isOffline = G.isIsOfflineError = false;
    }

    /** The device's DownloadManager for a legacy-storage app (targetSdk 28): any public folder may hold the file. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the real Request this shadow stands for; returning it keeps the real
         * method's builder-style chaining.
         */
        @RealObject DownloadManager.Request real;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType); // as the device does; the host's shadow would put "/Rm/..." at the root
            // The folder is created here so that finishDownload's Files.write finds its parent
            // directory.
            dir.mkdirs();
            // Records dir plus subPath as the destination that file(id) reads back; for post 101's
            // answer audio the path ends in "/Rm/dordane/101.mp3".
            setDestinationFromBase(dir, subPath);
            return real;
        }
    }

    /** The device's download provider: serves a finished download's file. */
    public static class DeviceDownloads extends ContentProvider {
        /**
         * The download id is the last segment of the content URI. ParcelFileDescriptor.open throws
         * FileNotFoundException if finishDownload has not yet written the file.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * These remaining members are the abstract ones ContentProvider requires; they hold no
         * data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * ShadowDownloadManager numbers requests from 0 in the order they are enqueued, so request(0)
     * is the first download a test started and request(1) the second.
     */
    static DownloadManager.Request request(long id) {
        return shadowOf(G.downloadManager).getRequest(id);
    }

    /**
     * The same path serves to assert where the app asked to save, to write the file, and to delete
     * it.
     */
    static File file(long id) {
        return new File(shadowOf(request(id)).getDestination().getPath());
    }

    /** The device's part: the download finishes, its file is written and the media player knows it. */
    static void finishDownload(long id) throws Exception {
        // Registers the provider under the authority "downloads", so content URIs for finished
        // downloads resolve to DeviceDownloads.openFile.
        Robolectric.setupContentProvider(DeviceDownloads.class, "downloads");
        // One byte is enough: the shadow media player takes its length from the registered
        // MediaInfo, not from the file's bytes, so the file only has to exist.
        Files.write(file(id).toPath(), new byte[]{1});
        // The status is set before the broadcast, so the request already reads as successful when
        // the completion is handled.
        shadowOf(request(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The duration is 95000 ms with no preparation delay; 95 s is 1 min 35 s, which is why the
        // labels end in "01:35".
        ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(95000, 0));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The media player's source for a download: the local file the download manager reports. */
    static DataSource source(long id) {
        Cursor c = G.downloadManager.query(new DownloadManager.Query().setFilterById(id));
        c.moveToFirst();
        // ShadowMediaPlayer keys media info and exceptions by DataSource, so the key is built from
        // the same local filename the download manager reports.
        return DataSource.toDataSource(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
    }

    static showContentActivity open(String id) throws Exception {
        return show(new Intent(G.contex, showContentActivity.class).putExtra("id", id));
    }

    /**
     * The most recent controller, kept so a test can drive its lifecycle, as the first test does
     * with pause, stop and destroy.
     */
    static ActivityController<showContentActivity> screen;
    /**
     * Every controller opened here, so reset() can destroy any that a test left alive.
     */
    static final List<ActivityController<showContentActivity>> screens = new ArrayList<>();

    static showContentActivity show(Intent i) throws Exception {
        screen = Robolectric.buildActivity(showContentActivity.class, i).setup();
        screens.add(screen);
        showContentActivity a = screen.get();
        // Waits until the loading view is gone, which these tests treat as the post being shown;
        // returning earlier would race with the fetch.
        waitFor(() -> a.findViewById(R.id.ViewLoading).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Reflection reaches the private fields the tests inspect, such as mediaPlayer and
     * myTimerCheckDownload.
     */
    static Object field(sh_audio_view v, String name) throws Exception {
        Field f = sh_audio_view.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(v);
    }

    /**
     * Text is "elapsed/total" in mm:ss, for example "00:30/01:35".
     */
    static String label(sh_audio_view v) {
        return ((TextView) v.findViewById(R.id.idLabelPlayer)).getText().toString();
    }

    /**
     * Per-post listen count kept by the stub server; the app's listen report raises it.
     */
    int listen(String id) {
        return server.posts.get(id).get("listen").getAsInt();
    }

    /**
     * The OkHttp calls are waited out before the main looper is idled, so callbacks they post
     * there run before the test goes on.
     */
    static void settle() throws Exception {
        waitFor(() -> msaOkHttp.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the post's row saved with dbtype DOWNLOADTYPE; pagecontent holds what the screen
     * reopens offline.
     */
    static Cursor saved(String id) {
        return G.contex.getContentResolver().query(PostProvider.CONTENT_URI, new String[]{"pagecontent"},
                "idserver=? AND dbtype=?", new String[]{id, "" + G.DOWNLOADTYPE}, null);
    }

    /** The answer audio downloads, plays in any zone, seeks, pauses, reports the listen and is saved; the question audio pauses it; leaving releases both. */
    @Test
    public void answerAudioDownloadsPlaysAndIsSaved() throws Exception {
        // A zone with a half-hour offset: the time labels asserted below must still start at 00:00
        // there, and the zone must survive playback unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        showContentActivity a = open("101");
        // fab3 starts the answer audio; the dialog opens with the free listens left, which reads 3
        // here while freeLimitBoundary, with two recorded, reads 1.
        a.findViewById(R.id.fab3).performClick();
        assertTrue(dialog().getContentView().getText().toString().startsWith("3 "));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The answer audio is fetched as FILE_URL plus the id and "_v1_a2.mp3", while the question
        // audio uses "_v1_b.mp3".
        assertEquals(G.FILE_URL + "101_v1_a2.mp3", shadowOf(request(0)).getUri().toString());
        assertTrue(file(0).getPath().endsWith("/Rm/dordane/101.mp3"));
        // Confirming recorded the post id in the "aa" list.
        assertEquals("[\"101\"]", G.readFileExternal("", "aa"));

        finishDownload(0);
        // The play button's tag holds its state as these tests show it: 0 not downloaded, 1
        // downloading, 2 ready or paused, 3 playing. The wait also covers the listen report
        // reaching the stub server.
        waitFor(() -> a.Audio1.btnP.getTag().equals(2) && listen("101") > 120);
        Cursor c = saved("101");
        // The saved row's pagecontent must contain the post's answer text from the server's seed.
        assertTrue(c.moveToFirst() && c.getString(0).contains(server.posts.get("101").get("a").getAsString()));

        a.Audio1.btnP.performClick();
        assertEquals("00:00/01:35", label(a.Audio1));
        // waitFor idles the main looper in 50 ms steps, which lets the label's updates run until
        // one second has passed.
        waitFor(() -> label(a.Audio1).equals("00:01/01:35"));
        // The listener is called directly with 30000 ms and fromUser true; the label moves to
        // 00:30 at once, with no looper step.
        shadowOf(a.Audio1.seekbar).getOnSeekBarChangeListener().onProgressChanged(a.Audio1.seekbar, 30000, true);
        assertEquals("00:30/01:35", label(a.Audio1));
        // Pausing returns the tag to 2; the next click resumes it, so Audio1 is playing when the
        // question audio starts.
        a.Audio1.btnP.performClick();
        assertEquals(2, a.Audio1.btnP.getTag());
        a.Audio1.btnP.performClick();

        a.findViewById(R.id.fab4).performClick();
        assertEquals(G.FILE_URL + "101_v1_b.mp3", shadowOf(request(1)).getUri().toString());
        finishDownload(1);
        waitFor(() -> a.Audio2.btnP.getTag().equals(2));
        a.Audio2.btnP.performClick();
        // Starting Audio2 makes Audio1 pause, which its tag of 2 shows; the views reach each other
        // through setPausEvent on EventBus.
        assertEquals(3, a.Audio2.btnP.getTag());
        assertEquals(2, a.Audio1.btnP.getTag());
        assertEquals("Asia/Tehran", TimeZone.getDefault().getID());
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(a.Audio1) || EventBus.getDefault().isRegistered(a.Audio2));
        // END is the MediaPlayer state after release(), so leaving the screen released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(a.Audio2, "mediaPlayer")).getState());
    }

    /** Rule: a failed download stops its checks and can be retried; an unreadable file can be tapped again; a file gone from storage is offered for download again. */
    @Test
    public void audioFailures() throws Exception {
        showContentActivity a = open("101");
        a.findViewById(R.id.fab3).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Failing request 0 lets the view's periodic download check see it and return the tag to
        // 0.
        shadowOf(request(0)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> a.Audio1.btnP.getTag().equals(0));
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which is how
        // this proves the checks stopped.
        try {
            ((Timer) field(a.Audio1, "myTimerCheckDownload")).schedule(new TimerTask() { public void run() { } }, 0);
            fail("a failed download is still checked");
        } catch (IllegalStateException cancelled) {
        }
        a.Audio1.btnP.performClick();
        // The retry enqueues a new download, request 1, and the tag shows downloading.
        assertEquals(1, a.Audio1.btnP.getTag());
        finishDownload(1);
        // The exception is registered before waitFor idles the looper, so it is in place before
        // the completion broadcast is handled and the player opens the file.
        ShadowMediaPlayer.addException(source(1), new IOException("unreadable"));
        waitFor(() -> a.Audio1.btnP.getTag().equals(2));
        a.Audio1.btnP.performClick();
        a.Audio1.btnP.performClick();
        // After two taps on the unreadable file the tag is back at 2, so it can be tapped again.
        assertEquals(2, a.Audio1.btnP.getTag());
        assertTrue(file(1).delete());
        // Reopening the post after the file is deleted shows it as not downloaded.
        assertEquals(0, open("101").Audio1.btnP.getTag());
    }

    /** The drawer's premium item leads to billing, which finds no purchase; offer codes go to checkoffers.php. */
    @Test
    public void premiumItemAndOfferCodes() throws Exception {
        mainActivity main = (mainActivity) launch().get();
        // Request code 112 with result 0 (PERMISSION_GRANTED) grants storage; settle() then lets
        // the startup calls finish.
        main.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        settle();
        // Drawer item 101 is the premium item; its dialog's negative button leads to the restore
        // path.
        main.drawer.setSelection(101, true);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent restore = started();
        assertTrue(restore.getBooleanExtra("restore", false));
        // Robolectric records started activities but does not run them, so the billing activity is
        // built from the recorded intent.
        Robolectric.buildActivity(inAppBillingActivity.class, restore).setup();
        assertEquals("خریدی برای شما پیدا نشد.", ShadowToast.getTextOfLatestToast());
        assertFalse(G.PREMIUM);

        main.drawer.setSelection(101, true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The stub backend maps this code to the SKU "premium_off50", which the app stores in
        // SKUPRE before starting the billing activity.
        dialog().getInputEditText().setText("TAKHFIF50");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "premium_off50".equals(G.preferenceManager.getString("SKUPRE", null)));
        assertEquals(main.getString(R.string.sucOfferreq), ShadowToast.getTextOfLatestToast());
        Intent buy = started();
        assertEquals(inAppBillingActivity.class.getName(), buy.getComponent().getClassName());

        main.drawer.setSelection(101, true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        dialog().getInputEditText().setText("NOPE");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // An unknown code gets an answer dialog; the wait is needed because the answer comes over
        // the network.
        waitFor(() -> dialog().getContentView().getText().toString().contains("کانال تلگرام"));
    }

    /** A downloaded post is listed from the drawer and opens from the database with the server stopped, no failure box. */
    @Test
    public void downloadedQuestionOpensOffline() throws Exception {
        // The question text is read now, before the server is stopped.
        String q = server.posts.get("105").get("q").getAsString();
        showContentActivity a = open("105");
        a.findViewById(R.id.fab3).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        finishDownload(0);
        // One saved row means the finished download stored the post.
        waitFor(() -> saved("105").getCount() == 1);

        mainActivity main = (mainActivity) launch().get();
        settle();
        // Drawer item 1 lists the downloaded posts; its activity is built from the intent the
        // drawer started.
        main.drawer.setSelection(1, true);
        showMoreActivity more = Robolectric.buildActivity(showMoreActivity.class, started()).setup().get();
        assertEquals(q, more.questionsFragment.a1.recyclerView.ItemsArr.get(0).QuStr);
        server.stop();
        // The dialog count is taken before opening, so a failure box shown later would raise it.
        int shown = ShadowDialog.getShownDialogs().size();
        // A view holder exists only after the RecyclerView has laid out, so the click waits for
        // it.
        waitFor(() -> more.questionsFragment.a1.recyclerView.recyclerListView.findViewHolderForAdapterPosition(0) != null);
        more.questionsFragment.a1.recyclerView.recyclerListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardviewlistview).performClick();
        showContentActivity off = show(started());
        assertEquals(q, ((JustifiedTextView) off.findViewById(R.id.txtContent)).getText().toString());
        // settle() lets any network call of the offline screen fail and report before the dialog
        // count is compared.
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Rule: one listen left at freeNum-1; at freeNum the premium dialog and a disabled menu; a listened post stays free. */
    @Test
    public void freeLimitBoundary() throws Exception {
        // Two listens recorded leaves one free listen, so the dialog below starts with "1 ".
        G.writeFileExternal("", "aa", "[\"1\",\"2\"]");
        open("102").findViewById(R.id.fab3).performClick();
        assertTrue(dialog().getContentView().getText().toString().startsWith("1 "));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The new post id is appended after the existing ones.
        assertEquals("[\"1\",\"2\",\"102\"]", G.readFileExternal("", "aa"));

        showContentActivity b = open("103");
        b.findViewById(R.id.fab3).performClick();
        // With three recorded, a new post gets the premium message instead of the download dialog.
        assertEquals(b.getString(R.string.contentP), dialog().getContentView().getText().toString());
        assertFalse(b.findViewById(R.id.t1fab).isEnabled());
        // Only the request for 102 exists: the blocked tap on 103 enqueued nothing.
        assertEquals(1, shadowOf(G.downloadManager).getRequestCount());

        finishDownload(0);
        showContentActivity c = open("102");
        int shown = ShadowDialog.getShownDialogs().size();
        c.findViewById(R.id.fab3).performClick();
        // A post already in the list needs no dialog, and its player is shown.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, c.Audio1.getVisibility());
    }

    /** Rule: the question audio ("<id>_2") needs no free listen and reports the post's own id. */
    @Test
    public void questionAudioIsFreeAndRecordsThePostId() throws Exception {
        // Three listens recorded is the limit, yet the question audio still downloads without a
        // dialog.
        G.writeFileExternal("", "aa", "[\"1\",\"2\",\"3\"]");
        showContentActivity a = open("1024");
        a.findViewById(R.id.fab4).performClick();
        assertEquals(G.FILE_URL + "1024_v1_b.mp3", shadowOf(request(0)).getUri().toString());
        // The question audio is saved under the id with "_2".
        assertTrue(file(0).getPath().endsWith("/Rm/dordane/1024_2.mp3"));
        finishDownload(0);
        waitFor(() -> listen("1024") > 0);
        // The list is unchanged even though the listen for 1024 was reported.
        assertEquals("[\"1\",\"2\",\"3\"]", G.readFileExternal("", "aa"));
    }

    /** Rule: PREMIUM and the lifted limit come only from a purchase the billing service reports. */
    @Test
    public void premiumOnlyThroughPurchase() throws Exception {
        G.writeFileExternal("", "aa", "[\"1\",\"2\",\"3\"]");
        open("104").findViewById(R.id.fab3).performClick();
        // These two dialog answers lead to the billing activity's intent.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent buy = started();
        Robolectric.buildActivity(inAppBillingActivity.class, buy).setup();
        // With no purchase reported, billing fails and neither the static flag nor the stored
        // preference is set.
        assertEquals("خرید انجام نشد.", ShadowToast.getTextOfLatestToast());
        assertFalse(G.PREMIUM || G.preferenceManager.getBoolean("PREMIUM", false));
        showContentActivity b = open("104");
        b.findViewById(R.id.fab3).performClick();
        // The limit still holds after the failed purchase.
        assertEquals(b.getString(R.string.contentP), dialog().getContentView().getText().toString());

        BazaarBilling.reportPurchase("premium");
        // The same intent again, now with a purchase reported, sets both the flag and the
        // preference.
        Robolectric.buildActivity(inAppBillingActivity.class, buy).setup();
        assertTrue(G.PREMIUM && G.preferenceManager.getBoolean("PREMIUM", false));
        showContentActivity c = open("104");
        int shown = ShadowDialog.getShownDialogs().size();
        c.findViewById(R.id.fab3).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Request 0 is this download, since none of the earlier taps on 104 enqueued one.
        finishDownload(0);
        waitFor(() -> c.Audio1.btnP.getTag().equals(2));
    }
}
