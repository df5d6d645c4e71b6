/*
 * Builds a paged, scrolling feed inside a LinearLayout. init creates the list, a centered loading
 * overlay and scroll listeners. setData binds the adapter, and setRecyvleLisitener wires endless
 * paging, so setData must come first because the paging listener needs mLayoutManager.
 * RequestMypage posts jsPost with a "page" number, parses the JSON array reply into rows in
 * ItemsArr, which is the very list the adapter reads, and then refreshes the adapter. A clear
 * request starts over at page 0, and the sort dialog on the floating button triggers such resets.
 * indexArr maps post ids to row positions so that like events from the EventBus can update a row
 * in place.
 */
package ir.fenrinia.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import ir.fenrinia.G;
import ir.fenrinia.R;
import ir.fenrinia.msaOkHttp;
import ir.fenrinia.occurListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sh_ExtraRecyclerview extends LinearLayout {

    public Context context ;
    /**
     * Paging listener created only by setRecyvleLisitener; it is kept so a page-0 response can
     * reattach it after a clear request detached it.
     */
    EndlessRecyclerViewScrollListener myEndlessRecyclerViewScrollListener;
    View loadingView;
    /**
     * True while a placeholder row sits at the end of ItemsArr after onLoadMore; it blocks a
     * second load-more, and onComplet removes the last row only when it is set.
     */
    boolean begenloading = false ;
    /**
     * An empty value makes RequestMypage fill in the default endpoint built with G.Mode on first
     * use.
     */
    String URL = "";

    public sh_itemAdapter adapter ;
    public RecyclerListView recyclerListView ;

    /**
     * Maps a post id to its index in ItemsArr; it is replaced with an empty object on each clear,
     * so positions from an earlier list are dropped.
     */
    JSONObject indexArr = new JSONObject();
    public boolean isRequested = false ;
    public ArrayList<sh_itemArr> ItemsArr ;
    private LayoutInflater mInflater;
    /**
     * Request body sent with every page request; it keeps sort keys such as "tagid" across
     * requests, so a chosen sort stays in effect for later pages.
     */
    public JsonObject jsPost ;
    public occurListener MyoccurListener;
    /**
     * Zero-based page index: it is incremented before each load-more request and reset to 0 on
     * clear.
     */
    int page = 0 ;
    int count = 0 ;
    LinearLayoutManager mLayoutManager;
    boolean loading ;
    TextView lableSort ;


    /**
     * Builds the children in order, the list first and then the loading overlay, and adds both to
     * this layout. The adapter is created over ItemsArr itself, so later edits to that list appear
     * after notifyDataSetChanged.
     */
    public void init() {
        EventBus.getDefault().registerSticky(this);

        jsPost = new JsonObject() ;

        ItemsArr = new ArrayList<sh_itemArr>();

        adapter = new sh_itemAdapter(context, ItemsArr);
        recyclerListView = new RecyclerListView(context);
        // Item and layout animations are turned off, so rows appear without animation when the
        // whole data set is refreshed.
        recyclerListView.setItemAnimator(null );
        recyclerListView.setLayoutAnimation(null);
        addView(recyclerListView);
        loadingView = new ViewLoading_home(context);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(layoutParams);
        // The overlay stays hidden until a clear request shows it; onComplet then sets it
        // INVISIBLE.
        loadingView.setVisibility(GONE);
        addView(loadingView);
        iniFabScroll();
    }

    /**
     * Stores the layout manager for the endless listener and binds the adapter; call this before
     * setRecyvleLisitener.
     */
    public void setData(LinearLayoutManager mLayoutManager){
        this.mLayoutManager = mLayoutManager ;

        recyclerListView.setAdapter(adapter);

    }

    public void setRecyvleLisitener(){

        myEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // Appends a placeholder row with viewType 0, which the adapter draws as
                // ViewLoading because 0 matches no other case, then requests the next page;
                // begenloading blocks repeats until the response removes the row.
                if (!begenloading) {
                    ItemsArr.add(new sh_itemArr("", "", "", "", "","", "", "", "", 0));
                    adapter.notifyDataSetChanged();
                    RequestMypage(false);
                    begenloading = true;
                    loading = true;
                }
            }
        };

        // setOnScrollListener replaces only the single listener set this way, so the FAB and
        // image-pause listeners added with addOnScrollListener keep working.
        recyclerListView.setOnScrollListener(myEndlessRecyclerViewScrollListener);

    }

    /**
     * With clear true the list starts over at page 0; with clear false the next page is fetched.
     * For example, after two load-mores page goes 0, 1, 2 and jsPost carries "page":"2".
     */
    public void RequestMypage(final boolean clear){
        isRequested = true ;

        if(URL.equals("")){
            URL = "http://posts.example/api2/getposts.php" + G.Mode;
        }

        if(URL != "") {

            // A clear drops all rows and the id index, detaches the endless listener so scrolling
            // the empty list cannot trigger a load-more, and shows the loading overlay; the page-0
            // response reattaches the listener.
            if (clear) {
                begenloading = false;
                loading = false;

                ItemsArr.clear();
                indexArr = new JSONObject();

                page = 0;
                recyclerListView.setOnScrollListener(null);

                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.VISIBLE);
                if(jsPost .has("page")){
                    jsPost.remove("page");
                }
                recyclerListView.setSelected(false);

            } else {
                page = page + 1;
            }

            // "page" is removed and then added again, so the body carries only the current value,
            // as a string.
            if(jsPost .has("page")){
                jsPost.remove("page");
            }
            jsPost.addProperty("page", "" + page);

            // The reply is handled in the callbacks below; nothing after this call waits for it.
            new msaOkHttp().with(context).url(URL).addJsonPut(jsPost).setOnResalt(new msaOkHttp.onResalt() {
                @Override
                public void onComplet(final String result) {
                    Log.d("resultresult" ,"ocurded");
                    loadingView.setVisibility(View.INVISIBLE);

                    // When a load-more placeholder is present it is the last row. If it is the
                    // last visible row, the list scrolls back one row before the row is removed.
                    // Example: with 21 rows and the placeholder at index 20 visible, the list
                    // scrolls to 19 and then index 20 is removed.
                    if (begenloading) {


                        if (((LinearLayoutManager) recyclerListView.getLayoutManager()).findLastVisibleItemPosition() == ItemsArr.size() - 1) {
                            recyclerListView.getLayoutManager().scrollToPosition(ItemsArr.size() - 2);
                        }


                        ItemsArr.remove(ItemsArr.size() - 1);
                        adapter.notifyDataSetChanged();
                        begenloading = false;
                    }


                    Log.d("resultresult" ,"ocurded");

                    if (result != null) {
                        Log.d("resultresult" ,result);

                        boolean AddSpace = false;

                        // A first-page reply re-enables endless paging, which a clear had
                        // detached, and jumps back to the top.
                        if(page == 0){
                            if(myEndlessRecyclerViewScrollListener != null) {
                                recyclerListView.setOnScrollListener(myEndlessRecyclerViewScrollListener);
                            }
                            recyclerListView.getLayoutManager().scrollToPosition(0);

                        }

                        try {

                            JSONArray jsonDataAll = new JSONArray(result);
                            if (jsonDataAll.getString(0).equals(null)) {

                                recyclerListView.setOnScrollListener(null);

                                begenloading = true;

                            } else {
                                begenloading = false;

                                // Each object's "type" picks the row shape. POST becomes a post
                                // row whose viewType comes from "typeShwo" and is indexed by id.
                                // commentt becomes a comment row with viewType 3, and SPACE
                                // becomes a spacer with viewType 7. Other types add no row but are
                                // still counted.
                                for (int i = 0; i < jsonDataAll.length(); i++) {
                                    JSONObject jsonData = jsonDataAll.getJSONObject(i);

                                    switch (jsonData.getString("type")) {
                                        case "POST":
                                            ItemsArr.add(new sh_itemArr(jsonData.getString("id"), jsonData.getString("txt"), jsonData.getString("tag"), jsonData.getString("time"), jsonData.getString("namep"), jsonData.getString("idp"),
                                                    jsonData.getString("commentn"), jsonData.getString("listenn"), jsonData.getString("liken"), jsonData.getInt("typeShwo")));

                                            // The stored index is the position just appended; for
                                            // example, the first post of page 0 maps to 0.
                                            indexArr.put(jsonData.getString("id"), ItemsArr.size() - 1);
                                            break;
                                        case "commentt":

                                            ItemsArr.add(new sh_itemArr(jsonData.getString("id"), jsonData.getString("txtcomment"), "", jsonData.getString("time"), jsonData.getString("namep"), jsonData.getString("idp"),
                                                    "", "", "", 3));
                                            AddSpace = true;
                                            break;
                                        case "SPACE":
                                            ItemsArr.add(new sh_itemArr("", "", "", "", "", "","", "", "", 7));
                                            break;

                                    }

                                    count++;
                                }

                                // When a page contains any comment rows, one extra spacer row is
                                // added after the whole page.
                                if (AddSpace) {
                                    ItemsArr.add(new sh_itemArr("", "", "", "", "", "","", "", "",  7));

                                }
                                adapter.notifyDataSetChanged();

                                loading = false;
                            }
                            // Fires after each reply that parses without error.
                            if (MyoccurListener != null) {
                                MyoccurListener.occur();
                            }

                        } catch (JSONException e) {
                            // A parse failure stops further paging by removing the endless
                            // listener; rows added before the failure stay in ItemsArr.
                            e.printStackTrace();
                            recyclerListView.setOnScrollListener(null);

                        }

                    }
                }

                @Override
                public void onFailure(Throwable throwable, msaOkHttp msaOkHttp) {
                    // On a network failure only G.showFildBox is called; no list state is changed
                    // here.
                    G.showFildBox(msaOkHttp , context);
                }
            }).Run();
        }

    }

    /**
     * Overrides the endpoint; the new value takes effect on the next RequestMypage.
     */
    public void setUrl(String myUrl){
        URL =myUrl ;
    }

    FloatingActionButton fab = null ;
    /**
     * Replaces the held button, first removing the previous one from its parent view.
     */
    public void setFloatingButton(View btn){

        if(fab != null){
            ((ViewGroup) fab.getParent()).removeView(fab);
        }

        fab = (FloatingActionButton) btn;
    }

    /**
     * Styles the button and attaches the sort dialog; it does nothing when no button has been set.
     */
    public void initFlotingActionBar(){

        if(fab != null) {
            fab.setColorNormal(Color.parseColor("#ff4081"));
            fab.setColorPressed(Color.parseColor("#ed3b78"));
            fab.setColorRipple(Color.parseColor("#ffbebc"));
            fab.setImageDrawable(G.contex.getResources().getDrawable(R.drawable.ic_sort));
        }
        if(fab == null) {
            return;
        }
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = {"تازه ها","محبوب ها","ویژه ها"};

                new MaterialDialog.Builder(getContext())
                        .title("مرتب سازی")
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // Each of the three choices sets "tagid" and reloads from page 0.
                                // When jsPost has "tagstring", 4, 5 or 6 replaces 1, 2 or 3; for
                                // example, index 1 with tagstring sends tagid "5".
                                switch (which){
                                    case 0:
                                        jsPost.addProperty("tagid" , "1");
                                        if(jsPost.has("tagstring")){
                                            jsPost.addProperty("tagid" , "4");
                                        }
                                        RequestMypage(true);

                                        break;
                                    case 1:
                                        jsPost.addProperty("tagid" , "2");
                                        if(jsPost.has("tagstring")){
                                            jsPost.addProperty("tagid" , "5");
                                        }
                                        RequestMypage(true);

                                        break;

                                    case 2:
                                        jsPost.addProperty("tagid" , "3");
                                        if(jsPost.has("tagstring")){
                                            jsPost.addProperty("tagid" , "6");
                                        }
                                        RequestMypage(true);

                                        break;
                                }

                                // The label, when one is set, shows the text of the chosen item.
                                if(lableSort != null){
                                    lableSort.setText(text);
                                }
                            }
                        })
                        .typeface(G.tf3, G.tf3)
                        .show();


            }
        });

    }

    public void hideFab(){
        if(fab!= null) {
            fab.hide(true);
        }
    }

    public void showFab(){
        if(fab != null) {
            fab.show(true);
        }
    }

    public void iniFabScroll(){
        // FABHide callbacks hide or show the floating button; both calls do nothing when no button
        // is set.
        recyclerListView.addOnScrollListener(new FABHide() {
            @Override public void onHide() {
                hideFab();
            }

            @Override public void onShow() {
                showFab();
            }
        });
        // Pause image loading while the list is scrolling
        recyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if( newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                } else {
                    Fresco.getImagePipeline().pause();
                }
            }

        });

    }


    /**
     * Each constructor stores the context and runs init, so every field is ready right after
     * construction.
     */
    public sh_ExtraRecyclerview(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public sh_ExtraRecyclerview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public sh_ExtraRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The list leaves the bus with its screen; a page only scrolled out of its pager keeps
     * listening.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cast requires this view to be created with an Activity context.
        Activity screen = (Activity) context;
        if (screen.isFinishing() || screen.isChangingConfigurations())
            EventBus.getDefault().unregister(this);
    }

    public void setLableSort(TextView lableSort1) {
        this.lableSort = lableSort1;
    }


    public void setOccurListener(occurListener MyoccurListener) {
      this.MyoccurListener = MyoccurListener ;
    }


    /**
     * Only rows recorded in indexArr, meaning posts loaded since the last clear, are updated; the
     * new like count goes into arg3, which the adapter passes on to the post view.
     */
    public void onEvent(likeEvent event ) {
        if(indexArr.has(event.id)){
            try {

                sh_itemArr arr = ItemsArr.get(indexArr.getInt(event.id));
                arr.arg3 = event.likeNum ;
                ItemsArr.set(indexArr.getInt(event.id) ,arr ) ;
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Resets the endpoint to the default for the current G.Mode, discarding any value from setUrl,
     * then reloads from page 0.
     */
    public void onEvent(EventReferesh event ) {
        URL = "http://posts.example/api2/getposts.php" + G.Mode;

        RequestMypage(true);
    }
}
