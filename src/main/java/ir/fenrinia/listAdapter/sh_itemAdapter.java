/*
 * Renders the shared feed list, with each row's viewType picking its widget: 1 and 2 get a post
 * view, 3 a comment view, 7 a spacer and any other value a loading view. CustomViewHolder keeps a
 * typed sh_item_View for post widgets, and CustomViewHolder2 keeps the plain View for all other
 * widgets.
 */
package ir.fenrinia.listAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.fenrinia.G;
import ir.fenrinia.R;
import ir.fenrinia.showContentActivity;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public class sh_itemAdapter extends RecyclerView.Adapter<sh_itemAdapter.CustomViewHolder> {
    private List<sh_itemArr> feedItemList;

    private Context mContext;
    private LayoutInflater inflater;

    public sh_itemAdapter(Context context, List<sh_itemArr> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The tag tells the CustomViewHolder constructor whether to cast: 0 marks a post view, and
        // every other widget gets 1 so the cast is skipped.
        CustomViewHolder holder = null ;
        if (viewType == 1  || viewType == 2 ) {
            sh_item_View v = new sh_item_View(mContext);
            v.setTag(0);
            holder = new CustomViewHolder(v);
        }else if (viewType == 3  ) {
            sh_comment_View v = new sh_comment_View(mContext);
            v.setTag(1);
            holder = new CustomViewHolder2(v);
        }
        else if (viewType == 7  ) {

            Log.d("msasdad", "adfsadfdf") ;
            ViewSpace v = new ViewSpace(mContext);
            v.setTag(1);
            holder = new CustomViewHolder2(v);
        } else {
            ViewLoading v = new ViewLoading(mContext);
            v.setTag(1);
            holder = new CustomViewHolder2(v);
        }
        return holder;

    }

    @Override
    public int getItemViewType(int position) {
        // The row's stored viewType is returned unchanged, so the 0, 1, 2, 3 and 7 values set by
        // the feed choose the widgets in onCreateViewHolder.
        final sh_itemArr feedItem = feedItemList.get(position);
        return feedItem.viewType;
    }
    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        Log.d("sala" , ""+i);
        final sh_itemArr feedItem = feedItemList.get(i);




        // Post rows pass true as the last argument for viewType 2 and false for 1; arg2, arg1 and
        // arg3 (the like count) go in that order. Tapping the card starts showContentActivity with
        // the post id through G.contex, using FLAG_ACTIVITY_NEW_TASK.
        if (feedItem.viewType == 1 || feedItem.viewType == 2) {
            customViewHolder.view.setData(feedItem.id ,feedItem.QuStr,feedItem.tag, feedItem.time, feedItem.NameE ,feedItem.arg2 , feedItem.arg1 , feedItem.arg3 ,feedItem.idE , feedItem.viewType == 1 ?  false : true);
            customViewHolder.view.findViewById(R.id.cardviewlistview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(G.contex, showContentActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("id", feedItem.id);
                    G.contex.startActivity(i);

                }
            });

        } else if (feedItem.viewType == 3) {
            // Type 3 always gets a CustomViewHolder2 holding a sh_comment_View, so this cast
            // holds.
            sh_comment_View t = (sh_comment_View) ((CustomViewHolder2) customViewHolder).view;
            t.setData(feedItem.id,feedItem.QuStr,feedItem.time, feedItem.NameE, feedItem.idE);
        } else if (feedItem.viewType == 5) {

        }else if (feedItem.viewType == 6) {

        }

    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
    public class CustomViewHolder2 extends  CustomViewHolder {
        protected View view;
        public CustomViewHolder2(View view) {
            super(view);
            this.view = view;
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected sh_item_View view;
        public CustomViewHolder(View view) {
            super(view);
            // For tag-1 widgets the typed view stays null; the tag must be set before the holder
            // is built, because a missing tag fails when unboxed.
            if ((int) view.getTag() != 1) {
                this.view = (sh_item_View) view;
            }
        }
    }
}
