/*
 * Feeds a RecyclerView from one mixed list where each entry is either a LocalPost or an ad view.
 * getItemViewType picks the row kind by testing whether the entry is a LocalPost,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry to that
 * same kind. Post rows show a thumbnail with a video marker and report taps on the row and its
 * three buttons to the registered OnItemClickListener by adapter position. Ad rows host the stored
 * ad view object itself inside a container layout.
 */
package jaltator.space.instadownloader.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import jaltator.space.instadownloader.R;
import jaltator.space.instadownloader.model.LocalPost;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any entry that is not a LocalPost goes down the ad branch and is cast to
     * NativeExpressAdView, so only these two kinds may appear; a null list counts as zero rows.
     */
    private ArrayList<Object> allObjects;

    private Context context;

    /**
     * Click handlers call this without a null check, so it must be set before post rows can be
     * tapped.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * View type codes from getItemViewType; onCreateViewHolder and onBindViewHolder treat every
     * value other than TYPE_ITEM as an ad.
     */
    private static final int TYPE_Ads = 0;
    private static final int TYPE_ITEM = 1;

    public HistoryAdapter(Context mContext, ArrayList<Object> objects) {
        this.context = mContext;
        this.allObjects = objects;
    }

    /**
     * Only the reference is replaced and no change is signalled here, so the caller must trigger a
     * refresh for the list to redraw.
     */
    public void setData(ArrayList<Object> allObjects) {
        this.allObjects = allObjects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false);
                final ViewHolder mViewHolder = new ViewHolder(view);
                // Listeners are attached once per holder at creation rather than on every bind,
                // which works because each one looks up the position only when tapped.
                setupClickableViews(view, mViewHolder);
                holder = mViewHolder;
                break;
            default:
                View nativeExpressLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_express_ad_container, viewGroup,
                        false);
                holder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }
        return holder;
    }

    private void setupClickableViews(final View view, final ViewHolder viewHolder) {
        viewHolder.itemHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading getAdapterPosition at tap time keeps the index right after rebinding or
                // shifting; it can be RecyclerView.NO_POSITION (-1) while a layout pass is
                // pending.
                onItemClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onShareClick(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.btnRePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onRePostClick(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onDeleteClick(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ITEM:
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.bindView((LocalPost) allObjects.get(position));
                break;
            default:
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) holder;
                NativeExpressAdView adView = (NativeExpressAdView) allObjects.get(position);
                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
                // A recycled container may still hold the ad from its previous binding, so it is
                // emptied before the new ad goes in.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so an ad still attached to another container is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                adCardView.addView(adView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For the list [post, ad, post] this returns 1, 0, 1.
        if (allObjects.get(position) instanceof LocalPost) {
            return TYPE_ITEM;
        } else {
            return TYPE_Ads;
        }
    }

    @Override
    public int getItemCount() {
        return allObjects != null ? allObjects.size() : 0;
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemHistory;
        ImageView thumbImage, imgVideoIcon;
        TextView btnShare, btnRePost, btnDelete;

        ViewHolder(View v) {
            super(v);
            itemHistory = (RelativeLayout) v.findViewById(R.id.itemHistory);
            thumbImage = (ImageView) v.findViewById(R.id.thumbImage);
            imgVideoIcon = (ImageView) v.findViewById(R.id.imgVideoIcon);
            btnRePost = (TextView) v.findViewById(R.id.btnRePost);
            btnShare = (TextView) v.findViewById(R.id.btnShare);
            btnDelete = (TextView) v.findViewById(R.id.btnDelete);
        }

        /**
         * Visibility is set in both branches because recycled holders keep the state of the
         * previous post; the thumbnail is loaded from the local file path, with a loading drawable
         * shown until it is ready.
         */
        void bindView(LocalPost post) {
            if (post.is_video()) {
                imgVideoIcon.setVisibility(View.VISIBLE);
            } else {
                imgVideoIcon.setVisibility(View.GONE);
            }

            Glide.with(context)
                    .load(post.getFile_path())
                    .placeholder(R.drawable.ic_loading)
                    .into(thumbImage);

        }

    }

    /**
     * Positions index the mixed list, so they count ad entries too; with [ad, post] a tap on the
     * post reports 1.
     */
    public interface OnItemClickListener {
        void onShareClick(int position);

        void onRePostClick(int position);

        void onDeleteClick(int position);

        void onItemClick(int position);

    }
}
