/*
 * Lets the user record a spoken question of up to two minutes and play it back. The user then
 * sends it, with a typed summary and a phone number, to a server and is shown the tracking code
 * that comes back. The action button's tag drives a four-state machine that onClick advances. That
 * machine starts and stops a MediaRecorder, a Timer countdown and a MediaPlayer whose refresh loop
 * runs through mHandlerP. Two panels, tb1 for recording and tb2 for the text form, are swapped by
 * the next and back buttons. onDestroy releases whatever is still held.
 */
package ir.fenrinia;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.fenrinia.ActionBar.actionbar_View;
import ir.fenrinia.Views.mCaseSQ;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class QuRecorderActivity extends AppCompatActivity implements View.OnClickListener , SeekBar.OnSeekBarChangeListener {
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on results
     * that carry this value.
     */
    private static final int REQUEST_RECORD_AUDIO = 112;
    /**
     * Set by setFileName in onCreate. Recording, playback and upload all use this one path, so
     * each new recording overwrites the last.
     */
    private static String mFileName = null;
    /**
     * ActionBtn's tag holds the state that onClick reads, and its background icon is changed in
     * step with the tag.
     */
    Button ActionBtn ;
    TextView ActionTxt ;
    TextView TimerTxt ;
    /**
     * Next and cancel for the recording panel. Both stay invisible until a recording has been
     * stopped.
     */
    Button NextBtn , CancleBtn;
    SeekBar seekBar ;
    actionbar_View actionbar_view ;

    /**
     * Created on the main thread, so the playback refresh loop posted here runs on the UI thread.
     */
    final Handler mHandlerP = new Handler();
    EditText EdtContentqu  , edtPhone ; Button sendBtn ,canceleBtn;
    TimerTask timerTask ;
    /**
     * Keeps the running refresh loop so that stopPlaying and onDestroy can remove it from
     * mHandlerP.
     */
    Runnable playbackUpdater ;
    private Toolbar toolbar ;
    /**
     * Recording countdown. It is initialized here so that cancel calls never see null. A cancelled
     * Timer can't take new tasks, so onClick makes a new one for each recording.
     */
    Timer qTimer = new Timer();


    public void setFileName() {
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/Rm/QuRec.mp3";
        // The recorder does not make its folder, which may not exist on a first visit.
        new File(mFileName).getParentFile().mkdirs();
    }

    private MediaRecorder mRecorder = null;
    /**
     * Opens the file at mFileName and starts a one-second refresh loop for the seek bar and the
     * time label. On IOException the button returns to the recorded state with a message.
     */
    private void startPlaying() {
        // A new player is made for each playback. stopPlaying releases it and sets the field back
        // to null.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // When the file ends, the button returns to the recorded state, so the next press
            // plays again from the start.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ActionBtn.setTag(2);
                    ActionBtn.setBackgroundResource(R.drawable.ic_play);
                    stopPlaying();
                }
            });

            // Duration and position are both in milliseconds, so the seek bar's progress maps
            // straight to the player position. For example, a 95-second clip gives a max of 95000.
            seekBar.setMax(mPlayer.getDuration());

            // The first update runs through G.runOnUIThread; later ones repost themselves through
            // mHandlerP.
            G.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // This check keeps the loop away from a released player.
                    if (mPlayer != null) {

                        int mCurrentPosition = mPlayer.getCurrentPosition(); // In milliseconds
                        seekBar.setProgress(mCurrentPosition);
                        Date date = new Date(mCurrentPosition);
                        // Formats the elapsed milliseconds in GMT so the local zone offset can't
                        // shift the minutes. For example, 75000 ms shows as 01:15.
                        java.text.DateFormat fo = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                        fo.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String dateFormatted = fo.format(date);
                        TimerTxt.setText(dateFormatted);
                    }
                    // Reposts itself every 1000 ms through mHandlerP until stopPlaying removes it.
                    mHandlerP.postDelayed(this, 1000);
                    // Stored on each run so that stopPlaying can remove the pending repost.
                    playbackUpdater = this;
                }
            });

        } catch (IOException e) {
            Log.e("msaR", "prepare() failed");
            // Tag and icon are reset so the button shows the recorded state, not playing, after a
            // failed open.
            ActionBtn.setTag(2);
            ActionBtn.setBackgroundResource(R.drawable.ic_play);
            stopPlaying();
            G.showToast("پخش صدا ممکن نشد.", Toast.LENGTH_SHORT);
        }
    }

    private void stopPlaying() {
        // Removing the pending refresh first keeps the loop from posting again once the player is
        // released.
        mHandlerP.removeCallbacks(playbackUpdater);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

    }

    /**
     * Does nothing when no recorder is held, so the next and back buttons can call it whatever the
     * current state.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop() throws when no valid audio was captured, for example when
                // it is stopped right after start. The exception is caught here, and the recorder
                // is released either way.
                mRecorder.stop();
            } catch (Exception e) {
            }
            mRecorder.release();
            mRecorder = null;
            Log.d("msad", "tik");
        }
    }

    /**
     * Sets up the recorder in the order MediaRecorder requires: source, then output format, then
     * file and encoder, then prepare and start. The output is MPEG-4 with AAC audio, written to
     * mFileName.
     */
    private void startRecording() {
        Log.d("msad", "start");
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("msaR", "prepare() failed");
            // Nothing can be recorded: the recorder is let go and the screen goes back to idle.
            mRecorder.release();
            mRecorder = null;
            // onClick scheduled the countdown before calling this method, so it is cancelled here
            // too. onClick(CancleBtn) then puts the tag, icon and labels back to idle.
            qTimer.cancel();
            onClick(CancleBtn);
            G.showToast("ضبط صدا ممکن نشد.", Toast.LENGTH_SHORT);
            return;
        }

        mRecorder.start();

    }

    private MediaPlayer mPlayer = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_RECORD_AUDIO: {
                // grantResults is empty when the request is interrupted, and the length check
                // treats that case as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the microphone granted, G.createFileOwn2 is called and the screen stays
                    // open.
                    G.createFileOwn2("", "aa");
                }else{
                    // Without the permission this screen can't record, so it closes and a toast
                    // asks the user to accept.
                    finish();
                    G.showToast("لطفا درخواست دسترسی برنامه را قبول کنید.", Toast.LENGTH_SHORT);
                }
            }
                break;
        }
    }


    /**
     * Asks only for RECORD_AUDIO. The answer comes back through onRequestPermissionsResult under
     * REQUEST_RECORD_AUDIO.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.RECORD_AUDIO},
                REQUEST_RECORD_AUDIO);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The path is set before the permission flow and the layout, so it is ready before any
        // button can be pressed.
        setFileName();
        // Runtime permissions exist only from API 23; below that no check is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, which happens after an earlier
                // denial, a dialog explains first and its OK button makes the request. Otherwise
                // the request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("دسترسی برای ضبط صوتی .")
                            .setTitle("Permission required");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            makeRequest();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    makeRequest();
                }
            }
        }

        // The permission request is asynchronous, so the layout is built while the prompt is still
        // pending.
        setContentView(R.layout.qu_recorder_layout);

        actionbar_view = (actionbar_View) findViewById(R.id.actionbar);
        // The custom action bar supplies the toolbar used as the support action bar, and its
        // spinner is hidden on this screen.
        actionbar_view.searchViewEnable(actionbar_view.btn2);
        toolbar = actionbar_view.toolbar;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionbar_view.lblTitile.setText("مشاوره رایگان");
        actionbar_view.findViewById(R.id.spinnerACtionBar).setVisibility(View.GONE);

        ActionBtn = (Button) findViewById(R.id.actionBtn);
        NextBtn = (Button) findViewById(R.id.nextBtn);
        CancleBtn = (Button) findViewById(R.id.cancleBtn);


        ActionBtn.setBackgroundResource(R.drawable.ic_rec_icon);

        ActionTxt = (TextView) findViewById(R.id.actionTxt);
        TimerTxt = (TextView) findViewById(R.id.timerLbl);

        ActionTxt.setTypeface(G.tf3);
        ActionBtn.setOnClickListener(this);
        NextBtn.setTypeface(G.tf3);
        CancleBtn.setTypeface(G.tf3);
        NextBtn.setOnClickListener(this);
        CancleBtn.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        // The recording panel starts idle: tag 0, the record icon, and next and cancel hidden.
        CancleBtn.setVisibility(View.INVISIBLE);
        NextBtn.setVisibility(View.INVISIBLE);

        ActionBtn.setTag(0);
        ActionBtn.setBackgroundResource(R.drawable.ic_rec_icon);

        EdtContentqu = (EditText) findViewById(R.id.edtContentQu);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        sendBtn = (Button) findViewById(R.id.nextBtn2);
        canceleBtn = (Button) findViewById(R.id.cancleBtn2);

        EdtContentqu.setTypeface(G.tf3);
        edtPhone.setTypeface(G.tf3);
        sendBtn.setTypeface(G.tf3);
        canceleBtn.setTypeface(G.tf3);
        sendBtn.setOnClickListener(this);
        canceleBtn.setOnClickListener(this);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        // The sequence keyed by G.HellpNum plus "_4" remembers whether this screen's intro has
        // been shown. The intro dialog appears only while hasFired is false, and setFired then
        // marks it as shown.
        mCaseSQ sequence = new mCaseSQ(this, G.HellpNum + "_4");
        sequence.setConfig(config);

        if (!sequence.hasFired()) {
            new MaterialDialog.Builder(this)
                    .title("مشاوره رایگان")
                    .positiveText("باشه")
                    .content(R.string.qu_first)
                    .typeface(G.tf3, G.tf3)
                    .show();
            sequence.setFired();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionBtn: {

                // Tag holds the state: 0 idle, 1 recording, 2 recorded, 3 playing
                switch ((int) v.getTag()) {
                    // Idle to recording. A 120-step countdown is scheduled to start in 120 ms and
                    // tick every second, and then recording starts.
                    case 0 :
                    // A one-element array lets the TimerTask change the count, because locals
                    // captured by inner classes must be effectively final.
                    final int[] NumerTimer = {120};
                        qTimer = new Timer();
                        qTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The count drops before it is shown, so the first tick shows
                                // 01:59 and the 120th shows 00:00. The 121st tick, about 120 s
                                // after the start, goes negative and ends the recording.
                                NumerTimer[0]--;
                                if (NumerTimer[0] >= 0) {
                                    // Views may be touched only on the UI thread, so the label
                                    // update is handed there from the Timer thread.
                                    G.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Seconds become milliseconds and are formatted in
                                            // GMT. For example, 95 gives 95000 ms and shows 01:35.
                                            Date date = new Date(NumerTimer[0] * 1000);
                                            @SuppressLint("SimpleDateFormat") java.text.DateFormat fo = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                                            fo.setTimeZone(TimeZone.getTimeZone("GMT"));
                                            String dateFormatted = fo.format(date);
                                            TimerTxt.setText(dateFormatted);
                                        }
                                    });

                                } else {
                                    // Ends the Timer and its thread. View and recorder changes go
                                    // through G.runOnUIThread because this code runs on the Timer
                                    // thread.
                                    qTimer.cancel();
                                    G.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopRecording();
                                            // Ends in the same state as a manual stop in case 1,
                                            // with the seek bar also shown.
                                            ActionBtn.setTag(2);
                                            ActionBtn.setBackgroundResource(R.drawable.ic_play);
                                            ActionTxt.setText(G.contex.getResources().getString(R.string.QuF3));
                                            NextBtn.setVisibility(View.VISIBLE);
                                            CancleBtn.setVisibility(View.VISIBLE);
                                            seekBar.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }, 120, 1000);

                        // The tag changes before startRecording so that, if prepare fails,
                        // onClick(CancleBtn) can set it back to 0.
                        v.setTag(1);
                        v.setBackgroundResource(R.drawable.ic_stop_rec_icon);
                        ActionTxt.setText(G.contex.getResources().getString(R.string.QuF2));
                        startRecording();
                        break;
                    // Recording to recorded. The countdown is cancelled and the recorder stopped,
                    // and then next and cancel appear.
                    case 1 :
                        v.setTag(2);
                        v.setBackgroundResource(R.drawable.ic_play);
                        ActionTxt.setText(G.contex.getResources().getString(R.string.QuF3));
                        qTimer.cancel();
                        NextBtn.setVisibility(View.VISIBLE);
                        CancleBtn.setVisibility(View.VISIBLE);
                        stopRecording();
                        break;
                    // Recorded to playing. The seek bar is shown from zero and the file is opened;
                    // a failed open sets the tag back to 2 inside startPlaying.
                    case 2 :
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        v.setTag(3);
                        v.setBackgroundResource(R.drawable.ic_stop_play);
                        startPlaying();
                        break;
                    // Playing to recorded. The player is released, and the next press opens it
                    // again from the start.
                    case 3 :
                        v.setTag(2);
                        v.setBackgroundResource(R.drawable.ic_play);
                        stopPlaying();
                        break;
                }
            }
            break;
            // Switches to the form panel. Playback and recording are stopped first because the
            // upload reads the same file.
            case R.id.nextBtn : {
                findViewById(R.id.tb1).setVisibility(View.GONE);
                findViewById(R.id.tb2).setVisibility(View.VISIBLE);

                stopPlaying();
                stopRecording();
            }
            break;
            // Discards the recording and returns to idle. The button shows only after recording
            // has stopped, so only the player may still need releasing. The label goes back to
            // 02:00, matching the 120-second countdown.
            case R.id.cancleBtn:

                ActionBtn.setTag(0);
                ActionBtn.setBackgroundResource(R.drawable.ic_rec_icon);
                ActionTxt.setText(G.contex.getResources().getString(R.string.QuF1));
                NextBtn.setVisibility(View.INVISIBLE);
                CancleBtn.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                TimerTxt.setText("02:00");
                stopPlaying();
                EdtContentqu.setText("");
                edtPhone.setText("");
                break;
            case R.id.nextBtn2 : {
               // The progress dialog is built as not cancelable and is shown only once the summary
               // passes the empty check.
               final MaterialDialog md =  showProgressDialog("مشاوره رایگان" ,"لطفا کمی صبر کنید ..." , false );

                // An empty summary stops the send with a toast. The phone number is not checked.
                if(TextUtils.isEmpty(EdtContentqu.getText())){
                    G.showToast("لطفا خلاصه ی سوال را وارد نمایید", Toast.LENGTH_SHORT);
                    return;
                }

                md.show();
                // Posts the summary, the phone number and the recorded file as the fields content,
                // phhone and file. The JSON reply carries the tracking code under "code".
                new msaOkHttp()
                        .with(this)
                        .url("https://app.example/api2/qusendenmail.php")
                        .addPostParams("content" , "" + EdtContentqu.getText())
                        .addPostParams("phhone" , "" + edtPhone.getText())
                        .addFile("file" , new File(mFileName))
                        .setOnResalt(new msaOkHttp.onResalt() {
                            @Override
                            public void onComplet(String result) {
                                // The progress dialog closes before parsing. A reply that is not
                                // JSON, or that lacks code, leaves the form as it is and only
                                // prints a stack trace.
                                md.cancel();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    MaterialDialog mdd = showMsgEnd(jsonObject.getString("code"));

                                    // Once the user closes the code dialog, the whole screen
                                    // returns to idle on the recording panel with empty fields.
                                    mdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            stopPlaying();
                                            stopRecording();
                                            findViewById(R.id.tb1).setVisibility(View.VISIBLE);
                                            findViewById(R.id.tb2).setVisibility(View.GONE);
                                            ActionBtn.setTag(0);
                                            ActionBtn.setBackgroundResource(R.drawable.ic_rec_icon);
                                            ActionTxt.setText(G.contex.getResources().getString(R.string.QuF1));
                                            NextBtn.setVisibility(View.INVISIBLE);
                                            CancleBtn.setVisibility(View.INVISIBLE);
                                            seekBar.setVisibility(View.INVISIBLE);
                                            TimerTxt.setText("02:00");
                                            EdtContentqu.setText("");
                                            edtPhone.setText("");

                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(Throwable throwable, msaOkHttp msaokHttp) {
                                // Failure handling is passed to G.showFildBox along with the
                                // request object.
                                G.showFildBox(msaokHttp, getApplicationContext());

                            }
                        })
                        .Run();

            }
            break;
            // Goes back from the form to the recording panel and discards the recording and text,
            // the same reset a successful send performs.
            case R.id.cancleBtn2 : {
                stopPlaying();
                stopRecording();
                findViewById(R.id.tb1).setVisibility(View.VISIBLE);
                findViewById(R.id.tb2).setVisibility(View.GONE);



                ActionBtn.setTag(0);
                ActionBtn.setBackgroundResource(R.drawable.ic_rec_icon);
                ActionTxt.setText(G.contex.getResources().getString(R.string.QuF1));
                NextBtn.setVisibility(View.INVISIBLE);
                CancleBtn.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                TimerTxt.setText("02:00");
                EdtContentqu.setText("");
                edtPhone.setText("");

            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_activty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the up arrow and the menu icon close the screen. Every item is reported as handled
        // by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.menu_icon: {

                finish();
            }
            break;

        }

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The refresh loop's setProgress calls arrive with
        // fromUser false, so they never seek back into the player.
        if (fromUser) {
            // With no player open, a drag moves only the bar.
            if (mPlayer != null) {
                mPlayer.seekTo(progress);

                Date date = new Date(progress);
                java.text.DateFormat fo = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                fo.setTimeZone(TimeZone.getTimeZone("GMT"));
                String dateFormatted = fo.format(date);
                TimerTxt.setText(dateFormatted);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder, the player, the countdown and the playback loop if they are still
        // held, so leaving the screen during recording or playback frees them.
        qTimer.cancel();
        mHandlerP.removeCallbacks(playbackUpdater);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Builds and shows the result dialog with the tracking code, then returns it so the caller can
     * attach a dismiss listener.
     */
    public MaterialDialog showMsgEnd(String code){

        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("مشاوره رایگان") .positiveText("باشه")
                .typeface(G.tf3,G.tf3)
                .customView(R.layout.sh_send_qu_final, true) .build();

        TextView txtMgs = (TextView) materialDialog.getCustomView().findViewById(R.id.txtMsg) ;
        TextView Txtcode = (TextView) materialDialog.getCustomView().findViewById(R.id.txtCode) ;
        Button action = (Button) materialDialog.getCustomView().findViewById(R.id.actionId) ;

        txtMgs.setTypeface(G.tf3);
        Txtcode.setTypeface(G.tf3);
        action.setTypeface(G.tf3);

        txtMgs.setText("سوال شما با موفقیت ارسال شد. کد رهگیری زیر را جهت پیگیری های بعدی یادداشت نمایید.");
        Txtcode.setText(code);
        // Copies the code to the clipboard, using the code itself as the clip label.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(code, code);
                clipboard.setPrimaryClip(clip);
                G.showToast("در کیلیپ بورد کپی شد." , Toast.LENGTH_SHORT);
            }
        });
        materialDialog.show();

        return  materialDialog ;
    }

    /**
     * Returns an indeterminate spinner dialog without showing it; the caller decides when to call
     * show.
     */
    public MaterialDialog showProgressDialog(String title , String conten , boolean cancelable){

        return new MaterialDialog.Builder(this)
                .title(title)
                .content(conten)
                .cancelable(cancelable)
                .progress(true, 0)
                .progressIndeterminateStyle(true).build();
    }

}
