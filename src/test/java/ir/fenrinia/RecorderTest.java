/*
 * Drives the question-recorder screen end to end under Robolectric. Each test grants the
 * microphone permission or leaves it denied, opens the screen and fakes a recording: it writes
 * bytes to the recorder's output path and gives the shadow media player a play length for that
 * file. It then taps buttons and checks labels, visibility and the action button's tag. Timer
 * ticks and playback updates are posted to the main looper, so the helpers advance its clock with
 * idle before each check. The sending tests compare the form's input with the question the test
 * backend stored, and the last test covers the denial and rationale flow.
 */
package ir.fenrinia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest extends AppTest {

    /**
     * Moves the main looper's clock forward by ms and runs every task that became due; idle(0)
     * runs only tasks already due, such as those a click just posted.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Grants RECORD_AUDIO on the shadow application before the screen opens, so the screen's
     * permission check passes; the denial test skips this call.
     */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * setup() takes the screen through create, start and resume, so the intro dialog and any
     * permission request have already happened when this returns.
     */
    static QuRecorderActivity open() {
        Intent i = new Intent(G.contex, QuRecorderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(QuRecorderActivity.class, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Clicks a view and runs what the click posted, then returns the action button's tag, which
     * the tests read as the recorder's state: 0 idle, 1 recording, 2 stopped, 3 playing.
     */
    static Object tap(QuRecorderActivity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
        return a.findViewById(R.id.actionBtn).getTag();
    }

    /** Records (the test writes the file in the folder the screen made for the recorder); returns the file. */
    static File record(QuRecorderActivity a, int ms) throws Exception {
        tap(a, R.id.actionBtn);
        // The recorder is a private field, read by reflection for the output path the screen gave
        // it; five bytes are written there so the upload has a file of known size.
        Field f = QuRecorderActivity.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        File file = new File(shadowOf((MediaRecorder) f.get(a)).getOutputPath());
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        // Registers the file with ShadowMediaPlayer as lasting ms milliseconds with no preparation
        // delay, so later playback reports that duration (5000 gives a seek bar maximum of 5000).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    /** Drawer item, intro dialog, record with countdown, stop, play, next, send, tracking code, copy, reset. */
    @Test
    public void recordsAndSendsQuestionFromDrawer() throws Exception {
        grant();
        mainActivity main = (mainActivity) launch().get();
        // The drawer is opened and the looper run for 500 ms so its list rows exist before they
        // are searched.
        main.drawer.openDrawer();
        idle(500);
        RecyclerView list = main.drawer.getRecyclerView();
        // Clicks the row whose title matches this exact text, double space included; rows whose
        // name view is missing are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (name != null && name.getText().toString().equals("مشاوره  رایگان")) row.performClick();
        }
        // The row click only records an intent on the shadow activity; the recorder screen is then
        // built from that same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QuRecorderActivity.class.getName(), started.getComponent().getClassName());
        QuRecorderActivity a = Robolectric.buildActivity(QuRecorderActivity.class, started).setup().get();
        // On this first visit the intro dialog opens by itself and is dismissed before the
        // screen's buttons are used.
        MaterialDialog intro = dialog();
        assertTrue(intro.isShowing());
        assertEquals(a.getString(R.string.qu_first), intro.getContentView().getText().toString());
        intro.dismiss();

        assertEquals("02:00", text(a, R.id.timerLbl));
        File file = record(a, 5000);
        assertEquals(1, a.findViewById(R.id.actionBtn).getTag());
        // Waits for real timer ticks: each tick takes one second off, so the label goes 02:00,
        // 01:59, 01:58 while the tag stays 1.
        waitFor(() -> text(a, R.id.timerLbl).equals("01:59"));
        waitFor(() -> text(a, R.id.timerLbl).equals("01:58"));
        // Stop (2), then play (3); after one second of playback the seek bar is shown and the
        // label shows the play position, 00:01, instead of the countdown.
        assertEquals(2, tap(a, R.id.actionBtn));
        assertEquals(3, tap(a, R.id.actionBtn));
        idle(1000);
        assertEquals(View.VISIBLE, vis(a, R.id.seekBar));
        assertEquals("00:01", text(a, R.id.timerLbl));

        tap(a, R.id.nextBtn);
        assertEquals(View.VISIBLE, vis(a, R.id.tb2));
        ((EditText) a.findViewById(R.id.edtContentQu)).setText("فرزندم شب ها دیر می خوابد");
        ((EditText) a.findViewById(R.id.edtPhone)).setText("09120000000");
        // Sending runs asynchronously, so the test waits until the latest dialog holds txtCode
        // before reading the server's stored question.
        tap(a, R.id.nextBtn2);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtCode) != null);
        JsonObject q = server.questions.get(0);
        assertEquals("فرزندم شب ها دیر می خوابد", q.get("content").getAsString());
        assertEquals("09120000000", q.get("phhone").getAsString());
        // The upload carries the recording file's own name and its five-byte length.
        assertEquals(file.getName(), q.get("file").getAsString());
        assertEquals(file.length(), q.get("size").getAsLong());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(q.get("code").getAsString(), ((TextView) done.findViewById(R.id.txtCode)).getText().toString());
        // The actionId button copies the tracking code to the clipboard.
        done.findViewById(R.id.actionId).performClick();
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(q.get("code").getAsString(), cb.getPrimaryClip().getItemAt(0).getText().toString());
        // Closing the result dialog resets the screen: recording panel back, tag 0, countdown
        // 02:00 and the summary field emptied.
        done.dismiss();
        idle(0);
        assertEquals(View.VISIBLE, vis(a, R.id.tb1));
        assertEquals(View.GONE, vis(a, R.id.tb2));
        assertEquals(0, a.findViewById(R.id.actionBtn).getTag());
        assertEquals("02:00", text(a, R.id.timerLbl));
        assertEquals("", text(a, R.id.edtContentQu));
        // The toolbar's home item finishes the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    /** Play shows the seek bar and position in any zone, a user seek moves it, the end of playback and a tap stop it, cancel resets. */
    @Test
    public void playSeekStopAndCancel() throws Exception {
        // Tehran has a half-hour offset, so a position label built from zone-dependent time would
        // show the wrong minutes; a later check makes sure playback leaves this default zone
        // unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        grant();
        QuRecorderActivity a = open();
        record(a, 5000);
        assertEquals(2, tap(a, R.id.actionBtn));
        // Stopping alone keeps the seek bar hidden; only playback shows it.
        assertEquals(View.INVISIBLE, vis(a, R.id.seekBar));
        assertEquals(3, tap(a, R.id.actionBtn));
        SeekBar bar = a.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5000, bar.getMax());
        assertEquals("00:00", text(a, R.id.timerLbl));
        // A user seek to 3000 ms updates the label at once: 3000 / 1000 = 3 s, shown as 00:03.
        a.onProgressChanged(bar, 3000, true);
        assertEquals("00:03", text(a, R.id.timerLbl));
        // One second later the player has moved past 3000; 1.5 s after that, 2.5 s after the seek,
        // it has passed the 5000 ms end, so completion stops playback and the tag returns to 2.
        idle(1000);
        assertTrue(bar.getProgress() > 3000);
        idle(1500);
        assertEquals(2, a.findViewById(R.id.actionBtn).getTag());
        // Playing again and then tapping stops playback by hand, and the playback updater must no
        // longer be queued on mHandlerP.
        assertEquals(3, tap(a, R.id.actionBtn));
        assertEquals(2, tap(a, R.id.actionBtn));
        assertFalse(a.mHandlerP.hasCallbacks(a.playbackUpdater));
        assertEquals("Asia/Tehran", TimeZone.getDefault().getID());
        // Cancel discards the recording and restores the first prompt, hides the cancel button and
        // seek bar, and a new recording can start and stop afterwards.
        assertEquals(0, tap(a, R.id.cancleBtn));
        assertEquals("02:00", text(a, R.id.timerLbl));
        assertEquals(a.getString(R.string.QuF1), text(a, R.id.actionTxt));
        assertEquals(View.INVISIBLE, vis(a, R.id.cancleBtn));
        assertEquals(View.INVISIBLE, vis(a, R.id.seekBar));
        assertEquals(1, tap(a, R.id.actionBtn));
        assertEquals(2, tap(a, R.id.actionBtn));
    }

    /** The countdown runs 01:59 .. 00:00 one tick a time, and the tick after 00:00 stops the recording. */
    @Test
    public void countdownEndStopsRecording() throws Exception {
        grant();
        QuRecorderActivity a = open();
        record(a, 5000);
        // The real timer is cancelled so that only this test drives the ticks.
        a.qTimer.cancel();
        TimerTask tick = null;
        // Searches the numbered nested classes QuRecorderActivity$1, $2, ... for the first
        // TimerTask and builds it with the activity and a one-element array holding 120, the
        // seconds left; if none is found, Class.forName throws once the numbers run out.
        for (int n = 1; tick == null; n++) {
            Class<?> c = Class.forName(QuRecorderActivity.class.getName() + "$" + n);
            if (TimerTask.class.isAssignableFrom(c)) {
                Constructor<?> k = c.getDeclaredConstructors()[0];
                k.setAccessible(true);
                tick = (TimerTask) k.newInstance(a, new int[]{120});
            }
        }
        // 120 runs count down from 01:59 to 00:00, for example s = 75 formats as 01:15, and
        // recording goes on (tag 1) through all of them.
        for (int s = 119; s >= 0; s--) {
            tick.run();
            idle(0);
            assertEquals(String.format("%02d:%02d", s / 60, s % 60), text(a, R.id.timerLbl));
            assertEquals(1, a.findViewById(R.id.actionBtn).getTag());
        }
        // The 121st run, with no time left, stops the recording: tag 2, the stopped prompt, the
        // next button and the seek bar shown, and playback can then start.
        tick.run();
        idle(0);
        assertEquals(2, a.findViewById(R.id.actionBtn).getTag());
        assertEquals(a.getString(R.string.QuF3), text(a, R.id.actionTxt));
        assertEquals(View.VISIBLE, vis(a, R.id.nextBtn));
        assertEquals(View.VISIBLE, vis(a, R.id.seekBar));
        assertEquals(3, tap(a, R.id.actionBtn));
    }

    /** Empty summary: only the toast, nothing sent; a failed send gives the retry box, whose retry sends it; the form's cancel resets. */
    @Test
    public void sendValidationFailureAndCancel() throws Exception {
        grant();
        QuRecorderActivity a = open();
        record(a, 5000);
        tap(a, R.id.actionBtn);
        tap(a, R.id.nextBtn);
        ((EditText) a.findViewById(R.id.edtPhone)).setText("0912");
        // Keeps the latest dialog so the check below can prove that no new one opened.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(a, R.id.nextBtn2);
        // An empty summary gives only this toast: no call is queued or running on the client and
        // no dialog opens.
        assertEquals("لطفا خلاصه ی سوال را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, msaOkHttp.client.dispatcher().queuedCallsCount() + msaOkHttp.client.dispatcher().runningCallsCount());
        assertTrue(before == ShadowDialog.getLatestDialog());

        OkHttpClient up = msaOkHttp.client;
        // From here every request fails with an IOException from the interceptor, so the send
        // shows the connection-error dialog and the server stores nothing.
        msaOkHttp.client = up.newBuilder().addInterceptor(c -> { throw new IOException("down"); }).build();
        ((EditText) a.findViewById(R.id.edtContentQu)).setText("سوال");
        tap(a, R.id.nextBtn2);
        waitFor(() -> "خطا در ارتباط".equals(dialog().getTitleView().getText().toString()));
        assertTrue(server.questions.isEmpty());
        // The working client is restored before the retry, so the positive button's new send
        // reaches the server.
        msaOkHttp.client = up;
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtCode) != null);
        assertEquals("سوال", server.questions.get(0).get("content").getAsString());
        ShadowDialog.getLatestDialog().dismiss();

        // Records and stops a new take, then opens the form; the form's own cancel returns tag 0,
        // hides tb2 and clears the phone field.
        tap(a, R.id.actionBtn);
        tap(a, R.id.actionBtn);
        tap(a, R.id.nextBtn);
        ((EditText) a.findViewById(R.id.edtPhone)).setText("0912");
        assertEquals(0, tap(a, R.id.cancleBtn2));
        assertEquals(View.GONE, vis(a, R.id.tb2));
        assertEquals("", text(a, R.id.edtPhone));
    }

    /** Microphone denied: the screen closes with its toast; after a denial it explains first; the intro shows on the first visit only. */
    @Test
    public void deniedMicrophoneClosesAndIntroShowsOnce() throws Exception {
        // Without a grant, opening the screen requests RECORD_AUDIO and still shows the intro.
        QuRecorderActivity a = open();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, req.requestedPermissions[0]);
        assertEquals(a.getString(R.string.qu_first), dialog().getContentView().getText().toString());
        // Counts the dialogs shown so far, so the second visit can be checked to add exactly one,
        // the explanation, and not the intro again.
        int shown = ShadowDialog.getShownDialogs().size();
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        assertEquals("لطفا درخواست دسترسی برنامه را قبول کنید.", ShadowToast.getTextOfLatestToast());

        // With the rationale flag set, the screen first explains and requests nothing until the
        // explanation's positive button is pressed; a grant then keeps the screen open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        QuRecorderActivity b = open();
        assertNull(shadowOf(b).getLastRequestedPermission());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        req = shadowOf(b).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, req.requestedPermissions[0]);
        b.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(b.isFinishing());
    }
}
