/*
 * Robolectric tests that drive the main activity, the tag and search results screen
 * (showMoreActivity) and the Topics pages against the stub server in the inherited server field.
 * They check both what the lists show and which requests reach the server. Most tests call home(),
 * which sets a help preference flag before launching so the app opens on Home; others call
 * launch() directly. The helpers at the bottom read a list fragment's row array (rows, posts,
 * last, ids) and count matching entries in server.log while holding the server's monitor.
 */
package ir.fenrinia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import ir.fenrinia.Views.AutoComplateEditeText;
import ir.fenrinia.Views.TagSubView;
import ir.fenrinia.fragments.testTab1;
import ir.fenrinia.fragments.testTab2;
import ir.fenrinia.listAdapter.sh_itemArr;
import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /** Once the help sequence "_7" has fired, the app opens on Home. */
    @Test
    public void laterRunOpensHome() throws Exception {
        mainActivity a = home();
        assertEquals("خانه", a.actionbar_view.lblTitile.getText().toString());
        // With the flag set, Home is pager item 1 of the main viewpager.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The three lists fill from page 0; scrolling to the end adds the next page behind a loading row. */
    @Test
    public void homeFeedFillsAndPages() throws Exception {
        mainActivity a = home();
        // The three Home tabs are a1, a2 and a3 of questionsFragment; the local names give the
        // sort each one uses.
        testTab1 top = a.questionsFragment.a1, liked = a.questionsFragment.a2, newest = a.questionsFragment.a3;
        // Each first page brings 10 posts; posts() counts only view types 1 and 2, so extra rows
        // such as the types 3 and 7 checked below do not count.
        waitFor(() -> posts(top).size() == 10 && posts(liked).size() == 10 && posts(newest).size() == 10);
        assertEquals("121 121 1024", posts(top).get(0).id + " " + posts(liked).get(0).id + " " + posts(newest).get(0).id);
        // Row 2 of the top list is a view type 3 row that carries a comment text, and a view type
        // 7 row follows it.
        assertEquals("3 مرسی از پاسخ خوبتان. 7", rows(top).get(2).viewType + " " + rows(top).get(2).QuStr + " " + rows(top).get(3).viewType);
        ((ViewPager) a.questionsFragment.getView().findViewById(R.id.viewpager4)).setCurrentItem(0);
        // Switching viewpager4 to page 0 shows the top list, so its layout manager binds position
        // 0; until then findViewByPosition returns null.
        waitFor(() -> top.recyclerView.recyclerListView.getLayoutManager().findViewByPosition(0) != null);
        View row = top.recyclerView.recyclerListView.getLayoutManager().findViewByPosition(0);
        assertEquals(server.posts.get("121").get("q").getAsString(), text(row, R.id.txtContent));
        // These are the listen, comment and like counts of post 121 as the stub server serves
        // them.
        assertEquals("300 0 50", text(row, R.id.txtListen) + " " + text(row, R.id.txtCmmenttile) + " " + text(row, R.id.txtFaveTi));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgHeader).getVisibility());
        // The check runs under the server's monitor, the lock count() also takes: after scrolling
        // to the end and idling the main looper, the last row must be the loading row, view type
        // 0, with page 1 not yet appended.
        synchronized (server) {
            newest.recyclerView.recyclerListView.scrollToPosition(rows(newest).size() - 1);
            shadowOf(getMainLooper()).idle();
            assertEquals(0, last(newest).viewType);
        }
        // Page 1 adds 10 posts, 20 in all, and replaces the loading row, so the last row's type is
        // no longer 0.
        waitFor(() -> posts(newest).size() == 20 && last(newest).viewType != 0);
        // The newest list pages with tagid 1.
        assertEquals(1, count("getposts.php", "tagid=1", "page=1"));
    }

    /** A refused request shows the retry box, for the Topics pages too; retry sends the same request again and the list fills. */
    @Test
    public void refusedRequestShowsRetryBox() throws Exception {
        // Port 0 lets the system choose a free loopback port. Closing the socket right after the
        // client is routed there leaves a port that refuses connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        msaOkHttp.client = route(new OkHttpClient(), closed.getLocalPort());
        closed.close();
        mainActivity a = home();
        // Five boxes: one for each of the three Home lists and one for each of the two Topics
        // pages.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 5);
        // The client is sent back to the stub server before any retry is clicked, so every retry
        // reaches it.
        msaOkHttp.client = route(new OkHttpClient(), server.port);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals("خطا در ارتباط", ((MaterialDialog) d).getTitleView().getText().toString());
            ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick();
        }
        waitFor(() -> posts(a.questionsFragment.a1).size() == 10 && posts(a.questionsFragment.a2).size() == 10 && posts(a.questionsFragment.a3).size() == 10);
        assertTrue(topicPage(a, 0).getChildCount() > 0 && topicPage(a, 1).getChildCount() > 0);
        // The refused attempts never reached the server, so the log holds only the three retries,
        // one page-0 request for each of tagid 1, 2 and 3.
        assertEquals(3, count("getposts.php"));
        for (String t : new String[]{"1", "2", "3"}) assertEquals(1, count("getposts.php", "tagid=" + t, "page=0"));
    }

    /** Tapping a post row opens showContentActivity with its id. */
    @Test
    public void tappingPostOpensIt() throws Exception {
        mainActivity a = home();
        waitFor(() -> a.questionsFragment.a3.recyclerView.recyclerListView.getLayoutManager().findViewByPosition(0) != null);
        // Row 0 of the newest list is post 1024, the first id asserted in homeFeedFillsAndPages.
        a.questionsFragment.a3.recyclerView.recyclerListView.getLayoutManager().findViewByPosition(0).findViewById(R.id.cardviewlistview).performClick();
        Intent i = started();
        // The id extra is read as a String.
        assertEquals(showContentActivity.class.getName() + " 1024", i.getComponent().getClassName() + " " + i.getStringExtra("id"));
    }

    /** An age group reloads every list with ?mode=N showing only its posts, and comes first in the spinner. */
    @Test
    public void ageFilterReloadsLists() throws Exception {
        mainActivity a = home();
        // Both lists must have loaded before the spinner changes, or the wait below could pass on
        // rows from before the change.
        waitFor(() -> posts(a.questionsFragment.a3).size() == 10 && posts(a.questionsFragment.a2).size() == 10);
        Spinner spinner = a.findViewById(R.id.spinnerACtionBar);
        // ids(…, true) maps every shown post to its server-side mode, so the set {"2"} means every
        // row is a mode-2 post.
        spinner.setSelection(2);
        waitFor(() -> ids(a.questionsFragment.a3, true).equals(set("2")) && ids(a.questionsFragment.a2, true).equals(set("2")));
        // The chosen group moves to item 0 of the spinner's adapter, which shifts what each
        // position means afterwards.
        assertEquals("۷ سال دوم", spinner.getAdapter().getItem(0));
    }

    /** Both Topics pages fill; the filter box hides tags whose name lacks the text. */
    @Test
    public void topicsFillAndFilter() throws Exception {
        // No laterRun here; the Topics pages fill on the first run too.
        mainActivity a = (mainActivity) launch().get();
        ViewGroup byName = topicPage(a, 0), byCount = topicPage(a, 1);
        // The page sorted by name asks m2c4.php with typesort=1, the page sorted by count with
        // typesort=2, and each asks once.
        assertTrue(count("m2c4.php", "typesort=1") == 1 && count("m2c4.php", "typesort=2") == 1);
        // The by-name page starts directly with tags, while the by-count page holds the filter box
        // at child 0.
        assertTrue(byName.getChildAt(0) instanceof TagSubView);
        ((AutoComplateEditeText) byCount.getChildAt(0)).mEdittext.setText("گرفتن");
        // Starting at 1 skips the filter box. Every other tag must be visible exactly when its
        // txtName contains the typed text.
        for (int i = 1; i < byCount.getChildCount(); i++) {
            View tag = byCount.getChildAt(i);
            assertEquals(text(tag, R.id.txtName).contains("گرفتن"), tag.getVisibility() == View.VISIBLE);
        }
    }

    /** Tapping a tag opens its results: the tag as title, three lists of its posts, sorted as Home's tabs are. */
    @Test
    public void tappingTagOpensTagResults() throws Exception {
        // Page 1 is the by-count page; the loop below starts at 1 to skip its filter box.
        ViewGroup page = topicPage((mainActivity) launch().get(), 1);
        for (int i = 1; i < page.getChildCount(); i++)
            if (text(page.getChildAt(i), R.id.txtName).equals("از_شیر_گرفتن")) page.getChildAt(i).performClick();
        Intent intent = started();
        // Robolectric records the started intent without launching it, so the results screen is
        // built from it here.
        showMoreActivity m = Robolectric.buildActivity(showMoreActivity.class, intent).setup().get();
        assertEquals("از شیر گرفتن", m.actionbar_view.lblTitile.getText().toString());
        // All three lists hold the same two posts, 103 and 126; only their order differs.
        waitFor(() -> ids(m.questionsFragment.a1, false).equals(set("103", "126")) && ids(m.questionsFragment.a2, false).equals(set("103", "126"))
                && ids(m.questionsFragment.a3, false).equals(set("103", "126")));
        // The tag screen's lists use tagid 4, 5 and 6 and send the tag as tagstring, written with
        // spaces.
        for (String t : new String[]{"4", "5", "6"}) assertEquals(1, count("getposts.php", "tagid=" + t, "tagstring=از شیر گرفتن", "page=0"));
        assertEquals("126 103", posts(m.questionsFragment.a3).get(0).id + " " + posts(m.questionsFragment.a1).get(0).id); // newest, most listened
    }

    /** The search button opens the bar; submitting opens one list of the posts holding the text; up closes it. */
    @Test
    public void searchOpensResults() throws Exception {
        mainActivity a = home();
        // btn2 is the action bar's search button.
        a.actionbar_view.btn2.performClick();
        assertEquals(View.VISIBLE, a.actionbar_view.searchViewWidget.getVisibility());
        // The query field is child 0 of searchViewWidget.
        EditText box = (EditText) a.actionbar_view.searchViewWidget.getChildAt(0);
        box.setText("نوجوان");
        // Sending IME_ACTION_SEARCH submits the text the way the keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = started();
        showMoreActivity m = Robolectric.buildActivity(showMoreActivity.class, intent).setup().get();
        // Search results use only a1: a2 stays null and the tab strip tabs2 is collapsed to height
        // 0.
        assertNull(m.questionsFragment.a2);
        assertEquals(0, m.findViewById(R.id.tabs2).getLayoutParams().height);
        waitFor(() -> ids(m.questionsFragment.a1, false).equals(set("111", "112", "121", "124", "1024")));
        // Search sends tagid 7 with the query as strString.
        assertEquals(1, count("getposts.php", "tagid=7", "strString=نوجوان", "page=0"));
        // The up button (android.R.id.home) finishes the screen.
        shadowOf(m).clickMenuItem(android.R.id.home);
        assertTrue(m.isFinishing());
    }

    /** A button (and label) handed to testTab1/testTab2 before their view is built open the sort dialog. */
    @Test
    public void sortDialogReloadsAndLabels() throws Exception {
        laterRun();
        // Only create() runs at first, so the button and label can be handed over before start()
        // and resume() build the fragments' views.
        ActivityController<mainActivity> c = Robolectric.buildActivity(mainActivity.class,
                G.contex.getPackageManager().getLaunchIntentForPackage(G.contex.getPackageName())).create();
        FloatingActionButton fab = new FloatingActionButton(c.get()), fab2 = new FloatingActionButton(c.get());
        TextView label = new TextView(c.get());
        // fab and label go to the main screen's a3; fab2 goes to a testTab2 added later on its
        // own.
        c.get().questionsFragment.a3.setFloatingButton(fab);
        c.get().questionsFragment.a3.setLableSort(label);
        mainActivity a = c.start().postCreate(null).resume().visible().get();
        waitFor(() -> posts(a.questionsFragment.a3).size() == 10);
        // The handed button is given the ic_sort drawable.
        assertEquals(R.drawable.ic_sort, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        // Choice 1 reloads a3 so that post 121 comes first, as in the top and liked lists, and
        // puts that sort's name on the label.
        pick(1);
        waitFor(() -> posts(a.questionsFragment.a3).size() == 10 && posts(a.questionsFragment.a3).get(0).id.equals("121"));
        assertEquals("محبوب ها", label.getText().toString());
        testTab2 topics = new testTab2();
        topics.setFloatingButton(fab2);
        // commitNow attaches the fragment synchronously, so its view is built before the wait
        // below.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, topics).commitNow();
        // The click listener appears only once the fragment has wired fab2.
        waitFor(fab2::hasOnClickListeners);
        fab2.performClick();
        pick(1);
        // The main screen's by-count page already sent typesort=2 once, so the count reaches 2
        // when choice 1 reloads the new fragment.
        waitFor(() -> count("m2c4.php", "typesort=2") == 2 && topics.getView().findViewById(R.id.loadingView).getVisibility() == View.INVISIBLE);
        // After the reload the filter box is child 0 again, as on the by-count page.
        assertTrue(((ViewGroup) topics.getView().findViewById(R.id.scrollLayout)).getChildAt(0) instanceof AutoComplateEditeText);
    }

    /** Paging goes on page by page and stops for good once a page comes back empty. */
    @Test
    public void pagingStopsOnEmptyPage() throws Exception {
        // a3, the newest list, pages with tagid 1.
        testTab1 t = home().questionsFragment.a3;
        waitFor(() -> posts(t).size() == 10);
        // Pages 1 to 3 are each asked once; every wait ends when the answer replaces the loading
        // row.
        for (int p = 1; p <= 3; p++) {
            final String page = "page=" + p;
            t.recyclerView.recyclerListView.scrollToPosition(rows(t).size() - 1);
            waitFor(() -> count("getposts.php", "tagid=1", page) == 1 && last(t).viewType != 0);
        }
        // Pages 0, 1 and 2 bring 10 posts each, making 30, and page 3 comes back empty.
        assertEquals(30, posts(t).size());
        // Scrolling back to the top and then to the end reaches the list end again; neither a
        // loading row nor a page-4 request follows.
        t.recyclerView.recyclerListView.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        t.recyclerView.recyclerListView.scrollToPosition(rows(t).size() - 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(last(t).viewType != 0 && count("getposts.php", "tagid=1", "page=4") == 0);
    }

    /** Each spinner position sends the mode it shows, in the order the spinner then lists (main and tag screens). */
    @Test
    public void modeStringsFollowSpinnerOrder() throws Exception {
        mainActivity a = home();
        for (int screen = 0; screen < 2; screen++) {
            // Screen 0 is the main screen; screen 1 is a tag screen for one tag, whose a3 is
            // checked.
            Activity act = screen == 0 ? a : Robolectric.buildActivity(showMoreActivity.class,
                    new Intent(G.contex, showMoreActivity.class).putExtra("tagString", "خواب")).setup().get();
            testTab1 list = screen == 0 ? a.questionsFragment.a3 : ((showMoreActivity) act).questionsFragment.a3;
            Spinner spinner = act.findViewById(R.id.spinnerACtionBar);
            // Each step holds the spinner position, the expected G.Mode, the expected item 0
            // label, and then the modes allowed among the shown posts. The positions shift because
            // each choice moves to item 0: position 3 gives mode 3, then position 1 gives mode 2,
            // then position 2 returns to all ages, where modes 1, 2 and 3 may show.
            String[][] steps = {{"3", "?mode=3", "۷ سال سوم", "3"}, {"1", "?mode=2", "۷ سال دوم", "2"}, {"2", "", "همه سنین", "1", "2", "3"}};
            for (String[] s : steps) {
                waitFor(() -> !posts(list).isEmpty());
                spinner.setSelection(Integer.parseInt(s[0]));
                // copyOfRange takes the allowed modes from index 3 to the end of the step.
                waitFor(() -> ids(list, true).equals(set(Arrays.copyOfRange(s, 3, s.length))));
                assertEquals(s[1] + " " + s[2], G.Mode + " " + spinner.getAdapter().getItem(0));
            }
        }
    }

    /** A sort choice sends tagid 4/5/6 instead of 1/2/3 when the list has a tagstring; the lists leave the bus with their screen. */
    @Test
    public void sortTagidFollowsTagstring() throws Exception {
        ActivityController<showMoreActivity> c = Robolectric.buildActivity(showMoreActivity.class,
                new Intent(G.contex, showMoreActivity.class).putExtra("tagString", "خواب")).create();
        FloatingActionButton fab = new FloatingActionButton(c.get());
        c.get().questionsFragment.a3.setFloatingButton(fab);
        showMoreActivity m = c.start().postCreate(null).resume().visible().get();
        waitFor(() -> !posts(m.questionsFragment.a3).isEmpty());
        // Choice i reloads a3 with tagid 4 + i. The first load already sent each of 4, 5 and 6
        // once for the three lists, so each count reaches 2.
        for (int i = 0; i < 3; i++) {
            fab.performClick();
            pick(i);
            String tagid = "tagid=" + (4 + i);
            waitFor(() -> count("getposts.php", tagid, "tagstring=خواب", "page=0") == 2);
        }
        m.finish();
        c.pause().stop().destroy();
        // Once the screen is destroyed, the list's recycler view is no longer registered on the
        // default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(m.questionsFragment.a3.recyclerView));
    }

    /** A rebuilt main screen fills its own Topics pages; an answer that comes after the screen is left is dropped. */
    @Test
    public void topicsAfterRecreateAndLeave() throws Exception {
        ActivityController<? extends Activity> c = launch();
        c.recreate();
        // More than one child means the rebuilt screen's by-count page holds tags after its filter
        // box.
        assertTrue(topicPage((mainActivity) c.get(), 1).getChildCount() > 1);
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        // The interceptor counts m2c4.php requests and holds every call until the latch opens.
        msaOkHttp.client = msaOkHttp.client.newBuilder().addInterceptor(ch -> {
            if (ch.request().url().encodedPath().endsWith("m2c4.php")) asked.incrementAndGet();
            try {
                gate.await();
            } catch (InterruptedException e) {
                // intercept may throw only IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
            return ch.proceed(ch.request());
        }).build();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread are collected instead of failing elsewhere; the previous
        // handler is restored before the assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ActivityController<? extends Activity> left = launch();
        // Two requests means both Topics pages of the new screen are waiting on the gate.
        waitFor(() -> asked.get() == 2);
        // The screen is torn down before any answer is let through.
        left.pause().stop().destroy();
        gate.countDown();
        // The wait ends when OkHttp has no calls still running; idling the main looper then runs
        // any callbacks they posted.
        waitFor(() -> msaOkHttp.client.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(new ArrayList<>(), crashes);
    }

    private static mainActivity home() throws Exception {
        laterRun();
        return (mainActivity) launch().get();
    }

    private static void laterRun() {
        // commit() writes synchronously, so the next launch reads the flag.
        G.contex.getSharedPreferences("mCase", 0).edit().putBoolean(G.HellpNum + "_7", true).commit();
    }

    /**
     * Waits until the pager has an adapter and page i's loading view is INVISIBLE, then returns
     * the layout that holds its tags.
     */
    private static ViewGroup topicPage(mainActivity a, int i) throws Exception {
        ViewPager p = a.topicsFragment.getView().findViewById(R.id.viewpager4);
        waitFor(() -> p.getAdapter() != null);
        testTab2 t = (testTab2) ((FragmentPagerAdapter) p.getAdapter()).getItem(i);
        waitFor(() -> t.getView().findViewById(R.id.loadingView).getVisibility() == View.INVISIBLE);
        return t.getView().findViewById(R.id.scrollLayout);
    }

    private static void pick(int i) throws Exception {
        MaterialDialog d = dialog();
        // The dialog's row i must be bound before its view holder can be clicked.
        waitFor(() -> d.getRecyclerView().findViewHolderForAdapterPosition(i) != null);
        d.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    private static List<sh_itemArr> rows(testTab1 t) {
        // An empty list stands in while the fragment has no recycler view yet, so waits can poll
        // before the view is built.
        return t.recyclerView == null ? new ArrayList<>() : t.recyclerView.ItemsArr;
    }

    private static sh_itemArr last(testTab1 t) {
        // Throws if the list has no rows.
        return rows(t).get(rows(t).size() - 1);
    }

    private static List<sh_itemArr> posts(testTab1 t) {
        List<sh_itemArr> l = new ArrayList<>();
        // View type 0 (the loading row), as well as types 3 and 7, are left out.
        for (sh_itemArr r : rows(t)) if (r.viewType == 1 || r.viewType == 2) l.add(r);
        return l;
    }

    private Set<String> ids(testTab1 t, boolean mode) {
        Set<String> s = new HashSet<>();
        // Duplicates collapse into one entry, so a one-element set means all the shown posts share
        // that value.
        for (sh_itemArr r : posts(t)) s.add(mode ? server.posts.get(r.id).get("mode").getAsString() : r.id);
        return s;
    }

    private int count(String name, String... params) {
        int n = 0;
        synchronized (server) {
            for (String e : server.log) {
                boolean all = e.startsWith(name + " ");
                // Each brace becomes a space or a comma, and each parameter must match a whole "
                // key=value," field. For an entry shaped like getposts.php {tagid=1, page=1},
                // "page=1" matches but would not match page=10. The entry must also begin with the
                // name followed by a space.
                for (String p : params) all &= e.replace("{", " ").replace("}", ",").contains(" " + p + ",");
                if (all) n++;
            }
        }
        return n;
    }
}
