/*
 * Plays one stream, a channel or a movie, in a full-screen ExoPlayer screen, using the URL, name,
 * category, user agent and other fields passed in the launching intent's extras. onCreate runs
 * everything in a fixed order: window flags, volume and brightness bars, the intent extras, the ad
 * choice, the player and its progressive media source, a received-bytes timer, the overlay control
 * listeners, a one-shot menu auto-hide timer, and the favorites list. The player, its view and the
 * favorites adapter live in static fields, so the static releasePlayer is shared by the back
 * button, back press, picture-in-picture teardown and onDestroy. Which ads load depends on
 * switches read through ClassADS and, for AdMob, on a country lookup that chooses between Google
 * interstitials and a local banner or AppBrain fallback. A server view report is sent on READY
 * player states until one request answers ok.
 */
package ir.velnotec.mytv;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.Timed;

import ir.velnotec.mytv.adapter.AdapterFavoriteStream;
import ir.velnotec.mytv.callbacks.CallbackChannelID;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.Channel;
import ir.velnotec.mytv.rests.RestAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Much of the playback and favorites state is static, so it outlives this instance. A new launch
 * of the screen finds the previous player in the static field and releases it in onCreate before
 * it builds its own.
 */
public class ActivityStreamingMovie extends AppCompatActivity
{

    /**
     * Set only in onPictureInPictureModeChanged, from the mode and lifecycle state reported there.
     */
    private boolean inPictureInPictureMode = false;

    public static DatabaseHandlerFavorite databaseHandlerFav;
    public static AdapterFavoriteStream adapterPostListFav;
    /**
     * onCreate replaces this with every favorite row from the database and hands the same list to
     * the favorites adapter.
     */
    private static List<Channel> dataFav = new ArrayList<>();
    public static boolean isFullScr;
    /**
     * Public and static, so other code can read it without a reference to this activity. The
     * player state listener keeps it up to date.
     */
    public static boolean isPlaying;
    public static boolean isVideo = true;
    /**
     * Static and shared across launches. onCreate releases any previous instance before assigning
     * a new one, and releasePlayer sets it back to null so that repeated release calls do nothing.
     */
    public static SimpleExoPlayer player;
    /**
     * Built in onCreate from the intent URL. It stays null when the launching intent carries no
     * URL.
     */
    public static MediaSource mediaSource = null;
    public static PlayerView simpleExoPlayerView;
    /**
     * Static because the static releasePlayer hides this layout when it tears the player down.
     */
    static LinearLayout MainLayot;
    LinearLayout LinyerMenu, lnsmenu;
    LinearLayout lnsetting;
    ClassADS adSettings;
    public static View playerLayout;
    DatabaseHandlerFavorite databaseHandler;
    ImageView ic_fitscreen, ic_favorite, ic_fullscreen, ic_settings, ic_menu, ic_pips, ic_changeQ, radioimg, picads;
    /**
     * Filled from the launching intent's extras. Any of them is null when its extra is absent,
     * except str_category, which falls back to a fixed label. The favorite button copies them
     * unchanged into a Channel row.
     */
    String str_id, str_name, str_url, str_description, str_image, str_category, url, is_gl, gl_name, origin, is_vpn, is_IRIB, wplayer, ismovie;
    String info;
    View view;
    private DefaultTrackSelector trackSelector;
    private int playerHeight;
    FloatingActionButton floatingActionButton;
    Snackbar snackbar;
    static LinearLayout linearLayoutFav;
    public static RecyclerView recyclerViewFav;
    /**
     * Static. onCreate resets it to false and only an ok server reply sets it to true, so a failed
     * report is sent again on the next READY state.
     */
    public static boolean isSendView;
    private InterstitialBuilder builder;
    private InterstitialBuilder exitInterstitialBuilder;
    /**
     * Runs every 5 s until its first tick hides the menu. Opening settings also disposes it, so
     * the menu stays up while settings are in use.
     */
    Disposable timerhide;
    /**
     * Updates the received-bytes label every 2 s. It is disposed in onDestroy, or by itself when
     * traffic counters are unsupported.
     */
    Disposable timer;
    FrameLayout ADSSysyem, mobileBanner, My_banner;
    AppBrainBanner AppBrainBannerl;
    FrameLayout AppBrainBannerMAIN;

