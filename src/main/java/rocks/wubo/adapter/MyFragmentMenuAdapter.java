/*
 * Feeds a RecyclerView menu whose rows show an icon, a name and an optional picture taken from
 * maps keyed by MAP_ICON, MAP_NAME and MAP_PIC. Icon and picture values may be a resource id, a
 * server path or a File; getPicassoRC turns each into a Picasso request, center-cropped to the
 * comment_avatar_size square and, for ICON_SHAPE_CIRCLE, rounded. Row clicks and long clicks reach
 * the item listeners with the holder's position. Picture clicks return through the adapter's own
 * onClick with the position kept in the view's tag. Any listener may be left null, and its event
 * is then dropped.
 */
package rocks.wubo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.RoundedTransformation;

/**
 * Menu列表adapter
 * RecyclerView新用法
 */
public class MyFragmentMenuAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener { //必须重写，并且实现3个方法。


    private static String TAG = "MyFragmentMenuAdapter";
    /**
     * Only ICON_SHAPE_CIRCLE changes the drawing; any other iconShape, this one included, leaves
     * the icon square.
     */
    public static int ICON_SHAPE_SQUARE = 0; //画成方形
    public static int ICON_SHAPE_CIRCLE = 1; //画成圆
    public static String MAP_ICON = "ICON_RESOURCE_ID";//地图的key值字符串
    public static String MAP_NAME = "NAME";//地图的key值字符串
    public static String MAP_PIC = "PIC_RESOURCE_ID";//地图的key值字符串

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnPicClickListener onPicClickListener;
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Written by updateItems and addItem, but getItemCount reads list.size() directly.
     */
    private int itemsCount = 0;
    private int iconShape ; //画成方形或是成圆
    private int avatarSize;//图标直径

    public MyFragmentMenuAdapter(  Context context, List<Map<String, Object>> list, int iconshape
                                ) {
        this.context = context;
        this.list = list;
        this.iconShape = iconshape;

        //图标直径根据布局设定为dimen值
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);


    }

    /**
     * 必须实现，重写了基类的onCreateViewHolder方法
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    //这里加载布局为我们自定义的item布局。

        View view = LayoutInflater.from(context).inflate(R.layout.item_my_fragment_menu, parent, false);
        return new CustomedViewHolder(view); //实例化viewholder
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates CustomedViewHolder.
        CustomedViewHolder holder = (CustomedViewHolder) viewHolder;

            //使用try catch，来处理空地图的情况
            try {
                // getPicassoRC returns null for a missing icon or an unsupported type, so the
                // chained centerCrop throws and the catch leaves the icon unset.
                Object icon = list.get(position).get(MAP_ICON);
               RequestCreator picassoRCIcon= getPicassoRC(icon)
                        .centerCrop()
                        .resize(avatarSize, avatarSize);
                if (iconShape == ICON_SHAPE_CIRCLE) {
                    picassoRCIcon.transform(new RoundedTransformation());
                }
                picassoRCIcon.into(holder.ivIcon);
                holder.ivIcon.setTag(position);
            } catch (NullPointerException e) {
                Log.i(TAG, "No Icon from map");
            }

            // MAP_NAME must be present in every map; this call sits outside both try blocks, so a
            // missing name throws.
            holder.tvName.setText(list.get(position).get(MAP_NAME).toString());
            holder.tvName.setTextColor(context.getResources().getColor(R.color.btn_default_shadow));
            holder.tvName.setTag(position);
            try{
                Object pic = list.get(position).get(MAP_PIC);

                // A null pic skips the click listener; the catch clears a recycled row's old image,
                // its pending load and its listener.
                getPicassoRC(pic)
                        .centerCrop()
                        .resize(avatarSize, avatarSize)
                        .into(holder.ivPic);
                holder.ivPic.setOnClickListener(this);
                holder.ivPic.setTag(position);
            } catch (NullPointerException e) {
                Log.i(TAG, "No Pic from map");
                Picasso.with(context).cancelRequest(holder.ivPic);
                holder.ivPic.setImageDrawable(null);
                holder.ivPic.setOnClickListener(null);
            }

    }

    //根据资源类型（资源id、网络路径、文件）生成Picasso请求，其他类型返回null
    private RequestCreator getPicassoRC(Object obj) {
        // An Integer such as an R.mipmap id loads that resource, a String is first passed through
        // ApiHttpClient.getApiPicUrl, and a File loads from disk; a Long, null or any other type
        // yields null.
        return obj instanceof Integer ? Picasso.with(context).load((int) obj) :
                obj instanceof String ? Picasso.with(context).load(ApiHttpClient.getApiPicUrl((String) obj)) :
                obj instanceof File ? Picasso.with(context).load((File) obj) :
                null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        //返回一个总数
        return list.size();
    }

    //刷新更新
    public void updateItems(List<Map<String, Object>> list) {
        this.list = list;
        itemsCount = list.size();
        notifyDataSetChanged();//在原有的数据上更新
    }
    //增加一个
    public void addItem(List<Map<String, Object>> list) {
        this.list = list;
        itemsCount = list.size();
        notifyItemInserted(itemsCount-1);//通知最后一项已插入
    }

    /**
     * 自定义ViewHolder,加onclick
     */
    class CustomedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @Bind(R.id.ivIcon)
        ImageView ivIcon;
        @Bind(R.id.tvName)
        TextView tvName;
        @Bind(R.id.ivPic)
        ImageView ivPic;
        public CustomedViewHolder(View view) {
            //在这里绑定id或者一些view的初始化
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
               if (onItemClickListener != null) {
                    // getPosition gives the holder's position at click time, not the one it had at
                    // bind time.
                    onItemClickListener.onItemClick(v, getPosition());
                }
            }
        @Override
        public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, getPosition());
                }
                // Returning false does not consume the long press, so the platform may still
                // deliver a normal click after it.
                return false;
            }

        }
    //点击图片事件
    @Override
    public void onClick(View v) {
        //根据view的id来进行分块处理
        switch (v.getId()) {
            // Only ivPic has this adapter as its listener; its tag is the Integer position set in
            // onBindViewHolder.
            case R.id.ivPic:
                if (onPicClickListener != null) {
                    onPicClickListener.onPicClick(v, (Integer) v.getTag());
                }
                break;
        }
    }


    //通过接口回调来实现Item的点击
    public static interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
    //通过接口回调来实现Item长按的事件
    public static interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
    public static interface OnPicClickListener {
        void onPicClick(View v, int position);
    }

    /*******************************
     * 设置回调接口
     *******************************/
    public void setOnPicClickListener(OnPicClickListener onPicClickListener) {
        this.onPicClickListener = onPicClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

}
