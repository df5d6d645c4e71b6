/*
 * Launches the app the way the system would and checks the first screen: the action bar title and
 * the two tab labels in order. It then selects the second tab and waits until that tab's list
 * holds more than one row, printing each row so a run shows what the main screen loads from the
 * stub backend.
 */
package ir.fenrinia;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.fenrinia.ActionBar.actionbar_View;
import ir.fenrinia.listAdapter.sh_itemArr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its manifest and G; the README's start command runs this and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void startsWithTitleTabsAndHomeFeed() throws Exception {
        // launch() resolves the launcher activity from the manifest, so this assertion checks
        // which class the manifest names rather than assuming it.
        Activity activity = launch().get();
        assertTrue(activity instanceof mainActivity);
        TextView title = ((actionbar_View) activity.findViewById(R.id.actionbar)).lblTitile;
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("title: " + title.getText());
        assertEquals("موضوع ها", title.getText().toString());
        assertEquals(2, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab has a custom view, so the label is read from its text1 child; index 0 must
            // carry the first label and index 1 the second.
            String label = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.text1)).getText().toString();
            System.out.println("tab: " + label);
            assertEquals(i == 0 ? "موضوع ها" : "سوال ها", label);
        }
        tabs.getTabAt(1).select();
        mainActivity main = (mainActivity) activity;
        // The recycler view is tested for null first because the fragment builds it only after the
        // tab is shown; the rows arrive from network threads, which is why waitFor keeps idling
        // the main looper.
        waitFor(() -> main.questionsFragment.a3.recyclerView != null && main.questionsFragment.a3.recyclerView.ItemsArr.size() > 1);
        System.out.println("title: " + title.getText());
        for (sh_itemArr row : main.questionsFragment.a3.recyclerView.ItemsArr) {
            System.out.println("row " + row.viewType + ": " + row.id + " " + row.QuStr + " " + row.tag + " " + row.NameE);
        }
    }
}
