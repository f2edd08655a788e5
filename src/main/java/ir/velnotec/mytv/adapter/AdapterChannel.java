/*
 * Binds a list of Channel objects into a RecyclerView, where a null entry stands for a loading row
 * and every other entry becomes a channel card. Each card loads its thumbnail from bundled assets
 * or from the stored server address, shows VPN and today's-programme badges, toggles the channel's
 * row in DatabaseHandlerFavorite, and opens one of two streaming activities chosen by the wplayer
 * flag. Paging runs as a cycle: the scroll listener calls onLoadMore when the last row becomes
 * visible and sets loading, the host may call setLoading to append a null placeholder, and
 * insertData strips placeholders, clears loading and appends the next page. A schedule dialog
 * shows the channel's EPG image under a Persian-calendar title, with a play button that routes
 * like the card.
 */
package ir.velnotec.mytv.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import ir.velnotec.mytv.ActivityStreaming2;
import ir.velnotec.mytv.ActivityStreaming23;
import ir.velnotec.mytv.ChannelPager;
import ir.velnotec.mytv.Config;
import ir.velnotec.mytv.Fragment.FragmentFavorite;
import ir.velnotec.mytv.R;
import ir.velnotec.mytv.SettingsManager;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class AdapterChannel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int NATIVE_AD = 2;
    /**
     * View type codes returned by getItemViewType; VIEW_PROG is used for the null placeholder
     * rows.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Set once onLoadMore has been fired or a placeholder appended, and cleared only by setLoaded;
     * while it is true the scroll listener requests no further page.
     */
    private boolean loading;
    Snackbar snackbar;
    /**
     * Queried on every bind and on every favourite tap to find the stored favourite row for a
     * channel id.
     */
    DatabaseHandlerFavorite databaseHandler;
    /**
     * The constructor replaces this list with the caller's own list reference, so insertData and
     * setLoading add to that same list; null entries are loading placeholders.
     */
    private List<Channel> items = new ArrayList<>();
    private Context context;

    // ─────────────────────────────────────────────────────────────────────
    // Interface & ViewHolder classes
    // ─────────────────────────────────────────────────────────────────────

    public interface OnItemClickListener {
        void onItemClick(View view, Channel obj, int pos);
    }

    public interface OnLoadMoreListener {
        /**
         * Receives the number of full pages already in the list, computed as item count divided by
         * ChannelPager.PAGE_SIZE with integer division; for example, with 45 rows and a page size
         * of 20 it would receive 2.
         */
        void onLoadMore(int current_page);
    }

    /**
     * Holder for the loading row; its progress bar is set indeterminate when bound.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.loadMore);
        }
    }

    /**
     * Holder for a channel card; the views are looked up once here so each bind only sets values
     * and listeners.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView channel_name;
        public TextView channel_category;
        public ImageView channel_image;
        public ImageView vpn, fav, epg;
        public RelativeLayout lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            channel_name = v.findViewById(R.id.channel_name);
            channel_category = v.findViewById(R.id.channel_category);
            channel_image = v.findViewById(R.id.channel_image);
            vpn = v.findViewById(R.id.vpn);
            fav = v.findViewById(R.id.fav);
            epg = v.findViewById(R.id.epg);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Adapter lifecycle
    // ─────────────────────────────────────────────────────────────────────

    // constructor
    public AdapterChannel(Context context, RecyclerView view, List<Channel> posts) {
        this.items = posts;
        this.context = context;

        // Scroll detection is attached here, so the RecyclerView needs its LayoutManager set
        // before this adapter is built, otherwise the instanceof check in lastItemViewDetector
        // fails and no load-more calls happen.
        lastItemViewDetector(view);
        // The favourites database helper is built from the RecyclerView's context rather than the
        // context argument.
        databaseHandler = new DatabaseHandlerFavorite(view.getContext());

    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder added by setLoading and maps to VIEW_PROG; any other
        // entry is a channel card.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM, VIEW_PROG included, inflates the loading row.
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OriginalViewHolder) {
            Channel item = items.get(position);
            OriginalViewHolder vItem = (OriginalViewHolder) holder;

            // Flags arrive as strings and only the exact value "1" counts as set, so values such
            // as "true" hide the badge.
            if (item.is_vpn.equals("1")) {
                vItem.vpn.setVisibility(View.VISIBLE);
            } else {
                vItem.vpn.setVisibility(View.GONE);
            }

            // The EPG badge needs the EPG flag, a non-empty image URL and an epg_date equal to
            // today's string from getTodayDate; the comparison is exact text, so a stored date
            // without zero padding never matches.
            boolean isTodayProgram = item.is_epg.equals("1") &&
                    item.epg_url != null && !item.epg_url.isEmpty() &&
                    item.epg_date != null && item.epg_date.equals(getTodayDate());

            vItem.epg.setVisibility(isTodayProgram ? View.VISIBLE : View.GONE);

            // Read from settings on every bind; two-column mode uses 12sp names instead of 16sp,
            // while the category stays at 8sp in both modes.
            boolean isCol2 = SettingsManager.isColumnCountTwo(context);

            vItem.channel_name.setText(item.channel_name);
            vItem.channel_category.setText(item.category_name);
            if (isCol2) {
                vItem.channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                vItem.channel_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            } else {
                vItem.channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                vItem.channel_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }

            // A helper is created per bind; the base URL is the stored server address plus
            // "/webservice", or the helper's default address when none is stored.
            SharedPrefsHelper prefsManager = new SharedPrefsHelper(context);
            String siteURL = prefsManager.getServerAddress() + "/webservice";

            // When either fallback flag in Config is set, thumbnails are read from the app's
            // assets under "upload/" using the trimmed image name; a missing asset falls back to
            // the default thumbnail instead of failing the bind.
            if (Config.isUsingFallbackDataPopular || Config.isUsingFallbackDataCatDeteil) {
                try {
                    String nameimage = item.channel_image.trim();
                    AssetManager assetManager = context.getAssets();
                    InputStream istr = assetManager.open("upload/" + nameimage);
                    Bitmap bitmap = BitmapFactory.decodeStream(istr);
                    istr.close();
                    vItem.channel_image.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    vItem.channel_image.setImageResource(R.drawable.ic_thumbnail_video);
                }

            } else {
                // Remote path is server address, "/webservice/upload/", then the image name as
                // stored, untrimmed unlike the asset path; Picasso shows the placeholder until the
                // download completes.
                String finalUrl = siteURL + "/upload/" + item.channel_image;

                Picasso.get()
                        .load(finalUrl)
                        .placeholder(R.drawable.ic_thumbnail_video)
                        .into(vItem.channel_image);
            }


            // An empty result means the channel is not a favourite and gets the outline icon; the
            // filled icon is set only when the first returned row's id equals this channel's id.
            List<Channel> allFav = databaseHandler.getFavRow(item.channel_id);
            if (allFav.size() == 0) {
                vItem.fav.setImageResource(R.drawable.baseline_favorite_border_black_48);
            } else {
                if (allFav.get(0).getChannel_id().equals(item.channel_id)) {
                    vItem.fav.setImageResource(R.drawable.baseline_favorite_black_48);
                }
            }

            // The tap re-queries the database instead of reusing the bind-time lookup, so it acts
            // on the current favourite state even if it changed after binding.
            vItem.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Channel> allFav = databaseHandler.getFavRow(item.channel_id);
                    if (allFav.size() == 0) {
                        // The stored favourite copies the channel's fields, with empty strings for
                        // the last three constructor arguments.
                        databaseHandler.AddtoFavorite(new Channel(item.category_name, item.channel_id,
                                item.channel_name, item.channel_image, item.channel_url, item.channel_description,
                                item.is_gl, item.gl_name, item.origin, item.is_vpn,
                                item.is_IRIB, item.wplayer, item.agent, "", "", ""));
                        snackbar = Snackbar.make(view, context.getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        vItem.fav.setImageResource(R.drawable.baseline_favorite_black_48);
                    } else {
                        if (allFav.get(0).getChannel_id().equals(item.channel_id)) {
                            databaseHandler.RemoveFav(new Channel(item.channel_id));
                            snackbar = Snackbar.make(view, context.getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            vItem.fav.setImageResource(R.drawable.baseline_favorite_border_black_48);
                            // Only removal tells FragmentFavorite to reset its list; adding a
                            // favourite does not call it.
                            FragmentFavorite.resetListData();
                        }
                    }
                }
            });

            vItem.epg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only from the EPG icon, which is visible only when today's
                    // programme image exists.
                    showCustomDialog(item);
                }
            });

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A wplayer value of "1" starts ActivityStreaming23 and anything else starts
                    // ActivityStreaming2; both receive the same thirteen "key." extras, and the
                    // dialog's play button repeats this mapping, so a new extra has to be added to
                    // all four blocks.
                    if (item.wplayer.equals("1")) {
                        Intent intent = new Intent(context, ActivityStreaming23.class);
                        intent.putExtra("key.CHANNEL_CATEGORY", item.category_name);
                        intent.putExtra("key.CHANNEL_ID", item.channel_id);
                        intent.putExtra("key.CHANNEL_NAME", item.channel_name);
                        intent.putExtra("key.CHANNEL_IMAGE", item.channel_image);
                        intent.putExtra("key.CHANNEL_URL", item.channel_url);
                        intent.putExtra("key.CHANNEL_DESCRIPTION", item.channel_description);
                        intent.putExtra("key.is_gl", item.is_gl);
                        intent.putExtra("key.gl_name", item.gl_name);
                        intent.putExtra("key.origin", item.origin);
                        intent.putExtra("key.is_vpn", item.is_vpn);
                        intent.putExtra("key.is_IRIB", item.is_IRIB);
                        intent.putExtra("key.wplayer", item.wplayer);
                        intent.putExtra("key.agent", item.agent);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ActivityStreaming2.class);
                        intent.putExtra("key.CHANNEL_CATEGORY", item.category_name);
                        intent.putExtra("key.CHANNEL_ID", item.channel_id);
                        intent.putExtra("key.CHANNEL_NAME", item.channel_name);
                        intent.putExtra("key.CHANNEL_IMAGE", item.channel_image);
                        intent.putExtra("key.CHANNEL_URL", item.channel_url);
                        intent.putExtra("key.CHANNEL_DESCRIPTION", item.channel_description);
                        intent.putExtra("key.is_gl", item.is_gl);
                        intent.putExtra("key.gl_name", item.gl_name);
                        intent.putExtra("key.origin", item.origin);
                        intent.putExtra("key.is_vpn", item.is_vpn);
                        intent.putExtra("key.is_IRIB", item.is_IRIB);
                        intent.putExtra("key.wplayer", item.wplayer);
                        intent.putExtra("key.agent", item.agent);
                        context.startActivity(intent);
                    }
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Builds today's Persian calendar date as zero-padded year-month-day, for example year 1403,
     * month 5, day 9 becomes "1403-05-09"; Locale.US keeps the digits ASCII so the comparison with
     * epg_date does not depend on the device locale.
     */
    private String getTodayDate() {
        PersianDate currentDate = new PersianDate();
        return String.format(Locale.US, "%04d-%02d-%02d",
                currentDate.getShYear(),
                currentDate.getShMonth(),
                currentDate.getShDay());
    }

    @Override
    public int getItemCount() {
        // The count includes null placeholder rows, which the paging code relies on when it checks
        // for the last position.
        return items.size();
    }

    private void showCustomDialog(Channel item) {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so the title bar
        // is removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the dialog layout's own background show; the
            // dialog spans the full width, wraps its height and sits centred.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogAnimation);
        }

        ImageView imgProgram = dialog.findViewById(R.id.imgProgram);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        Button btnPlay = dialog.findViewById(R.id.btnPlay);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        // Apply custom font
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        // The font is loaded from assets each time a dialog opens and applied to both buttons and
        // the title.
        btnClose.setTypeface(font);
        btnPlay.setTypeface(font);
        tvTitle.setTypeface(font);

        // Set title with date
        PersianDate persianDate = new PersianDate();
        // The title joins the schtitle string, the channel name and today's Persian date from this
        // pattern, with the date on a second line.
        PersianDateFormat dateFormat = new PersianDateFormat("l j F Y");
        String formattedDate = dateFormat.format(persianDate);
        tvTitle.setText(context.getString(R.string.schtitle) + " " + item.channel_name + "\n" + formattedDate);

        // Bind image onto imageView
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until Glide reports success or failure; both callbacks
        // return false so Glide still applies the result to the image view itself.
        Glide.with(context)
                .load(item.epg_url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imgProgram);

        // Close only dismisses the dialog; Play starts the stream with the same activity choice
        // and extras as tapping the card.
        btnClose.setOnClickListener(view -> dialog.dismiss());
        btnPlay.setOnClickListener(view -> {
            if (item.wplayer.equals("1")) {
                Intent intent = new Intent(context, ActivityStreaming23.class);
                intent.putExtra("key.CHANNEL_CATEGORY", item.category_name);
                intent.putExtra("key.CHANNEL_ID", item.channel_id);
                intent.putExtra("key.CHANNEL_NAME", item.channel_name);
                intent.putExtra("key.CHANNEL_IMAGE", item.channel_image);
                intent.putExtra("key.CHANNEL_URL", item.channel_url);
                intent.putExtra("key.CHANNEL_DESCRIPTION", item.channel_description);
                intent.putExtra("key.is_gl", item.is_gl);
                intent.putExtra("key.gl_name", item.gl_name);
                intent.putExtra("key.origin", item.origin);
                intent.putExtra("key.is_vpn", item.is_vpn);
                intent.putExtra("key.is_IRIB", item.is_IRIB);
                intent.putExtra("key.wplayer", item.wplayer);
                intent.putExtra("key.agent", item.agent);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ActivityStreaming2.class);
                intent.putExtra("key.CHANNEL_CATEGORY", item.category_name);
                intent.putExtra("key.CHANNEL_ID", item.channel_id);
                intent.putExtra("key.CHANNEL_NAME", item.channel_name);
                intent.putExtra("key.CHANNEL_IMAGE", item.channel_image);
                intent.putExtra("key.CHANNEL_URL", item.channel_url);
                intent.putExtra("key.CHANNEL_DESCRIPTION", item.channel_description);
                intent.putExtra("key.is_gl", item.is_gl);
                intent.putExtra("key.gl_name", item.gl_name);
                intent.putExtra("key.origin", item.origin);
                intent.putExtra("key.is_vpn", item.is_vpn);
                intent.putExtra("key.is_IRIB", item.is_IRIB);
                intent.putExtra("key.wplayer", item.wplayer);
                intent.putExtra("key.agent", item.agent);
                context.startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Inner helper over a private preferences file that holds a single key, the server address
     * used to build image URLs.
     */
    public class SharedPrefsHelper {
        private static final String PREF_NAME = "appmain";
        private static final String KEY_SERVER_ADDRESS = "srv_uni";

        private SharedPreferences sharedPreferences;

        public SharedPrefsHelper(Context context) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        // Stores the server address
        public void setServerAddress(String value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_SERVER_ADDRESS, value);
            editor.apply();
        }

        // Reads the server address
        public String getServerAddress() {
            // Returns the built-in default address whenever the key has never been written.
            return sharedPreferences.getString(KEY_SERVER_ADDRESS, "https://media-host.example");
        }

        // Call this method when checking for the first run
        public boolean isFirstRunAndInitialize(String defaultValue) {
            // Returns true only when the key is absent, and writes the default at that point, so
            // every later call on the same preferences returns false; apply saves to disk in the
            // background but the new value is readable at once.
            if (!sharedPreferences.contains(KEY_SERVER_ADDRESS)) {
                // This is the first run or no address is set, initialize it with the default value
                setServerAddress(defaultValue);
                return true; // It's the first run
            }
            return false; // Not the first run, an address already exists
        }
    }

    /**
     * Placeholders are removed first, so positionStart is taken after removal and points just past
     * the real rows; for example, 20 cards plus a placeholder become 20 rows, and 20 new items are
     * announced at positions 20 through 39.
     */
    public void insertData(List<Channel> items) {
        setLoaded();
        int positionStart = getItemCount();
        int itemCount = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Clears the loading flag and removes null placeholder rows, notifying each removal so the
     * RecyclerView animates it.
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
     * A placeholder is added only to a non-empty list, so an empty list never shows a lone
     * spinner; the insert is announced at the new last index.
     */
    public void setLoading() {
        if (getItemCount() != 0) {
            this.items.add(null);
            notifyItemInserted(getItemCount() - 1);
            loading = true;
        }
    }

    /**
     * Swaps in a new empty list, which drops the reference to the list the caller passed in, and
     * refreshes every row.
     */
    public void resetListData() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Load-more works only with a LinearLayoutManager or one of its subclasses; any other layout
     * manager gets no scroll listener and never triggers onLoadMore.
     */
    private void lastItemViewDetector(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Fires only when no load is pending, the last visible row is the last item
                    // and a listener exists; loading is set after the call so further scroll
                    // events do nothing until setLoaded runs.
                    if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        if (onLoadMoreListener != null) {

                            // The page number passed on is the count of rows already present
                            // divided by the page size, placeholders included.
                            int current_page = getItemCount() / ChannelPager.PAGE_SIZE;
                            onLoadMoreListener.onLoadMore(current_page);
                        }
                        loading = true;
                    }
                }
            });
        }
    }

}
