/*
 * Receives a broadcast and logs the DownloadManager download ID from its extras, or 0 when that
 * extra is absent. Nothing else is done with the ID.
 */
package ir.fenrinia;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckDownloadComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        Log.d("intent", referenceId + "");
    }
}
