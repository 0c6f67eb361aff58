/*
 * Lists search results as thumbnail-and-title rows grouped under sticky section headers. Each item
 * is a map holding a name, an image path, a header id and a header name. The base array adapter
 * stores the items, and the sticky header library asks getHeaderId which section each position
 * belongs to. It then draws that section's header through onCreateHeaderViewHolder and
 * onBindHeaderViewHolder.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.base.stickyheaderrecyclerview.BaseRecyclerArrayAdapter;
import rocks.wubo.common.http.ApiHttpClient;

/**
 * Search result adapter implemented with Sticky Header.
 */
public class SearchResultHeadersAdapter extends BaseRecyclerArrayAdapter<Map<String, Object>, RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private int thumbnailSize;
    /**
     * Keys read from each item map: the value under HEADER_ID must be an Integer, and the value
     * under HEADER_NAME is the header text.
     */
    public static final String HEADER_ID = "header_id";
    public static final String HEADER_NAME = "header_name";

    /**
     * Constructor
     *
     * @param context The current context.
     */
    public SearchResultHeadersAdapter(Context context) {
        this.context = context;
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.search_result_thumbnail_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sh_search_result_item, parent, false);
        // An empty anonymous subclass; the field binding still happens in the
        // SearchResultViewHolder constructor.
        return new SearchResultViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        viewHolder.tvTitle.setText(String.valueOf(getItem(position).get("name")));
        // The image URL is the fixed picture base plus the item's "image" value. A failed load
        // shows the default small image, and the result is cropped to a thumbnailSize square.
        Picasso.with(context).load(ApiHttpClient.WBFW_PIC_URL + getItem(position).get("image")).error(context.getResources().getDrawable(R.mipmap.default_small_img)).centerCrop()
                .resize(thumbnailSize, thumbnailSize).into(viewHolder.ivThumbnail);
    }

    @Override
    public long getHeaderId(int position) {
        // The Integer under HEADER_ID becomes the section id, and consecutive items sharing an id
        // appear under one header. Any other type stored there fails the cast.
        return ((Integer) getItem(position).get(HEADER_ID)).intValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sh_search_result_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header layout's root view must be a TextView for this cast to succeed; its text is
        // read from the key equal to HEADER_NAME.
        TextView headerText = (TextView) holder.itemView;
        headerText.setText(String.valueOf(getItem(position).get("header_name")));
    }

    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ivThumbnail)
        ImageView ivThumbnail;
        @Bind(R.id.tvTitle)
        TextView tvTitle;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
