/*
 * Shows a scrolling list of tags loaded from a server and lets the user re-sort it from a dialog
 * opened by a floating button. onCreateView inflates the layout once and then queues the
 * background colour and button setup on the UI thread. requestMyPage clears the list, shows the
 * loading view and posts the sort choice to the server. A JSON array answer is turned into subtag
 * and tag views, and for sort "2" a filter field comes first. The data map links each tag's name
 * to its view, so text typed in the filter can show or hide the tags.
 */
package ir.fenrinia.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import ir.fenrinia.G;
import ir.fenrinia.R;
import ir.fenrinia.Views.AutoComplateEditeText;
import ir.fenrinia.Views.TagSubView;
import ir.fenrinia.Views.TagView;
import ir.fenrinia.msaOkHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class testTab2 extends Fragment {
    /**
     * Kept after the first inflation, so later onCreateView calls hand back the same view with the
     * tags already in it.
     */
    View v;
    LinearLayout scrollLayout;
    JsonObject jsPost;
    FloatingActionButton FloatingButton;
    /**
     * Tag name to its TagView, filled by addTag and read by the filter. A second tag with the same
     * name replaces the first entry, so only the later view is shown or hidden by typing.
     */
    ArrayMap<String, View> data = new ArrayMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsPost = new JsonObject();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestLayout();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only on the first call; after that the cached view is returned
        // unchanged.
        if (v == null) {
            v = inflater.inflate(R.layout.sh_extera_scrollview_view, container, false);
            // Set here, not in the posted block, so an answer that arrives before that block runs
            // has the layout to add to.
            scrollLayout = (LinearLayout) v.findViewById(R.id.scrollLayout);

            // Taken now, while the fragment is attached, because the runnable below runs later.
            final FragmentActivity c = getActivity();

            // The inner runnable runs on the UI thread after this method has returned, so a button
            // given to setFloatingButton in the meantime still receives its colours and click
            // handler.
            new Thread(new Runnable() {
                public void run() {
                    c.runOnUiThread(new Runnable() {
                        public void run() {
                            v.setBackgroundColor(Color.parseColor("#E6E6E6"));
                            initFlotingActionBar();
                        }
                    });
                }
            }).start();
        }

        return v;
    }

    /**
     * Adds the filter field at the current end of scrollLayout; requestMyPage calls it before any
     * tag is added, so the field sits above the tags.
     */
    public void addAutoComplateEdittext() {
        AutoComplateEditeText tags = new AutoComplateEditeText(getContext());
        tags.setTag("sticky");
        scrollLayout.addView(tags);
        tags.mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Show only the tags whose name contains the typed text
                for (int i = 0; data.size() > i; i++) {
                    if (data.keyAt(i).contains(s)) {
                        data.get(data.keyAt(i)).setVisibility(View.VISIBLE);
                    } else {
                        data.get(data.keyAt(i)).setVisibility(View.GONE);

                    }
                }
                scrollLayout.requestLayout();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void addTagSub(String name) {
        TagSubView tags = new TagSubView(getContext());
        tags.setTag("sticky");
        tags.setData(name);
        scrollLayout.addView(tags);
    }

    /**
     * The name is both the visible label and the filter key in data; tagid is passed to the view
     * as its third value.
     */
    public void addTag(String name, String num, String tagid) {
        TagView tagView = new TagView(getContext());
        tagView.setData(name, num, tagid);
        scrollLayout.addView(tagView);
        data.put(name, tagView);
    }

    /**
     * typeSort comes from the sort dialog as "1" or "2" and is sent as the typesort post
     * parameter.
     */
    public void requestMyPage(final String typeSort) {
        Log.d("msaddd", "asdad");
        // Before the view exists there is nothing to clear, so only the request is sent.
        if (scrollLayout != null) {
            scrollLayout.removeAllViews();
            v.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            scrollLayout.requestLayout();

        }

        new msaOkHttp().with(getActivity()).onUI(false).addPostParams("typesort", typeSort).url("http://api.example/api2/m2c4.php").setOnResalt(new msaOkHttp.onResalt() {
            @Override
            public void onComplet(final String result) {
                // A null answer is dropped, and the loading view stays visible.
                if (result != null) {
                    G.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen was left before the answer came: nothing to fill.
                            if (getActivity() == null) return;
                            // The filter field is added only for sort "2", ahead of the items, so
                            // it ends up at the top.
                            if (typeSort.equals("2")) addAutoComplateEdittext();
                            try {
                                JSONArray js = new JSONArray(result);
                                for (int i = 0; js.length() > i; i++) {
                                    JSONObject jsC = js.getJSONObject(i);
                                    // An item of type "subtag" uses its data field; an item of
                                    // type "tag" takes its name from data1, its count from data3
                                    // and its id from data2. Any other type is skipped. A missing
                                    // key throws JSONException: items added before it stay, and
                                    // the loading view is not hidden.
                                    switch (jsC.getString("type")) {
                                        case "subtag":
                                            addTagSub(jsC.getString("data"));
                                            break;
                                        case "tag":
                                            addTag(jsC.getString("data1"), jsC.getString("data3"), jsC.getString("data2"));
                                            break;
                                    }
                                }
                                // The loading view is hidden only after every item has been added.
                                v.findViewById(R.id.loadingView).setVisibility(View.INVISIBLE);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                    });
                }
            }

            @Override
            public void onFailure(Throwable e, msaOkHttp m1) {
                G.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure box's retry runs the same request again.
                        if (getActivity() != null) G.showFildBox(m1, getActivity());
                    }
                });
            }
        }).Run();
    }

    /**
     * The view must be a FloatingActionButton, or the cast throws ClassCastException.
     */
    public void setFloatingButton(View v) {
        FloatingButton = (FloatingActionButton) v;

    }

    public void initFlotingActionBar() {
        // With no button set, nothing is styled and no sort dialog can be opened.
        if (FloatingButton != null) {
            FloatingButton.setColorNormal(Color.parseColor("#ff4081"));
            FloatingButton.setColorPressed(Color.parseColor("#ed3b78"));
            FloatingButton.setColorRipple(Color.parseColor("#ffbebc"));
            FloatingButton.setImageDrawable(G.contex.getResources().getDrawable(R.drawable.ic_sort));
            FloatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] sortOptions = {"بر اساس حروف الفبا", "بر اساس تعداد سوال"};
                    new MaterialDialog.Builder(getContext()).title("مرتب سازی").items(sortOptions).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // The first option (index 0) requests sort "1", and the second (index
                            // 1) requests "2", which also adds the filter field.
                            switch (which) {
                                case 0:
                                    requestMyPage("1");
                                    break;
                                case 1:
                                    requestMyPage("2");
                                    break;
                            }
                        }
                    }).typeface(G.tf3, G.tf3).show();
                }
            });
        }
    }

}
