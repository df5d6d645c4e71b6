/*
 * Downloads one audio file through the system DownloadManager and then plays it with a
 * MediaPlayer, all inside one compound view with a button, seek bar, label and progress wheel.
 * setData finds the download id stored in G.preferenceManager under the item's ID and sets the
 * button from the download's status. From then on the button's integer tag (0 to 3) decides what
 * onClick, dlAction and the polling code do. While a download is pending or running,
 * NotifyDateListener polls its status every 600 ms through checkDownload, and setProgress polls
 * byte counts for the wheel; Succs stops both when the file is ready. Starting playback posts a
 * setPausEvent on EventBus so that views with other ids pause. URL, ID, activity and the first
 * button tag all come from setData, which the click, visibility and timer paths read.
 */
package ir.fenrinia.Views;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import ir.fenrinia.CheckDownloadComplete;
import ir.fenrinia.G;
import ir.fenrinia.R;
import ir.fenrinia.msaOkHttp;
import ir.fenrinia.setPausEvent;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class sh_audio_view extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public ImageView icT, btnP;
    public SeekBar seekbar;
    public ProgressWheel progress_wheel;
    /**
     * Notified from Succs each time a download is found complete.
     */
    DownloadActionListenter downloadActionListenter;
    /**
     * Set true by NotifyDateListener; until then checkDownload does nothing.
     */
    boolean TicketListen = false;
    String Duration, CurrentDuration;
    TextView LabelPlayer;
    MediaPlayer mediaPlayer;
    /**
     * A cancelled java.util.Timer cannot schedule again, so each restart below assigns a fresh
     * Timer to these fields.
     */
    Timer myTimerProgress = new Timer(), myTimerCheckDownload = new Timer();
    /**
     * True once a MediaPlayer has been created for this view; case 2 of onClick uses it to choose
     * between creating a player and resuming one.
     */
    boolean setMp3 = false;
    /**
     * Guards setProgress so that only one byte-count timer runs at a time.
     */
    boolean setProgB = false;
    String URL, ID;
    /**
     * The UI-thread runnable that refreshes the seek bar and label; it is kept so pausing can
     * remove it and resuming can post it again.
     */
    Runnable progressRunnable;
    Activity activity;
    /**
     * Bound to the Looper of the thread that builds the view, which runs progressRunnable.
     */
    final Handler mHandlerP = new Handler();

    private LayoutInflater mInflater;

    public sh_audio_view(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public sh_audio_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private Context context;

    public sh_audio_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Registers with EventBus so that onEvent receives setPausEvent; onDetachedFromWindow undoes
     * it. The layout is inflated without a parent and then added as the only child, and the wheel
     * starts hidden.
     */
    public void init() {
        EventBus.getDefault().register(this);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout barView = (RelativeLayout) mInflater.inflate(R.layout.sh_audio_view, null);
        addView(barView);
        btnP = (ImageView) findViewById(R.id.btnP);
        icT = (ImageView) findViewById(R.id.icT);
        seekbar = (SeekBar) findViewById(R.id.seekbarId);
        LabelPlayer = (TextView) findViewById(R.id.idLabelPlayer);
        LabelPlayer.setTypeface(G.tf4);
        seekbar.setOnSeekBarChangeListener(this);
        progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progress_wheel.setVisibility(View.INVISIBLE);

        btnP.setOnClickListener(this);
    }

    /**
     * An empty sizeFile hides the label; any other text is shown in it. The stored download id
     * (default 0) is then queried and mapped to a state. Failed or paused gives tag 0, pending
     * gives tag 1 with status polling, running adds byte polling, and successful gives tag 2 if
     * the file still opens.
     */
    public void setData(String url, String id, String sizeFile, Activity a) {
        URL = url;
        ID = id;
        activity = a;
        if (sizeFile.equals("")) {
            LabelPlayer.setVisibility(GONE);
        } else
            LabelPlayer.setText(sizeFile);
        DownloadManager.Query query = new DownloadManager.Query();
        if (query != null) {
            query.setFilterById(G.preferenceManager.getLong(id, 0));
            Cursor c = G.downloadManager.query(query);
            // No row for the stored id means nothing to resume: tag 0 with the cloud icon.
            if (c.getCount() == 0) {
                btnP.setTag(0);
                btnP.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cloud_download));
                unDownloading();
            } else if (c.moveToFirst()) {
                // Shown for any row found; unDownloading and Succs hide it again on their paths.
                progress_wheel.setVisibility(View.VISIBLE);
                final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        unDownloading();
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        unDownloading();
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Downloading();
                        NotifyDateListener();
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        Downloading();
                        NotifyDateListener();
                        setProgress();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        long downloadID = G.preferenceManager.getLong(ID, 0);
                        try {
                            // Opening the file confirms it is still there; if it throws, the file
                            // is gone and the view offers the download again.
                            G.downloadManager.openDownloadedFile(downloadID).close();
                            progress_wheel.setVisibility(View.GONE);
                            Succs();

                        } catch (IOException e) {
                            e.printStackTrace();
                            unDownloading();
                        }


                        break;
                }
            }
            c.close();


        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnP:
                // button tag: 0 = not downloaded, 1 = downloading, 2 = paused/ready, 3 = playing
                switch ((int) v.getTag()) {

                    // The returned download id is committed synchronously under ID, because
                    // setData, both polls and the other button cases look the download up by that
                    // key.
                    case 0: {
                        progress_wheel.setVisibility(View.VISIBLE);
                        Uri Download_Uri = Uri.parse(URL);
                        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                        request.setTitle(" پرسمان تربیت کودک\nدر حال دانلود صوت..");
                        request.setDestinationInExternalPublicDir("/Rm/dordane/", ID + ".mp3");
                        // get download service and enqueue file
                        long download_id = G.downloadManager.enqueue(request);
                        SharedPreferences.Editor PrefEdit = G.preferenceManager.edit();
                        PrefEdit.putLong(ID, download_id);
                        PrefEdit.commit();


                        // Ids containing "_2" lose that suffix; for example, "123_2" is
                        // recorded as "123".
                        String mID = ID;
                        if (ID.contains("_2"))
                            mID = ID.substring(0, ID.length() - 2);


                        // The JSON array read through G.readFileExternal("", "aa") gets mID
                        // appended once; if the id is already in it, nothing is written.
                        JsonArray jd = (JsonArray) new JsonParser().parse(G.readFileExternal("", "aa"));
                        JsonPrimitive element = new JsonPrimitive(mID);
                        if (!jd.contains(element)) {
                            jd.add(element);
                            G.writeFileExternal("", "aa", jd.toString());
                        }
                        // Status polling and byte polling both start, and the button becomes the
                        // cancel button (tag 1).
                        NotifyDateListener();
                        setProgress();
                        Downloading();
                    }
                    break;
                    // Cancels the download. Clearing setProgB lets a later setProgress start a new
                    // timer, and removing the id from DownloadManager drops the download itself.
                    case 1: {
                        myTimerProgress.cancel();
                        setProgB = false;
                        // This unregisters the receiver from NotifyDateListener, if one is
                        // registered.
                        DeletListener();
                        unDownloading();
                        myTimerCheckDownload.cancel();
                        G.downloadManager.remove(G.preferenceManager.getLong(ID, 0));
                    }
                    break;
                    case 2: {
                        // The local file path comes from the same DownloadManager row that was
                        // stored when the download was enqueued.
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(G.preferenceManager.getLong(ID, 0));
                        Cursor cursor = G.downloadManager.query(query);
                        cursor.moveToFirst();
                        String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        cursor.close();

                        // The player is created and prepared on the first play, and again after a
                        // play that failed. Later plays resume the same instance and re-post the
                        // runnable saved here.
                        if (!setMp3) {
                            setMp3 = true;
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(filePath);
                                mediaPlayer.prepare();
                                mediaPlayer.start();

                                // Every registered view whose ID differs pauses in onEvent; this
                                // view ignores its own event.
                                EventBus.getDefault().post(new setPausEvent(ID));
                                // On completion the button returns to play (tag 2) and the bar to
                                // 0. setMp3 stays true, so the next tap calls start() on this
                                // finished player, which plays again from the beginning.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp2) {
                                        btnP.setTag(2);
                                        btnP.setImageResource(R.drawable.ic_play_arrow);
                                        seekbar.setProgress(0);
                                    }
                                });
                                // The bar's range is the duration in milliseconds, so a bar
                                // position can be passed straight to seekTo.
                                seekbar.setMax(mediaPlayer.getDuration());

                                Date date = new Date(mediaPlayer.getDuration());
                                // Each formatter here reads the millisecond count in GMT, so that
                                // "mm:ss" is not shifted by the local offset. For example, 95000
                                // ms shows as 01:35.
                                DateFormat formatter = new SimpleDateFormat("mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                                Duration = formatter.format(date);
                                CurrentDuration = "00:00";

                                LabelPlayer.setText(CurrentDuration + "/" + Duration);
                                LabelPlayer.setVisibility(View.VISIBLE);
                                btnP.setTag(3);
                                btnP.setImageResource(R.drawable.ic_puas);


                                //setting timer progress
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (mediaPlayer != null) {
                                            int mCurrentPosition = mediaPlayer.getCurrentPosition();
                                            seekbar.setProgress(mCurrentPosition);
                                            //update current position label
                                            Date date = new Date(mCurrentPosition);
                                            DateFormat formatter = new SimpleDateFormat("mm:ss");
                                            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                                            CurrentDuration = formatter.format(date);
                                            LabelPlayer.setText(CurrentDuration + "/" + Duration);

                                        }
                                        mHandlerP.postDelayed(this, 1000);
                                        progressRunnable = this;
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();
                                setMp3 = false;
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        } else {
                            //setting timer progress
                            mediaPlayer.start();
                            EventBus.getDefault().post(new setPausEvent(ID));
                            btnP.setTag(3);
                            btnP.setImageResource(R.drawable.ic_puas);
                            mHandlerP.postDelayed(progressRunnable, 1000);
                        }
                    }
                    break;
                    // Pausing also stops the once-a-second refresh so the label stays on the
                    // paused position.
                    case 3: {
                        mediaPlayer.pause();
                        mHandlerP.removeCallbacks(progressRunnable);
                        btnP.setTag(2);
                        btnP.setImageResource(R.drawable.ic_play_arrow);

                    }

                    break;
                }

                break;
        }
    }

    /**
     * Called from setVisibility(VISIBLE): only when the tag is 0 does it enqueue a download, as
     * case 0 of onClick does; with any other tag nothing happens.
     */
    public void dlAction() {
        switch ((int) btnP.getTag()) {

            case 0: {
                progress_wheel.setVisibility(View.VISIBLE);
                Uri Download_Uri = Uri.parse(URL);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                request.setTitle(" پرسمان تربیت کودک\nدر حال دانلود صوت..");
                request.setDestinationInExternalPublicDir("/Rm/dordane/", ID + ".mp3");
                // get download service and enqueue file
                long download_id = G.downloadManager.enqueue(request);
                SharedPreferences.Editor PrefEdit = G.preferenceManager.edit();
                PrefEdit.putLong(ID, download_id);
                PrefEdit.commit();
                String mID = ID;
                // Ids containing "_2" are left out of the JSON array here instead of being trimmed
                // as in onClick.
                if (!ID.contains("_2")) {

                    JsonArray jd = (JsonArray) new JsonParser().parse(G.readFileExternal("", "aa"));
                    JsonPrimitive element = new JsonPrimitive(mID);
                    if (!jd.contains(element)) {
                        jd.add(element);
                        G.writeFileExternal("", "aa", jd.toString());
                    }
                }
                NotifyDateListener();
                setProgress();
                Downloading();
            }
            break;
        }
    }


    /**
     * The first run comes after 2500 ms, then one every 100 ms on the timer's own thread. Only the
     * wheel update is moved onto the UI thread.
     */
    public void setProgress() {
        if (!setProgB) {
            setProgB = true;
            myTimerProgress = new Timer();
            myTimerProgress.schedule(new TimerTask() {
                @Override
                public void run() {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(G.preferenceManager.getLong(ID, 0));
                    Cursor cursor = G.downloadManager.query(q);
                    cursor.moveToFirst();
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    cursor.close();


                    // Multiplying by 100L makes the product long, so it cannot overflow int for
                    // files over about 21 MB. The division is integer: 512000 of 2048000 bytes
                    // gives 25, and the wheel gets 0.25.
                    final double dl_progress = (bytes_downloaded * 100L / bytes_total);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("dl_progress", dl_progress + "");
                            progress_wheel.setProgress((float) (dl_progress / 100));
                            progress_wheel.setLinearProgress(true);

                            if (dl_progress == 100) {
                                myTimerProgress.cancel();
                                // This cancel() belongs to the enclosing TimerTask, because
                                // Runnable has none.
                                cancel();
                            }
                        }
                    });

                }
            }, 2500, 100);
        }
    }

    /**
     * Runs on the UI thread from the NotifyDateListener timer, which passes itself in, or with
     * null. For pending or running it keeps tag 1, and running also makes sure byte polling is on;
     * setProgress does nothing if it already runs.
     */
    public void checkDownload(Timer myTimer) {
        if (TicketListen) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(G.preferenceManager.getLong(ID, 0));
            Cursor cursor = G.downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    long downloadID = G.preferenceManager.getLong(ID, 0);
                    try {
                        G.downloadManager.openDownloadedFile(downloadID).close();
                        progress_wheel.setVisibility(View.GONE);
                        Succs();
                        final String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        File file = new File(filePath);

                        Log.d("msa", file.getPath());
                        if (myTimer != null)
                            myTimer.cancel();

                    } catch (IOException e) {
                        // If the file cannot be opened, nothing is cancelled and the next poll
                        // checks again.
                        e.printStackTrace();
                    }


                } else if (status == DownloadManager.STATUS_FAILED) {
                    unDownloading();
                    myTimerProgress.cancel();
                    setProgB = false;
                    myTimerCheckDownload.cancel();

                } else if (status == DownloadManager.STATUS_PAUSED) {
                    unDownloading();
                    myTimerProgress.cancel();
                    setProgB = false;
                    if (myTimer != null)
                        myTimer.cancel();
                } else if (status == DownloadManager.STATUS_PENDING) {
                    Downloading();
                } else if (status == DownloadManager.STATUS_RUNNING) {
                    Downloading();
                    setProgress();
                }

            }
            cursor.close();
        }
    }

    BroadcastReceiver completeReceiver;

    /**
     * Each call replaces the receiver and the polling timer of an earlier call.
     */
    public void NotifyDateListener() {
        DeletListener();
        myTimerCheckDownload.cancel();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the context held in G.contex, so it must be unregistered through that same
        // context, as DeletListener does.
        completeReceiver = new CheckDownloadComplete();
        G.contex.registerReceiver(completeReceiver, intentFilter);

        TicketListen = true;
        myTimerCheckDownload = new Timer();
        // Starts at once and repeats every 600 ms; each run moves to the UI thread because
        // checkDownload changes views. The field is read when each run fires.
        myTimerCheckDownload.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        checkDownload(myTimerCheckDownload);
                    }
                });

            }
        }, 0, 600);
    }


    /**
     * Nulling the field means a second call does not unregister the same receiver again.
     */
    public void DeletListener() {
        if (completeReceiver != null)
            G.contex.unregisterReceiver(completeReceiver);
        completeReceiver = null;
    }


    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");

            checkDownload(null);
        }
    };


    /**
     * Puts the view in the ready-to-play state (tag 2), reports the download to the server with
     * user "0" when no user id is known, and stops both timers and the receiver.
     */
    void Succs() {
        btnP.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_arrow));
        btnP.setTag(2);
        progress_wheel.setVisibility(View.INVISIBLE);
        seekbar.setEnabled(true);


        // The "_2" suffix is trimmed here as in onClick, so "123_2" is reported as "123".
        String dID = ID;
        if (ID.contains("_2"))
            dID = ID.substring(0, ID.length() - 2);


        new msaOkHttp().with(getContext()).url("http://audio-app.example/api2/sendfave2.php")
                .addPostParams("iduser", (G.idMeUser != null ? G.idMeUser : "0"))
                .addPostParams("action", "2")
                .addPostParams("id", dID)
                .onUI(false)
                .Run();


        if (downloadActionListenter != null)
            downloadActionListenter.eventOccured();

        Log.wtf("msaFF", dID);
        // With no player created, the size text is cleared and hidden; once a player exists, the
        // label keeps showing time.
        if (!setMp3) {
            LabelPlayer.setText("");
            LabelPlayer.setVisibility(GONE);
        }
        myTimerCheckDownload.cancel();
        myTimerProgress.cancel();
        DeletListener();
    }


    /**
     * Tag 0 with the cloud icon; the seek bar is disabled since there is no file to seek in.
     */
    void unDownloading() {

        btnP.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cloud_download));

        btnP.setTag(0);
        progress_wheel.setVisibility(View.INVISIBLE);
        seekbar.setEnabled(false);
    }

    /**
     * Tag 1 with the close icon, so the next tap cancels; seeking stays off during the download.
     */
    void Downloading() {
        btnP.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_clos));
        btnP.setTag(1);
        progress_wheel.setVisibility(View.VISIBLE);


        seekbar.setEnabled(false);
    }

    /**
     * Only drags by the user seek. The runnable's own setProgress calls arrive with fromUser false
     * and are not sent back to the player. For example, dragging to 125000 shows "02:05".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mediaPlayer != null) {
            mediaPlayer.seekTo(progress);

            Date date = new Date(progress);
            DateFormat formatter = new SimpleDateFormat("mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            CurrentDuration = formatter.format(date);

            LabelPlayer.setText(CurrentDuration + "/" + Duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Making the view visible passes through dlAction, which starts a download only when the tag
     * is 0; other values need no extra work.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case View.VISIBLE:
                dlAction();
                break;
            case View.GONE:

                break;
        }
    }

    /**
     * Does nothing unless a player is playing; otherwise it ends in the same state as case 3 of
     * onClick.
     */
    public void pausMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mHandlerP.removeCallbacks(progressRunnable);
            btnP.setImageResource(R.drawable.ic_play_arrow);
            btnP.setTag(2);
        }
    }

    /**
     * greenrobot EventBus calls onEvent methods of registered objects; a setPausEvent with another
     * ID pauses this view's playback.
     */
    public void onEvent(setPausEvent event) {
        if (!(event.id.equals(ID)))
            pausMedia();
    }

    /**
     * The view goes with its screen: the bus, the player, the timers and the receiver let it go.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        mHandlerP.removeCallbacks(progressRunnable);
        if (mediaPlayer != null)
            mediaPlayer.release();
        myTimerProgress.cancel();
        myTimerCheckDownload.cancel();
        DeletListener();
    }

    /**
     * The listener is kept until replaced and called from Succs.
     */
    public void setListener(DownloadActionListenter listener) {
        downloadActionListenter = listener;
    }

    public interface DownloadActionListenter {
        void eventOccured();
    }
}
