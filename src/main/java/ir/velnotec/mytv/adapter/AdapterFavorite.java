/*
 * Shows a list of Channel entries as channel cards in a RecyclerView, with a spinner row for each
 * null entry, and lets the user mark any channel as a favorite in a local database.
 * getItemViewType picks between a card and a spinner, and onBindViewHolder fills the card with its
 * name, category, VPN marker, thumbnail and heart icon. Tapping the heart adds or removes the
 * favorite row and asks both fragments and this adapter to redraw. Tapping the card opens one of
 * two streaming screens, chosen by the wplayer flag. A scroll listener, attached in the
 * constructor, requests the next page when the last row comes into view; the loading flag, set and
 * cleared by setLoading and setLoaded, keeps it from asking twice.
 */
package ir.velnotec.mytv.adapter;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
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

@SuppressWarnings("CanBeFinal")
public class AdapterFavorite extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * There are two view types: 1 for a channel card, and 0 for the spinner row that a null list
     * entry stands for.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * The constructor replaces this empty list with the caller's list object, so insertData,
     * setLoading and setLoaded change the caller's list directly.
     */
    private List<Channel> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * True while a page request is pending or a spinner row is shown; the scroll listener asks for
     * no new page while it is set.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    private Context context;
    Snackbar snackbar;

    DatabaseHandlerFavorite databaseHandler;

    /**
     * The scroll listener is attached here only if the RecyclerView already has a
     * LinearLayoutManager, so set the layout manager before building the adapter or no page is
     * ever requested. The favorite database is opened with the view's context, not the one passed
     * in.
     */
    public AdapterFavorite(Context context, RecyclerView view, List<Channel> items){
        this.items = items;
        this.context = context;
        lastItemViewDetector(view);
        databaseHandler = new DatabaseHandlerFavorite(view.getContext());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Channel obj, int position);
    }

    public void setOnItemClickListener(AdapterFavorite.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM gets the spinner layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_post, parent, false);
            vh = new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only channel cards are filled here; a spinner row just has its bar set to indeterminate.
        if (holder instanceof OriginalViewHolder) {
            final Channel item = items.get(position);
            final OriginalViewHolder vItem = (OriginalViewHolder) holder;

            // is_vpn is compared with the text "1", so it must not be null; any other value hides
            // the VPN marker.
            if (item.is_vpn.equals("1")) {
                vItem.vpn.setVisibility(View.VISIBLE);
            } else {
                vItem.vpn.setVisibility(View.GONE);
            }

            vItem.channel_name.setText(item.channel_name);
            vItem.channel_category.setText(item.category_name);

            // The preferences are read again on every bind. "/webservice" is added to the stored
            // server address, so an image URL has the form address/webservice/upload/imageName.
            SharedPrefsHelper helper = new SharedPrefsHelper(context);
            String serverUrl = helper.getServerAddress()+"/webservice";


            // When this flag is set, thumbnails are read from the app's assets under upload/
            // instead of the network; if the file cannot be opened, the default thumbnail is
            // shown.
            if (Config.isUsingFallbackDataPopular) {
                try {
                    // Get the image file from the assets folder
                    String imageFileName = item.channel_image.trim();
                    InputStream ims =  context.getAssets().open("upload/" + imageFileName);

                    // Load the image into a Bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(ims);
                    ims.close();

                    // Set the Bitmap to the ImageView
                    vItem.channel_image.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Handle the error, e.g., set a placeholder image
                    vItem.channel_image.setImageResource(R.drawable.ic_thumbnail_video);
                }
            } else {
                // Use Picasso to load the image from the server
                Picasso.get()
                        .load(serverUrl + "/upload/" + item.channel_image)
                        .placeholder(R.drawable.ic_thumbnail_video)
                        .into(vItem.channel_image);
            }

            //  CLICK FAVORITE
            List<Channel> rows = databaseHandler.getFavRow(item.channel_id);

            // No row means the channel is not a favorite, so the outline heart is shown; a row
            // with a matching id gets the filled heart.
            if (rows.size() == 0) {
                vItem.fav.setImageResource(R.drawable.baseline_favorite_border_black_48);
            } else {
                if (rows.get(0).getChannel_id().equals(item.channel_id)) {
                    vItem.fav.setImageResource(R.drawable.baseline_favorite_black_48);
                }
            }

            vItem.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The database is queried again on click rather than read from the icon, so
                    // the toggle follows the stored state.
                    List<Channel> rows = databaseHandler.getFavRow(item.channel_id);

                    if (rows.size() == 0) {
                        // Stores a new Channel built from the item's fields, with empty strings
                        // for the last three constructor arguments.
                        databaseHandler.AddtoFavorite(new Channel(item.category_name, item.channel_id, item.channel_name, item.channel_image, item.channel_url,item.channel_description, item.is_gl, item.gl_name, item.origin, item.is_vpn, item.is_IRIB, item.wplayer, item.agent, "","",""));
                        snackbar = Snackbar.make(view, context.getResources().getString(R.string.favorite_added ), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        vItem.fav.setImageResource(R.drawable.baseline_favorite_black_48);

                        // Both fragments are refreshed through their static methods so their lists
                        // show the new favorite state.
                        FragmentPopular.resetListData2();
                        FragmentFavorite.resetListData();

                    } else {
                        if (rows.get(0).getChannel_id().equals(item.channel_id)) {
                            // Removal passes a Channel built from the channel id alone.
                            databaseHandler.RemoveFav(new Channel(item.channel_id));
                            snackbar = Snackbar.make(view, context.getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            vItem.fav.setImageResource(R.drawable.baseline_favorite_border_black_48);
                        }

                        FragmentPopular.resetListData2();
                        FragmentFavorite.resetListData();

                    }

                    // After the fragments, every row of this adapter is redrawn too.
                    resetListData();

                }
            });

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the channel at the position captured when the card was bound, not the
                    // holder's current position.
                    final Channel channel = items.get(position);

                    // A wplayer value of "1" opens ActivityStreaming23 and any other value opens
                    // ActivityStreaming2; both get the same thirteen extras under the same keys.
                    if (channel.wplayer.equals("1")) {

                        Intent intent = new Intent(context, ActivityStreaming23.class);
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
                        context.startActivity(intent);

                        } else {

                        Intent intent = new Intent(context, ActivityStreaming2.class);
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
                        context.startActivity(intent);

                        }
                }
            });

        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null spinner rows.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the spinner row that setLoading appends.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @SuppressWarnings("SameParameterValue")
    public void insertData(List<Channel> items) {
        setLoaded();
        int positionStart = getItemCount();
        int itemCount = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Clears the loading flag, then removes null entries one by one and reports each removal at
     * its index.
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

    public void setLoading() {
        // An empty list gets no spinner and the flag stays as it is. Otherwise a null is added at
        // the end (15 channels put it at index 15), and loading is set so the scroll listener
        // waits.
        int last_index = getItemCount() - 1;
        if (last_index != -1) {
            items.add(null);
            notifyItemInserted(last_index + 1);
            loading = true;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetListData() {
        // Refreshes every row, because a favorite toggle can change the heart icon on any row in
        // view.
        this.notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holds the spinner of the loading row layout.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.loadMore);
        }
    }

    /**
     * Looks up the card's child views by id once, when the holder is created, so binding reuses
     * them.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView channel_image,fav,vpn;
        public TextView channel_category,channel_name;
        public RelativeLayout lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);

            channel_name = v.findViewById(R.id.channel_name);
            channel_category = v.findViewById(R.id.channel_category);
            channel_image = v.findViewById(R.id.channel_image);
            vpn = v.findViewById(R.id.vpn);
            fav = v.findViewById(R.id.fav);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Watches scrolling and asks onLoadMoreListener for the next page when the last row is in
     * view.
     */
    private void lastItemViewDetector(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible position is the final index; if a spinner row is
                    // present, that final index is the spinner itself.
                    if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        if (onLoadMoreListener != null) {
                            // pages hold 15 items each
                            int current_page = getItemCount() / ChannelPager.PAGE_SIZE;
                            // Integer division gives the number of full pages already loaded, so a
                            // part-filled last page rounds down.
                            onLoadMoreListener.onLoadMore(current_page);
                        }
                        // Raised here so later scroll events do not request the same page again
                        // before setLoaded clears it.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Gets the count of full pages already loaded, as worked out by the scroll listener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    /**
     * Reads and writes the server address under one key in the private "appmain" preferences file.
     */
    public class SharedPrefsHelper {
        private static final String PREF_NAME = "appmain";
        private static final String KEY_SERVER_ADDRESS = "srv_uni";

        private SharedPreferences sharedPreferences;

        public SharedPrefsHelper(Context context) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        public void setServerAddress(String value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_SERVER_ADDRESS, value);
            // apply updates the in-memory value at once and writes it to disk in the background,
            // so the new address can be read right away.
            editor.apply();
        }

        public String getServerAddress() {
            // Returns a built-in default when no address has been stored.
            return sharedPreferences.getString(KEY_SERVER_ADDRESS, "https://tvservice.example");
        }

        /**
         * Stores the given value only when the key is absent and returns true in that case; later
         * calls leave the stored address as it is and return false.
         */
        public boolean isFirstRunAndInitialize(String initialValue) {
            if (!sharedPreferences.contains(KEY_SERVER_ADDRESS)) {
                setServerAddress(initialValue);
                return true;
            } else {
                return false;
            }
        }
    }
}
