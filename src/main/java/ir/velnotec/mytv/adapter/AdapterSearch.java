/*
 * Feeds a RecyclerView of channel search results, mixing real channel rows with null entries that
 * render as a loading spinner at the list end. A scroll listener attached in the constructor calls
 * the load-more listener when the last row becomes visible, and the caller is expected to append
 * results with insertData, which clears the spinner row and the loading flag. Each bound row loads
 * its thumbnail either from bundled assets or from the server address kept in shared preferences.
 * It also marks its favourite state from DatabaseHandlerFavorite and toggles that state from the
 * heart icon, then refreshes the favourite and popular fragments' lists.
 */
package ir.velnotec.mytv.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import ir.velnotec.mytv.ActivityStreaming2;
import ir.velnotec.mytv.ActivityStreaming23;
import ir.velnotec.mytv.ChannelPager;
import ir.velnotec.mytv.Config;
import ir.velnotec.mytv.Fragment.FragmentFavorite;
import ir.velnotec.mytv.Fragment.FragmentPopular;
import ir.velnotec.mytv.R;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, in which null entries are loading placeholders rather than channels. The
     * constructor replaces this initial list with the caller's list, so insertData and setLoading
     * append into the caller's list object until resetListData swaps in a fresh one.
     */
    private List<Channel> items = new ArrayList<>();
    private Context ctx;
    /**
     * Opened from the RecyclerView's context in the constructor and queried on every bind and
     * every heart tap, so the favourite state shown reflects the database at that moment.
     */
    DatabaseHandlerFavorite databaseHandler;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load-more request fires or when setLoading adds the spinner, and cleared by
     * setLoaded. While it is true the scroll listener sends no further requests.
     */
    private boolean loading;
    /**
     * Returned by getItemViewType for non-null rows, while VIEW_PROG marks the null spinner rows.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    Snackbar snackbar;



    /**
     * Receives the tapped row's channel and the position that was captured when that row was last
     * bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Channel obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The RecyclerView must already have its layout manager set, because lastItemViewDetector only
     * hooks scrolling when a LinearLayoutManager (GridLayoutManager included) is present at
     * construction time.
     */
    public AdapterSearch(Context ctx, RecyclerView recyclerView, List<Channel> items) {
        this.items = items;
        this.ctx = ctx;
        lastItemViewDetector(recyclerView);
        databaseHandler = new DatabaseHandlerFavorite(recyclerView.getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_ITEM gets the loading row layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_post, parent, false);
            vh = new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final Channel channel = items.get(position);
            final OriginalViewHolder vItem = (OriginalViewHolder) holder;
            vItem.channel_name.setText(channel.channel_name);
            vItem.channel_category.setText(channel.category_name);
            // A preferences helper is built on each bind, and MainUrl is used only by the network
            // branch below.
            SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper(ctx);
            String MainUrl = sharedPrefsHelper.getServerAddress() + "/webservice";
            // With the fallback flag set, thumbnails come from the app's bundled assets under
            // upload/ and are decoded synchronously during the bind. A missing or unreadable asset
            // shows the default thumbnail instead.
            if (Config.isUsingFallbackDataSearch){
                try {
                    // The name is trimmed so that stray whitespace in the stored image name does
                    // not break the asset path.
                    String imagePath = channel.channel_image.trim();
                    InputStream inputStream = ctx.getAssets().open("upload/" + imagePath);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    vItem.channel_image.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    vItem.channel_image.setImageResource(R.drawable.ic_thumbnail_video);
                }
            } else {
                // Picasso loads asynchronously and shows the thumbnail placeholder meanwhile. The
                // URL is the stored server address followed by /webservice/upload/ and the image
                // name, so an image named a.png is fetched from the server address plus
                // /webservice/upload/a.png.
                Picasso.get()
                        .load(MainUrl + "/upload/" + channel.channel_image)
                        .placeholder(R.drawable.ic_thumbnail_video)
                        .into(vItem.channel_image);
            }
            // The handler is reinstalled on each bind so the callback reports this row's current
            // channel. The position it passes is the one captured now and is not re-read at tap
            // time.
            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, channel, position);
                    }
                }
            });


            // The favourite lookup runs one database query per bind, on the thread that binds
            // rows.
            List<Channel> favRows = databaseHandler.getFavRow(channel.getChannel_id());

            // No stored row means the channel is not a favourite, so the outlined heart is shown.
            // The filled heart is set only when the first returned row's id equals this channel's
            // id; otherwise the icon is left as it was.
            if (favRows.size() == 0) {
                vItem.fav.setImageResource(R.drawable.baseline_favorite_border_black_48);

            } else {
                if (favRows.get(0).getChannel_id().equals(channel.getChannel_id())) {
                    vItem.fav.setImageResource(R.drawable.baseline_favorite_black_48);


                }

            }

            // The VPN badge shows only when is_vpn is exactly the string 1, and any other value
            // hides it.
            if (channel.is_vpn.equals("1")) {
                vItem.vpn.setVisibility(View.VISIBLE);
            } else {
                vItem.vpn.setVisibility(View.GONE);
            }

            // Toggles favourite state by re-querying the database at tap time rather than reading
            // the icon, so two quick taps add the favourite and then remove it.
            vItem.fav.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(final View view) {
                                                 List<Channel> rows = databaseHandler.getFavRow(channel.getChannel_id());
                                                 if (rows.size() == 0) {
                                                     // Stores a new Channel built from this channel's
                                                     // fields, then confirms with a snackbar anchored to
                                                     // the tapped heart.
                                                     databaseHandler.AddtoFavorite(new Channel(channel.getCategory_name(), channel.getChannel_id(),
                                                             channel.getChannel_name(), channel.getChannel_image(),
                                                             channel.getChannel_url(), channel.getChannel_description(),channel.getis_gl(),channel.getgl_name(),channel.getorigin(),channel.getis_vpn(),channel.getis_IRIB(),channel.getwplayer(),channel.getagent(),"","",""
                                                     ));
                                                     snackbar = Snackbar.make(view, ctx.getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
                                                     snackbar.show();

                                                     vItem.fav.setImageResource(R.drawable.baseline_favorite_black_48);
                                                     // These static resets make the favourite and popular
                                                     // screens reload so they show the change.
                                                     FragmentFavorite.resetListData();
                                                     FragmentPopular.resetListData2();

                                                 } else {
                                                     // Removal goes by id only, since the Channel passed
                                                     // to RemoveFav is built from the id alone.
                                                     if (rows.get(0).getChannel_id().equals(channel.getChannel_id())) {
                                                         databaseHandler.RemoveFav(new Channel(channel.getChannel_id()));
                                                         snackbar = Snackbar.make(view, ctx.getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                                                         snackbar.show();


                                                         vItem.fav.setImageResource(R.drawable.baseline_favorite_border_black_48);
                                                         FragmentFavorite.resetListData();
                                                         FragmentPopular.resetListData2();

                                                     }
                                                 }

                                                 // After any heart tap the row's tap handler is
                                                 // replaced, so a later row tap opens a streaming
                                                 // screen directly with the channel's fields as
                                                 // extras and does not call mOnItemClickListener. The
                                                 // next bind of this holder restores the item-click
                                                 // handler.
                                                 vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {

                                                         // A wplayer value of 1 chooses ActivityStreaming23
                                                         // and any other value chooses ActivityStreaming2.
                                                         // Both screens receive the same key.* extras.
                                                         if (channel.wplayer.equals("1")) {

                                                             Intent intent = new Intent(ctx, ActivityStreaming23.class);
                                                             intent.putExtra("key.CHANNEL_CATEGORY", channel.category_name);
                                                             intent.putExtra("key.CHANNEL_ID", channel.channel_id);
                                                             intent.putExtra("key.CHANNEL_NAME", channel.channel_name);
                                                             intent.putExtra("key.CHANNEL_IMAGE", channel.channel_image);
                                                             intent.putExtra("key.CHANNEL_URL", channel.channel_url);
                                                             intent.putExtra("key.CHANNEL_DESCRIPTION", channel.channel_description);
                                                             intent.putExtra("key.is_gl", channel.is_gl);
                                                             intent.putExtra("key.gl_name", channel.gl_name);
                                                             intent.putExtra("key.origin", channel.origin);
                                                             intent.putExtra("key.is_vpn", channel.is_vpn);
                                                             intent.putExtra("key.is_IRIB", channel.is_IRIB);
                                                             intent.putExtra("key.wplayer", channel.wplayer);
                                                             intent.putExtra("key.agent", channel.agent);

                                                             ctx.startActivity(intent);
                                                         } else {

                                                             Intent intent = new Intent(ctx, ActivityStreaming2.class);
                                                             intent.putExtra("key.CHANNEL_CATEGORY", channel.category_name);
                                                             intent.putExtra("key.CHANNEL_ID", channel.channel_id);
                                                             intent.putExtra("key.CHANNEL_NAME", channel.channel_name);
                                                             intent.putExtra("key.CHANNEL_IMAGE", channel.channel_image);
                                                             intent.putExtra("key.CHANNEL_URL", channel.channel_url);
                                                             intent.putExtra("key.CHANNEL_DESCRIPTION", channel.channel_description);
                                                             intent.putExtra("key.is_gl", channel.is_gl);
                                                             intent.putExtra("key.gl_name", channel.gl_name);
                                                             intent.putExtra("key.origin", channel.origin);
                                                             intent.putExtra("key.is_vpn", channel.is_vpn);
                                                             intent.putExtra("key.is_IRIB", channel.is_IRIB);
                                                             intent.putExtra("key.wplayer", channel.wplayer);
                                                             intent.putExtra("key.agent", channel.agent);

                                                             ctx.startActivity(intent);
                                                         }

                                                     }
                                                 });

                                             }
                                         }
            );

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become spinner rows, which is how the placeholder added by setLoading is
        // rendered.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Clears the spinner first so that positionStart counts only real rows. For example, 20
     * channels plus one spinner become 20 after setLoaded, and appending 20 more notifies an
     * insertion of 20 items starting at position 20.
     */
    public void insertData(List<Channel> items) {
        setLoaded();
        int positionStart = getItemCount();
        int itemCount = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Ends the loading state and removes the null placeholder rows it meets while walking the
     * list, notifying each removal at its index so the RecyclerView animates the row away.
     */
    public void setLoaded() {
        loading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Appends one spinner row at the end and blocks further load-more callbacks. An empty list
     * gets no spinner, and the flag stays unchanged in that case.
     */
    public void setLoading() {
        if (getItemCount() != 0) {
            this.items.add(null);
            notifyItemInserted(getItemCount() - 1);
            loading = true;
        }
    }

    /**
     * Swaps in a new empty list instead of clearing the old one, so the list passed to the
     * constructor keeps its contents. The full data-set change redraws every visible row.
     */
    public void resetListData() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holds the views of one channel row, looked up once per inflated lsv_item_post view.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView channel_name;
        public TextView channel_category;
        public ImageView channel_image;
        public RelativeLayout lyt_parent;
        public ImageView vpn;
        public ImageView fav;


        public OriginalViewHolder(View v) {
            super(v);
            channel_name = v.findViewById(R.id.channel_name);
            channel_category = v.findViewById(R.id.channel_category);
            channel_image = v.findViewById(R.id.channel_image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            vpn = v.findViewById(R.id.vpn);
            fav = v.findViewById(R.id.fav);

        }
    }

    /**
     * Holds the progress bar of one loading row inflated from row_loading.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.loadMore);
        }
    }

    /**
     * current_page is the number of full pages already in the list, as computed by the scroll
     * listener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    /**
     * Only a LinearLayoutManager gets a listener. With any other layout manager nothing is added
     * and load-more never fires.
     */
    private void lastItemViewDetector(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Fires only when not already loading, the last visible position is the final
                    // row, and a listener is set. For example, with 40 rows and a page size of 20,
                    // the listener receives page 2 when row 39 comes into view. The loading flag
                    // is then raised so further scrolling does not repeat the request until
                    // setLoaded clears it.
                    if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        int current_page = getItemCount() / ChannelPager.PAGE_SIZE;
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore(current_page);
                        }
                        loading = true;
                    }
                }
            });
        }
    }
    /**
     * Reads and writes the server address under the key srv_uni in the private appmain preferences
     * file.
     */
    public class SharedPrefsHelper {
        private static final String PREF_NAME = "appmain";
        private static final String KEY_SERVER_ADDRESS = "srv_uni";

        private SharedPreferences sharedPreferences;

        public SharedPrefsHelper(Context context) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        /**
         * apply writes to disk asynchronously, while later reads see the new value at once.
         */
        public void setServerAddress(String value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_SERVER_ADDRESS, value);
            editor.apply();
        }

        public String getServerAddress() {
            // Provide a default value if no address is stored
            return sharedPreferences.getString(KEY_SERVER_ADDRESS, "https://server.example");
        }
        /**
         * Stores defaultValue only when no address has been saved yet, and returns true in that
         * case. An existing address is left unchanged and false is returned.
         */
        public boolean isFirstRunAndInitialize(String defaultValue) {
            if (!sharedPreferences.contains(KEY_SERVER_ADDRESS)) {
                // First run, initialize the url
                setServerAddress(defaultValue);
                return true;
            } else {
                return false;
            }
        }


    }

}
