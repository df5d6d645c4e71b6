package ir.fenrinia.Views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ir.fenrinia.IShowcaseListeners;
import ir.fenrinia.mCase;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Help sequence: start() shows its items through mCase one after another, each after the config's
 * delay once the one before is dismissed. After the last one it is fired, and a fired sequence
 * (kept per id in the "mCase" preferences) no longer starts.
 */
public class mCaseSQ implements IShowcaseListeners {
    Activity activity;
    String id;
    int delay;
    ArrayList<mCase.Builder> items = new ArrayList<>();

    public mCaseSQ(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void setConfig(ShowcaseConfig config) {
        delay = config.getDelay();
    }

    public boolean hasFired() {
        return activity.getSharedPreferences("mCase", Context.MODE_PRIVATE).getBoolean(id, false);
    }

    public void setFired() {
        activity.getSharedPreferences("mCase", Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
    }

    public void addSequenceItem(View target, String content, String dismiss) {
        items.add(new mCase.Builder(activity).setTarget(target).setContentText(content).setDismissText(dismiss).setListener(this));
    }

    public void start() {
        if (!hasFired() && !items.isEmpty()) {
            items.remove(0).setDelay(delay).show();
        }
    }

    @Override
    public void onShowcaseDisplayed(mCase mCase) {
    }

    @Override
    public void onShowcaseDismissed(mCase mCase) {
        if (items.isEmpty()) {
            setFired();
        }
        start();
    }
}
