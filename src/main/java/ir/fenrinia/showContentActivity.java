/*
 * Shows one question-and-answer post. onCreate wires all the views and listeners, then loads the
 * post's JSON. The JSON comes from a stored PostProvider row when G.isOffline is set and a
 * download row exists, and otherwise from a request built with msaOkHttp. The load callback fills
 * the texts, the two audio players, share, bookmark and the showcase tour, and it keeps the parsed
 * object that setDbAction later copies into PostProvider rows. Three tabs switch between similar
 * posts, comments and the answer panel. Likes, comments, name registration and discount codes are
 * separate POST requests, and showMsgPremume gates the first audio player by comparing the size of
 * the external "aa" id array with freeNum.
 */
package ir.fenrinia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.libs.ParallaxScrollView;
import com.ocman.searchviewwidget.SearchViewWidget;
import com.persianProgrammerGithub.JustifiedTextView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import ir.fenrinia.Views.mCaseSQ;
import ir.fenrinia.Views.sh_audio_view;
import ir.fenrinia.Views.tabTxtView;
import ir.fenrinia.db.PostProvider;
import ir.fenrinia.listAdapter.likeEvent;
import ir.fenrinia.listAdapter.myHashTagHelper;
import ir.fenrinia.listAdapter.sh_ExtraRecyclerview;
import android.support.v7.widget.LinearLayoutManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Its fields are shared between the anonymous listeners created in onCreate and the helper methods
 * below, so a value set in one callback, such as Bm, freeNum or FileName, is seen by all later
 * callbacks.
 */
public class showContentActivity extends AppCompatActivity {
    ParallaxScrollView scrollview;
    LinearLayoutManager mLayoutManager=null;
    /**
     * Set from "name_file1" in the load callback and used to build both audio file URLs; it stays
     * empty until that callback has parsed a reply.
     */
    String FileName="";
    /**
     * Once true, showMsgPremume runs its action at once without a dialog. The fab3 handler sets it
     * for premium users or for posts already in the "aa" array, and the action itself sets it
     * after the first acceptance, so later toggles on this screen skip the dialog.
     */
    boolean Bm=false;
    /**
     * Default limit of listened ids, replaced by the server's "freeNum" when present. With the
     * default 10, a non-premium user whose "aa" array already holds 10 ids is refused for any post
     * not in it.
     */
    int freeNum=10;
    /**
     * Shown while a tab's list is hidden, and hidden again by the timer that swaps the list in.
     */
    View layouHelper;
    /**
     * Taken from G.contex when the activity object is built, before onCreate, and used for every
     * PostProvider query, insert and delete in this class.
     */
    final ContentResolver mContentResolver = G.contex.getContentResolver();
    /**
     * Each player's tag records whether it is shown: 1 means shown, 0 means hidden, and the
     * initial 12 counts as neither. Audio1 plays the "_a2.mp3" file behind the fab3 gate, and
     * Audio2 plays "_b.mp3" toggled freely by fab4.
     */
    sh_audio_view Audio1;
    sh_audio_view Audio2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so initialisation is done before the layout is inflated.
        Fresco.initialize(getApplicationContext());

        setContentView(R.layout.sh_show_contentview);
        // When the screen is opened from a link without an "id" extra, the last path segment of
        // the data Uri becomes the id. For example, a Uri ending in "/porsesh/123" gives "123".
        // Every later request, query and file name reads the id from this extra.
        if (getIntent()!=null && !getIntent().hasExtra("id")){
            String  postId= getIntent().getData().getLastPathSegment();
            getIntent().putExtra("id",postId);
        }
        layouHelper=findViewById(R.id.layouHelper);
        // On first use, when G.readFileExternal returns an empty string for "aa", an empty JSON
        // array is written under that name. This lets the fab3 handler always parse it as an
        // array.
        if (G.readFileExternal("", "aa").equals("")) {
            JSONArray jd=new JSONArray();
            G.writeFileExternal("", "aa", jd.toString());
            G.showToast(jd.toString(), Toast.LENGTH_SHORT);
        }
        scrollview = (ParallaxScrollView) findViewById(R.id.scrollview);
        scrollview.setShadowHeight(0);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Tab positions matter: the switch in the tab listener treats 0 as the similar-posts list,
        // 1 as comments and 2 as the answer panel. Each tabTxtView gets two hex colours, which are
        // read back as color for the indicator and color2 for the content background.
        tabLayout.addTab(tabLayout.newTab().setCustomView(new tabTxtView(getApplicationContext()).setData("مرتبط", R.drawable.ic_similar, "2996cc", "bdd6e3")));
        tabLayout.addTab(tabLayout.newTab().setCustomView(new tabTxtView(getApplicationContext()).setData("نظرات", R.drawable.ic_comment_tab, "8ab71e", "dbe5c4")));
        tabLayout.addTab(tabLayout.newTab().setCustomView(new tabTxtView(getApplicationContext()).setData("پاسخ", R.drawable.ic_answer_tab, "daad25", "f7f2ca")));
        // This red indicator is only the starting colour; the first tab selection replaces it with
        // that tab's own colour.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF0000"));

        final View LaContent= findViewById(R.id.bb);
        final View moreView=findViewById(R.id.moreView);