    private long exitTime = 0;
    String is_IRIB_LINK = "";
    /**
     * Replaced by the intent extra. mediaSource sends a fixed desktop-browser user agent when this
     * is empty, and this value otherwise.
     */
    String agent = "";
    /**
     * Set to the package name in onCreate, the same file name that the ad preference reads use.
     */
    String PREFERENCES_FILE_NAME;
    private SeekBar volumeSeekbar = null,brightSeekbar = null;
    private AudioManager audioManager = null;
    private Handler mHandler = new Handler();
    /**
     * Device-wide byte counters sampled once in onCreate. The label shows received bytes minus
     * this start value, so traffic from other apps is counted too.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;

    TextView txtRX;
    private boolean isShowingTrackSelectionDialog;

    /**
     * Stops both timers and drops the keep-screen-on flag before the player check below.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (timerhide != null)
        {
            timerhide.dispose();
        }
        if (timer != null)
        {
            timer.dispose();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only the player on this screen's view is released; a newer screen's player is left alone.
        if (player != null && player == ((PlayerView) findViewById(R.id.video_view)).getPlayer())
        {
            releasePlayer();
        }
    }

    /**
     * Formats a byte count with one decimal and a unit prefix. si picks powers of 1000 with k, M,
     * G…; otherwise powers of 1024 with Ki, Mi, Gi….
     */
    public static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        // Counts below one unit are printed as plain bytes, e.g. 999 gives "999 B". This also
        // keeps exp at 1 or more for the prefix lookup below.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit that fits. For 1500 with si, log(1500)/log(1000) ≈
        // 1.06, which truncates to 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // The prefix index is exp-1, so 1 maps to k, or Ki in binary mode. Even Long.MAX_VALUE
        // gives exp 6 in both modes, which is E, the last letter.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // For example, 1500 with si gives "1.5 kB", and 2048 without si gives "2.0 KiB". %.1f uses
        // the default locale's decimal mark.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The hardware volume keys then change the music stream, the same stream the volume bar in
        // initControls controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_streaming_movie);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both helpers look up their seek bars by id, so they must run after setContentView.
        initControls();
        setSeekbar();

        // The field is static, so a value left from an earlier launch is cleared and this stream
        // gets its own view report.
        isSendView = false;
        PREFERENCES_FILE_NAME = getPackageName();

        Intent intent = getIntent();
        if (intent != null)
        {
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
            ismovie = intent.getStringExtra("ismovie");
        }

        if (str_category == null)
        {
            // The default keeps the later str_category.contains checks from running on null.
            str_category = "بدون دسته بندی";
        }

        // adSettings supplies the getStatus switches and the shouldShowAd gate used by all of the
        // ad paths below.
        adSettings = new ClassADS(this, getPackageName());
        picads = findViewById(R.id.picads);
        ADSSysyem = findViewById(R.id.ADSSysyem);
        mobileBanner = findViewById(R.id.mobileBanner);
        My_banner = findViewById(R.id.My_banner);
        AppBrainBannerl = findViewById(R.id.AppBrainBannerl);
        AppBrainBannerMAIN = findViewById(R.id.AppBrainBannerMAIN);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        // Ads run only when AdsStatus is on. The AdMob path needs both AdMob_Status and a stored
        // MobileAdsinitialize value of 1, and Integer.parseInt throws if the stored text is not a
        // number. In every other case the local fallback runs directly.
        if (adSettings.getStatus("AdsStatus"))
        {
            int MobileAdsinitialize = Integer.parseInt(ReadPref_folder(getPackageName(), "MobileAdsinitialize", "0"));
            if (adSettings.getStatus("AdMob_Status") && MobileAdsinitialize == 1)
            {
                // The detected country is lowercased and trimmed. A name containing "iran" or
                // "unknown" takes the local fallback; anything else takes the Google path. The ad
                // container is made visible after either branch.
                CountryDetector.checkAndLoadAd(country ->
                {
                    String normalizedCountry = country.toLowerCase().trim();
                    if (normalizedCountry.contains("iran") || normalizedCountry.contains("unknown"))
                    {
                        handleLocalAdFallback();
                    }
                    else
                    {
                        // The banner loads only for categories whose name contains this fixed
                        // text. The interstitial is gated separately by shouldShowAd.
                        if (str_category.contains("رادیو"))
                        {
                            loadBannerAd();
                        }
                        Log.wtf("WhatLoad", "loadBannerAd");
                        if (adSettings.shouldShowAd(this))
                        {
                            showInterstitialAd();
                            Log.wtf("WhatLoad", "showInterstitialAd");
                        }
                    }
                    ADSSysyem.setVisibility(View.VISIBLE);
                });

            }
            else
            {
                handleLocalAdFallback();
                ADSSysyem.setVisibility(View.VISIBLE);
            }
        }

