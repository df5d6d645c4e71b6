/*
 * Runs the app's main screen: a two-page pager of topic and question fragments under custom tabs,
 * a toolbar with an age-filter spinner, a right-side navigation drawer, onboarding showcase tours,
 * and dialogs for server notices, the user profile, premium offers and exit. Most state is shared
 * through static fields of G (Mode, HellpNum, idMeUser, nameMeUser, PREMIUM, preferenceManager),
 * while fields such as FreeNum, imgProfile and imgFirstMsgL are set by one method and read later
 * by callbacks. onCreate builds the pager and tabs before the drawer, and onCreateOptionsMenu
 * later starts the help tour, which needs those tabs to exist. EventBus ties the parts together: a
 * spinner pick posts EventReferesh to rebuild the spinner, and a saved profile posts EventUpdateDr
 * to refresh the drawer header. Network work goes through msaOkHttp callbacks, and each callback
 * updates the UI once its response arrives.
 */
package ir.fenrinia;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import ir.fenrinia.ActionBar.actionbar_View;
import ir.fenrinia.Views.mCaseSQ;
import ir.fenrinia.Views.mainTabTxtView;
import ir.fenrinia.fragments.customViewPager;
import ir.fenrinia.fragments.frgShCategory;
import ir.fenrinia.fragments.frgShRecycleView;
import ir.fenrinia.listAdapter.EventReferesh;
import android.support.customtabs.CustomTabsIntent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The activity registers itself with EventBus in onCreate and unregisters in onDestroy; the
 * greenrobot EventBus finds its public onEvent methods by their name and parameter type, so
 * renaming them stops event delivery.
 */