        final sh_ExtraRecyclerview recyclerviewSimilar = (sh_ExtraRecyclerview) findViewById(R.id.recyclerviewA);
        recyclerviewSimilar.context=this;
        // The similar and comment lists each get their own LinearLayoutManager, passed both to the
        // inner recyclerListView and to setData.
        final sh_ExtraRecyclerview recyclerviewComment = (sh_ExtraRecyclerview) findViewById(R.id.recyclerviewComment);
        recyclerviewComment.context=this;
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this);
        recyclerviewComment.recyclerListView.setLayoutManager(commentLayoutManager);
        recyclerviewComment.setData(commentLayoutManager);
        scrollview.setSmoothScrollingEnabled(true);

        recyclerviewSimilar.setVisibility(View.VISIBLE);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerviewSimilar.recyclerListView.setLayoutManager(mLayoutManager);
        recyclerviewSimilar.setData(mLayoutManager);

        final JustifiedTextView txtContent = (JustifiedTextView) findViewById(R.id.txtContent);
        txtContent.setTypeFace(G.tf3);
        txtContent.setLineSpacing(G.dpToPixels(9));
        txtContent.setText(txtContent.getText().toString());
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.3f );


        final TextView txtName = (TextView) findViewById(R.id.txtName);
        final TextView txtTime = (TextView) findViewById(R.id.txtTime);
        txtName.setTypeface(G.tf3);
        txtTime.setTypeface(G.tf3);
        final TextView txtContentAnswer = (TextView) findViewById(R.id.txtContentAnswer);
        txtContentAnswer.setTypeface(G.tf3);
        final TextView txtTag = (TextView) findViewById(R.id.txtTag);
        txtTag.setTypeface(G.tf3);

        TextView txtListenTi=(TextView)findViewById(R.id.txtListen);
        TextView txtCommentTi=(TextView)findViewById(R.id.txtCmmenttile);
        TextView txtFaveTi=(TextView)findViewById(R.id.txtFaveTi);

        txtListenTi.setTypeface(G.tf3);
        txtCommentTi.setTypeface(G.tf3);
        txtFaveTi.setTypeface(G.tf3);


        // fab2 opens the comment panel, and fab1 is a menu that holds fab3, which toggles the
        // first player, and fab4, which toggles the second.
        final myFloatingActionButton fab2=(myFloatingActionButton)findViewById(R.id.t2fab);
        final FloatingActionMenu fab1 = (FloatingActionMenu) findViewById(R.id.t1fab);
        final FloatingActionButton fab3 = (FloatingActionButton) findViewById(R.id.fab3);
        final FloatingActionButton fab4 = (FloatingActionButton) findViewById(R.id.fab4);
        fab1.setClosedOnTouchOutside(true);
        fab1.setIconAnimated(false);
        // Each menu button keeps its label TextView as a tag under R.id.fab_label; the label is
        // fetched from there so that the shared typeface can be applied.
        TextView fab3Label=(TextView)fab3.getTag(R.id.fab_label);
        fab3Label.setTypeface(G.tf3);
        TextView fab4Label=(TextView)fab4.getTag(R.id.fab_label);
        fab4Label.setTypeface(G.tf3);
        // The one-second fades are for the audio players, and the shorter 400/500 ms pair is for
        // the dimmed backdrop behind the comment panel.
        final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(1000);
        final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(1000);

        final AlphaAnimation fadeOutPanel = new AlphaAnimation(1f, 0f);
        fadeOutPanel.setDuration(400);
        final AlphaAnimation fadeInPanel = new AlphaAnimation(0f, 1f);
        fadeInPanel.setDuration(500);


        final View commentLayout=findViewById(R.id.commentLayout);
        final View FadeView=findViewById(R.id.idFadeback);
        final Button btnFave=(Button)findViewById(R.id.btnfave);
        final Button btnBookmark=(Button)findViewById(R.id.btnbookmark);
        // Only a known user with both an id and a name can like. The icon and tag flip before the
        // request is sent. Tag "1" pairs with ic_favea and "0" with ic_favea2, the same pairing
        // the load callback sets from "fave". Anyone else is sent to RejesterAction.
        btnFave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.idMeUser != null && G.nameMeUser != null) {
                    if (btnFave.getTag().equals("1")) {
                        btnFave.setBackgroundResource(R.drawable.ic_favea2);
                        btnFave.setTag("0");
                    } else {
                        btnFave.setBackgroundResource(R.drawable.ic_favea);
                        btnFave.setTag("1");
                    }
                    new msaOkHttp().with(showContentActivity.this)
                            .url("http://api.example/api2/sendfave2.php")
                            .addPostParams("id", getIntent().getStringExtra("id"))
                            .addPostParams("iduser",G.idMeUser)
                            .addPostParams("action", "1")
                            .setOnResalt(new msaOkHttp.onResalt() {
                                @Override
                                public void onComplet(String result) {
                                    if (result != null) {
                                        // The first two characters of the reply are dropped and
                                        // the rest is parsed as a JSON array. Its first item is
                                        // posted as a sticky likeEvent for other screens and shown
                                        // as the like count. A malformed reply is only printed,
                                        // and the count stays as it was.
                                        String s =result.substring(2);
                                        try {
                                            JSONArray array=new JSONArray(s);
                                            EventBus.getDefault().postSticky(new likeEvent(getIntent().getStringExtra("id"),array.getString(0)));
                                            txtFaveTi.setText(array.getString(0));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(Throwable throwable , msaOkHttp msaOkHttp) {
                                    Log.d("AAAAASCCSXX", throwable.toString());
                                }
                            }).Run();
                } else {
                    RejesterAction();
                }
            }
        });

        // For a registered user, this slides the comment panel up 56 dp, shows the backdrop and
        // hides fab2. The load callback replaces this listener with a toast-only one when the
        // reply has "diActiveComment".
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.idMeUser!=null && G.nameMeUser!=null) {
                    commentLayout.animate().translationY(G.dpToPixels(-56)).setDuration(500).start();
                    commentLayout.setVisibility(View.VISIBLE);
                    FadeView.setVisibility(View.VISIBLE);
                    FadeView.setEnabled(true);
                    FadeView.startAnimation(fadeInPanel);
                    fab2.hide(true);
                }else {
                    RejesterAction();
                }

            }
        });
        // Tapping the backdrop undoes the panel opening: it hides the keyboard, slides the panel
        // back down 56 dp, removes and disables the backdrop and shows fab2 again. A successful
        // comment send repeats these same steps.
        FadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =(InputMethodManager)showContentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(FadeView.getWindowToken(), 0);
                commentLayout.animate().translationY(G.dpToPixels(56)).setDuration(400).start();
                FadeView.setVisibility(View.GONE);
                FadeView.startAnimation(fadeOutPanel);
                FadeView.setEnabled(false);
                fab2.show(true);

            }
        });

        Audio1=(sh_audio_view)findViewById(R.id.sh_audio1);
        Audio2=(sh_audio_view)findViewById(R.id.sh_audio2);
        // Both tags start at 12, so every "== 1" check treats both players as not shown until fab3
        // or fab4 first sets a tag.
        Audio1.setTag(12);
        Audio2.setTag(12);
        // Gives the second player the same ic_qu icon that fab4 puts on the menu button.
        Audio2.icT.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_qu));


        // fab3 reads the "aa" array fresh on each tap and compares its size with freeNum. For
        // example, with freeNum 10, a non-premium user whose array holds 10 other ids disables the
        // menu and gets the refusal dialog. With 3 ids, the user gets the offer dialog showing 7
        // left.
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonPrimitive element = new JsonPrimitive(getIntent().getStringExtra("id"));
                JsonArray jsonArray=new JsonParser().parse(G.readFileExternal("", "aa")).getAsJsonArray();

                // All three conditions must hold to refuse: the limit is reached, the user is not
                // premium, and this post's id is not already in the array. A listed id is never
                // blocked, even past the limit.
                if (jsonArray.size()>= freeNum && !G.PREMIUM && !jsonArray.contains(element)) {
                    fab1.setEnabled(false);
                    showMsgPremume(jsonArray.size(),null);
                } else {
                    // For premium users or ids already listed, Bm is set before the call, so
                    // showMsgPremume runs the action directly without any dialog.
                    if (G.PREMIUM || jsonArray.contains(element))Bm=true;
                    showMsgPremume(jsonArray.size(), new PrimAction() {
                        @Override
                        public void eventOccured() {
                            Bm=true;

                                // The menu icon switches to ic_sone when the player is being
                                // shown, and back to ic_sound when it is being hidden. Audio2 is
                                // hidden whenever Audio1 is toggled, so at most one player ends up
                                // visible after this action.
                                fab1.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.ic_sone));
                                if ((Integer) Audio1.getTag() == 1) {
                                    Audio1.startAnimation(fadeOut);
                                    Audio1.setTag(0);
                                    Audio1.setVisibility(View.INVISIBLE);
                                    fab1.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.ic_sound));
                                } else {
                                    Audio1.startAnimation(fadeIn);
                                    Audio1.setVisibility(View.VISIBLE);
                                    Audio1.setTag(1);
                                }

                                if ((Integer) Audio2.getTag() == 1) {
                                    Audio2.startAnimation(fadeOut);
                                    Audio2.setTag(0);
                                    Audio2.setVisibility(View.INVISIBLE);
                                }


                        }
                    });
                }
                // The menu closes on both the refused and the allowed path.
                fab1.close(true);
            }
        });
        // fab4 mirrors the fab3 action for the second player with no quota check. It sets ic_qu on
        // the menu, toggles Audio2 by its tag, and hides Audio1 if Audio1 was shown.
        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab1.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.ic_qu));
                if ((Integer) Audio2.getTag() == 1) {
                    Audio2.startAnimation(fadeOut);
                    Audio2.setTag(0);
                    Audio2.setVisibility(View.INVISIBLE);
                    fab1.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.ic_sound));
                } else {
                    Audio2.startAnimation(fadeIn);
                    Audio2.setVisibility(View.VISIBLE);
                    Audio2.setTag(1);
                }
                if ((Integer) Audio1.getTag() == 1) {
                    Audio1.startAnimation(fadeOut);
                    Audio1.setTag(0);
                    Audio1.setVisibility(View.INVISIBLE);
                }
                fab1.close(true);
            }
        });



        // The post id is captured once as a final local so the tab listener and the load request
        // can use it.
        final String id=getIntent().getStringExtra("id");

        // A one-element array lets the anonymous listener change the flag. Because it is set
        // before the switch, the later isReq[0] checks see true on every selection, so each list's
        // isRequested flag decides whether a request is made.
        final boolean [] isReq={false};
        // onTabUnselected and onTabReselected are empty, so tapping the tab that is already
        // selected changes nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                tabTxtView customTab = (tabTxtView) tab.getCustomView();
                tabLayout.setSelectedTabIndicatorColor(customTab.color);
                if (!isReq[0])isReq[0]=true;

                switch (tab.getPosition()) {
                    // The answer tab shows the fab1 menu, hides the lists and shows moreView.
                    // Players whose tag is 1 fade back in, but only if they are not already
                    // visible, so returning to this tab restores what the user had open.
                    case 2:
                        fab1.showMenu(true);
                        fab2.hide(true);
                        recyclerviewSimilar.setVisibility(View.GONE);
                        recyclerviewComment.setVisibility(View.GONE);
                        moreView.setVisibility(View.VISIBLE);
                        LaContent.setBackgroundColor(customTab.color2);
                        if ((Integer) Audio1.getTag() == 1) {
                            if (Audio1.getVisibility()!= View.VISIBLE) {
                                Audio1.startAnimation(fadeIn);
                            }
                            Audio1.setVisibility(View.VISIBLE);
                        }

                        if ((Integer) Audio2.getTag() == 1) {
                            if (Audio2.getVisibility()!= View.VISIBLE) {
                                Audio2.startAnimation(fadeIn);
                            }
                            Audio2.setVisibility(View.VISIBLE);
                        }

                        // The similar-posts request is made from this tab, not from tab 0. Its
                        // body gets the post id as "idsimilar" plus a fixed "tagid", and it is
                        // sent only while the list's isRequested flag is false.
                        if (!recyclerviewSimilar.isRequested  && isReq[0]){
                            recyclerviewSimilar.jsPost.addProperty("idsimilar",id);
                            recyclerviewSimilar.jsPost.addProperty("tagid","8");
                            recyclerviewSimilar.RequestMypage(true);
                        }

                        break;

                    case 1:
                        fab1.hideMenu(true);
                        fab2.show(true);
                        // Shows a one-time hint pointing at fab2, keyed by G.HellpNum plus "_3",
                        // so it is not repeated once seen.
                        new mCase.Builder(showContentActivity.this)
                                .setTarget(fab2)
                                .setDismissText(getResources().getText(R.string.ttOk))
                                .setContentText(getResources().getText(R.string.tt5))
                                .setDelay(500)
                                .singleUse(G.HellpNum+"_3").show();
                        recyclerviewSimilar.setVisibility(View.GONE);
                        recyclerviewComment.setVisibility(View.GONE);
                        moreView.setVisibility(View.GONE);
                        // The helper view covers the gap while the list is hidden. The Timer fires
                        // after 1 ms on its own thread, so the view change is posted with
                        // runOnUiThread, since Android views may only be touched on the UI thread.
                        // The posted Runnable cancels the timer.
                        layouHelper.setVisibility(View.VISIBLE);
                        final Timer myTimerProgresss=new Timer();
                        myTimerProgresss.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerviewComment.setVisibility(View.VISIBLE);
                                        layouHelper.setVisibility(View.INVISIBLE);
                                        myTimerProgresss.cancel();

                                    }
                                });
                            }
                        },1,1);


                        LaContent.setBackgroundColor(customTab.color2);
                        // Visible players fade out and become GONE but keep tag 1. Keeping the tag
                        // lets the answer tab bring them back.
                        if ((Integer) Audio1.getTag() == 1) {
                            if (Audio1.getVisibility()!= View.GONE) {
                                Audio1.startAnimation(fadeOut);
                                Audio1.setVisibility(View.GONE);
                            }
                        }

                        if ((Integer) Audio2.getTag() == 1) {
                            if (Audio2.getVisibility()!= View.GONE) {
                                Audio2.startAnimation(fadeOut);
                                Audio2.setVisibility(View.GONE);
                            }
                        }
                        // The comment list gets its URL and a "postid" property before its first
                        // page request. As with the similar list, the request runs only while
                        // isRequested is false.
                        if (!recyclerviewComment.isRequested && isReq[0]) {
                            recyclerviewComment.setUrl("http://api.example/api2/getcomment.php");
                            recyclerviewComment.jsPost.addProperty("postid", id);
                            recyclerviewComment.RequestMypage(true);
                        }
                        break;
                    // The similar tab only swaps in the list with the same timer pattern and hides
                    // players whose tag is 1. It makes no request, because the answer tab already
                    // requested this list.
                    case 0:
                        fab1.hideMenu(true);
                        fab2.hide(true);
                        recyclerviewSimilar.setVisibility(View.GONE);
                        recyclerviewComment.setVisibility(View.GONE);
                        moreView.setVisibility(View.GONE);
                        layouHelper.setVisibility(View.VISIBLE);
                        final Timer myTimerProgress=new Timer();
                        myTimerProgress.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layouHelper.setVisibility(View.INVISIBLE);
                                        recyclerviewSimilar.setVisibility(View.VISIBLE);
                                        myTimerProgress.cancel();

                                    }
                                });
                            }
                        },1,1);


                        LaContent.setBackgroundColor(customTab.color2);
                        if ((Integer) Audio1.getTag() == 1) {
                            if (Audio1.getVisibility()!= View.GONE) {
                                Audio1.startAnimation(fadeOut);
                                Audio1.setVisibility(View.GONE);
                            }
                        }

                        if ((Integer) Audio2.getTag() == 1) {
                            if (Audio2.getVisibility()!= View.GONE) {
                                Audio2.startAnimation(fadeOut);
                                Audio2.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // TabLayout selects its first added tab automatically, so selecting index 2 here is a real
        // change. It fires onTabSelected for the answer tab, which applies its colours and sends
        // the similar-posts request during onCreate.
        tabLayout.getTabAt(2).select();


        // Sending a comment needs non-empty text; empty text only shows a toast. The request posts
        // the post id as "idp", the user id and the text. The login check was done when fab2
        // opened the panel.
        final EditText EdComment=(EditText) findViewById(R.id.EdComment);
        EdComment.setTypeface(G.tf3);
        Button btn=(Button)findViewById(R.id.idsend);
        btn.setEnabled(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EdComment.getText().toString().equals("")) {
                    Toast.makeText(G.contex,"نظر خود را وارد کنید.",Toast.LENGTH_SHORT).show();
                }
                else {
                    final MaterialDialog md= showProgressDialog("ارسال نظر","لطفا کمی صبر کنید ...",true);
                    md.show();
                    new msaOkHttp().with(showContentActivity.this)
                            .url("http://api.example/api2/addcomment.php")
                            .addPostParams("idp", getIntent().getStringExtra("id"))
                            .addPostParams("iduser",G.idMeUser)
                            .addPostParams("txt", EdComment.getText().toString())
                            .setOnResalt(new msaOkHttp.onResalt() {
                                @Override
                                public void onComplet(String result) {
                                    md.cancel();
                                    if (result != null) {
                                        // The first character of the reply is dropped, and only a
                                        // remaining "1" counts as success. Success clears the
                                        // field, shows a toast and closes the panel with the
                                        // backdrop steps. Any other reply only dismisses the
                                        // progress dialog.
                                        String s =result.substring(1);
                                        Log.d("AXXXXXXXX",s);
                                        if (s.equals("1")) {
                                            EdComment.setText("");
                                            Toast.makeText(G.contex,"نظر شما با موفقیت ارسال شد بعد از بررسی به نمایش در می آید.",Toast.LENGTH_SHORT).show();
                                            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(FadeView.getWindowToken(), 0);
                                            commentLayout.animate().translationY(G.dpToPixels(56)).setDuration(400).start();
                                            FadeView.setVisibility(View.GONE);
                                            FadeView.startAnimation(fadeOutPanel);
                                            FadeView.setEnabled(false);
                                            fab2.show(true);

                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable,msaOkHttp msaOkHttp) {
                                    G.showFildBox(msaOkHttp, showContentActivity.this);
                                }
                            }).Run();
                }
            }
        });
        final ImageView imgHeader = (ImageView) findViewById(R.id.imgHeader);

        // The loading overlay stays until a reply parses as a JSON object; only the load callback
        // hides it.
        final View ViewLoading=findViewById(R.id.ViewLoading);
        ViewLoading.setVisibility(View.VISIBLE);
        // The request is built here but started later, after the PostProvider lookup chooses
        // between Run and RunAsOfline. Users without an id are sent as "0".
        final msaOkHttp OkHttp = new msaOkHttp().with(this).url("http://api.example/api2/getpost.php").addPostParams("id", id).addPostParams("iduser",G.idMeUser==null?"0":G.idMeUser).setOnResalt(new msaOkHttp.onResalt() {
            @Override
            public void onComplet(String result) {
                Log.d("asdad", result);
                // A reply of "0" and a reply that is not a JSON object with every required key
                // both end the activity with the same toast. With a missing key, the views set
                // before the failing getString keep their new values until finish takes effect.
                if (result != null && !result.equals("0")) {
                    try {
                        final JSONObject jsAll = new JSONObject(result);

                        ViewLoading.setVisibility(View.GONE);
                        // These keys are optional server switches. "removeQuBTN" hides fab4,
                        // "freeNum" replaces the quota limit used by fab3, and "diActiveComment"
                        // swaps fab2's listener for one that only shows that key's text.
                        if (jsAll.has("removeQuBTN")){
                            fab4.setVisibility(View.GONE);
                        }
                        if (jsAll.has("freeNum"))freeNum=jsAll.getInt("freeNum");
                        if (jsAll.has("diActiveComment")){

                            fab2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        G.showToast(jsAll.getString("diActiveComment"), Toast.LENGTH_SHORT);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }


                        // Each getString throws JSONException when its key is missing, which sends
                        // control to the catch block that closes the screen.
                        txtContent.setText(jsAll.getString("question_text"));
                        txtContentAnswer.setText(jsAll.getString("answer_text"));
                        txtName.setText(jsAll.getString("expertname"));
                        txtTime.setText(jsAll.getString("time"));
                        txtTag.setText(jsAll.getString("tags"));
                        txtListenTi.setText(jsAll.getString("listenn"));
                        txtCommentTi.setText(jsAll.getString("commentn"));
                        txtFaveTi.setText(jsAll.getString("liken"));
                        FileName=jsAll.getString("name_file1");
                        String FileSize=jsAll.getString("sizeF");
                        Log.d("favefave",jsAll.getString("fave"));
                        // "fave" is compared with the Extended Arabic-Indic digit one, not the
                        // ASCII "1". For example, "۱" sets tag "1" with ic_favea, while "1" or "0"
                        // falls to the else branch.
                        if (jsAll.getString("fave").equals("۱")) {
                            btnFave.setTag("1");
                            btnFave.setBackgroundResource(R.drawable.ic_favea);
                        }else {
                            btnFave.setTag("0");
                            btnFave.setBackgroundResource(R.drawable.ic_favea2);
                        }


                        // The share text is built when the button is tapped, from the question
                        // text and the post id. It is sent through a chooser as plain text.
                        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String shareBody=null;
                                try {
                                    shareBody = "سلام مطلب  \""+jsAll.getString("question_text")+"\" را در پرسمان تربیتی ببین‌:\r\n\r\nhttp://site.example/porsesh/"+getIntent().getStringExtra("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
                            }
                        });

                        // Colours the tags in txtTag with the same blue hex used for the first
                        // tab.
                        myHashTagHelper.Creator.create(Color.parseColor("#2996cc"), null, null).handle(txtTag);

                        Picasso.with(G.contex).load(G.imgUrld+id+".jpg").placeholder(R.drawable.pr).into(imgHeader);
                        // Both audio URLs are built from the id and FileName. For example, id
                        // "123" with name_file1 "x" gives G.FILE_URL plus "123_x_a2.mp3" and
                        // "123_x_b.mp3". The second player is keyed "123_2" and gets an empty
                        // size.
                        Audio1.setData(G.FILE_URL+id+"_"+FileName+"_a2.mp3",id,FileSize,showContentActivity.this);
                        Audio2.setData(G.FILE_URL+id+"_"+FileName+"_b.mp3",id+"_2","",showContentActivity.this);
                        ImageView imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
                        Picasso.with(G.contex).load(G.imgUrld+"k"+jsAll.getString("idp")+".png").placeholder(R.drawable.pr).into(imgAvatar);

                        // The icon and toast are chosen from the state before the change, and
                        // setDbAction then flips that state. An existing favourite row gives the
                        // empty icon and is deleted; a missing row gives the filled icon and is
                        // inserted. This keeps the icon and the database in step.
                        btnBookmark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Cursor postCursor = null;
                                try {
                                    postCursor = mContentResolver.query(PostProvider.CONTENT_URI, new String[]{"_id"}, "idserver=? AND dbtype=?", new String[]{getIntent().getStringExtra("id"),""+G.FAVETYPE}, null);
                                    if (postCursor.getCount()>0){
                                        Toast.makeText(G.contex,"از علاقه مندی ها حذف شد",Toast.LENGTH_SHORT).show();
                                        btnBookmark.setBackgroundResource(R.drawable.ic_bookmarka2);
                                    }else{

                                        btnBookmark.setBackgroundResource(R.drawable.ic_bookmarka);
                                        Toast.makeText(G.contex,"به علاقه مندی ها اضافه شد.",Toast.LENGTH_SHORT).show();
                                    }
                                }finally {
                                    postCursor.close();
                                }
                                setDbAction(jsAll,G.FAVETYPE);
                            }
                        });

                        // The tour points in turn at fab1's third child, the like button, the
                        // bookmark button and share, and is keyed by G.HellpNum plus "_2".
                        ShowcaseConfig config = new ShowcaseConfig();
                        config.setDelay(500); // half second between each showcase view
                        mCaseSQ  sequence = new mCaseSQ(showContentActivity.this, G.HellpNum+"_2");
                        sequence.setConfig(config);
                        sequence.addSequenceItem(fab1.getChildAt(2), getResources().getString(R.string.tt4), getResources().getString(R.string.ttOk));
                        sequence.addSequenceItem(btnFave, getResources().getString(R.string.tt7), getResources().getString(R.string.ttOk));
                        sequence.addSequenceItem(btnBookmark, getResources().getString(R.string.tt8), getResources().getString(R.string.ttOk));
                        sequence.addSequenceItem(findViewById(R.id.btn_share), getResources().getString(R.string.tt17), getResources().getString(R.string.ttOk));
                        // The y value of 1000000 is far beyond any content height and is used to
                        // reach the bottom. The scroll happens only when the tour has not yet
                        // fired, so its targets are on screen.
                        if (!sequence.hasFired())scrollview.smoothScrollTo(0, 1000000);
                        sequence.start();




                        // When either player reports a download, setDbAction stores a download row
                        // that holds the whole post JSON. The startup lookup reads that row back
                        // as pagecontent when offline. The row is keyed by post id and type only,
                        // so whichever player reports first creates it and later reports add
                        // nothing.
                        Audio1.setListener(new sh_audio_view.DownloadActionListenter() {
                            @Override
                            public void eventOccured() {
                                setDbAction(jsAll,G.DOWNLOADTYPE);
                            }
                        });
                        Audio2.setListener(new sh_audio_view.DownloadActionListenter() {
                            @Override
                            public void eventOccured() {
                                setDbAction(jsAll,G.DOWNLOADTYPE);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                        G.showToast("این مطلب وجود ندارد", Toast.LENGTH_SHORT);
                    }
                }
                // This check sits outside the parse block, so a reply of exactly "0" skips parsing
                // and closes the screen.
                if ("0".equals(result)) {
                    finish();
                    G.showToast("این مطلب وجود ندارد", Toast.LENGTH_SHORT);
                }
            }

            // The failure dialog is posted through G.runOnUIThread before it is shown with this
            // activity.
            @Override
            public void onFailure(final Throwable throwable , final msaOkHttp msaOkHttp) {
                G.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        G.showFildBox(msaOkHttp, showContentActivity.this);
                    }
                });
            }
        });
        // Every stored row for this id is scanned. A favourite row fills the bookmark icon, and
        // when G.isOffline is set, a download row's pagecontent replaces the network load. If
        // several download rows exist, the last one read wins. With no rows, the icon is set empty
        // and the request runs normally.
        Cursor postCursor = null;
        try {
            postCursor = mContentResolver.query(PostProvider.CONTENT_URI, new String[]{"_id", "pagecontent", "dbtype"}, "idserver=?", new String[]{getIntent().getStringExtra("id")}, null);
            if (postCursor.getCount()>0){
                String OfflineOkHttp=null;
                while (postCursor.moveToNext()){
                    if (postCursor.getInt(2)==G.FAVETYPE){
                        btnBookmark.setBackgroundResource(R.drawable.ic_bookmarka);
                    }
                    if (G.isOffline && postCursor.getInt(2)==G.DOWNLOADTYPE){
                        OfflineOkHttp=postCursor.getString(1);
                    }
                }
                if (OfflineOkHttp!=null){
                    OkHttp.RunAsOfline(OfflineOkHttp);
                }else {
                    OkHttp.Run();
                }
            }else{
                btnBookmark.setBackgroundResource(R.drawable.ic_bookmarka2);
                OkHttp.Run();
            }
        }finally {
            postCursor.close();
        }

        // A submitted query opens showMoreActivity with the text under "strString". The NEW_TASK
        // flag is added because the start goes through G.contex rather than this activity.
        // Returning false leaves the widget's own submit handling in place.
        final SearchViewWidget searchViewWidget = (SearchViewWidget) findViewById(R.id.search_view_widget);
        searchViewWidget.setOnQueryTextListener(new SearchViewWidget.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(G.contex, showMoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("strString",query);
                G.contex.startActivity(intent);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        findViewById(R.id.search_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewWidget.showSearch(true);
            }
        });
        // The close icon simply finishes this screen; the players are paused in onDestroy.
        findViewById(R.id.ic_clos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Builds an indeterminate progress dialog without showing it. Callers call show themselves and
     * cancel it in their request callbacks.
     */
    public MaterialDialog showProgressDialog(String title,String content,boolean cancelable){
        return new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(cancelable)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .build();
    }
    /**
     * Asks for a display name; empty input only shows a toast. The request sends the current user
     * id, or "a" when there is none yet, along with the name. The JSON reply gets the typed name
     * when it has no "name", is saved internally under "mid", fills G.idMeUser and G.nameMeUser,
     * and posts an EventUpdateDr. After that, the like and comment login checks pass.
     */
    public void RejesterAction(){
        new MaterialDialog.Builder(this)
                .title("انتخاب نام")
                .content("نام خود را وارد کنید : ")
                .inputType(InputType.TYPE_CLASS_TEXT
                )
                .positiveText("ارسال")
                .negativeText("انصراف")
                .input("نام شما", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.length() == 0) {
                            Toast.makeText(G.contex, "نام خود را وارد کنید.", Toast.LENGTH_SHORT).show();
                        } else {
                            final MaterialDialog md= showProgressDialog("ثبت نام","لطفا کمی صبر کنید ...",true);
                            md.show();
                            String idme;
                            if (G.idMeUser==null)idme="a";else idme=G.idMeUser;
                            new msaOkHttp().with(showContentActivity.this)
                                    .url("http://api.example/api2/setname.php")
                                    .addPostParams("id", idme)
                                    .addPostParams("name",input.toString())
                                    .setOnResalt(new msaOkHttp.onResalt() {
                                        @Override
                                        public void onComplet(String result) {
                                            md.cancel();
                                            if (result != null) {

                                                try {
                                                    JSONObject js=new JSONObject(result);
                                                    if (!js.has("name"))js.put("name",input.toString());
                                                    G.writeFileInternal("/", "mid", js.toString());
                                                    G.idMeUser = js.getString("id");
                                                    G.nameMeUser = js.getString("name");
                                                    EventBus.getDefault().post(new EventUpdateDr());
                                                    Toast.makeText(G.contex, "نام شما با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable,msaOkHttp msaOkHttp) {
                                            // The failure dialog here is given the application
                                            // context instead of this activity.
                                            G.showFildBox(msaOkHttp, getApplicationContext());
                                        }
                                    }).Run();
                        }
                    }
                }).typeface(G.tf3,G.tf3).show();
    }

    /**
     * Each player re-checks its download state when the screen returns. G.isOffline is cleared,
     * and since onCreate runs before onResume, the offline lookup in onCreate still sees the value
     * set before launch. Later screens load from the network unless it is set again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Audio1.checkDownload(null);
        Audio2.checkDownload(null);
        G.isOffline=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both players are paused when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Audio1.pausMedia();
        Audio2.pausMedia();
    }

    /**
     * Callback that showMsgPremume runs to toggle the first audio player once the user is allowed.
     */
    public interface PrimAction{
        public void eventOccured();
    }
    /**
     * The dialog has two modes. With a null action, it is the refusal dialog: positive opens
     * showOfferDia and neutral does nothing. With an action, it shows how many ids are left:
     * positive runs the action and neutral opens showOfferDia. Negative opens billing with
     * "restore" in both modes. When Bm is true and an action is given, no dialog appears.
     */
    public void showMsgPremume(int listenNum,final PrimAction primAction){
        if (Bm && primAction != null){
            primAction.eventOccured();
        }else {
            // The remaining count is freeNum minus listenNum. For example, a limit of 10 with 3
            // listed ids fills the contentPO format with 7.
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title(R.string.titleP)
                    .content(primAction == null ?
                            getString(R.string.contentP) :
                            String.format(getString(R.string.contentPO), freeNum - listenNum))
                    .positiveText(primAction == null ?
                            R.string.agreeP :
                            R.string.agreePO)
                    .negativeText(R.string.disagree)
                    .neutralText(primAction == null ?
                            R.string.more_infop :
                            R.string.more_infopo)
                    .typeface(G.tf3, G.tf3)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent billingIntent = new Intent(G.contex, inAppBillingActivity.class);
                            billingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            billingIntent.putExtra("restore", true);
                            G.contex.startActivity(billingIntent);
                        }
                    }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (primAction != null) showOfferDia();
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (primAction != null) {
                                primAction.eventOccured();
                            } else {
                                showOfferDia();
                            }
                        }
                    })
                    .btnStackedGravity(GravityEnum.CENTER).build();
            md.show();
        }
    }


    /**
     * Offers a discount code before billing. "No code" and an empty entry both open billing
     * directly. A non-empty code is posted as "offerkey". A reply status of 200 saves the returned
     * "sku" under "SKUPRE" and opens billing; any other status shows a dialog with a channel link
     * instead.
     */
    public  void showOfferDia(){
        new MaterialDialog.Builder(this)
                .title(getString(R.string.offerstring))
                .content(getString(R.string.contentmsgoffer))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("ثبت کد تخفیف")
                .neutralText("انصراف")
                .negativeText("کد تخفیف ندارم")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent billingIntent = new Intent(G.contex, inAppBillingActivity.class);
                        billingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.contex. startActivity(billingIntent);
                    }
                })
                .input(getString(R.string.offerString), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.toString().equals(null) || input.toString().equals("") || input.toString().length()==0){
                            Intent billingIntent = new Intent(G.contex, inAppBillingActivity.class);
                            billingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            G.contex. startActivity(billingIntent);
                        }else {
                            final MaterialDialog md = showProgressDialog(getString(R.string.titleOffer), "لطفا کمی صبر کنید ...", true);
                            md.show();
                            new msaOkHttp().with(showContentActivity.this)
                                    .url("http://api.example/api2/checkoffers.php")
                                    .addPostParams("offerkey", input.toString())
                                    .setOnResalt(new msaOkHttp.onResalt() {
                                        @Override
                                        public void onComplet(String result) {
                                            md.cancel();
                                            if (result != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    Log.d("XXC", jsonObject.getInt("status") + "");
                                                    if (jsonObject.getInt("status") == 200) {
                                                        SharedPreferences.Editor PrefEdit = G.preferenceManager.edit();
                                                        PrefEdit.putString("SKUPRE", jsonObject.getString("sku"));
                                                        // commit writes the preference synchronously, so
                                                        // "SKUPRE" is stored before billing starts.
                                                        PrefEdit.commit();
                                                        G.showToast(getString(R.string.sucOfferreq), Toast.LENGTH_SHORT);
                                                        Intent billingIntent = new Intent(G.contex, inAppBillingActivity.class);
                                                        billingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        G.contex.startActivity(billingIntent);
                                                    }else {
                                                        new MaterialDialog.Builder(showContentActivity.this)
                                                                .content(Html.fromHtml(getResources().getString(R.string.ChannelDialog)))
                                                                .positiveText(R.string.enterChannel)
                                                                .negativeText("انصراف")
                                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                        String url = "https://telegram.me/example_channel";
                                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                                        i.setData(Uri.parse(url));
                                                                        startActivity(i);
                                                                    }
                                                                })
                                                                .typeface(G.tf3, G.tf3)
                                                                .show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable,msaOkHttp msaOkHttp) {
                                            G.showFildBox(msaOkHttp, showContentActivity.this);
                                        }
                                    }).Run();
                        }
                    }
                })
                .typeface(G.tf3,G.tf3).buttonsGravity(GravityEnum.CENTER).btnStackedGravity(GravityEnum.CENTER).show();
    }


    /**
     * Keeps at most one row per post id and type, and the two types behave differently. An
     * existing favourite row is deleted, which gives the bookmark its toggle; an existing download
     * row is left unchanged. A missing row is inserted with fields copied from the post JSON, and
     * only download rows get the full JSON as pagecontent.
     */
    public void setDbAction(final JSONObject jsAll, final int type){
        Cursor postCursor = null;
        try{
            postCursor = mContentResolver.query(PostProvider.CONTENT_URI, new String[]{"_id"}, "idserver=? AND dbtype=?", new String[]{getIntent().getStringExtra("id"),""+type}, null);
            if (postCursor.getCount()>0){
                if (type==G.FAVETYPE)mContentResolver.delete(PostProvider.CONTENT_URI, "idserver=? AND dbtype=?", new String[]{getIntent().getStringExtra("id"),""+G.FAVETYPE});
            }else{
                ContentValues value = new ContentValues();
                value.put("idserver",getIntent().getStringExtra("id"));
                // A key missing from the post JSON throws here, so nothing is inserted and the
                // exception is only printed.
                value.put("time",jsAll.getString("time"));
                value.put("title",jsAll.getString("question_text"));
                value.put("expname",jsAll.getString("expertname"));
                value.put("tag",jsAll.getString("tags"));
                value.put("exid",jsAll.getString("idp"));
                value.put("cnum",jsAll.getString("commentn"));
                value.put("fnum",jsAll.getString("liken"));
                value.put("lnum",jsAll.getString("listenn"));
                // The JSON key "typeghowm" is stored in the column "typeshowm"; the two spellings
                // differ and must stay as they are to match the server and the provider.
                value.put("typeshowm",jsAll.getString("typeghowm"));
                value.put("dbtype",type);
                if (type==G.DOWNLOADTYPE) {
                    value.put("pagecontent", jsAll.toString());
                }
                mContentResolver.insert(PostProvider.CONTENT_URI, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            postCursor.close();
        }
    }
}
