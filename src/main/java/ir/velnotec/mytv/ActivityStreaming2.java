/*
 * Plays one channel stream chosen by the launching intent, using a static ExoPlayer shared by
 * every instance of this screen, and overlays controls for volume, brightness, quality, fit,
 * orientation, picture-in-picture and favorites. onCreate reads the intent extras, builds the
 * player through initializePlayer and calls PlayMedia. PlayMedia plays a progressive source for
 * radio categories and otherwise sends the link through preparePlayer as HLS. The player listener
 * first retries on idle states, then tries alternative links that RequestMoreChannel fetched and
 * cached in the "fallback_data" preferences, and finally shows a tap-to-retry image. Ads come from
 * AdMob, a locally configured banner or AppBrain, chosen by flags in adSettings and by the
 * detected country. releasePlayer ends playback and sets the static view references to null, so
 * code that can run afterwards has to treat those views as possibly null.
 */
package ir.velnotec.mytv;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.Timed;

import ir.velnotec.mytv.adapter.AdapterFavoriteStream;
import ir.velnotec.mytv.callbacks.CallbackChannelID;
import ir.velnotec.mytv.callbacks.CallbackChannelMore;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.ButtonData;
import ir.velnotec.mytv.models.Channel;
import ir.velnotec.mytv.rests.RestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityStreaming2 extends AppCompatActivity {

    /**
     * Favorites read from DatabaseHandlerFavorite in onCreate; static, so every instance of this
     * screen shares it and each onCreate replaces it.
     */
    private static List<Channel> dataFav = new ArrayList<>();
    /**
     * Mirrors the player's playing state; written only by the onIsPlayingChanged listeners.
     */
    public static boolean isPlaying;
    /**
     * Static, so one player is shared across instances of this screen; onCreate releases one left
     * over, and onDestroy releases it only while it is still attached to this screen's view.
     */
    public static SimpleExoPlayer player;
    public static boolean isVideo = true;
    /**
     * Set by PlayMedia for radio channels; preparePlayer builds its own local source and doesn't
     * use this field.
     */
    public static MediaSource mediaSource = null;
    /**
     * Static references to this screen's overlay views; releasePlayer hides them and sets them to
     * null, so code outside the player listeners checks them for null first.
     */
    static ImageView progressBar_image;
    static TextView progressBar_text;
    static TextView msg_offline_text;
    static TextView moreserverswait_text;

    FrameLayout ADSSysyem, AppBrainBannerMAIN, My_banner, mobileBanner;
    String PREFERENCES_FILE_NAME;
    /**
     * Whether this channel's view has been reported; reset in onCreate and set after a successful
     * report or more-channel response, so STATE_READY calls requestSendViewChannel only while it
     * is false.
     */
    public static boolean isSendView;
    /**
     * timer refreshes the download counter every 2 s; timerhide hides the top bars once after 5 s
     * and then disposes itself.
     */
    Disposable timer, timerhide;
    FloatingActionButton floatingActionButton;
    ImageView radioimg, picads, ic_back, ic_favorite, ic_settings, ic_pips, ic_fitscreen, ic_fullscreen, ic_changeQ, ic_menu;
    private InterstitialBuilder builder;
    private InterstitialBuilder exitInterstitialBuilder;
    private AdsManager adsManager;
    private boolean isShowingTrackSelectionDialog;
    /**
     * Replaced on each initializePlayer call; the quality dialog reads the mapped track info of
     * the current one.
     */
    private DefaultTrackSelector trackSelector;
    Snackbar snackbar;
    LinearLayout LinyerMenu;
    LinearLayout lnsetting, lnsmenu;
    ClassADS adSettings;

    private RelativeLayout titleMenu;
    public static ProgressBar progressBar;
    public static PlayerView simpleExoPlayerView;
    /**
     * Channel fields from the intent extras; str_url, gl_name and origin are overwritten when a
     * link button or fallback link plays, and the media source builders read them when they build.
     */
    String str_id, str_name, str_image, str_category, str_url, str_description, is_gl, gl_name, origin, is_vpn, is_IRIB, wplayer;
    String is_IRIB_LINK = "", agent = "";
    TextView txtRX;
    String url;

    DatabaseHandlerFavorite databaseHandler;

    public static RecyclerView recyclerViewFav;
    static LinearLayout linearLayoutFav, menuContainer;
    public static AdapterFavoriteStream adapterPostListFav;
    public static DatabaseHandlerFavorite databaseHandlerFav;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout buttonContainer;

    View view;
    String info;
    private boolean inPictureInPictureMode = false;
    public static boolean isFullScr;
    /**
     * Device-wide received and sent byte totals taken in onCreate, so the counter shows traffic
     * since this screen opened.
     */
    private long mStartRX = 0L;
    private long mStartTX = 0L;

    private AdView mAdView;
    static LinearLayout MainLayot;
    public static View playerLayout;
    private int playerHeight;

    private long exitTime = 0;
    private InterstitialAd mInterstitialAd;

    private SeekBar volumeSeekbar = null;
    private SeekBar brightSeekbar = null;
    private AudioManager audioManager = null;
    private Handler mHandler = new Handler();
    private Call<CallbackChannelID> callbackCall = null;
    private Call<CallbackChannelMore> callbackMore = null;
    AppBrainBanner AppBrainBannerl;


    /**
     * Counts STATE_IDLE events since the last STATE_READY; the idle handler retries the same link
     * while it is below MAX_IDLE_RETRIES, tries fallback links after that, and gives up at 10.
     */
    private int idleRetryCount = 0;
    private final int MAX_IDLE_RETRIES = 3;
    /**
     * Set first in onDestroy so player callbacks arriving during teardown don't show the spinner
     * or retry.
     */
    private boolean isReleased = false;
    /**
     * This channel's links from the cached more-channel response, plus the indexes already tried;
     * loadFallbackList refills both from scratch.
     */
    private final List<ButtonData> fallbackList = new ArrayList<>();
    private final Set<Integer> triedIndices = new HashSet<>();


    // helper function Convert Network Speed
    public static String humanReadableByteCount(long bytes, boolean si) {
        // SI units step by 1000 with prefixes k to E; binary units step by 1024 and add an "i", as
        // in KiB. Values below one unit print as whole bytes, and negative values take that branch
        // too.
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit that fits: 1500 with SI gives log(1500)/log(1000) ≈
        // 1.06, so exp 1, prefix "k" and "1.5 kB"; 2048 in binary gives "2.0 KiB". A long never
        // reaches exp 7, so the prefix string always has the needed letter.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that on Android 11 and later the window lays out inside the
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }
        super.onCreate(savedInstanceState);
        // The hardware volume keys adjust the music stream, which is the same stream the volume
        // seekbar drives.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// نمایش کامل صفحه
        setContentView(R.layout.activity_streaming2);
        // initControls and setSeekbar look up their seekbars themselves, so they only need
        // setContentView to have run first.
        initControls();
        setSeekbar();
        // Reset because the flag is static and can still be true from a channel opened earlier.
        isSendView = false;
        adSettings = new ClassADS(this, getPackageName());
        picads = findViewById(R.id.picads);
        ADSSysyem = findViewById(R.id.ADSSysyem);

        // Initialize id for Ads
        menuContainer = findViewById(R.id.menuContainer);
        buttonContainer = findViewById(R.id.buttonContainer);

        mobileBanner = findViewById(R.id.mobileBanner);

        My_banner = findViewById(R.id.My_banner);
        AppBrainBannerl = findViewById(R.id.AppBrainBannerl);
        AppBrainBannerMAIN = findViewById(R.id.AppBrainBannerMAIN);
        moreserverswait_text = findViewById(R.id.moreserverswait_text);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);

        PREFERENCES_FILE_NAME = getPackageName();
        Intent intent = getIntent();
        // Missing extras stay null: str_category gets a default text below, and a null str_url
        // ends the screen in PlayMedia.
        if (intent != null) {

            str_category = intent.getStringExtra("key.CHANNEL_CATEGORY");
            str_id = intent.getStringExtra("key.CHANNEL_ID");
            str_name = intent.getStringExtra("key.CHANNEL_NAME");
            str_image = intent.getStringExtra("key.CHANNEL_IMAGE");
            str_url = intent.getStringExtra("key.CHANNEL_URL");
            str_description = intent.getStringExtra("key.CHANNEL_DESCRIPTION");
            is_gl = intent.getStringExtra("key.is_gl");
            gl_name = intent.getStringExtra("key.gl_name");
            origin = intent.getStringExtra("key.origin");
            is_vpn = intent.getStringExtra("key.is_vpn");
            is_IRIB = intent.getStringExtra("key.is_IRIB");
            wplayer = intent.getStringExtra("key.wplayer");
            agent = intent.getStringExtra("key.agent");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // lollipop
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // Many branches call str_category.contains, so it gets a non-null default before any of
        // them runs.
        if (str_category == null) {
            str_category = "بدون دسته بندی";
        }
        // Alternative links are requested for every channel whose wplayer extra isn't "1"; the
        // wait text stays up until onDataFetched or the cache fallback hides it.
        if (!Objects.equals(wplayer, "1")) {
            moreserverswait_text.setVisibility(View.VISIBLE);
            RequestMoreChannel();

        }
        if(adSettings.getStatus("AdsStatus")){

            // The stored flag is parsed as an int, so a non-numeric stored value throws
            // NumberFormatException here; AdMob is used only when the value equals 1.
            int MobileAds = Integer.parseInt(ReadPref_folder(getPackageName(), "MobileAdsinitialize", "0"));

            if (adSettings.getStatus("AdMob_Status") && MobileAds == 1) {
                // A country containing "iran" or "unknown" uses the local ad fallback. Otherwise
                // AdMob shows a banner for radio categories and an interstitial when adSettings allows
                // one.
                CountryDetector.checkAndLoadAd(country -> {
                    // Matching is by substring, so any country text containing either word takes
                    // the local ad path.
                    String normalizedCountry = country.toLowerCase().trim();
                    if (normalizedCountry.contains("iran") || normalizedCountry.contains("unknown")) {
                        handleLocalAdFallback();
                    } else {
                        if (str_category.contains("رادیو")) {
                            loadBannerAd();
                        }

                        Log.wtf("WhatLoad", "loadBannerAd");
                        if (adSettings.shouldShowAd(ActivityStreaming2.this)) {
                            showInterstitialAd();
                            Log.wtf("WhatLoad", "showInterstitialAd");
                        }

                    }
                    // The ad container is made visible after either branch has picked its ads.
                    ADSSysyem.setVisibility(View.VISIBLE);
                });
            } else {
                // Without AdMob enabled and initialized, only the local banner and AppBrain
                // settings decide.
                handleLocalAdFallback();
                ADSSysyem.setVisibility(View.VISIBLE);
            }
        }
        info = str_name;


        titleMenu = findViewById(R.id.titleMenu);
        TextView dataview_text = findViewById(R.id.title);
        radioimg = findViewById(R.id.radioimg);
        ic_back = findViewById(R.id.ic_back);
        ic_favorite = findViewById(R.id.ic_favorite);
        ic_fullscreen = findViewById(R.id.ic_fullscreen);
        ic_changeQ = findViewById(R.id.ic_changeQ);
        ic_fitscreen = findViewById(R.id.ic_fitscreen);
        ic_settings = findViewById(R.id.ic_settings);
        ic_menu = findViewById(R.id.ic_menu);
        progressBar_image = findViewById(R.id.progressBar_image);
        progressBar_text = findViewById(R.id.progressBar_text);
        msg_offline_text = findViewById(R.id.msg_offline_text);
        ic_pips = findViewById(R.id.ic_pips);
        txtRX = findViewById(R.id.txtRX);

        simpleExoPlayerView = findViewById(R.id.video_view);

        progressBar = findViewById(R.id.progressBar);
        // The bar starts at half of 100 and visible; the player listeners hide it once the stream
        // reaches STATE_READY.
        progressBar.setMax(100);
        progressBar.setProgress(50);


        LinyerMenu = findViewById(R.id.LinyerMenu);
        MainLayot = findViewById(R.id.MainLayot);
        lnsetting = findViewById(R.id.lnsetting);
        lnsmenu = findViewById(R.id.lnsmenu);

        progressBar.setVisibility(View.VISIBLE);

        dataview_text.setText(info);


        // Back hides the retry views, releases the shared player and closes the screen; in
        // multi-window mode the whole task is removed instead of only finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A back press while already finishing returns early, so the release isn't
                // repeated.
                if (isFinishing()) {
                    return;
                }

                // These null checks matter because an earlier releasePlayer may already have set
                // these static views to null.
                if (progressBar_image != null) progressBar_image.setVisibility(View.GONE);
                if (progressBar_text != null) progressBar_text.setVisibility(View.GONE);
                if (msg_offline_text != null) msg_offline_text.setVisibility(View.GONE);
                releasePlayer(); // رها کردن ExoPlayer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (ActivityStreaming2.this.isInMultiWindowMode()) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        // Icon width is 45 dp in landscape and 30 dp otherwise, so 30 dp at density 2.0 gives
        // 60 px.
        int iconWidthDp = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 45 : 30;

        int iconWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconWidthDp, getResources()
                        .getDisplayMetrics()
        );


        // All eight toolbar icons share one width; onConfigurationChanged repeats this after
        // rotation.
        ic_back.getLayoutParams().width = iconWidthPx;
        ic_menu.getLayoutParams().width = iconWidthPx;
        ic_favorite.getLayoutParams().width = iconWidthPx;
        ic_settings.getLayoutParams().width = iconWidthPx;
        ic_pips.getLayoutParams().width = iconWidthPx;
        ic_fitscreen.getLayoutParams().width = iconWidthPx;
        ic_fullscreen.getLayoutParams().width = iconWidthPx;
        ic_changeQ.getLayoutParams().width = iconWidthPx;

        // A player left in the static field by another instance is released before this screen
        // builds its own.
        if (player != null) player.release();

        // Runs before PlayMedia, which builds a player again only after one was released.
        initializePlayer(); // Initialize here
        // Portrait shows the enter-fullscreen icon and landscape the exit icon;
        // onConfigurationChanged keeps this in step.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ic_fullscreen.setImageResource(R.drawable.fullscreen);
        } else {
            ic_fullscreen.setImageResource(R.drawable.fullscreen_exit);
        }

        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        // TrafficStats returns UNSUPPORTED on devices without counters; then the text isn't set
        // here, and the timer disposes itself on its first tick while connected.
        if (mStartRX != TrafficStats.UNSUPPORTED && mStartTX != TrafficStats.UNSUPPORTED) {
            // Taken right after the baseline, so this difference is close to zero and the counter
            // starts near "0 B".
            long downBytes = TrafficStats.getTotalRxBytes() - mStartRX;
            txtRX.setText(humanReadableByteCount(downBytes, true));

        }
        // Ticks every 2 s on an IO thread and delivers on the main thread so the TextView can be
        // updated; it runs until onDestroy disposes it.
        timer = Observable
                .interval(2000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Timed<Long>>() {
                    @Override
                    public void accept(Timed<Long> longTimed) throws Exception {
                        if (NetworkCheck.isConnect(ActivityStreaming2.this)) {
                            if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
                                timer.dispose();

                            } else {
                                // Shows bytes received across the whole device since onCreate, for
                                // example 2,500,000 bytes as "2.5 MB"; nothing updates while
                                // offline.
                                long downBytes = TrafficStats.getTotalRxBytes() - mStartRX;
                                txtRX.setText("  " + humanReadableByteCount(downBytes, true) + "  ");
                            }
                        }

                    }
                });
        PlayMedia();

        // The retry image replays the stream: radio goes back through PlayMedia, which also adds
        // one more listener to the player, and other channels reload str_url.
        progressBar_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (str_category.contains("رادیو")) {
                    PlayMedia();
                } else {
                    // An empty link only logs here, whereas preparePlayer would finish the screen.
                    if (str_url == null || str_url.trim().isEmpty()) {
                        Log.wtf("url", "Epmty!");
                    } else {
                        preparePlayer(str_url, "");
                    }
                }
            }
        });
        // Tapping the layout toggles the top bars; hiding also closes the settings and menu
        // panels, while showing leaves those two closed.
        MainLayot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (LinyerMenu.getVisibility() == View.VISIBLE) {
                    LinyerMenu.setVisibility(View.GONE);
                    titleMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);
                    horizontalScrollView.setVisibility(View.GONE);
                } else {
                    LinyerMenu.setVisibility(View.VISIBLE);
                    titleMenu.setVisibility(View.VISIBLE);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                }
            }
        });


        addFavorite();

        // Same toggle as the layout tap, plus the player's own controller is hidden; for non-radio
        // channels, hiding the bars also switches to sticky immersive mode.
        simpleExoPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                simpleExoPlayerView.hideController();
                if (LinyerMenu.getVisibility() == View.VISIBLE) {
                    LinyerMenu.setVisibility(View.GONE);
                    titleMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);
                    horizontalScrollView.setVisibility(View.GONE);
                    if (!str_category.contains("رادیو")) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                } else {
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    LinyerMenu.setVisibility(View.VISIBLE);
                    titleMenu.setVisibility(View.VISIBLE);
                }

            }
        });
        // Acts only while playing: the picture is stretched to fill the view, ignoring its aspect
        // ratio.
        ic_fitscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (player.isPlaying()) {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    }
                }
            }
        });

        ic_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel cancels the pending five-second auto-hide, so the top bars
                // stay until the user taps.
                if (lnsetting.getVisibility() == View.VISIBLE) {
                    lnsetting.setVisibility(View.GONE);
                } else {
                    lnsetting.setVisibility(View.VISIBLE);
                    if (timerhide != null) {
                        timerhide.dispose();
                    }
                }
            }
        });

        ic_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the settings panel: opening the menu cancels the pending auto-hide.
                if (lnsmenu.getVisibility() == View.VISIBLE) {
                    lnsmenu.setVisibility(View.GONE);
                } else {
                    lnsmenu.setVisibility(View.VISIBLE);
                    if (timerhide != null) {
                        timerhide.dispose();
                    }
                }
            }
        });

        // The picture-in-picture button is shown only where the platform supports it; the click
        // handler checks again before entering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            ic_pips.setVisibility(View.VISIBLE);
        }
        ic_pips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_PICTURE_IN_PICTURE)) {

                    // The overlay bars and panels are hidden before entering, so the small window
                    // shows only the video.
                    LinyerMenu.setVisibility(View.GONE);
                    titleMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);


                    PictureInPictureParams params = new PictureInPictureParams.Builder().build();
                    ActivityStreaming2.this.enterPictureInPictureMode(params);
                }

            }
        });

        // Unlike the back handler, this finishes without removing the task in multi-window mode.
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar_image.setVisibility(View.GONE);
                progressBar_text.setVisibility(View.GONE);
                msg_offline_text.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                releasePlayer();
                finish();
            }
        });

        ic_changeQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null until the current player has mapped its tracks, so tapping before the
                // stream loads does nothing.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }

                // Only the first renderer that has any track groups is offered; the break stops
                // after its dialog is shown.
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    if (trackGroups.length != 0) {

                        List<CharSequence> qualities = new ArrayList<>();
                        List<DefaultTrackSelector.SelectionOverride> qualityTracks = new ArrayList<>();

                        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                            TrackGroup group = trackGroups.get(groupIndex);
                            // Each track becomes one item labelled by its height, with a matching
                            // override at the same list index: group 0 with heights 360, 720 and
                            // 1080 gives "360p", "720p" and "1080p", and picking the second
                            // applies override (0, 1).
                            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                                Format format = group.getFormat(trackIndex);
                                String qualityLabel = format.height + "p";
                                qualities.add(qualityLabel);
                                qualityTracks.add(new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStreaming2.this);
                        builder.setTitle("انتخاب کیفیت");

                        final int rendererIdx = rendererIndex; // متغیر جدید برای استفاده در lambda

                        builder.setItems(qualities.toArray(new CharSequence[0]), (dialog, which) -> {
                            DefaultTrackSelector.SelectionOverride selectedOverride = qualityTracks.get(which);

                            // The override goes to the current selector; a later initializePlayer
                            // creates a new selector, so the choice doesn't carry over to a new
                            // player.
                            DefaultTrackSelector.Parameters newParams = trackSelector.buildUponParameters()
                                    .setSelectionOverride(rendererIdx, trackGroups, selectedOverride)
                                    .build();

                            trackSelector.setParameters(newParams);
                        });

                        builder.show();
                        break;
                    }
                }
            }
        });


        ic_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Portrait forces landscape, and anything else hands the choice back to the
                // system.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ic_fullscreen.setImageResource(R.drawable.fullscreen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    ic_fullscreen.setImageResource(R.drawable.fullscreen_exit);

                }

            }
        });
        // Fires once after 5 s and then disposes itself; the settings and menu buttons dispose it
        // earlier when opened.
        timerhide = Observable
                .interval(5000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Timed<Long>>() {
                    @Override
                    public void accept(Timed<Long> longTimed) throws Exception {
                        LinyerMenu.setVisibility(View.GONE);
                        titleMenu.setVisibility(View.GONE);
                        horizontalScrollView.setVisibility(View.GONE);
                        View decorView = getWindow().getDecorView();
                        // Radio screens keep the system bars; other channels go to sticky
                        // immersive mode when the bars hide.
                        if (!str_category.contains("رادیو")) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                        timerhide.dispose();
                    }
                });

        // display favorite data in recyclerview
        linearLayoutFav = findViewById(R.id.lyt_no_favorite);
        // Favorites list; the empty-state layout is shown when the database has no rows.
        recyclerViewFav = findViewById(R.id.recyclerView);
        TextView no_item_message = findViewById(R.id.no_item_message);

        // The message, and the empty layout when it is shown, are each rotated 180 degrees about
        // the vertical axis.
        no_item_message.setRotationY(180f);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewFav.setLayoutManager(mLayoutManager);
        recyclerViewFav.setItemAnimator(new DefaultItemAnimator());

        databaseHandler = new DatabaseHandlerFavorite(ActivityStreaming2.this);

        // Read once per onCreate; the adapter shows this same list, which also becomes the static
        // dataFav.
        dataFav = databaseHandler.getAllData(); // get all favorite data

        adapterPostListFav = new AdapterFavoriteStream(ActivityStreaming2.this, recyclerViewFav, dataFav);
        recyclerViewFav.setAdapter(adapterPostListFav);

        if (dataFav.isEmpty()) {
            linearLayoutFav.setVisibility(View.VISIBLE);
            linearLayoutFav.setRotationY(180f);
        } else {
            linearLayoutFav.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the link-button scroller between visible and gone.
     */
    private void toggleButtonContainerVisibility() {
        // تغییر وضعیت نمایش اسکرول افقی
        if (horizontalScrollView.getVisibility() == View.VISIBLE) {
            horizontalScrollView.setVisibility(View.GONE);
        } else {
            horizontalScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void hideButtonContainerFirst() {
        horizontalScrollView.setVisibility(View.GONE);
    }

    /**
     * Starts the intent's channel: a missing link shows a toast and ends the screen; radio plays a
     * progressive source with free orientation and the radio image; anything else uses
     * preparePlayer with the orientation from SettingsManager.
     */
    private void PlayMedia() {
        if (str_url == null || str_url.trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.novideofound), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (str_category.contains("رادیو")) {
                mediaSource = mediaSource(Uri.parse(str_url), this);
                radioimg.setVisibility(View.VISIBLE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                if (mediaSource != null) {
                    // The player exists after onCreate, but it is null after the idle handler
                    // gives up or releasePlayer runs, so it is rebuilt here.
                    if (player == null) initializePlayer();
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    // Added in addition to initializePlayer's listener, so both see every state
                    // change; this one only switches views, while retries and view reporting come
                    // from the other. Each call adds one more listener.
                    player.addListener(new Player.Listener() {
                        @Override
                        public void onIsPlayingChanged(boolean isPlayingNow) {
                            isPlaying = isPlayingNow;
                            Log.e("IS_PLAYING", String.valueOf(isPlaying));

                        }


                        @Override
                        public void onPlaybackStateChanged(int state
                        ) {
                            switch (state) {
                                case Player.STATE_BUFFERING:
                                    progressBar_image.setVisibility(View.GONE);
                                    progressBar_text.setVisibility(View.GONE);
                                    msg_offline_text.setVisibility(View.GONE);

                                    // isReleased keeps the spinner from reappearing once onDestroy
                                    // has begun.
                                    if (!isReleased) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case Player.STATE_READY:
                                    progressBar.setVisibility(View.GONE);
                                    progressBar_image.setVisibility(View.GONE);
                                    progressBar_text.setVisibility(View.GONE);
                                    msg_offline_text.setVisibility(View.GONE);
                                    break;
                                case Player.STATE_IDLE:
                                    if (!isReleased) {
                                        Log.e("STATE_PLAYER", "IDLE COUNT = " + idleRetryCount);
                                        progressBar_image.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar_text.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case Player.STATE_ENDED:
                                    break;
                            }
                        }
                    });

                }
            } else {
                setRequestedOrientation(SettingsManager.getScreenOrientation(this));
                radioimg.setVisibility(View.GONE);
                preparePlayer(str_url, "");
            }
        }
    }

    /**
     * Progressive source for radio. Headers: origin whenever it is given, referer from gl_name
     * only when is_gl is "0", and the channel's agent or else a fixed desktop browser agent.
     * DefaultDataSource wraps the HTTP factory, so non-HTTP URIs such as local files also open.
     */
    private MediaSource mediaSource(@NonNull Uri uri, Context context) {
        Map<String, String> properties = new HashMap<>();
        if (origin != null && !origin.isEmpty()) properties.put("origin", origin);
        if ("0".equals(is_gl) && gl_name != null && !gl_name.isEmpty()) {
            properties.put("referer", gl_name);
        }
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(agent != null && !agent.isEmpty() ? agent : "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.128 Safari/537.36")
                .setDefaultRequestProperties(properties);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }

    /**
     * HLS source with the same header rules as mediaSource; here the HTTP factory is used
     * directly, without the DefaultDataSource wrapper.
     */
    private MediaSource hlsMediaSource(@NonNull Uri uri, Context context) {
        Map<String, String> properties = new HashMap<>();
        if ("0".equals(is_gl) && gl_name != null && !gl_name.isEmpty()) {
            properties.put("referer", gl_name);
        }

        if (origin != null && !origin.isEmpty()) properties.put("origin", origin);

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        if (agent != null && !agent.isEmpty()) {
            httpDataSourceFactory.setUserAgent(agent);
        } else {
            httpDataSourceFactory.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.128 Safari/537.36");
        }
        httpDataSourceFactory.setDefaultRequestProperties(properties);

        return new HlsMediaSource.Factory(httpDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }


    /**
     * Resizes the eight icons for the new orientation and updates the fullscreen icon without
     * recreating the screen; the width follows newConfig, while the icon choice reads the
     * resources' configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = this.getResources().getConfiguration().orientation;
        int iconWidthDp = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 45 : 30;
        int iconWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconWidthDp, getResources().getDisplayMetrics());

        ic_back.getLayoutParams().width = iconWidthPx;
        ic_menu.getLayoutParams().width = iconWidthPx;
        ic_favorite.getLayoutParams().width = iconWidthPx;
        ic_settings.getLayoutParams().width = iconWidthPx;
        ic_pips.getLayoutParams().width = iconWidthPx;
        ic_fitscreen.getLayoutParams().width = iconWidthPx;
        ic_fullscreen.getLayoutParams().width = iconWidthPx;
        ic_changeQ.getLayoutParams().width = iconWidthPx;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ic_fullscreen.setImageResource(R.drawable.fullscreen);
        } else {
            ic_fullscreen.setImageResource(R.drawable.fullscreen_exit);
        }

    }


    /**
     * Sets the heart icon from the database row for str_id and wires the toggle; each click reads
     * the row again, so the icon follows the stored state.
     */
    public void addFavorite() {
        databaseHandler = new DatabaseHandlerFavorite(this);
        List<Channel> fav = databaseHandler.getFavRow(str_id);
        if (fav.isEmpty()) {
            ic_favorite.setImageResource(R.drawable.like_1);
        } else {
            if (fav.get(0).getChannel_id().equals(str_id)) {
                ic_favorite.setImageResource(R.drawable.like_2);
            }
        }

        ic_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                List<Channel> fav = databaseHandler.getFavRow(str_id);
                if (fav.isEmpty()) {
                    // Stores the whole channel, including its link and header fields, with the
                    // last three values empty.
                    databaseHandler.AddtoFavorite(new Channel(str_category, str_id, str_name, str_image, str_url, str_description, is_gl, gl_name, origin, is_vpn, is_IRIB, wplayer, agent, "", "", ""));
                    snackbar = Snackbar.make(view, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);

                    snackbar.show();
                    ic_favorite.setImageResource(R.drawable.like_2);
                } else {
                    // Removal goes by channel id alone, so a Channel holding only the id is
                    // enough.
                    if (fav.get(0).getChannel_id().equals(str_id)) {
                        // already favorite then remove favorite
                        databaseHandler.RemoveFav(new Channel(str_id));

                        snackbar = Snackbar.make(view, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);

                        snackbar.show();
                        ic_favorite.setImageResource(R.drawable.like_1);
                    }
                }
            }
        });
    }

    /**
     * Writes one string to the preferences file named by PackageName; apply() saves in the
     * background, but reads made afterwards already see the new value.
     */
    public void SetPref_folder(String PackageName, String key, String value) {
        SharedPreferences preferences = getSharedPreferences(PackageName, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();

    }

    /**
     * Returns defValue when the key is missing.
     */
    public String ReadPref_folder(String PackageName, String key, String defValue) {
        SharedPreferences prefs = getSharedPreferences(PackageName, MODE_PRIVATE);

        return prefs.getString(key, defValue);
    }


    /**
     * Static so it can be called without an instance: it stops and releases the shared player,
     * then hides the static views and sets them to null. The player field is cleared in finally,
     * so even a release that throws leaves no reference to it.
     */
    public static void releasePlayer() {
        if (player != null) {
            // اول پلیر را متوقف کنید
            try {
                player.setPlayWhenReady(false); // متوقف کردن playWhenReady
                player.stop(); // متوقف کردن عملیات پخش
                player.release(); // آزاد کردن منابع استفاده شده
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player = null;
                System.out.println("releasePlayer: Player released");
            }
        } else {
            System.out.println("releasePlayer: Player was already null");
        }

        // After this block the static views stay null until the next onCreate assigns them;
        // initializePlayer dereferences simpleExoPlayerView, so it needs views that were set
        // again.
        try {
            // متوقف کردن و مخفی کردن progress bars و TextViews
            if (progressBar_image != null) {
                progressBar_image.setVisibility(View.GONE);
                progressBar_image = null;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
            if (progressBar_text != null) {
                progressBar_text.setVisibility(View.GONE);
                progressBar_text = null;
            }
            if (msg_offline_text != null) {
                msg_offline_text.setVisibility(View.GONE);
                msg_offline_text = null;
            }
            if (MainLayot != null) {
                MainLayot.setVisibility(View.GONE);
                MainLayot = null;
            }

            if (simpleExoPlayerView != null) {
                simpleExoPlayerView.setPlayer(null);
                simpleExoPlayerView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The seekbar range is the music stream's own volume steps, so progress maps one to one to a
     * volume index; flags 0 changes the volume without showing the system volume panel.
     */
    private void initControls() {
        try {

            volumeSeekbar = findViewById(R.id.skvol);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar
                    .setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                                }
                            });


        }catch (Exception ex){
            // Any failure, such as a missing seekbar, is printed and leaves the volume control
            // unwired.
            ex.printStackTrace();
        }
    }




    ///// BRIGHTNESS
    private void setSeekbar() {
        // Starts at the system brightness (0 to 255) but changes only this window's brightness,
        // when the finger lifts; progress 128 gives 128/255 ≈ 0.50.
        brightSeekbar = findViewById(R.id.sklight);
        int max = 255;
        brightSeekbar.setMax(max);
        int current = 0;
        try {
             current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightSeekbar.setProgress(current);
        brightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Change the brightness
                float brightness = progress / (float) 255;
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only remembers the value; the window brightness changes in onStopTrackingTouch.
                this.progress = progress;
            }
        });
    }

    @Override
    protected void onDestroy() {
        isReleased = true;
        // A newer screen's player is left alone: only the one on this screen's view is released.
        if (player != null && player == ((PlayerView) findViewById(R.id.video_view)).getPlayer()) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }


        // Both timers are disposed so neither updates views after the screen is gone.
        if (timerhide != null && !timerhide.isDisposed()) timerhide.dispose();
        if (timer != null && !timer.isDisposed()) timer.dispose();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback keeps going on pause, so picture-in-picture and split-screen keep playing;
        // pausing is left to onUserLeaveHint and, in multi-window mode, onStop.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        // In multi-window mode the overlay bars, panels and menu are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInMultiWindowMode()) {
            LinyerMenu.setVisibility(View.GONE);
            titleMenu.setVisibility(View.GONE);
            lnsetting.setVisibility(View.GONE);
            lnsmenu.setVisibility(View.GONE);
            menuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Pauses only in multi-window mode on Android 8 and later; otherwise the stream keeps
        // playing after the screen stops.
        if (player != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isInMultiWindowMode()) {
                    player.setPlayWhenReady(false);
                }
            }
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback of the shared player, which undoes a pause from onUserLeaveHint or
        // onStop.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, @NonNull Configuration newConfig) {
        // Three cases: finishing releases the player and removes the task; entering
        // picture-in-picture while started makes the overlays invisible and keeps playing; leaving
        // it brings the bars and menu back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

            if (isFinishing()) {
                inPictureInPictureMode = false;
                releasePlayer();
                finish();
                finishAndRemoveTask();
            } else if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
                if (isInPictureInPictureMode) {
                    inPictureInPictureMode = true;
                    LinyerMenu.setVisibility(View.INVISIBLE);
                    titleMenu.setVisibility(View.INVISIBLE);
                    lnsetting.setVisibility(View.INVISIBLE);
                    lnsmenu.setVisibility(View.INVISIBLE);
                    menuContainer.setVisibility(View.INVISIBLE);

                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                } else {
                    inPictureInPictureMode = false;

                    // Restore the full-screen UI.
                    runOnUiThread(() -> {
                        LinyerMenu.setVisibility(View.VISIBLE);
                        titleMenu.setVisibility(View.VISIBLE);
                        horizontalScrollView.setVisibility(View.VISIBLE);
                        menuContainer.setVisibility(View.VISIBLE);
                    });
                }
            }
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Leaving through Home or a similar action pauses unless the screen is in multi-window
        // mode; if picture-in-picture is entered afterwards, onPictureInPictureModeChanged turns
        // playback on again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }
        }
    }


    /**
     * Reports one view of str_id; only an "ok" status sets the static isSendView, so a failed
     * report is sent again at the next STATE_READY.
     */
    private void requestSendViewChannel() {
        callbackCall = RestAdapter.createAPI().SendViewChannel(str_id);
        callbackCall.enqueue(new Callback<CallbackChannelID>() {
            @Override
            public void onResponse(Call<CallbackChannelID> call, Response<CallbackChannelID> response) {
                CallbackChannelID resp = response.body();

                if (resp != null && resp.status.equals("ok")) {
                    ActivityStreaming2.isSendView = true;
                } else {
                    Log.d("requestSendViewChannel", "Faild");
                }
            }

            @Override
            public void onFailure(Call<CallbackChannelID> call, Throwable e) {
                Log.d("requestSendViewChannel", "Faild");
            }


        });


    }

    /**
     * Fetches alternative links for str_id. Success builds the link buttons, marks the view as
     * sent and caches the raw response as JSON; a non-ok reply or a network failure falls back to
     * the last cached response.
     */
    private void RequestMoreChannel() {

        callbackMore = RestAdapter.createAPI().requestMoreChannel("YOUR_API_KEY", str_id);
        callbackMore.enqueue(new Callback<CallbackChannelMore>() {
            @Override
            public void onResponse(Call<CallbackChannelMore> call, Response<CallbackChannelMore> response) {
                CallbackChannelMore resp = response.body();

                if (resp != null && resp.status.equals("ok")) {
                    // Extracting relevant fields for ButtonData
                    List<ButtonData> buttonList = extractButtonData(resp);
                    onDataFetched(buttonList);
                    // With this set, the STATE_READY handler no longer calls
                    // requestSendViewChannel.
                    isSendView = true;
                    // The fallback paths read this cache when the server or the stream fails later.
                    getSharedPreferences("fallback_data", Context.MODE_PRIVATE).edit()
                            .putString("posts_data_more", new Gson().toJson(resp)).apply();
                } else {
                    loadFromSharedPrefsFallback();
                }
            }

            @Override
            public void onFailure(Call<CallbackChannelMore> call, Throwable e) {
                // Handle connection issues or other failures
                loadFromSharedPrefsFallback();
            }

        });


    }

    /**
     * The cache holds whichever response was saved last, possibly for another channel, so only
     * posts whose channel id equals str_id become buttons: for str_id "42", posts of channels 42
     * and 7 give one button. Missing or non-ok data only hides the wait text.
     */
    private void loadFromSharedPrefsFallback() {
        SharedPreferences sharedPreferences = getSharedPreferences("fallback_data", Context.MODE_PRIVATE);
        String savedData = sharedPreferences.getString("posts_data_more", null);

        if (savedData != null) {
            Gson gson = new Gson();
            CallbackChannelMore resp = gson.fromJson(savedData, CallbackChannelMore.class);
            List<ButtonData> buttonList = new ArrayList<>();

            // بررسی اینکه آیا اطلاعات قابل دسترسی هستند یا خیر
            if (resp != null && resp.status.equals("ok") && resp.posts != null) {
                for (ButtonData model : resp.posts) {
                    // String.valueOf turns the id into text, so the comparison with str_id works
                    // on the string form.
                    if (Objects.equals(String.valueOf(model.getChannelId()), str_id)) {
                        ButtonData data = new ButtonData(
                                model.getId(),
                                model.getChannelId(),
                                model.getTitle(),
                                model.getLink(),
                                model.getSort(),
                                model.getReferer(),
                                model.getLang(),
                                model.getorigin()
                        );
                        buttonList.add(data);
                    }
                }

                // An empty filtered list still reaches onDataFetched, which hides the wait text
                // and adds no buttons.
                onDataFetched(buttonList);
            } else {
                moreserverswait_text.setVisibility(View.GONE);
            }

        } else {
            // اگر داده‌ای در SharedPreferences وجود ندارد، moreserverswait_text را مخفی کن
            moreserverswait_text.setVisibility(View.GONE);
        }
    }


    /**
     * Copies every post into a new ButtonData without filtering by channel; a null response or
     * post list gives an empty list.
     */
    private List<ButtonData> extractButtonData(CallbackChannelMore resp) {
        List<ButtonData> buttonDataList = new ArrayList<>();
        if (resp != null && resp.posts != null) {
            for (ButtonData model : resp.posts) {
                ButtonData data = new ButtonData(
                        model.getId(),
                        model.getChannelId(),
                        model.getTitle(),
                        model.getLink(),
                        model.getSort(),
                        model.getReferer(),
                        model.getLang(),
                        model.getorigin()
                );
                buttonDataList.add(data);
            }
        }
        return buttonDataList;
    }

    /**
     * Adds one button per link to buttonContainer, in list order, without removing buttons added
     * earlier.
     */
    public void onDataFetched(List<ButtonData> dataList) {
        moreserverswait_text.setVisibility(View.GONE);

        for (ButtonData buttonData : dataList) {

            Button button = new Button(this);
            button.setText(buttonData.getTitle());  // Set the button text from the title

            // Set a click listener for each button
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switch playback to this button's link
                    if (player != null) { player.release(); }
                    initializePlayer(); // Initialize
                    str_url = buttonData.getLink();
                    gl_name = buttonData.getReferer();
                    origin = buttonData.getorigin();
                    preparePlayer(str_url, "");
                }
            });

            button.setBackgroundResource(R.drawable.custom_button_background);

            // Set custom typeface (font)
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
            button.setTypeface(typeface);

            // Set text color
            button.setTextColor(Color.WHITE);

            // Dynamically adjust text size based on screen size or orientation
            int orientation = getResources().getConfiguration().orientation;
            // Text is 14 sp in landscape and 12 sp otherwise, fixed when the button is created;
            // rotating later doesn't resize existing buttons.
            int textSize = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 14 : 12; // Adjust based on orientation
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Set layout parameters for the button
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,   // Width
                    LinearLayout.LayoutParams.WRAP_CONTENT);  // Height
            // Margins and padding are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0);  // Set margins between buttons

            button.setPadding(20, 10, 20, 10);

            // Apply layout parameters to the button
            button.setLayoutParams(params);

            // Add the button to the horizontal LinearLayout container
            buttonContainer.addView(button);
        }
    }

    /**
     * Builds a new player and track selector, attaches them to simpleExoPlayerView with controls
     * off and the screen kept on, and installs the listener that drives the loading views, view
     * reporting and the idle retry chain. It overwrites the static field, so callers release any
     * previous player first.
     */
    private void initializePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        trackSelector = new DefaultTrackSelector(this);

        // The bandwidth meter lets adaptive HLS pick a bitrate from measured throughput.
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter)
                .build();

        simpleExoPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);

        simpleExoPlayerView.hideController();
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setKeepScreenOn(true);

        player.addListener(new Player.Listener() {


            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Log.e("PLAYER ERROR", "type: " + error.errorCode + ", msg: " + error.getMessage());

            }

            @Override
            public void onIsPlayingChanged(boolean isPlayingNow) {
                isPlaying = isPlayingNow;
                Log.e("IS_PLAYING", String.valueOf(isPlaying));

            }

            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_BUFFERING:
                        progressBar_image.setVisibility(View.GONE);
                        progressBar_text.setVisibility(View.GONE);
                        msg_offline_text.setVisibility(View.GONE);
                        // isReleased keeps the spinner hidden once onDestroy has begun.
                        if (!isReleased) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Player.STATE_READY:
                        progressBar.setVisibility(View.GONE);
                        progressBar_image.setVisibility(View.GONE);
                        progressBar_text.setVisibility(View.GONE);
                        msg_offline_text.setVisibility(View.GONE);

                        // A ready stream resets the idle count, so the whole retry chain starts
                        // over after any later failure.
                        idleRetryCount = 0;
                        if (!isSendView) {
                            requestSendViewChannel();
                        }
                        break;
                    case Player.STATE_IDLE:
                        // Counted even after release. From a fresh count, the first and second
                        // idle states reload the same link at the current position, the third to
                        // ninth each try one fallback link, and the tenth releases the player,
                        // shows the retry views and resets the count.
                        idleRetryCount++;

                        if (!isReleased) {
                            Log.e("STATE_PLAYER", "IDLE COUNT = " + idleRetryCount);

                            if (idleRetryCount < MAX_IDLE_RETRIES) {
                                Log.d("Player", "Retrying playback: attempt " + idleRetryCount);
                                // "pos" keeps the playback position when the source is replaced.
                                preparePlayer(str_url, "pos");
                            } else if (idleRetryCount == 10) { // Give up after ten idle states
                                // Stop and release the current player
                                if (player != null) {
                                    player.stop();
                                    player.release();
                                    player = null;
                                }
                                progressBar_image.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                progressBar_text.setVisibility(View.VISIBLE);
                                idleRetryCount = 0;
                            } else {
                                // Otherwise try a fallback link
                                Log.e("Player", "Trying fallback after 3 failed attempts");

                                // A list that is already loaded continues where it stopped;
                                // otherwise it is read from the cache, which also clears the tried
                                // indexes.
                                if (!fallbackList.isEmpty()) {
                                    tryNextFallback();
                                } else {
                                    // If no fallback is available, fetch data again from shared preferences
                                    loadFallbackList();
                                }
                            }
                        }
                        break;


                    case Player.STATE_ENDED:
                        break;
                }
            }

        });
    }


    /**
     * Reloads this channel's links from the cached more-channel response and starts trying them;
     * with no cache or a non-ok one, the final error views appear instead.
     */
    private void loadFallbackList() {
        SharedPreferences sharedPreferences = getSharedPreferences("fallback_data", Context.MODE_PRIVATE);
        String savedData = sharedPreferences.getString("posts_data_more", null);
        if (savedData != null) {
            Gson gson = new Gson();
            CallbackChannelMore resp = gson.fromJson(savedData, CallbackChannelMore.class);

            if (resp != null && "ok".equals(resp.status) && resp.posts != null) {
                fallbackList.clear();
                triedIndices.clear();

                for (ButtonData model : resp.posts) {
                    if (Objects.equals(String.valueOf(model.getChannelId()), str_id)) {
                        fallbackList.add(model);
                    }
                }

                tryNextFallback(); // شروع تلاش از داخل لیست
            } else {
                showFinalErrorUI();
            }
        } else {
            showFinalErrorUI();
        }
    }

    /**
     * Picks a random untried link, records its index, rebuilds the player and plays it; when the
     * list is empty or every index has been tried, only the error views are shown.
     */
    private void tryNextFallback() {
        if (fallbackList.isEmpty()) {
            Log.w("Player", "Fallback list is empty");
            showFinalErrorUI();
            return;
        }

        if (triedIndices.size() == fallbackList.size()) {
            Log.e("Player", "All fallback links failed");
            showFinalErrorUI();
            return;
        }

        int nextIndex;
        Random random = new Random();

        // The loop ends because the size check above leaves at least one untried index; with three
        // links and {0, 2} tried, it repeats until it draws 1.
        do {
            nextIndex = random.nextInt(fallbackList.size());
        } while (triedIndices.contains(nextIndex));

        triedIndices.add(nextIndex);

        ButtonData fallback = fallbackList.get(nextIndex);
        Log.d("Player", "Trying fallback #" + triedIndices.size() + ": " + fallback.getTitle());
        Toast.makeText(this, getResources().getString(R.string.probvideonext) + fallback.getTitle(), Toast.LENGTH_SHORT).show();

        // Released before initializePlayer replaces the static field, so the old instance doesn't
        // keep running unreferenced.
        if (player != null) {
            player.release();
        }
        initializePlayer();

        str_url = fallback.getLink();
        gl_name = fallback.getReferer();
        origin = fallback.getorigin();

        preparePlayer(str_url, "");
    }

    /**
     * Shows the tap-to-retry image and text and hides the spinner; the image's click handler
     * replays the stream.
     */
    private void showFinalErrorUI() {
        progressBar_image.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar_text.setVisibility(View.VISIBLE);
    }

    /**
     * Like tryNextFallback, but it reads the cache each time and doesn't remember what was tried,
     * so the same link can be drawn again; the same error views appear when there is nothing to
     * play.
     */
    private void playRandomFallback() {
        SharedPreferences sharedPreferences = getSharedPreferences("fallback_data", Context.MODE_PRIVATE);
        String savedData = sharedPreferences.getString("posts_data_more", null);

        if (savedData != null) {
            Gson gson = new Gson();
            CallbackChannelMore resp = gson.fromJson(savedData, CallbackChannelMore.class);
            List<ButtonData> filteredList = new ArrayList<>();

            if (resp != null && "ok".equals(resp.status) && resp.posts != null) {
                // فیلتر کردن داده‌ها بر اساس str_id
                for (ButtonData model : resp.posts) {
                    if (Objects.equals(String.valueOf(model.getChannelId()), str_id)) {
                        filteredList.add(model);
                    }
                }

                if (!filteredList.isEmpty()) {
                    // انتخاب یک هدف تصادفی از لیست
                    Random random = new Random();
                    ButtonData selectedData = filteredList.get(random.nextInt(filteredList.size()));

                    Log.d("Player", "Playing fallback: " + selectedData.getTitle());
                    Toast.makeText(this, getResources().getString(R.string.probvideonext) + selectedData.getTitle(), Toast.LENGTH_SHORT).show();
                    if (player != null) { player.release(); }
                    initializePlayer(); // Reinitialize

                    // بارگذاری هدف جدید
                    str_url = selectedData.getLink();  // ذخیره لینک جدید
                    gl_name = selectedData.getReferer(); // بازنویسی Referer
                    origin = selectedData.getorigin();   // بازنویسی Origin

                    preparePlayer(str_url, "");
                } else {
                    Log.w("Player", "No fallback data matching str_id found.");
                    progressBar_image.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar_text.setVisibility(View.VISIBLE);
                }
            } else {
                Log.w("Player", "No fallback data matching str_id found.");
                progressBar_image.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar_text.setVisibility(View.VISIBLE);
            }
        } else {
            Log.w("Player", "No fallback data matching str_id found.");
            progressBar_image.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBar_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an HLS source for url (a progressive one for a radio channel) and starts playback. It
     * creates a player if none exists. An empty or null url shows a toast and finishes the activity.
     */
    private void preparePlayer(String url, String threshold) {
        // The player is ensured before the link check; an empty link then still finishes the
        // screen.
        if (player == null) {
            initializePlayer();
        }

        if (url == null || url.trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.novideofound), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Radio categories get a progressive source and everything else HLS; both read the current
        // gl_name and origin fields for their headers.
        MediaSource mediaSource = str_category.contains("رادیو") ? mediaSource(Uri.parse(url), this) : hlsMediaSource(Uri.parse(url), this);

        if (player != null) {
            if (Objects.equals(threshold, "pos")) {
                player.setMediaSource(mediaSource, player.getCurrentPosition());
            } else {
                player.setMediaSource(mediaSource);
            }
            // prepare starts loading, and because playWhenReady is set, playback begins as soon as
            // the player reaches STATE_READY.
            player.prepare();
            player.setPlayWhenReady(true);

        } else {
            Toast.makeText(this, "Player initialization failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preloads a home-screen interstitial and an exit interstitial whose done callback finishes
     * this screen, then shows the home-screen one at once; when it shows, another is preloaded.
     */
    private void loadInterstitialappbrain() {
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull InterstitialError interstitialError) {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDismissed(boolean b) {

            }

            @Override
            public void onPresented() {

            }
        };


        builder = InterstitialBuilder.create()

                .setListener(listener)
                .setAdId(AdId.HOME_SCREEN)
                .preload(ActivityStreaming2.this);


        exitInterstitialBuilder = InterstitialBuilder.create()
                .setAdId(AdId.EXIT);
        exitInterstitialBuilder.setOnDoneCallback(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        exitInterstitialBuilder.preload(this);
        // Show ads
        AppBrain.getAds();
        if (builder.show(this)) {
            // Preload some more
            builder.preload(this);
        }

    }

    /**
     * Shows the AppBrain banner containers only when AppBrain is enabled; a failed request hides
     * them and falls back to the local banner if that is enabled.
     */
    private void loadAdAppBrain() {
        Log.wtf("WhatLoad", "loadAdAppBrain");
        if (adSettings.getStatus("AppBrain_Status")) {

            AppBrainBannerl.setVisibility(View.VISIBLE);
            AppBrainBannerMAIN.setVisibility(View.VISIBLE);
            AppBrainBannerl.setSize(AppBrainBanner.BannerSize.RESPONSIVE);
            AppBrainBannerl.setBannerListener(new BannerListener() {
                @Override
                public void onAdRequestDone(boolean success) {
                    if (!success) {
                        AppBrainBannerl.setVisibility(View.GONE);
                        AppBrainBannerMAIN.setVisibility(View.GONE);
                        if (adSettings.getStatus("MyBanner_Status")) {
                            Mybanner();
                        }
                    }
                }

                @Override
                public void onClick() {

                }
            });
        }


    }

    /**
     * Loads the AdMob banner into adMobView; on failure the local banner is tried before AppBrain,
     * both still gated by AdsStatus.
     */
    public void loadBannerAd() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        this.ADSSysyem.setVisibility(View.VISIBLE);
        this.mobileBanner.setVisibility(View.VISIBLE);

        // Get the adView.
        mAdView = findViewById(R.id.adMobView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("AdMob", "Failed Load admob try for another ads");
                if (adSettings.getStatus("AdsStatus")) {
                    if (adSettings.getStatus("MyBanner_Status")) {
                        Mybanner();
                    } else if (adSettings.getStatus("AppBrain_Status")) {
                        loadAdAppBrain();
                    }
                }
            }
        });


// Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /**
     * Shows one of three locally configured banners picked at random; the image URL and click link
     * come from adSettings preferences under keys ending in 1, 2 or 3, with "0" as the default.
     */
    private void Mybanner() {
        String bannerImage = "";
        if (adSettings.getStatus("MyBanner_Status")) {
            My_banner.setVisibility(View.VISIBLE);
            picads.setVisibility(View.VISIBLE);
            Random random = new Random();
            // nextInt(3) + 1 gives 1, 2 or 3, so exactly one branch runs.
            int rand = random.nextInt(3) + 1;
            if (rand == 1) {

                bannerImage = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Banner1", "0");
                Picasso.get().load(bannerImage).into(picads);
                final String LINK = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Link1", "0");
                picads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LINK != null && !LINK.equals("0") && (LINK.startsWith("http://") || LINK.startsWith("https://"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else if (rand == 2) {

                bannerImage = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Banner2", "0");
                Picasso.get().load(bannerImage).into(picads);
                final String LINK = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Link2", "0");
                picads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LINK != null && !LINK.equals("0") && (LINK.startsWith("http://") || LINK.startsWith("https://"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });

            } else if (rand == 3) {

                bannerImage = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Banner3", "0");
                Picasso.get().load(bannerImage).into(picads);
                final String LINK = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Link3", "0");
                picads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LINK != null && !LINK.equals("0") && (LINK.startsWith("http://") || LINK.startsWith("https://"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });
            }

        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only replaces the stored intent; the channel fields are read in onCreate, so a new
        // intent doesn't change what this screen plays.
        setIntent(intent);
    }


    /**
     * Loads an AdMob interstitial and shows it as soon as it loads. If it can't be shown, the
     * local interstitial through AdsManager is used when enabled, otherwise AppBrain's; a load
     * failure only clears mInterstitialAd.
     */
    private void showInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d("ContentValues", "Interstitial loaded");

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("ContentValues", "Ad was dismissed.");
                        // Cleared after dismissal so the used ad object isn't kept.
                        mInterstitialAd = null;
                    }



                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d("ContentValues", "Ad failed to show.");
                        if (adSettings.getStatus("my_interstitial")) {
                            Log.wtf("WhatLoad", "my_interstitial");
                            adsManager = new AdsManager(ActivityStreaming2.this, 1);
                            adsManager.incrementCounter();
                            adsManager.checkAndShowAds();
                        }else if (adSettings.getStatus("AppBrain_Status")) {
                            Log.wtf("WhatLoad", "loadInterstitialappbrain");
                            loadInterstitialappbrain();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("ContentValues", "Ad showed fullscreen content.");
                    }
                });

                // Show the ad
                mInterstitialAd.show(ActivityStreaming2.this);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("ContentValues", "Interstitial failed to load: " + loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * True only for an active network whose capabilities include Wi-Fi, cellular or Ethernet; any
     * other transport alone counts as no connection.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            android.net.Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        }
        return false;
    }

    /**
     * The local banner takes precedence over AppBrain. Banners appear only for radio categories,
     * and interstitials only when adSettings allows one.
     */
    private void handleLocalAdFallback() {
        if (adSettings.getStatus("MyBanner_Status")) {
            Log.wtf("WhatLoad", "Mybanner");
            if (str_category.contains("رادیو")) {
                Mybanner();
            }
            // The local interstitial needs both the shouldShowAd check and its own my_interstitial
            // flag, and it goes through a fresh AdsManager each time.
            if (adSettings.shouldShowAd(ActivityStreaming2.this) && adSettings.getStatus("my_interstitial")) {
                Log.wtf("WhatLoad", "my_interstitial");
                adsManager = new AdsManager(this, 1);
                adsManager.incrementCounter();
                adsManager.checkAndShowAds();
            }
        } else if (adSettings.getStatus("AppBrain_Status")) {
            Log.wtf("WhatLoad", "loadAdAppBrain");
            if (str_category.contains("رادیو")) {
                loadAdAppBrain();
            }
            if (adSettings.shouldShowAd(ActivityStreaming2.this)) {
                Log.wtf("WhatLoad", "loadInterstitialappbrain");
                loadInterstitialappbrain();
            }
        }
    }

}
