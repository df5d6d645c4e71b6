/*
 * Robolectric tests of showContentActivity, the post screen, against the stub server. They cover
 * loading a post by id, liking and commenting, both of which register a name first when no user is
 * set, bookmarking into PostProvider, and sharing and following a post link. The @Before method
 * clears the user kept in static fields of G, and user() sets a fixed one whose id matches the
 * server's like and comment records. open() builds the screen with the intent a list row builds.
 * row(), texts() and faves() read list rows, view texts and provider rows.
 */
package ir.fenrinia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.persianProgrammerGithub.JustifiedTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.fenrinia.db.PostProvider;
import ir.fenrinia.listAdapter.sh_ExtraRecyclerview;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post screen: load, like with name registration, comment, bookmark and favourites, share and link. */
@RunWith(RobolectricTestRunner.class)
public class PostScreenTest extends AppTest {
    /**
     * The question text of post 105, compared on the post screen, in the share text and on the
     * favourites row.
     */
    static final String Q105 = "با لجبازی کودک سه ساله چه کنیم؟";

    @Before
    public void noUser() {
        // These static fields survive from one test to the next, so each test starts here with no
        // user.
        G.idMeUser = null;
        G.nameMeUser = null;
    }

    static void user() {
        // Id 501 is the uid the server records in likes ("105/501") and in pending comments.
        G.idMeUser = "501";
        G.nameMeUser = "سارا";
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in turn.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the post with the intent a list row builds and waits for its answer. */
    static showContentActivity open(String id) throws Exception {
        showContentActivity a = start(showContentActivity.class, new Intent(G.contex, showContentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", id));
        // An unknown id finishes the screen instead of hiding the loading view, so the wait
        // accepts either outcome.
        waitFor(() -> a.findViewById(R.id.ViewLoading).getVisibility() == View.GONE || a.isFinishing());
        return a;
    }

    static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        // The texts are joined with "|", e.g. "210|3|40" for listens, comments and likes.
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    static View row(sh_ExtraRecyclerview list, String id) {
        // Each position is compared by id; the result is null when the id is absent or its row is
        // not yet bound.
        for (int i = 0; i < list.ItemsArr.size(); i++) {
            RecyclerView.ViewHolder h = list.recyclerListView.findViewHolderForAdapterPosition(i);
            if (list.ItemsArr.get(i).id.equals(id)) return h == null ? null : h.itemView;
        }
        return null;
    }

    static int faves(String id) {
        // Counts PostProvider rows of dbtype G.FAVETYPE for this server id; try-with-resources
        // closes the cursor.
        try (Cursor c = G.contex.getContentResolver().query(PostProvider.CONTENT_URI, null, "idserver=? AND dbtype=?",
                new String[]{id, "" + G.FAVETYPE}, null)) {
            return c.getCount();
        }
    }

    /** Question, answer, expert, time, coloured tags, counts, like state; similar posts; comments. */
    @Test
    public void loadShowsPostSimilarAndComments() throws Exception {
        showContentActivity a = open("105");
        View d = a.getWindow().getDecorView();
        assertEquals(Q105, ((JustifiedTextView) a.findViewById(R.id.txtContent)).getText().toString());
        // Order: answer, expert name, time, tags, listens, comments, likes.
        assertEquals("حق انتخاب محدود بدهید و آرام بمانید.|دکتر رضا کریمی|1396/01/25|#لجبازی #پرخاشگری|210|3|40", texts(d,
                R.id.txtContentAnswer, R.id.txtName, R.id.txtTime, R.id.txtTag, R.id.txtListen, R.id.txtCmmenttile, R.id.txtFaveTi));
        Spanned tags = (Spanned) ((TextView) a.findViewById(R.id.txtTag)).getText();
        // Each of the two tags carries its own ForegroundColorSpan.
        assertEquals(2, tags.getSpans(0, tags.length(), ForegroundColorSpan.class).length);
        // btnfave's tag holds the like state: "0" not liked, "1" liked.
        assertEquals("0", a.findViewById(R.id.btnfave).getTag());
        TabLayout tabs = a.findViewById(R.id.tabs);
        // The screen opens on tab 2, the similar posts list; tab 1 holds the comments.
        assertEquals(2, tabs.getSelectedTabPosition());
        sh_ExtraRecyclerview similar = a.findViewById(R.id.recyclerviewA);
        waitFor(() -> similar.ItemsArr.size() == 2);
        assertEquals("118 116", similar.ItemsArr.get(0).id + " " + similar.ItemsArr.get(1).id);
        tabs.getTabAt(1).select();
        sh_ExtraRecyclerview comments = a.findViewById(R.id.recyclerviewComment);
        waitFor(() -> comments.ItemsArr.size() == 4);
        assertEquals("ممنون، خیلی کمک کرد. نرگس", comments.ItemsArr.get(0).QuStr + " " + comments.ItemsArr.get(2).NameE);
    }

    /** From the Home list, a like with no user registers a name first; the count reaches the Home row. */
    @Test
    public void likeRegistersNameThenCountsOnScreenAndHomeRow() throws Exception {
        // The main screen stays alive so that its Home row and drawer header can be checked after
        // the like.
        mainActivity main = (mainActivity) launch().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> main.questionsFragment.a3.recyclerView != null && main.questionsFragment.a3.recyclerView.recyclerListView.getChildCount() > 0);
        sh_ExtraRecyclerview home = main.questionsFragment.a3.recyclerView;
        String id = home.ItemsArr.get(0).id;
        // The expected like count after one like, taken from the server's own count for this post.
        String more = "" + (server.posts.get(id).get("like").getAsInt() + 1);
        row(home, id).findViewById(R.id.cardviewlistview).performClick();
        showContentActivity a = start(showContentActivity.class, started());
        waitFor(() -> a.findViewById(R.id.ViewLoading).getVisibility() == View.GONE);
        // With no user set, the first tap opens the name dialog instead of liking.
        a.findViewById(R.id.btnfave).performClick();
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText("مینا");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Registration is complete once G.idMeUser is set.
        waitFor(() -> G.idMeUser != null);
        assertEquals("مینا|مینا", server.users.get(G.idMeUser) + "|" + G.nameMeUser);
        // The new user id is also written to the file "mid" in the app's files directory.
        assertTrue(new String(Files.readAllBytes(new File(G.contex.getFilesDir(), "mid").toPath()), "UTF-8").contains(G.idMeUser));
        assertEquals("مینا", texts(main.headerResult.getView(), com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name));
        // Now that a user exists, this tap sends the like.
        a.findViewById(R.id.btnfave).performClick();
        waitFor(() -> texts(a.getWindow().getDecorView(), R.id.txtFaveTi).equals(more));
        assertEquals("1", a.findViewById(R.id.btnfave).getTag());
        assertTrue(server.likes.contains(id + "/" + G.idMeUser));
        // The like count also reaches the matching Home row.
        waitFor(() -> row(home, id) != null && texts(row(home, id), R.id.txtFaveTi).equals(more));
        // Age 2 reloads Home without this post (1024, age 3): its likes then leave the row now in its old place alone.
        ((Spinner) main.findViewById(R.id.spinnerACtionBar)).setSelection(2);
        // Post 128 heads the reloaded Home list, in the place post 1024 held before.
        waitFor(() -> home.ItemsArr.size() > 0 && home.ItemsArr.get(0).id.equals("128"));
        a.findViewById(R.id.btnfave).performClick();
        waitFor(() -> texts(a.getWindow().getDecorView(), R.id.txtFaveTi).equals("0"));
        a.findViewById(R.id.btnfave).performClick();
        waitFor(() -> texts(a.getWindow().getDecorView(), R.id.txtFaveTi).equals(more));
        // The unlike and like did not touch arg3 of the row now at index 0.
        assertEquals("0", home.ItemsArr.get(0).arg3);
    }

    /** A comment goes to the server for review; the field clears and the panel closes. */
    @Test
    public void commentIsSentAndPanelCloses() throws Exception {
        user();
        showContentActivity a = open("105");
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        // t2fab opens the comment panel idFadeback once a user exists.
        a.findViewById(R.id.t2fab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.idFadeback).getVisibility());
        EditText field = a.findViewById(R.id.EdComment);
        field.setText("خیلی خوب بود");
        a.findViewById(R.id.idsend).performClick();
        // A successful send clears the field.
        waitFor(() -> field.getText().length() == 0);
        assertEquals("نظر شما با موفقیت ارسال شد بعد از بررسی به نمایش در می آید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.idFadeback).getVisibility());
        assertEquals(1, server.pending.size());
        // The server holds the comment as pending, with the post id, user id and text.
        assertEquals("105 501 خیلی خوب بود", server.pending.get(0).get("post").getAsString() + " "
                + server.pending.get(0).get("uid").getAsString() + " " + server.pending.get(0).get("txt").getAsString());
    }

    /** A bookmark is stored; the drawer's "نشان شده ها" lists it with its counts and opens it. */
    @Test
    public void bookmarkShowsInFavouritesAndOpens() throws Exception {
        // The main screen is launched first so that its drawer can be opened after the bookmark.
        mainActivity main = (mainActivity) launch().get();
        open("105").findViewById(R.id.btnbookmark).performClick();
        assertEquals("به علاقه مندی ها اضافه شد.", ShadowToast.getTextOfLatestToast());
        started();
        main.drawer.openDrawer();
        // More than three children means the drawer's items are bound.
        waitFor(() -> main.drawer.getRecyclerView().getChildCount() > 3);
        for (int i = 0; i < main.drawer.getRecyclerView().getChildCount(); i++) {
            View item = main.drawer.getRecyclerView().getChildAt(i);
            TextView t = item.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            // contentEquals compares against the CharSequence without converting it.
            if (t != null && "نشان شده ها".contentEquals(t.getText())) item.performClick();
        }
        Intent fave = started();
        // The favourites list is marked by the "faveset" extra.
        assertTrue(fave.hasExtra("faveset"));
        showMoreActivity list = start(showMoreActivity.class, fave);
        waitFor(() -> list.questionsFragment.a1.recyclerView != null && row(list.questionsFragment.a1.recyclerView, "105") != null);
        // Only one post is bookmarked, so the list holds one row.
        assertEquals(1, list.questionsFragment.a1.recyclerView.ItemsArr.size());
        View row = row(list.questionsFragment.a1.recyclerView, "105");
        assertEquals(Q105 + "|210|3|40", texts(row, R.id.txtContent, R.id.txtListen, R.id.txtCmmenttile, R.id.txtFaveTi));
        row.findViewById(R.id.cardviewlistview).performClick();
        assertEquals("105", started().getStringExtra("id"));
    }

    /** The share text holds the question and the post link; that link opens the same post. */
    @Test
    public void shareAndLinkOpenSamePost() throws Exception {
        open("105").findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser; the send intent sits inside its EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(Q105));
        String link = body.substring(body.indexOf("http://"));
        assertEquals("http://site.example/porsesh/105", link);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // A BROWSABLE VIEW intent for this link resolves to showContentActivity.
        assertEquals(showContentActivity.class.getName(), G.contex.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        showContentActivity b = start(showContentActivity.class, view);
        waitFor(() -> ((JustifiedTextView) b.findViewById(R.id.txtContent)).getText().toString().equals(Q105));
    }

    /** Like toggles: a liked post shows the filled heart; each tap flips it and shows the server's count. */
    @Test
    public void likeTogglesAndCounts() throws Exception {
        user();
        // The server already counts this user's like, so the post opens liked.
        server.likes.add("105/501");
        showContentActivity a = open("105");
        View fave = a.findViewById(R.id.btnfave);
        View d = a.getWindow().getDecorView();
        assertEquals("1", fave.getTag());
        fave.performClick();
        // The tag flips at once, before the server answers; the count then drops from 40 to 39.
        assertEquals("0", fave.getTag());
        waitFor(() -> texts(d, R.id.txtFaveTi).equals("39"));
        fave.performClick();
        assertEquals("1", fave.getTag());
        waitFor(() -> texts(d, R.id.txtFaveTi).equals("40"));
        // After two taps the server again records the like.
        assertTrue(server.likes.contains("105/501"));
    }

    /** An unknown post closes the screen with a toast. */
    @Test
    public void unknownPostCloses() throws Exception {
        assertTrue(open("999").isFinishing());
        assertEquals("این مطلب وجود ندارد", ShadowToast.getTextOfLatestToast());
    }

    /** Comment rules: no user gets the name dialog, which refuses an empty name and keeps the typed one when the answer lacks it; an empty comment is refused; a closed post shows the server's notice. */
    @Test
    public void commentRules() throws Exception {
        showContentActivity a = open("105");
        a.findViewById(R.id.t2fab).performClick();
        // With no user set, the first tap opens the name dialog instead of the panel.
        MaterialDialog name = dialog();
        assertEquals("انتخاب نام", name.getTitleView().getText().toString());
        // An empty name is refused with a toast, and the panel stays closed.
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("نام خود را وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.idFadeback).getVisibility());
        // Sending an empty field is refused with a toast.
        a.findViewById(R.id.idsend).performClick();
        assertEquals("نظر خود را وارد کنید.", ShadowToast.getTextOfLatestToast());
        open("127").findViewById(R.id.t2fab).performClick();
        // Post 127 does not take comments; the toast shows its diActiveComment text from the
        // server.
        assertEquals(server.posts.get("127").get("diActiveComment").getAsString(), ShadowToast.getTextOfLatestToast());
        // None of these refusals reached addcomment or setname.
        assertFalse(server.log.toString().contains("addcomment") || server.log.toString().contains("setname"));
        msaOkHttp.client = msaOkHttp.client.newBuilder().addInterceptor(c -> {
            Response r = c.proceed(c.request());
            // Every answer loses its "name" field. Reading the body with string() consumes it, so
            // a new body is built from the edited text.
            return r.newBuilder().body(ResponseBody.create(null, r.body().string().replaceAll(",\"name\":\"[^\"]*\"", ""))).build();
        }).build();
        a.findViewById(R.id.t2fab).performClick();
        name = dialog();
        name.getInputEditText().setText("نرگس");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> G.idMeUser != null);
        // With no name in the answer, the name typed in the dialog is kept.
        assertEquals("نرگس", G.nameMeUser);
    }

    /** Bookmark twice: added to PostProvider, then removed, each with its toast; a bookmarked post opens marked. */
    @Test
    public void bookmarkAddsThenRemoves() throws Exception {
        View bookmark = open("105").findViewById(R.id.btnbookmark);
        bookmark.performClick();
        assertEquals(1, faves("105"));
        // Reopening the post shows the bookmarked drawable ic_bookmarka.
        assertEquals(R.drawable.ic_bookmarka, shadowOf(open("105").findViewById(R.id.btnbookmark).getBackground()).getCreatedFromResId());
        // A second tap on the first screen's button removes the bookmark.
        bookmark.performClick();
        assertEquals("از علاقه مندی ها حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, faves("105"));
    }
}