public class mainActivity extends AppCompatActivity {
    /**
     * Built in setSlidingDrawe; UpdateDr later swaps the profile inside it, so it must not be
     * replaced after the drawer is built.
     */
    public AccountHeader headerResult = null;
    /**
     * Set in setSlidingDrawe and used by the menu button, the premium item removal and the
     * question-count update; it is null until onCreate reaches the drawer step.
     */
    public Drawer drawer = null;
    actionbar_View actionbar_view;
    /**
     * Both fragments are created in setupViewPager; the page listener and the start-page logic
     * decide which one gets the secondary tabs2 TabLayout.
     */
    frgShRecycleView questionsFragment;
    frgShCategory topicsFragment;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private customViewPager viewPager;
    /**
     * Stays at -1 until the question-count request returns its freenum value; showMsgPremume
     * subtracts an element count from it, so with -1 the difference is never positive and the
     * plain offer text is chosen.
     */
    private int FreeNum = -1;
    /**
     * Request code of the crop step; onActivityResult sends every other request code to EasyImage
     * and handles this one itself by saving the cropped avatar.
     */
    final int CHOICE_AVATAR_FROM_CAMERA = 100;
    /**
     * Created in onCreate, registered for two actions in onResume and removed in onPause, so it
     * only listens while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Request code that ties the storage permission request in makeRequest to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // The file is prepared through G before it is read back in the check below.
                    G.createFileOwn2("", "aa");
                    // An empty file is seeded so the parse in showMsgPremume finds a valid array
                    // instead of empty text.
                    if (G.readFileExternal("", "aa").equals(null) || G.readFileExternal("", "aa").equals("")) {
                        JsonArray myJsonArray = new JsonArray();
                        // An empty Gson JsonArray serializes to "[]", which gives zero elements
                        // when parsed back.
                        G.writeFileExternal("", "aa", myJsonArray.toString());
                    }

                } else {
                    // Without the permission the activity is closed, and the toast asks the user
                    // to accept the request next time.
                    finish();
                    G.showToast("لطفا درخواست دسترسی برنامه را قبول کنید.", Toast.LENGTH_SHORT);
                }
                // Only the storage request code is handled; any other code falls out of the switch
                // after the superclass call.
                return;
            }

        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 112; the system shows its prompt and the
     * answer comes back through onRequestPermissionsResult. It is called directly or from the
     * rationale dialog's OK button.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built and wired below; restored copies would stand in their place unwired.
        super.onCreate(null);
        // Mode is reset to the unfiltered value on every creation, so the switch further down
        // always takes its first branch and the spinner opens on the all-ages order.
        G.Mode="";
        // The server-notice request starts before the layout is set; its dialog is built only when
        // the response arrives, by which time the screen exists.
        checkFirstNotificationMsaServer();
        // On registrationComplete the receiver subscribes to the "global" topic and rereads the
        // stored id; on pushNotification it reads the message extra.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    intent.getStringExtra("message");

                }
            }
        };
        // Called at startup as well as from the receiver, so an id stored on an earlier run leads
        // to the topic subscription without waiting for a new registration broadcast.
        displayFirebaseRegId();
        // Registration lets onEvent(EventReferesh) and onEvent(EventUpdateDr) receive posts; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Fresco is initialized here, before setContentView inflates the layout.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.sh_main_tab_view);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Runtime permission checks only apply from API 23; on older versions the permission is
        // granted at install time and this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {

                // shouldShowRequestPermissionRationale is true after an earlier denial, so an
                // explanatory dialog is shown first and its OK button makes the request; otherwise
                // the request is made at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download File.")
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
        // The custom action bar view supplies the toolbar, the title label lblTitile, the search
        // button btn2 and the age spinner used throughout this class.
        actionbar_view = (actionbar_View) findViewById(R.id.actionbar);
        actionbar_view.searchViewEnable(actionbar_view.btn2);
        // Final so the anonymous listener below can swap the spinner's adapter.
        final Spinner ActionSpinner = (Spinner) actionbar_view.findViewById(R.id.spinnerACtionBar);
        // Labels and mode numbers are held as one-element arrays of arrays so the anonymous
        // listener can replace the inner array, which a captured local variable could not allow.
        String[][] items = {
                {
                        "همه سنین", "۷ سال اول", "۷ سال دوم", "۷ سال سوم"
                }
        };
        // The spinner reports a selection of position 0 by itself after an adapter is set; this
        // flag lets that first report pass without changing the mode.
        final boolean[] firstSelection = {false};
        // modes[0][i] is the mode number for spinner position i, where 0 means no age filter and 1
        // to 3 pick one of the three ranges.
        final int[][] modes = {
                {
                        0, 1, 2, 3
                }
        };
        // Each branch puts the current mode's label at position 0, since the spinner shows
        // position 0 after setAdapter; for example Mode "?mode=2" gives modes {2, 1, 0, 3}, so the
        // mode-2 label is shown.
        switch (G.Mode) {
            case "":
                items[0] = new String[]{"همه سنین", "۷ سال اول", "۷ سال دوم", "۷ سال سوم"};
                modes[0] = new int[]{0, 1, 2, 3};
                break;
            case "?mode=1":
                items[0] = new String[]{"۷ سال اول", "همه سنین", "۷ سال دوم", "۷ سال سوم"};
                modes[0] = new int[]{1, 0, 2, 3};
                break;
            case "?mode=2":
                items[0] = new String[]{"۷ سال دوم", "۷ سال اول", "همه سنین", "۷ سال سوم"};
                modes[0] = new int[]{2, 1, 0, 3};
                break;
            case "?mode=3":
                items[0] = new String[]{"۷ سال سوم", "۷ سال دوم", "۷ سال اول", "همه سنین"};
                modes[0] = new int[]{3, 2, 1, 0};
                break;
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spiiner_item_view, items[0]);
        ActionSpinner.setAdapter(adapter);
        ActionSpinner.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setDropDownVerticalOffset exists only from API 16; the drop-down opens 12 dp below
            // the spinner.
            ActionSpinner.setDropDownVerticalOffset(G.dpToPixels(12));
        }
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // The listener maps positions through finalModes[0] and replaces it after each rebuild, so
        // the mapping always matches the labels on screen.
        final int[][] finalModes = {modes[0]};
        ActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View view, int index, long len) {
                // Swallows the automatic report that follows setAdapter.
                if (!firstSelection[0]) {
                    firstSelection[0] = true;
                } else {
                    // A real pick turns a position into a query suffix: with finalModes[0] = {1,
                    // 0, 2, 3}, position 1 gives mode 0 and an empty Mode, while position 2 gives
                    // "?mode=2".
                    if (finalModes[0][index] == 0) {
                        G.setMode("");
                    } else {
                        G.setMode("?mode=" + finalModes[0][index]);
                    }
                    // Listeners of EventReferesh reload with the new Mode; in this class
                    // onEvent(EventReferesh) also rebuilds the spinner from it.
                    EventBus.getDefault().post(new EventReferesh());
                    // Rebuilds the label order so the newly chosen mode sits at position 0,
                    // matching the position the spinner shows after the new adapter is set.
                    switch (G.Mode) {
                        case "":
                            items[0] = new String[]{"همه سنین", "۷ سال اول", "۷ سال دوم", "۷ سال سوم"};
                            modes[0] = new int[]{0, 1, 2, 3};
                            break;
                        case "?mode=1":
                            items[0] = new String[]{"۷ سال اول", "همه سنین", "۷ سال دوم", "۷ سال سوم"};
                            modes[0] = new int[]{1, 0, 2, 3};
                            break;
                        case "?mode=2":
                            items[0] = new String[]{"۷ سال دوم", "۷ سال اول", "همه سنین", "۷ سال سوم"};
                            modes[0] = new int[]{2, 1, 0, 3};
                            break;
                        case "?mode=3":
                            items[0] = new String[]{"۷ سال سوم", "۷ سال دوم", "۷ سال اول", "همه سنین"};
                            modes[0] = new int[]{3, 2, 1, 0};
                            break;
                    }
                    final ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mainActivity.this,
                            R.layout.spiiner_item_view, items[0]);
                    modeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    ActionSpinner.setAdapter(modeAdapter);
                    // The mapping follows the new label order, so the next pick is read through
                    // the same order that is on screen.
                    finalModes[0] = modes[0];
                    // Clearing the flag makes the automatic report caused by the setAdapter above
                    // be ignored just like the first one.
                    firstSelection[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The toolbar comes from the custom action bar view; setElevation exists from API 21,
        // which is why the version check guards it.
        toolbar = actionbar_view.toolbar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        setSupportActionBar(toolbar);
        // The system title is blanked because the action bar view's own label shows the page
        // titles.
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (customViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs must exist before onCreateOptionsMenu runs showHellp, which points the help
        // tour at the tab views.
        setupViewPager(viewPager);

        setSlidingDrawe(savedInstanceState);

        // Passes the tabs2 TabLayout to whichever fragment becomes visible; page 0 is the topics
        // fragment and page 1 the questions fragment, following the order of addFragment in
        // setupViewPager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                    topicsFragment.setViewTab((TabLayout) findViewById(R.id.tabs2));
                        break;
                    case 1:
                    questionsFragment.setViewTab((TabLayout) findViewById(R.id.tabs2));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Reads the reg id from shared preferences
    // and subscribes to the global topic when it exists
    private void displayFirebaseRegId() {
        // The id is read from the "ah_firebase" preferences under "regId", with null when nothing
        // has been stored yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        // Runs on every call, whether or not an id is stored.
        G.sendFCMtoM();

        // Only whether an id exists is logged, not the id itself.
        Log.e("msaFirBase", "Firebase reg id present: " + !TextUtils.isEmpty(regId));

        if (!TextUtils.isEmpty(regId))
        {
            FirebaseMessaging.getInstance().subscribeToTopic("global");
        }

    }

    /**
     * Creates both fragments, gives each the support FragmentManager, adds two custom tabs linked
     * to the pager, and picks the starting page from a showcase key so the first run opens on
     * topics and later runs on questions.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        questionsFragment = new frgShRecycleView();
        topicsFragment = new frgShCategory();
        questionsFragment.setFragmentManager(getSupportFragmentManager());
        topicsFragment.setFragmentManager(getSupportFragmentManager());
        // The three members receive tagid values 3, 2 and 1 in reverse of their numeric suffix;
        // each value goes into that member's request parameters.
        questionsFragment.a3.addJsonParams("tagid", "1");
        questionsFragment.a2.addJsonParams("tagid", "2");
        questionsFragment.a1.addJsonParams("tagid", "3");
        // Adding order fixes the page indexes: topics at 0 and questions at 1, matching the tab
        // loop and the page listener; the titles are only returned by getPageTitle, since the tabs
        // use custom views.
        adapter.addFragment(topicsFragment,"TWO");
        adapter.addFragment(questionsFragment, "ONE");

        viewPager.setAdapter(adapter);



        // Builds exactly two tabs, one per page in the same order; colors are passed as hex
        // strings without a leading #.
        for (int i = 0; 2 > i; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            switch (i) {
                case 0:
                    tab.setCustomView(new mainTabTxtView(getApplicationContext()).setData("موضوع ها", R.drawable.ic_storage, R.drawable.ic_storage_un, "747474", "00ffffff"));

                    break;
                case 1:
                    tab.setCustomView(new mainTabTxtView(getApplicationContext()).setData("سوال ها", R.drawable.ic_home, R.drawable.ic_home_un, "747474", "00ffffff"));

                    break;
            }
            tabLayout.addTab(tab);
        }
        // The built-in indicator is hidden because the custom tab views draw the selected and
        // unselected look themselves.
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false switches pages without the sliding animation; the page listener then hands
                // tabs2 to the newly visible fragment.
                viewPager.setCurrentItem(tabLayout.getSelectedTabPosition(), false);
                ((mainTabTxtView) tab.getCustomView()).setSelected();
                // Both branches keep the spinner visible; only the title text depends on the tab.
                if(tabLayout.getSelectedTabPosition()==0){
                    actionbar_view.lblTitile.setText("موضوع ها");
                    actionbar_view.findViewById(R.id.spinnerACtionBar).setVisibility(View.VISIBLE);
                }else{
                    actionbar_view.lblTitile.setText("خانه");
                    actionbar_view.findViewById(R.id.spinnerACtionBar).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((mainTabTxtView) tab.getCustomView()).setUnSelected();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The tour key is HellpNum plus "_7", for example "0_7"; since drawer item 10 raises
        // HellpNum, the key changes and the next launch opens on the topics page again.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        final mCaseSQ sequence = new mCaseSQ(this, G.HellpNum + "_7");
        sequence.setConfig(config);
        // An unfired key means a first run: open on topics and mark the key fired, so later
        // launches open on questions.
        if (!sequence.hasFired()) {
            // The page listener is attached only after setupViewPager returns, so the starting
            // fragment gets tabs2 by direct assignment.
            topicsFragment.tabLayout = (TabLayout) findViewById(R.id.tabs2);
            viewPager.setCurrentItem(0, false);
            actionbar_view.lblTitile.setText("موضوع ها");
            actionbar_view.findViewById(R.id.spinnerACtionBar).setVisibility(View.VISIBLE);
            // TabLayout selects its first added tab by itself, before the tab listener existed, so
            // selecting tab 0 again only reports a reselection; the explicit setSelected and
            // setUnSelected calls set the tab look in that case.
            tabLayout.getTabAt(0).select();
            ((mainTabTxtView) tabLayout.getTabAt(0).getCustomView()).setSelected();
            ((mainTabTxtView) tabLayout.getTabAt(1).getCustomView()).setUnSelected();
            sequence.setFired();
        } else {
            questionsFragment.tabLayout = (TabLayout) findViewById(R.id.tabs2);
            viewPager.setCurrentItem(1, false);
            actionbar_view.lblTitile.setText("خانه");
            actionbar_view.findViewById(R.id.spinnerACtionBar).setVisibility(View.VISIBLE);
            tabLayout.getTabAt(1).select();
            ((mainTabTxtView) tabLayout.getTabAt(1).getCustomView()).setSelected();
            ((mainTabTxtView) tabLayout.getTabAt(0).getCustomView()).setUnSelected();
        }
    }

    /**
     * List-backed pager adapter: getItem returns the instance already created in setupViewPager,
     * so the fragments the activity holds references to are the ones shown.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles are added as a pair to keep their indexes aligned.
         */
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
     * Set from the menu's action view after inflation; null until that posted lookup runs.
     */
    ImageButton backMenuButton;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        // The lookup is posted to run after the current main-loop message, once the inflated menu
        // item and its action view are in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                backMenuButton=(ImageButton) menu.findItem(R.id.menu_icon).getActionView();
            }
        });
        // Starts the help tour for the current HellpNum once the menu exists, because the first
        // tour step points at the menu icon.
        G.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showHellp(G.HellpNum);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu icon opens the right-side drawer; every item click returns true as handled.
            case R.id.menu_icon:
                drawer.openDrawer();
                break;
        }
        return true;
    }

    /**
     * Builds the drawer header from the saved avatar and user name, then the drawer items,
     * dispatches clicks by item identifier, drops the offer items for premium users and finally
     * asks the server for question counts.
     */
    public void setSlidingDrawe(Bundle savedInstanceState) {
        Bitmap bitmap=null;
        // Avatar.png in the app's external files directory is written by onActivityResult after a
        // crop; a missing file leaves the profile without an icon.
        File fUpload = new File(G.contex.getExternalFilesDir(null) + "/Avatar.png");
        if (fUpload.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 decodes at full color depth.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(fUpload.getPath(), options);
        }
        // A null name shows the guest label; identifier 100 is how UpdateDr finds and replaces
        // this profile later.
        IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem().withName(G.nameMeUser == null ? "کاربر مهمان" : G.nameMeUser).
                withIcon(bitmap).withIdentifier(100);
        headerResult = new AccountHeaderBuilder().withActivity(this)
                .withHeaderBackground(R.drawable.drv)
                .withTypeface(G.tf3)
                .withSavedInstance(savedInstanceState).withResetDrawerOnProfileListClick(true)
                .addProfiles(profile)
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    @Override
                    public boolean onClick(View view, IProfile profile) {
                        ProfileFunc();
                        return true;
                    }
                })
                .build();
        // The drawer opens from the right, which is what Gravity.END gives here, and every item is
        // non-selectable so a click never leaves an item highlighted.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(actionbar_view.toolbar)
                .withDrawerGravity(Gravity.END)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .addDrawerItems(

                        new PrimaryDrawerItem().withIdentifier(102).withTypeface(G.tf3).withName("همه پرسش ها").withIcon(GoogleMaterial.Icon.gmd_question_answer).withSelectable(false),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName("پرسش های دانلود شده").withIcon(GoogleMaterial.Icon.gmd_file_download).withIdentifier(1).withSelectable(false),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName("نشان شده ها").withIcon(GoogleMaterial.Icon.gmd_favorite).withIdentifier(2).withSelectable(false),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName(R.string.profilestrDr).withIcon(GoogleMaterial.Icon.gmd_edit).withIdentifier(3).withSelectable(false),
                        new SectionDrawerItem(),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName("مشاوره  رایگان").withIcon(GoogleMaterial.Icon.gmd_chat).withIdentifier(4).withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(101).withTypeface(G.tf3).withName(getString(R.string.primumSrtside)).withIcon(GoogleMaterial.Icon.gmd_star).withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(7).withTypeface(G.tf3).withName(R.string.tlrChannel).withIcon(GoogleMaterial.Icon.gmd_pages).withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(8).withTypeface(G.tf3).withName(R.string.senrComeent).withIcon(GoogleMaterial.Icon.gmd_comment).withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(9).withTypeface(G.tf3).withName(R.string.sendtoOder).withIcon(GoogleMaterial.Icon.gmd_apps).withSelectable(false),
                        new SectionDrawerItem(),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName("پخش زنده رادیو معارف").withIcon(GoogleMaterial.Icon.gmd_radio).withIdentifier(5).withSelectable(false),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName("درباره  پرسمان").withIcon(GoogleMaterial.Icon.gmd_info).withIdentifier(6).withSelectable(false),
                        new PrimaryDrawerItem().withTypeface(G.tf3).withName("راهنمای برنامه").withIcon(GoogleMaterial.Icon.gmd_help).withIdentifier(10).withSelectable(false)

                ) // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Each case matches the identifier given to an item above; items without a
                        // case, such as 102, do nothing but close the drawer.
                        switch ((int) drawerItem.getIdentifier()) {
                            case 1:
                                // Starting from the application context needs
                                // FLAG_ACTIVITY_NEW_TASK; the extra "myQuestion" tells
                                // showMoreActivity which list to show.
                                Intent downloadsIntent = new Intent(G.contex, showMoreActivity.class);
                                downloadsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                downloadsIntent.putExtra("myQuestion", "1");
                                G.contex.startActivity(downloadsIntent);
                                break;
                            case 2:
                                // Same screen as case 1, chosen by the "faveset" extra instead.
                                Intent bookmarksIntent = new Intent(G.contex, showMoreActivity.class);
                                bookmarksIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                bookmarksIntent.putExtra("faveset", "1");
                                G.contex.startActivity(bookmarksIntent);
                                break;
                            case 3:
                                ProfileFunc();
                                break;
                            case 10:
                                // Raises the help counter, stores it and reruns the tour: "2"
                                // becomes "3", so every key built from HellpNum counts as unfired
                                // again.
                                int HellpNum = Integer.valueOf(G.HellpNum);
                                HellpNum = HellpNum + 1;
                                SharedPreferences.Editor editor = G.preferenceManager.edit();
                                editor.putString("HellpNum", HellpNum + "");
                                editor.commit();
                                G.HellpNum = HellpNum + "";
                                showHellp(G.HellpNum);
                                break;
                            // Asks for an offer code and posts it to the offer-check endpoint;
                            // status 200 stores the returned sku under "SKUPRE" and opens the
                            // premium dialog, any other status shows a failure toast.
                            case 100:
                                new MaterialDialog.Builder(mainActivity.this)
                                        .title(getString(R.string.offerstring))
                                        .content(getString(R.string.contentmsgoffer))
                                        .inputType(InputType.TYPE_CLASS_TEXT)
                                        .positiveText("ارسال")
                                        .negativeText("انصراف")
                                        .input(getString(R.string.offerString), "", new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(final MaterialDialog dialog, CharSequence input) {
                                               // The progress dialog is cancelable, and it is
                                               // cancelled as soon as any response arrives.
                                               final MaterialDialog md = showProgressDialog(getString(R.string.titleOffer), "لطفا کمی صبر کنید ...", true);
                                               md.show();
                                                new msaOkHttp()
                                                        .with(mainActivity.this)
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
                                                                            PrefEdit.commit();
                                                                            G.showToast(getString(R.string.sucOfferreq), Toast.LENGTH_SHORT);
                                                                            showMsgPremume();
                                                                        } else {
                                                                            G.showToast(getString(R.string.faldeOfferreg), Toast.LENGTH_SHORT);
                                                                        }
                                                                    } catch (JSONException e1) {
                                                                        e1.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Throwable throwable, msaOkHttp msaOkHttp) {
                                                                // Network failures are shown through G.showFildBox,
                                                                // which gets the request object.
                                                                G.showFildBox(msaOkHttp,mainActivity.this);
                                                            }
                                                        }).Run();
                                            }
                                        })
                                        .typeface(G.tf3, G.tf3).show();
                                break;
                            // Opens the premium dialog directly, without an offer code.
                            case 101:
                                showMsgPremume();
                                break;
                            case 4:
                                startActivity(new Intent(mainActivity.this, QuRecorderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                break;
                            case 5:
                                // From API 15 the page opens in a Custom Tab with a colored
                                // toolbar and a share button; older versions fall back to an
                                // ACTION_VIEW intent.
                                String url = "http://webapp.iranseda.ir/Radio.aspx?chid=14&t=b&auto=true&VALID=TRUE&SAVE=TRUE";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(Color.parseColor("#2996CC"));
                                    builder.setShowTitle(true);
                                    String shareLabel = "اشتراک گذاری";
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.share);
                                    // The share button sends a broadcast to ShareBroadcastReceiver
                                    // through a PendingIntent with request code 0 and no flags.
                                    Intent shareIntent = new Intent(G.contex, ShareBroadcastReceiver.class);
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    PendingIntent sharePendingIntent = PendingIntent.getBroadcast
                                            (
                                                    G.contex,
                                                    0,
                                                    shareIntent,
                                                    0
                                            );
                                    builder.setActionButton(icon, shareLabel, sharePendingIntent);
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(mainActivity.this, Uri.parse(url));
                                } else {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    final ComponentName componentName = new ComponentName(G.contex.getPackageName(), mainActivity.class.getName());
                                    i.setComponent(componentName);
                                    i.putExtra(Browser.EXTRA_APPLICATION_ID, G.contex.getPackageName());
                                    G.contex.startActivity(i);
                                }
                                break;
                            case 6:
                                showAbout();
                                break;
                            case 7:

                                // Opens an invite link in whatever app handles ACTION_VIEW for it.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://telegram.me/joinchat/EXAMPLE_INVITE"));
                                startActivity(i);

                                break;
                            case 8:
                                // setPackage limits the intent to one store app so its details
                                // page for this package opens there.
                                Intent resultIntent = new Intent(android.content.Intent.ACTION_EDIT);
                                resultIntent.setData(Uri.parse("bazaar://details?id=" + G.contex.getPackageName()));
                                resultIntent.setPackage("com.farsitel.bazaar");
                                startActivity(resultIntent);
                                break;
                            case 9:
                                // The message starts with a right-to-left mark so the Persian text
                                // keeps its direction; the chooser lets the user pick the sharing
                                // app.
                                String shareBody = "\u200f« پرسمان تربیت کودک» را در بازار اندروید ببین:\nhttp://cafebazaar.ir/app/?id=ir.fenrinia&ref=share";
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
                            break;
                        }
                        // Returning false lets the drawer close itself after any item click.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }
                })
                .build();
        // Premium users lose the offer-code and premium items; UpdateDr repeats this after a
        // profile change.
        if (G.PREMIUM == true) {
            drawer.removeItem(100);
            drawer.removeItem(101);
        }
        if (savedInstanceState == null) {
            // Only on a fresh start; false keeps the click listener from firing for this
            // selection.
            drawer.setSelection(21, false);

        }
        // Sends version "1.3" and reads freenum and qunum; a failed request leaves FreeNum at -1
        // and the item label unchanged.
        new msaOkHttp()
                .with(this)
                .url("http://api.example/api2/getnumqu.php")
                .addPostParams("version", "1.3")
                .setOnResalt(new msaOkHttp.onResalt() {
                    @Override
                    public void onComplet(String results) {
                        Log.wtf("freeNum", results);
                        try {
                            JSONObject jsonObject = new JSONObject(results);
                            // Feeds the comparison in showMsgPremume.
                            FreeNum = jsonObject.getInt("freenum");
                             // Appends the question count to item 102's label, for example qunum
                             // "250" becomes "(250)" after the label, and updateItem redraws it.
                             PrimaryDrawerItem primaryDrawerItem=((PrimaryDrawerItem)drawer.getDrawerItem(102)).withName("همه پرسش ها ("+jsonObject.getString("qunum")+")");
                            drawer.updateItem(primaryDrawerItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, msaOkHttp msaokHttp) {

                    }
                }).Run();
    }
    /**
     * Run when EventUpdateDr arrives after a profile save: removes the premium items again if
     * G.PREMIUM is now true, then decodes Avatar.png again and replaces profile 100 so the header
     * shows the new name and picture.
     */
    public void UpdateDr(){
        if (G.PREMIUM == true) {
            drawer.removeItem(100);
            drawer.removeItem(101);
        }
        Bitmap bitmap=null;
        File fUpload = new File(G.contex.getExternalFilesDir(null) + "/Avatar.png");
        if (fUpload.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(fUpload.getPath(), options);
        }
        IProfile<ProfileDrawerItem>  profile = new ProfileDrawerItem().withName(G.nameMeUser == null ? "کاربر مهمان" : G.nameMeUser).
                withIcon(bitmap).withIdentifier(100);
        headerResult.updateProfileByIdentifier(profile);
    }
    /**
     * Returns an indeterminate progress dialog that is built but not shown; callers show it before
     * a request and cancel it in the response callback.
     */
    public MaterialDialog showProgressDialog(String title,String content,boolean cancelable) {
        return new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(cancelable)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .build();
    }
    /**
     * Counts the elements of the "aa" array and compares them with FreeNum: with FreeNum 10 and 3
     * elements, 7 is positive and the formatted text is shown with 3; otherwise the plain premium
     * text is used.
     */
    public void showMsgPremume() {
        JsonParser parser = new JsonParser();
        JsonArray myJsonArray = parser.parse(G.readFileExternal("", "aa")).getAsJsonArray();

        new MaterialDialog.Builder(this)
                .title(R.string.titleP)
                .content((FreeNum - myJsonArray.size())>0?String.format(getString(R.string.contentPLO),myJsonArray.size()):
                        getString(R.string.contentP))
                .positiveText(R.string.agreeP)
                .negativeText(R.string.disagree)

                .neutralText(R.string.more_infop)
                .typeface(G.tf3, G.tf3)
                .btnStackedGravity(GravityEnum.CENTER)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // The negative button opens billing with restore=true, the positive one the
                    // offer-code dialog, and the neutral one only closes.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent item = new Intent(G.contex, inAppBillingActivity.class);
                        item.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        item.putExtra("restore",true);
                        G.contex.startActivity(item);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showOfferDia();
                    }
                })

                .show();
    }
    /**
     * Offer-code dialog with three ways out: the negative button opens billing at once, an empty
     * input also opens billing, and a non-empty code is checked on the server first.
     */
    public void showOfferDia() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.offerstring))
                .content(getString(R.string.contentmsgoffer))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("ثبت کد تخفیف")
                .neutralText("انصراف")
                .negativeText("کد تخفیف ندارم")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent item = new Intent(G.contex, inAppBillingActivity.class);
                        item.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.contex.startActivity(item);
                    }
                })
                .input(getString(R.string.offerString), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input skips the server check and goes straight to billing.
                        if(input.toString().equals(null)||input.toString().equals("")||
                                input.toString().length()==0){
                            Intent item = new Intent(G.contex, inAppBillingActivity.class);
                            item.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            G.contex.startActivity(item);
                        }else{
                        final MaterialDialog md = showProgressDialog(getString(R.string.titleOffer), "لطفا کمی صبر کنید ...", true);
                        md.show();
                        new msaOkHttp()
                                .with(mainActivity.this)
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
                                                // Status 200 stores the returned sku under "SKUPRE"
                                                // before billing opens.
                                                if (jsonObject.getInt("status") == 200) {
                                                    SharedPreferences.Editor PrefEdit = G.preferenceManager.edit();
                                                    PrefEdit.putString("SKUPRE", jsonObject.getString("sku"));
                                                    PrefEdit.commit();
                                                    G.showToast(getString(R.string.sucOfferreq), Toast.LENGTH_SHORT);
                                                    Intent item = new Intent(G.contex, inAppBillingActivity.class);
                                                    item.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    G.contex.startActivity(item);
                                                } else {
                                                    // Any other status shows a dialog whose content is
                                                    // HTML from a string resource, rendered by
                                                    // Html.fromHtml, with a button that opens a channel
                                                    // link.
                                                    new MaterialDialog.Builder(mainActivity.this)
                                                            .content(Html.fromHtml(getString(R.string.ChannelDialog)))

                                                            .positiveText(R.string.enterChannel)
                                                            .negativeText("انصراف")
                                                            .btnStackedGravity(GravityEnum.CENTER)
                                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                                    String url = "https://telegram.me/example_channel";
                                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                                    i.setData(Uri.parse(url));
                                                                    startActivity(i);
                                                                }
                                                            })
                                                            .typeface(G.tf3, G.tf3).show();
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onFailure(Throwable throwable, msaOkHttp msaOkHttp) {
                                        G.showFildBox(msaOkHttp,
                                                mainActivity.this);
                                    }
                                }).Run();

                    }
                }
                })
                .typeface(G.tf3, G.tf3).show();
    }
    /**
     * Handles two stages of the avatar flow: EasyImage's pick result becomes a crop request with
     * code 100, and a successful crop result is saved as Avatar.png and shown in the profile
     * dialog.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 belongs to the crop step; every other code goes to EasyImage.
        if (requestCode != CHOICE_AVATAR_FROM_CAMERA) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

                }

                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                    Intent in1 = new Intent("com.android.camera.action.CROP");
                    Uri uri = Uri.fromFile(new File(imageFile.getAbsolutePath()));
                    in1.setDataAndType(uri, "image/*");
                    startActivityForResult(getCropIntent(in1), CHOICE_AVATAR_FROM_CAMERA);
                }
            });
        }

        // A cancelled crop returns without RESULT_OK and leaves Avatar.png as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOICE_AVATAR_FROM_CAMERA) {
                Bitmap bitmap = getBitmapFromData(data);
                // No picture came back: the avatar kept so far stays.
                if (bitmap == null) return;
                FileOutputStream out = null;
                try {
                    // PNG is lossless, so the quality value 100 does not change the output; the
                    // finally block closes the stream whether or not compress succeeded.
                    out = new FileOutputStream(G.contex.getExternalFilesDir(null) + "/Avatar.png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // imgProfile belongs to the profile dialog opened by ProfileFunc, which started
                // this pick, so the new picture shows in it at once.
                imgProfile.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Asks the cropper for a 1:1 crop scaled to 320 by 320 and, through return-data, for the
     * bitmap in the "data" extra that getBitmapFromData reads.
     */
    private Intent getCropIntent(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        return intent;
    }
    /**
     * Tries a file at the result's data URI path first, then the "data" extra; returns null if
     * both are missing.
     */
    public static Bitmap getBitmapFromData(Intent data) {
        Bitmap photo = null;
        Uri photoUri = data.getData();
        if (photoUri != null) {
            photo = BitmapFactory.decodeFile(photoUri.getPath());
        }
        if (photo == null) {
            Bundle extra = data.getExtras();
            if (extra != null && extra.get("data") != null) {
                photo = (Bitmap) extra.get("data");
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            }
        }
        return photo;
    }
    /**
     * Set each time ProfileFunc builds its dialog and read by onActivityResult after a crop.
     */
    ImageView imgProfile;
    /**
     * Shows the profile dialog with a name field and avatar; OK stays disabled until the name has
     * at least 3 characters, and OK uploads the name, the user id ("0" when none) and Avatar.png
     * if it exists.
     */
    public void ProfileFunc() {
        final File fUpload = new File(G.contex.getExternalFilesDir(null) + "/Avatar.png");
        final MaterialDialog mdProfile = new MaterialDialog.Builder(mainActivity.this)
                .customView(R.layout.sh_profile_dialog, true)
                .title(R.string.profilestrDr)
                .positiveText("تایید")
                .negativeText("انصراف")
                .typeface(G.tf3, G.tf3)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        msaOkHttp profileHttp = new msaOkHttp();
                        final MaterialDialog mdProg = showProgressDialog(getString(R.string.profileName),
                                getString(R.string.plaesWait),
                                false);

                        mdProg.show();
                        profileHttp.with(mainActivity.this);
                        profileHttp.url("http://api.example/api2/profileupdate.php");

                        if (fUpload.exists()) {
                            profileHttp.addFile("avatar", fUpload);
                        }
                        profileHttp.addPostParams("name", ((EditText) dialog.getCustomView().findViewById(R.id.etProfile)).getText().toString());
                        profileHttp.addPostParams("idUser", (G.idMeUser == null ? "0" : G.idMeUser));
                        profileHttp.setOnResalt(new msaOkHttp.onResalt() {
                            @Override
                            public void onComplet(String result) {

                                mdProg.cancel();
                                Log.d("AvatarUpload", result);
                                if (result != null) {
                                    try {
                                        JSONObject js = new JSONObject(result);
                                        // A reply without a name gets the typed name added, so the
                                        // getString below succeeds and the stored copy holds it.
                                        if (!js.has("name")) {
                                            js.put("name", ((EditText) dialog.getCustomView().findViewById(R.id.etProfile)).getText().toString());
                                        }
                                        // The updated reply is written to the internal file "mid"
                                        // before the fields in G are set from it.
                                        G.writeFileInternal("/", "mid", js.toString());
                                        G.idMeUser = js.getString("id");
                                        G.nameMeUser = js.getString("name");
                                        // onEvent(EventUpdateDr) in this class then calls UpdateDr
                                        // to refresh the drawer header.
                                        EventBus.getDefault().post(new EventUpdateDr());
                                        Toast.makeText(G.contex, getString(R.string.profileComplate), Toast.LENGTH_SHORT).show();

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable, msaOkHttp msaOkHttp) {
                                G.showFildBox(msaOkHttp,mainActivity.this);
                            }
                        });

                        profileHttp.Run();
                    }
                }).build();
        final EditText editText = (EditText) mdProfile.getCustomView().findViewById(R.id.etProfile);
        imgProfile = (ImageView) mdProfile.getCustomView().findViewById(R.id.imgAvatar);
        editText.setText(G.nameMeUser == null ? "" : G.nameMeUser);

        if (fUpload.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(fUpload.getPath(), options);
            imgProfile.setImageBitmap(bitmap);
        }
        // Sets the button from the pre-filled name: a stored name "abc" has 3 characters and
        // enables OK, while an empty one leaves it disabled.
        if (editText.getText().length() >= 3) {
            mdProfile.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        } else {
            mdProfile.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecks on every edit, so deleting down to 2 characters disables OK again.
                if (editText.getText().length() >= 3) {
                    mdProfile.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                } else {
                    mdProfile.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // EasyImage is set to save into the app's external files directory and to copy existing
        // pictures to a public location; the picked file then comes back through onActivityResult.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyImage
                        .configuration(mainActivity.this)
                        .saveInAppExternalFilesDir()
                        .setCopyExistingPicturesToPublicLocation(true);
                EasyImage.openChooserWithGallery(mainActivity.this, getString(R.string.imageProfiltxt), 0);
            }
        });
        editText.setTypeface(G.tf3);
        mdProfile.show();
    }

    /**
     * Delivered by EventBus after a profile save in ProfileFunc.
     */
    public void onEvent(EventUpdateDr event) {
        UpdateDr();
    }

    /**
     * The back key opens an exit dialog instead of closing: exit finishes the screen, rate opens
     * the store page, and cancel just closes the dialog; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        boolean back_pressed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back_pressed = true;

            new MaterialDialog.Builder(this)
                    .title(getString(R.string.exite))
                    .content(getString(R.string.contentExite))
                    .positiveText("خروج")
                    .neutralText("انصراف")
                    .negativeText("ثبت نظر")
                    .typeface(G.tf3, G.tf3)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            ShowcaseConfig config = new ShowcaseConfig();
                            config.setDelay(500); // half second between each showcase view
                            final mCaseSQ sequence = new mCaseSQ(mainActivity.this, G.HellpNum + "_6");
                            sequence.setConfig(config);
                            // The channel invitation appears only on the first exit for the
                            // current HellpNum; the dialog cannot be cancelled, so only OK leaves
                            // it, and OK opens the link and finishes.
                            if (!sequence.hasFired()) {
                                new MaterialDialog.Builder(mainActivity.this)
                                        .title("کانال پرسمان تربیتی")
                                        .positiveText("باشه")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                String url = "https://telegram.me/example_channel";
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(url));
                                                startActivity(i);
                                                finish();
                                            }
                                        })
                                        .content(R.string.FirstChannel)
                                        .typeface(G.tf3, G.tf3)
                                        .canceledOnTouchOutside(false)
                                        .cancelable(false)
                                        .show();
                                // The key is marked as soon as the dialog is shown, so later exits
                                // finish at once.
                                sequence.setFired();
                            } else {
                                finish();
                            }

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                            intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivity(intent);
                        }
                    })
                    .show();

        }

        // Returning true for back consumes the key, so the activity stays until the dialog
        // finishes it.
        return back_pressed || super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        // Both actions go to the same receiver, which tells them apart by action.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // One unregister call removes the receiver from both filters it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Sends the installed versionCode and the last stored notice id to the server, then shows the
     * returned notice in a dialog whose buttons run actions named in the reply; showHellp calls it
     * once the current help tour has already fired.
     */
    public void checkFirstNotification() {
        PackageManager manager = G.contex.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    G.contex.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The versionCode is sent as text in the "version" parameter.
        int version=info.versionCode;
        Log.d("msaFF", version + "");
        new msaOkHttp()
                .with(this)
                .url("http://api.example/api2/get_first_notification.php")
                .addPostParams("version", version+"")
                .addPostParams("id", G.firstNotificationID)
                .setOnResalt(new msaOkHttp.onResalt() {
                    @Override
                    public void onComplet(String s) {
                        Log.d("msaFF", s);
                        try {
                            final JSONObject jsonObject = new JSONObject(s);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.first_check_notification, null);
                            TextView txt = (TextView) view.findViewById(R.id.content_txt);
                            // The image view is kept in a field so WrapContentTransformation can
                            // resize it once Picasso has the bitmap.
                            imgFirstMsgL = (myImageViewWrapContent) view.findViewById(R.id.img_txt);
                            txt.setText(jsonObject.getString("content"));
                            txt.setTypeface(G.tf3);
                            // org.json returns the text "null" for a JSON null, so both an empty
                            // string and "null" mean no image and the view is hidden.
                            if (!jsonObject.getString("imgurl").equals("") && !jsonObject.getString("imgurl").equals("null")) {
                                Picasso
                                        .with(getApplicationContext())
                                        .load(jsonObject.getString("imgurl"))
                                        .transform(new WrapContentTransformation())
                                        .into(imgFirstMsgL);
                                imgFirstMsgL.setVisibility(View.VISIBLE);
                            } else {
                                imgFirstMsgL.setVisibility(View.GONE);
                            }
                            // The reply's "canelable" field must be "1" for a cancelable dialog.
                            boolean cancelable = jsonObject.getString("canelable").equals("1");
                            SharedPreferences.Editor editor = G.preferenceManager.edit();
                            // The returned id is stored and copied back into G, so the next
                            // request sends it as "id".
                            editor.putString("firstNotificationID", jsonObject.getString("id"));
                            editor.commit();
                            G.firstNotificationID = G.preferenceManager.getString("firstNotificationID", "");
                            Log.d("msaKKK", G.firstNotificationID);
                            // When the dialog is cancelable, cancelling it or pressing the neutral
                            // button finishes the activity; otherwise the neutral button only
                            // closes the dialog.
                            final boolean finishOnDismiss = cancelable;
                            new MaterialDialog.Builder(mainActivity.this)
                                    .title(jsonObject.getString("title"))
                                    .customView(view, true)
                                    .neutralText("انصراف")
                                    .cancelable(cancelable)
                                    .negativeText(jsonObject.getString("negativeText"))
                                    .typeface(G.tf3, G.tf3)
                                    .positiveText(jsonObject.getString("positiveText"))
                                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            if (finishOnDismiss)
                                                finish();
                                        }
                                    })
                                    .canceledOnTouchOutside(!cancelable)
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            if (finishOnDismiss)
                                                finish();
                                        }
                                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                // Action codes: "1" does nothing, "2" opens the
                                                // data2 URL, "3" opens showContentActivity with
                                                // data2 as id, and "4" opens the store page for
                                                // package data2; the negative button does the same
                                                // with action1 and data1.
                                                switch (jsonObject.getString("action2")) {
                                                    case "1":
                                                        break;
                                                    case "2":
                                                        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                                                        resultIntent.setData(Uri.parse(jsonObject.getString("data2")));
                                                        startActivity(resultIntent);
                                                        break;
                                                    case "3":
                                                        Intent intent_m = new Intent(getApplicationContext(), showContentActivity.class);
                                                        intent_m.putExtra("id", jsonObject.getString("data2"));
                                                        startActivity(intent_m);
                                                        break;
                                                    case "4":
                                                        Intent resultIntent2 = new Intent(android.content.Intent.ACTION_EDIT);
                                                        resultIntent2.setData(Uri.parse("bazaar://details?id=" + jsonObject.getString("data2")));
                                                        resultIntent2.setPackage("com.farsitel.bazaar");
                                                        startActivity(resultIntent2);
                                                        break;
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                switch (jsonObject.getString("action1")) {
                                                    case "1":
                                                        break;
                                                    case "2":
                                                        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                                                        resultIntent.setData(Uri.parse(jsonObject.getString("data1")));
                                                        startActivity(resultIntent);
                                                        break;
                                                    case "3":
                                                        Intent intent_m = new Intent(getApplicationContext(), showContentActivity.class);
                                                        intent_m.putExtra("id", jsonObject.getString("data1"));
                                                        startActivity(intent_m);
                                                        break;
                                                    case "4":
                                                        Intent resultIntent2 = new Intent(android.content.Intent.ACTION_EDIT);
                                                        resultIntent2.setData(Uri.parse("bazaar://details?id=" + jsonObject.getString("data1")));
                                                        resultIntent2.setPackage("com.farsitel.bazaar");
                                                        startActivity(resultIntent2);
                                                        break;
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("msaFF", e.getMessage());

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, msaOkHttp msaokHttp) {


                    }
                }).Run();

    }

    /**
     * Same notice flow as checkFirstNotification, against G.msaServerUrlCheck and with its own
     * stored id under "MsaFirstNotificationID", so each server's last notice id is tracked apart;
     * onCreate starts it and failures are ignored.
     */
    public void checkFirstNotificationMsaServer() {
        PackageManager manager = G.contex.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    G.contex.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The versionCode is read from this app's package info and sent as text.
        int version=info.versionCode;
        new msaOkHttp()
                .with(this)
                .url(G.msaServerUrlCheck + "get_first_notification.php")
                .addPostParams("version", version+"")
                .addPostParams("id", G.MsaFirstNotificationID)
                .setOnResalt(new msaOkHttp.onResalt() {
                    @Override
                    public void onComplet(String s) {
                        try {
                            final JSONObject jsonObject = new JSONObject(s);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.first_check_notification, null);
                            TextView txt = (TextView) view.findViewById(R.id.content_txt);
                            // Shares the imgFirstMsgL field with checkFirstNotification; the
                            // inflation that ran last decides which view the transformation
                            // resizes.
                            imgFirstMsgL = (myImageViewWrapContent) view.findViewById(R.id.img_txt);
                            txt.setText(jsonObject.getString("content"));
                            txt.setTypeface(G.tf3);
                            if (!jsonObject.getString("imgurl").equals("") && !jsonObject.getString("imgurl").equals("null")) {
                                Picasso
                                        .with(getApplicationContext())
                                        .load(jsonObject.getString("imgurl"))
                                        .transform(new WrapContentTransformation())
                                        .into(imgFirstMsgL);
                                imgFirstMsgL.setVisibility(View.VISIBLE);
                            } else {
                                imgFirstMsgL.setVisibility(View.GONE);
                            }
                            boolean cancelable = jsonObject.getString("canelable").equals("1");
                            SharedPreferences.Editor editor = G.preferenceManager.edit();
                            editor.putString("MsaFirstNotificationID", jsonObject.getString("id"));
                            editor.commit();
                            G.MsaFirstNotificationID = G.preferenceManager.getString("MsaFirstNotificationID", "");
                            Log.d("msaKKK", G.MsaFirstNotificationID);
                            final boolean finishOnDismiss = cancelable;
                            new MaterialDialog.Builder(mainActivity.this)
                                    .title(jsonObject.getString("title"))
                                    .customView(view, true)
                                    .neutralText("انصراف")
                                    .cancelable(cancelable)
                                    .negativeText(jsonObject.getString("negativeText"))
                                    .typeface(G.tf3, G.tf3)
                                    .positiveText(jsonObject.getString("positiveText"))
                                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            if (finishOnDismiss)
                                                finish();
                                        }
                                    })
                                    .canceledOnTouchOutside(!cancelable)
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            if (finishOnDismiss)
                                                finish();
                                        }
                                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                switch (jsonObject.getString("action2")) {
                                                    case "1":
                                                        break;
                                                    case "2":
                                                        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                                                        resultIntent.setData(Uri.parse(jsonObject.getString("data2")));
                                                        startActivity(resultIntent);
                                                        break;
                                                    case "3":
                                                        Intent intent_m = new Intent(getApplicationContext(), showContentActivity.class);
                                                        intent_m.putExtra("id", jsonObject.getString("data2"));
                                                        startActivity(intent_m);
                                                        break;
                                                    case "4":
                                                        Intent resultIntent2 = new Intent(android.content.Intent.ACTION_EDIT);
                                                        resultIntent2.setData(Uri.parse("bazaar://details?id=" + jsonObject.getString("data2")));
                                                        resultIntent2.setPackage("com.farsitel.bazaar");
                                                        startActivity(resultIntent2);
                                                        break;
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                switch (jsonObject.getString("action1")) {
                                                    case "1":
                                                        break;
                                                    case "2":
                                                        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                                                        resultIntent.setData(Uri.parse(jsonObject.getString("data1")));
                                                        startActivity(resultIntent);
                                                        break;
                                                    case "3":
                                                        Intent intent_m = new Intent(getApplicationContext(), showContentActivity.class);
                                                        intent_m.putExtra("id", jsonObject.getString("data1"));
                                                        startActivity(intent_m);
                                                        break;
                                                    case "4":
                                                        Intent resultIntent2 = new Intent(android.content.Intent.ACTION_EDIT);
                                                        resultIntent2.setData(Uri.parse("bazaar://details?id=" + jsonObject.getString("data1")));
                                                        resultIntent2.setPackage("com.farsitel.bazaar");
                                                        startActivity(resultIntent2);
                                                        break;
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("msaFF", e.getMessage());

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, msaOkHttp msaokHttp) {

                    }
                }).Run();

    }
    /**
     * Rebuilds the spinner so the current Mode's label is first and installs a new listener; a
     * real pick sets Mode and posts EventReferesh again, which reruns this method with a fresh
     * flag, so the automatic report after setAdapter is skipped each time.
     */
    public void onEvent(EventReferesh event) {
        final Spinner ActionSpinner = (Spinner) actionbar_view.findViewById(R.id.spinnerACtionBar);
        String[][] items = {
                {
                        "همه سنین", "۷ سال اول", "۷ سال دوم", "۷ سال سوم"
                }
        };
        final int[][] modes = {
                {
                        0, 1, 2, 3
                }
        };
        // Same order table as in onCreate: Mode "?mode=3" gives modes {3, 2, 1, 0}, so picking
        // position 3 maps to mode 0 and clears the filter.
        switch (G.Mode) {
            case "":
                items[0] = new String[]{"همه سنین", "۷ سال اول", "۷ سال دوم", "۷ سال سوم"};
                modes[0] = new int[]{0, 1, 2, 3};
                break;
            case "?mode=1":
                items[0] = new String[]{"۷ سال اول", "همه سنین", "۷ سال دوم", "۷ سال سوم"};
                modes[0] = new int[]{1, 0, 2, 3};
                break;
            case "?mode=2":
                items[0] = new String[]{"۷ سال دوم", "۷ سال اول", "همه سنین", "۷ سال سوم"};
                modes[0] = new int[]{2, 1, 0, 3};
                break;
            case "?mode=3":
                items[0] = new String[]{"۷ سال سوم", "۷ سال دوم", "۷ سال اول", "همه سنین"};
                modes[0] = new int[]{3, 2, 1, 0};
                break;
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spiiner_item_view, items[0]);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        final boolean[] firstSelection = {false};

        ActionSpinner.setAdapter(adapter);
        final int[][] finalModes = {modes[0]};
        ActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View view, int index, long len) {
                if (!firstSelection[0]) {
                    firstSelection[0] = true;
                } else {
                    if (finalModes[0][index] == 0) {
                        G.setMode("");
                    } else {
                        G.setMode("?mode=" + finalModes[0][index]);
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
     * Picasso transformation that returns the bitmap unchanged; its side effect sets the notice
     * image's minimum height from the image's aspect ratio so the view wraps the picture.
     */
    public class WrapContentTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Picasso runs transformations off the main thread, so the view change is posted to
            // the UI thread.
            G.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Height over width times the view's recorded width spec: a 400 by 200 image
                    // gives 0.5, and a recorded value of 1000 sets a minimum height of 500.
                    float scale=(float) source.getHeight()/source.getWidth();
                    imgFirstMsgL.setMinimumHeight((int) (imgFirstMsgL.widthMeasureSpec*scale));

                    Log.d("msaFF",imgFirstMsgL.widthMeasureSpec+" daf");
                    // Asks the parent to lay out again so the new minimum height takes effect.
                    imgFirstMsgL.getParent().requestLayout();
                }
            });


            return source;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformed results apart in its cache; every instance
            // returns the same key.
            return "square()";
        }
    }

    /**
     * Points at the notice image inflated last by either notice method.
     */
    myImageViewWrapContent imgFirstMsgL;

    /**
     * Builds the help tour keyed by p with five targets: menu icon, questions tab, topics tab,
     * search button and age spinner; once the key has fired, each call also fetches the server
     * notice.
     */
    public void showHellp(String p) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        final mCaseSQ sequence = new mCaseSQ(this, p);
        sequence.setConfig(config);
        // The server notice is requested only after the tour for this key has run once, so a first
        // launch shows the tour without a notice dialog.
        if(sequence.hasFired()){
            checkFirstNotification();
        }
        if (backMenuButton == null) {
            Log.wtf("whatthefuck", "OK");
        }
        sequence.addSequenceItem(findViewById(R.id.menu_icon),
                getResources().getString(R.string.tt1), getResources().getString(R.string.ttOk));
        // Tab 1 is the questions tab and tab 0 the topics tab, so the tour shows questions first.
        sequence.addSequenceItem(tabLayout.getTabAt(1).getCustomView(),getResources().getString(R.string.tt25), getResources().getString(R.string.ttOk));
        sequence.addSequenceItem(tabLayout.getTabAt(0).getCustomView(), getResources().getString(R.string.tt2), getResources().getString(R.string.ttOk));
        sequence.addSequenceItem(actionbar_view.btn2, getResources().getString(R.string.tt3), getResources().getString(R.string.ttOk));
        sequence.addSequenceItem(actionbar_view.findViewById(R.id.spinnerACtionBar), getResources().getString(R.string.tt12), getResources().getString(R.string.ttOk));
        sequence.start();
    }

    /**
     * The dialog is built before showing because the content view only exists after build;
     * LinkMovementMethod makes links in the about text clickable.
     */
    public void showAbout() {
        MaterialDialog md = new MaterialDialog.Builder(this)
                .positiveText("باشه")
                .title("درباره ما")
                .content(R.string.about)
                .contentGravity(GravityEnum.CENTER)

                .typeface(G.tf3, G.tf3)
                .build();
        md.getContentView().setMovementMethod(LinkMovementMethod.getInstance());
        md.show();
    }
}
