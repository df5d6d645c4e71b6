package ir.fenrinia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Action of the custom tab's share button: shares the URL of the page shown (the intent's data).
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, intent.getDataString());
        Intent chooser = Intent.createChooser(share, "اشتراک گذاری");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
