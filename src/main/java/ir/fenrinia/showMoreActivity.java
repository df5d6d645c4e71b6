/*
 * Shows one list page whose contents depend on which intent extra started the screen: a tag, a
 * search string, saved favourites or the user's questions. onCreate sets up the action bar and an
 * age-range spinner, then configures questionsFragment from the first matching extra and hosts it
 * in the view pager. For favourites and questions it fills the list from PostProvider rows. A
 * spinner choice writes a new mode through G.setMode and posts EventReferesh on EventBus. This
 * activity is itself a subscriber, so onEvent then rebuilds the spinner in the new order.
 * onDestroy unregisters and clears the G.isOffline flags that the questions branch sets, and
 * onResume sets G.isOffline again for that branch.
 */
package ir.fenrinia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.facebook.drawee.backends.pipeline.Fresco;

import de.greenrobot.event.EventBus;

import ir.fenrinia.ActionBar.actionbar_View;
import ir.fenrinia.db.PostProvider;
import ir.fenrinia.fragments.customViewPager;
import ir.fenrinia.fragments.frgShRecycleView;
import ir.fenrinia.listAdapter.EventReferesh;
import ir.fenrinia.listAdapter.sh_itemArr;

import java.util.ArrayList;
import java.util.List;

public class showMoreActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private customViewPager viewPager;
    /**
     * The only page in the pager. It is created before the extras are checked so that each branch
     * can configure it before setupViewPager attaches it.
     */
    frgShRecycleView questionsFragment;
    actionbar_View actionbar_view ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pages are built and wired below; restored copies would stand in their place unwired.
        super.onCreate(null);
        // Fresco must be initialized before any of its image views are inflated, so this runs
        // before setContentView.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.sh_show_more_tab_view);
        actionbar_view = (actionbar_View) findViewById(R.id.actionbar);
        actionbar_view.searchViewEnable(actionbar_view.btn2);
        // This registration pairs with the unregister in onDestroy. From here on, onEvent receives
        // every EventReferesh, including the ones this activity posts.
        EventBus.getDefault().register(this);
        toolbar = actionbar_view.toolbar;
        // Only the faveset and myQuestion branches use this resolver, to query PostProvider.
        ContentResolver mContentResolver =  G.contex.getContentResolver();
        // Zero elevation removes the toolbar's shadow. setElevation exists only from Lollipop,
        // hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(0);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabs2);
        viewPager = (customViewPager) findViewById(R.id.viewpager);
        final Spinner ActionSpinner = (Spinner) actionbar_view.findViewById(R.id.spinnerACtionBar);
        // setDropDownVerticalOffset needs API 16, so older devices keep the default drop-down
        // position.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            ActionSpinner.setDropDownVerticalOffset(G.dpToPixels(12));
        }

        // These defaults match the "" case. If G.Mode matches none of the four cases, they stay in
        // effect and the order is 0, 1, 2, 3.
        String[][] items = new String[1][];
        items[0] = new String[]{
                "همه سنین",
                "۷ سال اول" ,
                "۷ سال دوم",
                "۷ سال سوم"};
        int[][] modes = new int[1][];
        // Spinner position i maps to mode modes[0][i]. The current mode is always placed first so
        // that the spinner, which starts at position 0, shows it. For "?mode=2" the order is {2,
        // 1, 0, 3}, so choosing position 2 selects mode 0.
        modes[0] = new int[]{0, 1, 2, 3};
        // A string switch throws NullPointerException when G.Mode is null, so G.Mode is expected
        // to hold a string here.
        switch (G.Mode) {
            case "":
                items[0] = new String[]{
                        "همه سنین",
                        "۷ سال اول" ,
                        "۷ سال دوم",
                        "۷ سال سوم"};
                modes[0] = new int[]{0, 1, 2, 3};
                break;
            case "?mode=1":
                items[0] = new String[]{
                        "۷ سال اول" ,
                        "همه سنین",
                        "۷ سال دوم" ,
                        "۷ سال سوم"};
                modes[0] = new int[]{1, 0, 2, 3};
                break;
            case "?mode=2":
                items[0] = new String[]{
                        "۷ سال دوم" ,
                        "۷ سال اول",
                        "همه سنین" ,
                        "۷ سال سوم" };
                modes[0] = new int[]{2, 1, 0, 3};

                break;
            case "?mode=3":
                items[0] = new String[]{ "۷ سال سوم" ,
                        "۷ سال دوم" ,
                        "۷ سال اول",
                        "همه سنین"};
                // For mode 3 all four entries are reversed, whereas modes 1 and 2 only swap the
                // current mode with the first entry.
                modes[0] = new int[]{3, 2, 1, 0};
                break;
        }
        // The label array and modes[0] must stay the same length and order, because the listener
        // indexes finalModes with the spinner position.
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, R.layout.spiiner_item_view, items[0]);
        ActionSpinner.setAdapter(adapter);
        ActionSpinner.setVisibility(View.VISIBLE);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // One-element arrays let the anonymous listener change the flag and read the mode table,
        // since it can only capture effectively final locals.
        final boolean firstSelection[]={false};
        final int[][] finalModes = {modes[0]};
        ActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first call is the initial selection made when the adapter is set
                if(!firstSelection[0]) firstSelection[0] =true;
                else {
                    // Example: with G.Mode "?mode=1" the table is {1, 0, 2, 3}. Choosing position
                    // 1 gives p = 0, so G.setMode("") is called. Choosing position 2 gives
                    // "?mode=2".
                    int p = finalModes[0][i];
                    if(p==0){
                        G.setMode("");
                    }else {
                        G.setMode("?mode="+p);
                    }
                    // The post reaches onEvent below, which rebuilds this spinner with the new
                    // mode at position 0. Other subscribers can use it to reload their data.
                    EventBus.getDefault().post(new EventReferesh());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        questionsFragment = new frgShRecycleView();




        // Only the first extra found, in this order, configures the screen. With none of them, the
        // fragment keeps its defaults and the spinner and tabs stay visible.
        if (getIntent().hasExtra("tagString")) {
            String tagString = getIntent().getStringExtra("tagString");
            // Underscores become spaces before the text is used both as the title and as the
            // tagstring parameter.
            tagString = tagString.replace("_", " ");

            actionbar_view.lblTitile.setText(tagString);
            // Each of the three lists gets its own tagid (6, 5 and 4) and the same tagstring.
            questionsFragment.a1.addJsonParams("tagid", "6");
            questionsFragment.a2.addJsonParams("tagid", "5");
            questionsFragment.a3.addJsonParams("tagid", "4");
            questionsFragment.a1.addJsonParams("tagstring", tagString);
            questionsFragment.a2.addJsonParams("tagstring", tagString);
            questionsFragment.a3.addJsonParams("tagstring", tagString);

        }else  if (getIntent().hasExtra("strString")) {
            String strString = getIntent().getStringExtra("strString");
            actionbar_view.lblTitile.setText(strString);
            // Here the title is set before the underscores are replaced, so the title keeps them
            // while the strString parameter has spaces.
            strString = strString.replace("_", " ");
            questionsFragment.a1.addJsonParams("tagid", "7");
            questionsFragment.a1.addJsonParams("strString", strString);
            // Only a1 is kept, so there is a single list. The tab strip is then collapsed to zero
            // height and its shadows hidden.
            questionsFragment.a2=null;
            questionsFragment.a3=null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Scroll flags of 0 keep the action bar fixed instead of scrolling away with the
                // list.
                AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) actionbar_view.getLayoutParams();
                param.setScrollFlags(0);
            }
            // A zero height hides the tabs while the view stays in the layout and keeps its id.
            tabLayout.getLayoutParams().height = 0;
            tabLayout.requestLayout();
            actionbar_view.findViewById(R.id.shadowt1).setVisibility(View.GONE);
            actionbar_view.findViewById(R.id.shadowt2).setVisibility(View.GONE);
        } else if (getIntent().hasExtra("faveset")) {
            ActionSpinner.setVisibility(View.GONE);
            actionbar_view.lblTitile.setText("نشان شده ها");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) actionbar_view.getLayoutParams();
                param.setScrollFlags(0);
            }
            tabLayout.getLayoutParams().height = 0;
            tabLayout.requestLayout();
            actionbar_view.findViewById(R.id.shadowt1).setVisibility(View.GONE);
            actionbar_view.findViewById(R.id.shadowt2).setVisibility(View.GONE);

            // Selects the stored posts whose dbtype equals G.FAVETYPE, fetching only the columns
            // that the list item needs.
            Cursor postCursor = null;
            try {
                postCursor =  mContentResolver.query(
                        PostProvider.CONTENT_URI,
                        new String[]{"title","time","idserver","tag","exid","expname","cnum","fnum","lnum","typeshowm"},
                        "dbtype=?",
                        new String[]{G.FAVETYPE+""},
                        null
                );

                // setFave is set before the rows are added, and only a1 remains to show them.
                questionsFragment.a1.setFave=true;

                questionsFragment.a2=null;
                questionsFragment.a3=null;
                // Each row becomes one sh_itemArr. The arguments go in the order idserver, title,
                // tag, time, expname, exid, cnum, lnum, fnum, and then typeshowm parsed by
                // Integer.valueOf. A non-numeric typeshowm throws NumberFormatException.
                while (postCursor.moveToNext()) {
                    questionsFragment.a1.ItemsArr.add(

                            new sh_itemArr(
                                    postCursor.getString(postCursor.getColumnIndex("idserver")),
                                    postCursor.getString(postCursor.getColumnIndex("title")), postCursor.getString(postCursor.getColumnIndex("tag")), postCursor.getString(postCursor.getColumnIndex("time")),
                                    postCursor.getString(postCursor.getColumnIndex("expname")), postCursor.getString(postCursor.getColumnIndex("exid")), postCursor.getString(postCursor.getColumnIndex("cnum")),
                                    postCursor.getString(postCursor.getColumnIndex("lnum")), postCursor.getString(postCursor.getColumnIndex("fnum")), Integer.valueOf(postCursor.getString(postCursor.getColumnIndex("typeshowm")))));
                }
            } finally {
                // The finally block closes the cursor even when building an item throws partway
                // through the rows.
                postCursor.close();
            }
        }else if (getIntent().hasExtra("myQuestion")) {
            // This branch is the same as faveset except that it queries rows of G.DOWNLOADTYPE and
            // turns on the offline flags.
            ActionSpinner.setVisibility(View.GONE);
            actionbar_view.lblTitile.setText("سوال های من");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) actionbar_view.getLayoutParams();
                param.setScrollFlags(0);
            }
            questionsFragment.a1.setFave=true;
            questionsFragment.a2 = null;
            questionsFragment.a3 = null;
            tabLayout.getLayoutParams().height = 0;
            tabLayout.requestLayout();
            actionbar_view.findViewById(R.id.shadowt1).setVisibility(View.GONE);
            actionbar_view.findViewById(R.id.shadowt2).setVisibility(View.GONE);

            Cursor postCursor = null;
            try {
                postCursor =  mContentResolver.query(
                        PostProvider.CONTENT_URI,
                        new String[]{"title","time","idserver","tag","exid","expname","cnum","fnum","lnum","typeshowm"},
                        "dbtype=?",
                        new String[]{G.DOWNLOADTYPE+""},
                        null
                );
                questionsFragment.a1.setFave=true;
                questionsFragment.a2=null;
                questionsFragment.a3=null;
                // Both flags stay set until onDestroy clears them, and onResume sets G.isOffline
                // again each time the screen returns.
                G.isOffline=true;
                G.isIsOfflineError=true;
                while (postCursor.moveToNext()) {
                    questionsFragment.a1.ItemsArr.add(

                            new sh_itemArr(
                                    postCursor.getString(postCursor.getColumnIndex("idserver")),
                                    postCursor.getString(postCursor.getColumnIndex("title")), postCursor.getString(postCursor.getColumnIndex("tag")), postCursor.getString(postCursor.getColumnIndex("time")),
                                    postCursor.getString(postCursor.getColumnIndex("expname")), postCursor.getString(postCursor.getColumnIndex("exid")), postCursor.getString(postCursor.getColumnIndex("cnum")),
                                    postCursor.getString(postCursor.getColumnIndex("lnum")), postCursor.getString(postCursor.getColumnIndex("fnum")), Integer.valueOf(postCursor.getString(postCursor.getColumnIndex("typeshowm")))));
                }
            } finally {
                postCursor.close();
            }
        }

        // This runs last so that questionsFragment is fully configured by whichever branch ran
        // before the pager shows it.
        setupViewPager(viewPager);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // R.menu.show_activty supplies the menu_icon item that onOptionsItemSelected treats as
        // close.
        getMenuInflater().inflate(R.menu.show_activty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; the up arrow and menu_icon close the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.menu_icon:
                finish();
                break;
        }

        return true;
    }
    private void setupViewPager(ViewPager viewPager) {



        // The adapter holds exactly one fragment, titled "ONE". The tab strip does not depend on
        // the view pager, since it is handed to the fragment directly.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The fragment receives the same support FragmentManager that backs the pager adapter.
        questionsFragment.setFragmentManager(getSupportFragmentManager());
        adapter.addFragment(questionsFragment, "ONE");
        viewPager.setAdapter(adapter);
        questionsFragment.tabLayout=tabLayout;
        // The page-change listener is attached but all three callbacks are empty, so page changes
        // have no effect here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Rebuilds the spinner for the mode now in G.Mode so that it appears at position 0. For
     * example, after choosing mode 2, the labels are reordered to match the table {2, 1, 0, 3}.
     */
    public void onEvent(EventReferesh event) {
        final Spinner ActionSpinner = (Spinner) actionbar_view.findViewById(R.id.spinnerACtionBar);

        String[][] items = {{
                "همه سنین",
                "۷ سال اول" ,
                "۷ سال دوم",
                "۷ سال سوم"}};
        int[][] modes = {{0, 1, 2, 3}};
        switch (G.Mode) {
            case "":
                items[0] = new String[]{
                        "همه سنین",
                        "۷ سال اول" ,
                        "۷ سال دوم",
                        "۷ سال سوم"};
                modes[0] = new int[]{0, 1, 2, 3};
                break;
            case "?mode=1":
                items[0] = new String[]{
                        "۷ سال اول" ,
                        "همه سنین",
                        "۷ سال دوم" ,
                        "۷ سال سوم"};
                modes[0] = new int[]{1, 0, 2, 3};
                break;
            case "?mode=2":
                items[0] = new String[]{
                        "۷ سال دوم" ,
                        "۷ سال اول",
                        "همه سنین" ,
                        "۷ سال سوم" };
                modes[0] = new int[]{2, 1, 0, 3};

                break;
            case "?mode=3":
                items[0] = new String[]{ "۷ سال سوم" ,
                        "۷ سال دوم" ,
                        "۷ سال اول",
                        "همه سنین"};
                modes[0] = new int[]{3, 2, 1, 0};
                break;
        }
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, R.layout.spiiner_item_view, items[0]);
        // A fresh flag is needed because setting the new adapter causes another initial selection
        // call. Without the flag, that call would post EventReferesh again and the refresh would
        // repeat.
        final boolean firstSelection[]={false};
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        ActionSpinner.setAdapter(adapter);
        final int[][] finalModes = {modes[0]};
        ActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first call is the initial selection made when the adapter is set
                if(!firstSelection[0]) firstSelection[0] =true;
                else {
                    int p = finalModes[0][i];
                    if(p==0){
                        G.setMode("");
                    }else {
                        G.setMode("?mode="+p);
                    }
                    EventBus.getDefault().post(new EventReferesh());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * The two lists are filled together by addFragment, so index i in each list refers to the same
     * page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below the number of pages added, otherwise the list's get
            // throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Unregistering stops EventBus from delivering further events to this finished activity.
     * Clearing both flags undoes what the myQuestion branch set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        G.isOffline=false;
        G.isIsOfflineError=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy of another screen of this class can clear the shared G.isOffline, so it is set
        // again whenever this questions screen comes back to the front.
        if(getIntent().hasExtra("myQuestion")) G.isOffline=true;
    }
}
