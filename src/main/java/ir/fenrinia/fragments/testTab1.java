/*
 * Hosts a vertical list through sh_ExtraRecyclerview and decides, when the view is first built,
 * whether to fill it from a request or from items handed in. Callers set request parameters with
 * addJsonParams, choose the mode with setFave and ItemsArr, and may supply a floating button, a
 * sort label and an occurListener. onCreateView copies the parameters into the list's jsPost, then
 * either starts the request or copies the items, and passes on whichever optional parts were set.
 */
package ir.fenrinia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.fenrinia.R;
import ir.fenrinia.listAdapter.sh_ExtraRecyclerview;
import ir.fenrinia.listAdapter.sh_itemArr;
import ir.fenrinia.occurListener;
import android.support.v7.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment whose view is the sh_ExtraRecyclerview kept in recyclerView. Settings given before the first
 * onCreateView are applied when that view is built.
 */
public class testTab1 extends Fragment {
    /**
     * When false, the list requests its own data; when true, it shows the entries of ItemsArr and
     * makes no request.
     */
    public boolean setFave = false;
    /**
     * Read only when setFave is true; its entries are appended by reference after whatever the
     * list already holds.
     */
    public ArrayList<sh_itemArr> ItemsArr = new ArrayList<>();
    LinearLayoutManager mLayoutManager;

    public sh_ExtraRecyclerview recyclerView;
    /**
     * Filled by addJsonParams, which only ever puts String values; the String cast in onCreateView
     * relies on that.
     */
    JSONObject jsonObject = new JSONObject();
    occurListener MyoccurListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // recyclerView is built once. Settings changed after that are not applied, because later calls
        // return the same view.
        if (recyclerView == null) {
            recyclerView = (sh_ExtraRecyclerview) inflater.inflate(R.layout.sh_extera_recycler_view, container, false);
            recyclerView.context = getActivity();
            final FragmentActivity activity = getActivity();


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.recyclerListView.setLayoutManager(linearLayoutManager);

            // The RecyclerView's own size does not depend on its adapter contents, which lets it
            // skip relayout when items change.
            recyclerView.recyclerListView.setHasFixedSize(true);


            recyclerView.setData(linearLayoutManager);
            // Each gathered parameter is copied into jsPost before RequestMypage is called below;
            // a JSONException skips that key without any message.
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) jsonObject.get(key);
                    recyclerView.jsPost.addProperty(key, value);

                } catch (JSONException e) {
                }
            }

            if (!setFave) {


                recyclerView.RequestMypage(true);
                // The list listener is attached only in request mode; the copied-items branch does
                // not set it.
                recyclerView.setRecyvleLisitener();


            } else {
                for (int i = 0; ItemsArr.size() > i; i++) {
                    recyclerView.ItemsArr.add(ItemsArr.get(i));
                }
            }
            // Runs in both branches, so items copied from ItemsArr are shown.
            recyclerView.adapter.notifyDataSetChanged();

            if (floatingButton != null) {
                // The button is handed over before initFlotingActionBar, which runs only when a
                // button was supplied.
                recyclerView.setFloatingButton(floatingButton);
                recyclerView.initFlotingActionBar();
            }
            if (lableSort != null) {
                recyclerView.setLableSort(lableSort);
            }
            if (MyoccurListener != null) {
                recyclerView.setOccurListener(MyoccurListener);
            }

        }


        return recyclerView;
    }

    public void setFloatingButton(View floatingButton) {
        this.floatingButton = floatingButton;
    }

    View floatingButton;
    TextView lableSort;

    public void setLableSort(TextView lableSort) {
        this.lableSort = lableSort;
    }

    public void setOccurListener(occurListener MyoccurListener) {
        this.MyoccurListener = MyoccurListener;

    }


    /**
     * A later call with the same key replaces the earlier value. On JSONException the stack trace
     * is printed and the value is not stored.
     */
    public void addJsonParams(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
