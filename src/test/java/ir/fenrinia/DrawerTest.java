/*
 * Exercises the main screen's drawer items, dialogs, help overlays and push broadcasts against the
 * stub backend. Each test starts mainActivity through start(), which can first clear the server's
 * startup notice so that no notice dialog gets in the way. Drawer items are selected by their
 * identifiers; the test then reads the latest dialog through dialog() or the next started intent
 * through next() or started(). Help overlays are found by scanning the window's decor view for
 * mCase children. Server-side effects are checked on the stub's users, avatars, regIds, notice and
 * request log.
 */
package ir.fenrinia;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    static void click(DialogAction action) {
        dialog().getActionButton(action).performClick();
    }

    /**
     * Each call takes the next recorded intent, so calls must follow the order in which the
     * activity started them.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Help overlays are attached as direct children of the decor view, so only that level is
     * scanned, in child order.
     */
    static List<mCase> overlays(Activity a) {
        List<mCase> l = new ArrayList<>();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof mCase) l.add((mCase) decor.getChildAt(i));
        return l;
    }

    mainActivity start(boolean notice) throws Exception {
        // With no notice on the server, the startup call returns none and no notice dialog opens
        // over the screen.
        if (!notice) server.notice = null;
        return (mainActivity) launch().get();
    }

    static void back(Activity a) {
        // Only a key-down is dispatched; exitDialog shows that this alone brings up the exit
        // dialog.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Header opens the profile; avatar picked, cropped, saved, shown; OK updates server, "mid", header. */
    @Test
    public void profileWithAvatar() throws Exception {
        mainActivity a = start(false);
        // Clicking the drawer header opens the profile dialog.
        a.headerResult.getView().performClick();
        MaterialDialog d = dialog();
        ((EditText) d.getCustomView().findViewById(R.id.etProfile)).setText("مریم");
        d.getCustomView().findViewById(R.id.imgAvatar).performClick();
        // Tapping the avatar starts a chooser for a result, which the test answers by hand.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        File picked = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40x40 PNG, so the file returned as the picked image can be decoded.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // return-data true means the cropped bitmap comes back in the result's "data" extra, which
        // the next result supplies.
        assertTrue(crop.getBooleanExtra("return-data", false));
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(new File(a.getExternalFilesDir(null), "Avatar.png").length() > 0);
        ImageView avatar = d.getCustomView().findViewById(R.id.imgAvatar);
        assertEquals(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        long saved = new File(a.getExternalFilesDir(null), "Avatar.png").length();
        // A result for code 100 without a "data" bitmap leaves both the saved file and the shown
        // avatar as they were.
        a.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("return-data", true));
        assertEquals(saved, new File(a.getExternalFilesDir(null), "Avatar.png").length());
        assertEquals(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "مریم".equals(G.nameMeUser));
        String id = G.idMeUser;
        assertEquals("مریم", server.users.get(id));
        assertTrue(server.avatars.get(id) > 0);
        // The request log shows one call sent idUser=0.
        assertTrue(server.log.toString().contains("idUser=0"));
        // The user's id is kept in the private file "mid".
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "mid").toPath())).contains(id));
        TextView name = a.headerResult.getView().findViewById(R.id.material_drawer_account_header_name);
        assertEquals("مریم", name.getText().toString());
    }

    /** Question count in the drawer; startup notice with title, content, buttons; action 3 opens the post. */
    @Test
    public void countAndStartupNotice() throws Exception {
        mainActivity a = start(true);
        // The label of item 102 carries the stub's post count in parentheses; it is waited for
        // because the count arrives over the network.
        waitFor(() -> ((PrimaryDrawerItem) a.drawer.getDrawerItem(102)).getName().getText().equals("همه پرسش ها (" + server.posts.size() + ")"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog d = dialog();
        assertEquals("خوش آمدید", d.getTitleView().getText().toString());
        assertEquals(server.notice.get("content").getAsString(), ((TextView) d.getCustomView().findViewById(R.id.content_txt)).getText().toString());
        assertEquals("بعدا", d.getActionButton(DialogAction.NEGATIVE).getText().toString());
        assertEquals("مشاهده", d.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The positive button runs the notice's action 3, which opens the post whose id the notice
        // holds, here "105".
        click(DialogAction.POSITIVE);
        Intent post = next(a);
        assertEquals(showContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("105", post.getStringExtra("id"));
    }

    /** The first visit shows the main help sequence item by item; the next visit does not. */
    @Test
    public void helpShownOnce() throws Exception {
        mainActivity a = start(false);
        waitFor(() -> overlays(a).size() == 1);
        assertEquals(a.getString(R.string.tt1), overlays(a).get(0).contentText.getText().toString());
        // Each overlay appears only after the one before is dismissed, so each step waits; five
        // dismissals empty the sequence.
        for (int i = 0; i < 5; i++) {
            waitFor(() -> overlays(a).size() == 1);
            overlays(a).get(0).dismissButton.performClick();
        }
        // Idling for a second gives any delayed overlay the chance to appear before the check that
        // none remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlays(a).isEmpty());
        mainActivity b = start(false);
        // Three get_first_notification requests in the log mark the second screen's startup calls
        // as having reached the server.
        waitFor(() -> server.log.stream().filter(l -> l.startsWith("get_first_notification")).count() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlays(b).isEmpty());
    }

    /** Radio tab whose share action shares the page; about; Telegram; Bazaar rating; share the app. */
    @Test
    public void links() throws Exception {
        mainActivity a = start(false);
        // Item 5 opens a custom tab whose action button carries a PendingIntent that shares the
        // page.
        a.drawer.setSelection(5, true);
        Intent tab = next(a);
        String url = tab.getDataString();
        assertTrue(url.startsWith("http://webapp.iranseda.ir/Radio.aspx"));
        PendingIntent share = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        // The page URL is passed as the fill-in data when the PendingIntent is sent.
        share.send(a, 0, new Intent().setData(Uri.parse(url)));
        // An always-true condition just idles the main looper once, so the share runs.
        waitFor(() -> true);
        Intent chooser = started();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        a.drawer.setSelection(6, true);
        assertEquals("درباره ما", dialog().getTitleView().getText().toString());
        // Items 6 to 9 are about, the channel link, rating and sharing the app.
        a.drawer.setSelection(7, true);
        assertEquals("https://telegram.me/joinchat/EXAMPLE_INVITE", next(a).getDataString());
        a.drawer.setSelection(8, true);
        Intent rate = next(a);
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=ir.fenrinia", rate.getDataString());
        // The rating intent is bound to the store's package, so no other app answers it.
        assertEquals("com.farsitel.bazaar", rate.getPackage());
        a.drawer.setSelection(9, true);
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("cafebazaar.ir/app/?id=ir.fenrinia"));
    }

    /** Back shows the exit dialog; "ثبت نظر" rates; the first exit asks to join the channel, later ones close. */
    @Test
    public void exitDialog() throws Exception {
        mainActivity a = start(false);
        back(a);
        assertEquals(a.getString(R.string.exite), dialog().getTitleView().getText().toString());
        // The negative button of the exit dialog opens the rating page.
        click(DialogAction.NEGATIVE);
        assertEquals("com.farsitel.bazaar", next(a).getPackage());
        back(a);
        click(DialogAction.POSITIVE);
        assertEquals("کانال پرسمان تربیتی", dialog().getTitleView().getText().toString());
        // The first exit does not finish at once: the channel dialog comes first, and its positive
        // button opens the channel and finishes.
        assertFalse(a.isFinishing());
        click(DialogAction.POSITIVE);
        assertEquals("https://telegram.me/example_channel", next(a).getDataString());
        assertTrue(a.isFinishing());
        mainActivity b = start(false);
        back(b);
        click(DialogAction.POSITIVE);
        assertTrue(b.isFinishing());
        // On the second launch the exit finishes straight away and the last dialog is still the
        // exit dialog, so the first-exit state outlived the first screen.
        assertEquals(b.getString(R.string.exite), dialog().getTitleView().getText().toString());
    }

    /** A "registrationComplete" subscribes to "global", sends the stored reg id, only while the screen is shown; a finished download is logged. */
    @Test
    public void pushAndDownloadLog() throws Exception {
        // FirebaseMessaging is a process-wide singleton, so its topics are cleared to start the
        // test empty.
        FirebaseMessaging.getInstance().getTopics().clear();
        server.notice = null;
        ActivityController<? extends Activity> controller = launch();
        mainActivity a = (mainActivity) controller.get();
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("registrationComplete"));
        waitFor(() -> FirebaseMessaging.getInstance().getTopics().contains("global"));
        // Only once a reg id is stored does the next broadcast send it to the server.
        a.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", "reg-77").commit();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("registrationComplete"));
        waitFor(() -> server.regIds.contains("reg-77"));
        controller.pause().resume();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("registrationComplete"));
        waitFor(() -> server.regIds.size() > 1 && msaOkHttp.client.dispatcher().runningCallsCount() == 0);
        // After pause and resume the broadcast is handled once, so exactly two ids reach the
        // server; a receiver registered twice would make it three.
        assertEquals(2, server.regIds.size());
        controller.pause().stop().destroy();
        // sendBroadcast returns false when no receiver matches, so destroy unregistered the
        // receiver.
        assertFalse(LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("registrationComplete")));
        assertFalse(EventBus.getDefault().isRegistered(a));
        // The receiver is called directly with id 42 and writes the id under the log tag "intent".
        new CheckDownloadComplete().onReceive(a, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
        assertTrue(ShadowLog.getLogsForTag("intent").stream().anyMatch(l -> l.msg.equals("42")));
    }

    /** Rule: the profile's OK is enabled only with 3 or more characters. */
    @Test
    public void profileNameNeedsThreeCharacters() throws Exception {
        mainActivity a = start(false);
        // Item 3 opens the same profile dialog as the header.
        a.drawer.setSelection(3, true);
        EditText name = dialog().getCustomView().findViewById(R.id.etProfile);
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        name.setText("مر");
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        // Two characters keep OK disabled, three enable it, and clearing the field disables it
        // again.
        name.setText("مری");
        assertTrue(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        name.setText("");
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    /** Rule: a notice id shows once; a new one's actions 2 (URL), 4 (Bazaar); cancelable "1" closes on cancel. */
    @Test
    public void noticeShownOncePerId() throws Exception {
        start(true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The neutral button closes the notice; ShadowDialog.reset then clears the latest dialog,
        // so the null check below means nothing new was shown.
        click(DialogAction.NEUTRAL);
        ShadowDialog.reset();
        start(true);
        // A log line under "msaFF" marks that the notice response was handled, and the same id
        // brings no dialog.
        waitFor(() -> !ShadowLog.getLogsForTag("msaFF").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        // A new id, cancelable "1" and two actions: action 2 opens the data as a URL, action 4
        // opens the data's store page.
        server.notice.addProperty("id", "4");
        server.notice.addProperty("canelable", "1");
        server.notice.addProperty("action1", "2");
        server.notice.addProperty("data1", "http://app.example/news");
        server.notice.addProperty("action2", "4");
        server.notice.addProperty("data2", "ir.example.other");
        mainActivity c = start(true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is kept in d because dialog() may return another dialog once the buttons have
        // run.
        MaterialDialog d = dialog();
        // The negative button runs action1 and the positive runs action2; neither finishes the
        // screen.
        click(DialogAction.NEGATIVE);
        assertEquals("http://app.example/news", next(c).getDataString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Intent bazaar = next(c);
        assertEquals("bazaar://details?id=ir.example.other", bazaar.getDataString());
        assertEquals("com.farsitel.bazaar", bazaar.getPackage());
        assertFalse(c.isFinishing());
        // Cancelling a notice marked cancelable "1" finishes the activity.
        d.cancel();
        waitFor(c::isFinishing);
    }

    /** Rule: each use of the help item raises and stores HellpNum and replays the main help sequence. */
    @Test
    public void helpItemRaisesHellpNum() throws Exception {
        mainActivity a = start(false);
        waitFor(() -> overlays(a).size() == 1);
        // The first-run overlay is never dismissed, so after the nth use of item 10 there are n+1
        // overlays, and the new one at index n starts at tt1.
        for (int n = 1; n <= 2; n++) {
            a.drawer.setSelection(10, true);
            // HellpNum is stored as a string counting up, "1" and then "2".
            assertEquals("" + n, G.preferenceManager.getString("HellpNum", null));
            int shown = n + 1;
            waitFor(() -> overlays(a).size() == shown);
            assertEquals(a.getString(R.string.tt1), overlays(a).get(n).contentText.getText().toString());
        }
    }
}