        info = str_name;

        TextView txtCurrent = findViewById(R.id.title);
         radioimg = findViewById(R.id.radioimg);
        ImageView imgBack = findViewById(R.id.ic_back);
        ic_favorite = findViewById(R.id.ic_favorite);
        ic_fullscreen = findViewById(R.id.ic_fullscreen);
        ic_fitscreen = findViewById(R.id.ic_fitscreen);
        ic_settings = findViewById(R.id.ic_settings);
        ic_menu = findViewById(R.id.ic_menu);
        ic_pips = findViewById(R.id.ic_pips);
        txtRX = findViewById(R.id.txtRX);
        simpleExoPlayerView = findViewById(R.id.video_view);
        LinyerMenu = findViewById(R.id.LinyerMenu);
        MainLayot = findViewById(R.id.MainLayot);
        lnsetting = findViewById(R.id.lnsetting);
        lnsmenu = findViewById(R.id.lnsmenu);

        txtCurrent.setText(info);

        // Frees the previous launch's player before the static field is overwritten, so two
        // decoders never stay alive.
        if (player != null)
        {
            player.release();
        }
        // The bandwidth meter and track selector are handed to the builder. trackSelector is kept
        // in a field.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        trackSelector = new DefaultTrackSelector(this);

        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        // Playback starts by itself as soon as prepare has buffered enough.
        player.setPlayWhenReady(true);

        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setUseController(true);
        simpleExoPlayerView.setKeepScreenOn(true);
        // The starting fullscreen icon depends on the current orientation, using the same mapping
        // as onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ic_fullscreen.setImageResource(R.drawable.ic_fullscreen_enter);
        }
        else
        {
            ic_fullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
        }

        // Both counters return TrafficStats.UNSUPPORTED on devices that do not track traffic. The
        // timer below checks for that case.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();

        // Right after sampling, the difference is about zero, so the label starts near "0 B"
        // instead of being empty.
        if (mStartRX != TrafficStats.UNSUPPORTED && mStartTX != TrafficStats.UNSUPPORTED)
        {
            long RXtemp = TrafficStats.getTotalRxBytes() - mStartRX;
            txtRX.setText(humanReadableByteCount(RXtemp, true));
        }

        // Ticks every 2 s and is delivered on the main thread so it can touch txtRX. No update
        // happens while NetworkCheck.isConnect reports false, and the timer disposes itself once
        // the counters prove unsupported.
        timer = Observable.interval(2000, TimeUnit.MILLISECONDS).timeInterval().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Timed<Long>>()
        {
            @Override
            public void accept(Timed<Long> longTimed) throws Exception
            {
                if (NetworkCheck.isConnect(ActivityStreamingMovie.this))
                {
                    if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED)
                    {
                        timer.dispose();
                    }
                    else
                    {
                        long RXtemp = TrafficStats.getTotalRxBytes() - mStartRX;
                        txtRX.setText("  " + humanReadableByteCount(RXtemp, true) + "  ");
                    }
                }
            }
        });

        // Without a URL the player is never prepared and no state listener is attached, so no view
        // report is sent.
        if (str_url != null)
        {
            url = str_url;
            Uri uri = Uri.parse(str_url);
            // The requested orientation comes from SettingsManager before playback starts.
            setRequestedOrientation(SettingsManager.getScreenOrientation(this));

                // Every stream goes through the progressive source built in mediaSource.
                mediaSource = mediaSource(uri, this);

            // resetPosition is true, so playback starts from the default position; resetState is
            // false.
            player.prepare(mediaSource, true, false);
            player.addListener(new Player.Listener()
            {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
                {
                    // isPlaying is true only while the player is ready and set to play. Paused,
                    // buffering, idle and ended states all clear it. The first READY reports the view.
                    if (playbackState == Player.STATE_READY && !isSendView)
                    {
                        requestSendViewChannel();
                    }
                    if (playWhenReady && playbackState == Player.STATE_READY)
                    {
                        isPlaying = true;
                        Log.e("STATE PLAYER:::", String.valueOf(isPlaying));
                    }
                    else if (playbackState == Player.STATE_READY)
                    {
                        isPlaying = false;
                        Log.e("STATE PLAYER:::", String.valueOf(isPlaying));
                    }
                    else if (playbackState == Player.STATE_BUFFERING)
                    {
                        isPlaying = false;
                        Log.e("STATE PLAYER:::", String.valueOf(isPlaying));
                    }
                    else
                    {
                        isPlaying = false;
                        Log.e("STATE PLAYER:::", String.valueOf(isPlaying));
                    }
                }
            });
        }

        // Tapping the background toggles the control bar. Hiding it also closes the settings and
        // submenu panels, so they never stay open without the bar.
        MainLayot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (LinyerMenu.getVisibility() == View.VISIBLE)
                {
                    LinyerMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);
                }
                else
                {
                    LinyerMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        // Must run after the intent extras are read, because it looks up and stores favorites by
        // str_id.
        addFavorite();

        // The same toggle as the background tap. Hiding the bar here also puts the window back
        // into sticky immersive mode with the navigation bar hidden.
        simpleExoPlayerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (LinyerMenu.getVisibility() == View.VISIBLE)
                {
                    LinyerMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                else
                {
                    LinyerMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        // Toggles between FILL and FIT. Any mode other than FILL, such as the default, switches to
        // FILL first.
        ic_fitscreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (player != null)
                {
                    if (simpleExoPlayerView.getResizeMode() != AspectRatioFrameLayout.RESIZE_MODE_FILL)
                    {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    }
                    else
                    {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    }
                }


            }
        });
        // Opening settings cancels the pending auto-hide timer, so the bar stays visible while the
        // user adjusts volume or brightness.
        ic_settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if (lnsetting.getVisibility() == View.VISIBLE)
                {
                    lnsetting.setVisibility(View.GONE);
                }
                else
                {
                 lnsetting.setVisibility(View.VISIBLE);
                 if (timerhide != null)
                       {
                           timerhide.dispose();
                       }
                }
            }


        });

        // Asks for confirmation, then passes str_url to the system DownloadManager. The negative
        // button only closes the dialog.
        ic_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {


                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityStreamingMovie.this);
                builder.setTitle(getResources().getString(R.string.downloadlinktitle));
                builder.setMessage(getResources().getString(R.string.downloadlinktext));

                builder.setPositiveButton(getResources().getString(R.string.inptext3), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(str_url);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // The notification shows while the download runs and is removed when it
                        // completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        downloadmanager.enqueue(request);

                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.inptext4), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                builder.show();

            }
        });
        // The PiP button is shown only on API 26 and above with the picture-in-picture feature.
        // The click handler checks again because enterPictureInPictureMode needs that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
        {
            ic_pips.setVisibility(View.VISIBLE);
        }
        ic_pips.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
                {
                    // The overlay is hidden before entering PiP, so the small window shows only
                    // the video.
                    LinyerMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);
                    ActivityStreamingMovie.this.enterPictureInPictureMode();
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The player is released before finish, so audio stops at once instead of waiting
                // for onDestroy.
                releasePlayer();
                finish();
            }
        });

        ic_fullscreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Requests the opposite orientation. If the change reaches onConfigurationChanged,
                // that method sets the icon again for the new orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ic_fullscreen.setImageResource(R.drawable.ic_fullscreen_enter);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ic_fullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
                }
            }
        });

        // Acts as a one-shot delay. After 5 s it hides the bar and system UI once, then disposes
        // itself.
        timerhide = Observable.interval(5000, TimeUnit.MILLISECONDS).timeInterval().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Timed<Long>>()
        {
            @Override
            public void accept(Timed<Long> longTimed) throws Exception
            {
                LinyerMenu.setVisibility(View.GONE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                timerhide.dispose();
            }
        });

        // for no item
        linearLayoutFav = findViewById(R.id.lyt_no_favorite);
        // The favorites list shares this screen. An empty list shows the placeholder layout
        // instead.
        recyclerViewFav = findViewById(R.id.recyclerView);

        TextView txtNoItem;
        txtNoItem = findViewById(R.id.no_item_message);
        // A rotation of 180 on the Y axis mirrors the message horizontally. The empty layout gets
        // the same rotation below.
        txtNoItem.setRotationY(180);

        // prepare for data post
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The list uses a vertical linear layout with the default add, remove and move animations.
        recyclerViewFav.setLayoutManager(linearLayoutManager);
        recyclerViewFav.setItemAnimator(new DefaultItemAnimator());

        // load favorites
        databaseHandler = new DatabaseHandlerFavorite(this);
        // Replaces the static list with every stored favorite. The adapter built next receives
        // this same list.
        dataFav = databaseHandler.getAllData();

        adapterPostListFav = new AdapterFavoriteStream(ActivityStreamingMovie.this, recyclerViewFav, dataFav);
        recyclerViewFav.setAdapter(adapterPostListFav);

        // for no item
        if (dataFav.size() == 0)
        {
            // A size of zero shows the placeholder, mirrored like the message inside it.
            linearLayoutFav.setVisibility(View.VISIBLE);
            linearLayoutFav.setRotationY(180);
        }
        else
        {
            linearLayoutFav.setVisibility(View.GONE);
        }



    }
    /**
     * Builds a progressive (single-file) source for the URI. DefaultDataSource handles local
     * schemes itself and sends http and https requests through the HTTP factory, which carries the
     * fixed user agent when agent is empty and agent otherwise.
     */
    private MediaSource mediaSource(Uri uri,Context context)
    {
        if (agent.isEmpty())
        {
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.128 Safari/537.36");
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
            MediaItem mediaItem = MediaItem.fromUri(uri);
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        else
        {
            DefaultHttpDataSource.Factory httpDataSourceFactory =new DefaultHttpDataSource.Factory().setUserAgent(agent);
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
            MediaItem mediaItem = MediaItem.fromUri(uri);
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }

    }

    private MediaSource hlsMediaSource(Uri uri,Context context)
    {
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        if (agent.isEmpty())
        {
            httpDataSourceFactory.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.128 Safari/537.36");
        }
        else
        {
            httpDataSourceFactory.setUserAgent(agent);
        }
        if (is_gl.equals("0"))
        {
            if (!gl_name.equals(""))
            {
                Map<String, String> customHeaders = Collections.singletonMap("referer", gl_name);
                httpDataSourceFactory.setDefaultRequestProperties(customHeaders);
            }
        }
        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(httpDataSourceFactory);
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Keeps the fullscreen icon in step with the new orientation, using the same mapping as
        // onCreate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ic_fullscreen.setImageResource(R.drawable.ic_fullscreen_enter);
        }
        else
        {
            ic_fullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super finishes the activity first. The player is then released right away rather than
        // waiting for onDestroy.
        super.onBackPressed();
        releasePlayer();
    }

    // code for favorite
    public void addFavorite()
    {
        // Replaces the handler created in onCreate. The click listener below uses this instance.
        databaseHandler = new DatabaseHandlerFavorite(this);

        // check favorite
        List<Channel> data = databaseHandler.getFavRow(str_id);
        // No row means not a favorite. With a row, the icon is filled only when the first row's id
        // matches str_id; otherwise the icon keeps its layout image.
        if (data.size() == 0)
        {
            ic_favorite.setImageResource(R.drawable.ic_favorite_outline_white);
        }
        else
        {
            if (data.get(0).getChannel_id().equals(str_id))
            {
                ic_favorite.setImageResource(R.drawable.ic_favorite_white);
            }
        }
        ic_favorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A fresh lookup on each click. No row adds the item with all intent fields and
                // three empty trailing values; a matching row removes it by id alone.
                List<Channel> data = databaseHandler.getFavRow(str_id);
                if (data.size() == 0)
                {
                    databaseHandler.AddtoFavorite(new Channel(str_category, str_id, str_name, str_image, str_url, str_description, is_gl, gl_name, origin, is_vpn, is_IRIB, wplayer, agent, "", "", ""));
                    snackbar = Snackbar.make(view, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    ic_favorite.setImageResource(R.drawable.ic_favorite_white);
                }
                else
                {
                    if (data.get(0).getChannel_id().equals(str_id))
                    {
                        databaseHandler.RemoveFav(new Channel(str_id));
                        snackbar = Snackbar.make(view, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        ic_favorite.setImageResource(R.drawable.ic_favorite_outline_white);


                    }
                }
            }
        });
    }

    /**
     * Stores a string in the named private preferences file. apply writes to disk asynchronously.
     */
    public void SetPref_folder(String PREFERENCES_FILE_NAME, String key, String value)
    {
        // mode private
        SharedPreferences pref = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String ReadPref_folder(String PREFERENCES_FILE_NAME, String key, String defValue)
    {
        // mode private
        SharedPreferences pref = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        // Returns defValue when the key is absent.
        return pref.getString(key, defValue);
    }

    /**
     * Static, so it works on the shared fields only. It runs only while a player exists, so a
     * second call, for example after onBackPressed and then onDestroy, does nothing. It also hides
     * MainLayot and clears the static view reference.
     */
    public static void releasePlayer()
    {
        if (player != null)
        {
            player.setPlayWhenReady(true);
            player.stop();
            player.release();
            player = null;
            MainLayot.setVisibility(View.GONE);

            simpleExoPlayerView.setPlayer(null);
            simpleExoPlayerView = null;

            System.out.println("releasePlayer");
        }
    }

    /**
     * Maps the volume bar to the music stream's range, from 0 to the stream maximum, and starts it
     * at the current level. Any exception, such as a missing seek bar, is printed and leaves the
     * bar unwired.
     */
    private void initControls() {
        try {
            volumeSeekbar = findViewById(R.id.skvol);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar
                    .setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The listener is attached after setProgress, so the initial value does not write the
            // volume back.
            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // Flag 0 changes the volume without showing the system volume UI. The
                            // listener runs for every progress change, not just the final one.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress, 0);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The bar uses 0 to 255 to match the system brightness scale. It starts at the current system
     * value, or 0 if that setting cannot be read.
     */
    private void setSeekbar()
    {
        brightSeekbar = findViewById(R.id.sklight);
        brightSeekbar.setMax(255);

        // start from the current system brightness
        float brightness;
        try
        {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException ex)
        {
            ex.printStackTrace();
            brightness = 0;
        }
        final int brightnessValue = (int) brightness;
        brightSeekbar.setProgress(brightnessValue);
        brightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
            {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {}

            // The brightness is applied only when the touch ends. progress/255f gives the window
            // brightness, e.g. 128 → about 0.50. It affects only this window, not the system
            // setting.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = progress / 255f;
                getWindow().setAttributes(lp);
            }
        });
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // In picture-in-picture the activity is paused but still visible, so the overlay is hidden
        // to keep the small window clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode())
        {
            LinyerMenu.setVisibility(View.GONE);
            lnsetting.setVisibility(View.GONE);
            lnsmenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop()
    {
        if (player != null)
        {
            // The player pauses on stop only while in PiP. Outside PiP, playback is not changed
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode())
            {
                player.setPlayWhenReady(false);
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (player != null)
        {
            // Restores play-when-ready, undoing the pause from onStop or onUserLeaveHint when the
            // user comes back.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // A CREATED state at this point means the activity is no longer started. The player is
            // released and the task is removed instead of leaving a background stream.
            if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED)
            {
                inPictureInPictureMode = false;
                releasePlayer();
                finish();
                finishAndRemoveTask();
            }
            else if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED)
            {
                // While started, the flag follows the new mode, and entering PiP hides the overlay
                // panels.
                if (isInPictureInPictureMode)
                {
                    inPictureInPictureMode = true;
                    LinyerMenu.setVisibility(View.GONE);
                    lnsetting.setVisibility(View.GONE);
                    lnsmenu.setVisibility(View.GONE);

                }
                else
                {
                    inPictureInPictureMode = false;
                }
            }
            // The call to super runs only inside the API level check.
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    private Call<CallbackChannelID> callbackCall = null;

    /**
     * Reports one view for str_id through the REST API. Success needs a non-null body whose status
     * is "ok". The listener calls this on every READY state until then, so another request can
     * start before the first one answers.
     */
    private void requestSendViewChannel()
    {
        callbackCall = RestAdapter.createAPI().SendViewChannel(str_id);
        callbackCall.enqueue(new Callback<CallbackChannelID>()
        {
            @Override
            public void onResponse(Call<CallbackChannelID> call, Response<CallbackChannelID> response)
            {
                CallbackChannelID resp = response.body();
                if (resp != null && resp.status.equals("ok"))
                {
                    isSendView = true;
                }
                else
                {
                    Log.d("requestSendViewChannel", "Faild");
                }
            }

            @Override
            public void onFailure(Call<CallbackChannelID> call, Throwable t)
            {
                Log.d("requestSendViewChannel", "Faild");
            }
        });
    }

    private InterstitialAd mInterstitialAd;
    private AdsManager adsManager;

    /**
     * Loads an AdMob interstitial and shows it as soon as it loads. A show failure falls back to
     * the custom interstitial or to AppBrain, in that order of switches. A load failure is only
     * logged and clears the reference.
     */
    private void showInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d("ContentValues", "Interstitial loaded");

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("ContentValues", "Ad was dismissed.");

                        // The reference is dropped once dismissed, so a finished ad is not kept.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("ContentValues", "Ad failed to show.");
                        if (adSettings.getStatus("my_interstitial"))
                        {
                            Log.wtf("WhatLoad", "my_interstitial");
                            // AdsManager is created with 1, its counter is incremented, and it
                            // then decides whether to show the custom interstitial.
                            adsManager = new AdsManager(ActivityStreamingMovie.this, 1);
                            adsManager.incrementCounter();
                            adsManager.checkAndShowAds();
                        }
                        else if (adSettings.getStatus("AppBrain_Status"))
                        {
                            Log.wtf("WhatLoad", "loadInterstitialappbrain");
                            loadInterstitialappbrain();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("ContentValues", "Ad showed fullscreen content.");
                    }
                });

                mInterstitialAd.show(ActivityStreamingMovie.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("ContentValues", "Interstitial failed to load: " + loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }
    /**
     * Preloads and shows an AppBrain home-screen interstitial. When show reports that it
     * displayed, another one is preloaded for the next chance. The listener callbacks do nothing.
     */
    private void loadInterstitialappbrain() {
        InterstitialListener listener =
                new InterstitialListener()
                {
                    @Override
                    public void onClick()
                    {
                    }

                    @Override
                    public void onDismissed(boolean appExit)
                    {
                    }

                    @Override
                    public void onAdLoaded()
                    {
                    }

                    @Override
                    public void onAdFailedToLoad(InterstitialListener.InterstitialError adError) {

                    }

                    @Override
                    public void onPresented()
                    {
                    }
                };
        builder = InterstitialBuilder.create().setListener(listener).setAdId(AdId.HOME_SCREEN).preload(this);
        // Initialize the exit interstitial builder with a callback that finishes the activity when
        // it is done.
        exitInterstitialBuilder = InterstitialBuilder.create().setAdId(AdId.EXIT);
        exitInterstitialBuilder.setOnDoneCallback(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        });
        // Preload the exit interstitial.
        exitInterstitialBuilder.preload(this);

        AppBrain.getAds();

        if (builder.show(this))
        {
            builder.preload(this);
        }

    }
    // بارگذاری AppBrainBanner
    private void loadAdAppBrain()
    {
        // Both banner containers are shown before the request. A failed request hides them again
        // and, if the custom banner switch is on, falls back to it.
        if (adSettings.getStatus("AppBrain_Status")) {
            AppBrainBannerl.setVisibility(View.VISIBLE);
            AppBrainBannerMAIN.setVisibility(View.VISIBLE);
            AppBrainBannerl.setSize(AppBrainBanner.BannerSize.RESPONSIVE);

            AppBrainBannerl.setBannerListener(new BannerListener() {
                @Override
                public void onAdRequestDone(boolean result) {
                    if (!result) {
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

    // متد عمومی برای لود کردن بنر تبلیغاتی
    public void loadBannerAd()
    {
       // The AppBrain banner has priority. The custom banner is used directly only when AppBrain
       // is switched off.
       if (adSettings.getStatus("AppBrain_Status")) {
            loadAdAppBrain();
        } else if (adSettings.getStatus("MyBanner_Status")) {
            Mybanner();
        }
    }

    // لود کردن بنر سفارشی
    private void Mybanner()
    {
        // Picks one of three stored banner and link pairs, then loads the image and wires the
        // click.
        if (adSettings.getStatus("MyBanner_Status"))
        {
            My_banner.setVisibility(View.VISIBLE);
            picads.setVisibility(View.VISIBLE);

          // nextInt(3) gives 0 to 2, so RandIndex is 1, 2 or 3, and each stored pair is chosen
          // with equal chance.
          int RandIndex = new Random().nextInt(3) + 1;

            final String banner;
            final String link;

            if (RandIndex == 1) {
                // A missing preference gives "0". The click handler treats "0" as no link.
                banner = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Banner1", "0");
                link = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Link1", "0");
            } else if (RandIndex == 2) {
                banner = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Banner2", "0");
                link = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Link2", "0");
            } else {
                banner = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Banner3", "0");
                link = adSettings.ReadPref_folder(getPackageName(), "MyBanner_Link3", "0");
            }

            Picasso.get().load(banner).into(picads);

            picads.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (link != null && !link.equals("0"))
                    {
                        // بررسی معتبر بودن URL
                        if (link.startsWith("http://") || link.startsWith("https://"))
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            if (browserIntent.resolveActivity(getPackageManager()) != null)
                            {
                                startActivity(browserIntent);
                            }
                        }
                    }
                }
            });
        }
    }

    // مدیریت لود کردن تبلیغات در شبکه‌های داخلی
    private void handleLocalAdFallback() {
        if (adSettings.getStatus("MyBanner_Status")) {
            Log.wtf("WhatLoad", "Mybanner");
            if (str_category.contains("رادیو"))
            {
                Mybanner();
            }
            // With the custom banner on, a custom interstitial needs both shouldShowAd and the
            // my_interstitial switch.
            if (adSettings.shouldShowAd(this))
            {
                if (adSettings.getStatus("my_interstitial")){
                    Log.wtf("WhatLoad", "my_interstitial");
                    adsManager = new AdsManager(this, 1);
                    adsManager.incrementCounter();
                    adsManager.checkAndShowAds();
                }
            }
        } else if (adSettings.getStatus("AppBrain_Status")) {
            Log.wtf("WhatLoad", "loadAdAppBrain");
            if (str_category.contains("رادیو")) {
                loadAdAppBrain();
            }

            // AppBrain is reached only when the custom banner switch is off.
            if (adSettings.shouldShowAd(this)) {
                Log.wtf("WhatLoad", "loadInterstitialappbrain");
                loadInterstitialappbrain();
            }
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Leaving through Home or a similar action pauses playback unless the activity is already
        // in picture-in-picture, where the stream keeps playing in the small window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isInPictureInPictureMode())
        {
            // Pause player
            if (player!=null)
                player.setPlayWhenReady(false);

        }
    }

}
