/*
 * Shows one rotating ad full screen and records its view and clicks. onCreate asks AdsManager for
 * the next stored ad, fills the text, image and link from it, and reports a view. The button,
 * image, title and description each report a click and then call openLink, which picks an intent
 * by the link's prefix. Both analytics calls build their URL from the server address held in
 * ClassMe.SharedPrefsHelper and send it without waiting. When no ad is stored, the screen still
 * opens with its layout defaults, and only the close, end and community links respond.
 */
package ir.velnotec.mytv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import ir.velnotec.mytv.rests.RestAdapter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdsActivity extends AppCompatActivity {

    private TextView telegramLinkTextView;
    private Button adsButton, endButton;
    private TextView adsTitleTextView;
    private TextView adsDescriptionTextView;
    private ImageView adsImageView;
    private TextView placeAdTextView;
    private AdsModel currentAd;
    /**
     * Taken from the current ad in onCreate; it stays null when no ad was loaded, which makes
     * openLink do nothing.
     */
    private String redirectUrl;
    private FrameLayout close_button_container;
    private AdsManager adsManager;
    /**
     * Rewritten by every analytics call to the same server-derived path; each request adds its own
     * query string.
     */
    private String analyticsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 30 and above the content is laid out inside the system bars; this is set before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        // The threshold passed here is never read on this screen, which only uses the ad rotation.
        adsManager = new AdsManager(this, 1);
        adsTitleTextView = findViewById(R.id.adsTitleTextView);
        telegramLinkTextView = findViewById(R.id.telegramLinkTextView);
        adsDescriptionTextView = findViewById(R.id.adsDescriptionTextView);
        placeAdTextView = findViewById(R.id.placeAdTextView);
        adsImageView = findViewById(R.id.adsImageView);
        adsButton = findViewById(R.id.adsButton);
        endButton = findViewById(R.id.endButton);
        close_button_container = findViewById(R.id.close_button_container);

        // The same asset font is applied to every button and text view here; createFromAsset
        // throws if the asset is absent.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        adsButton.setTypeface(typeface);
        endButton.setTypeface(typeface);
        adsTitleTextView.setTypeface(typeface);
        adsDescriptionTextView.setTypeface(typeface);
        telegramLinkTextView.setTypeface(typeface);
        placeAdTextView.setTypeface(typeface);

        // Each creation of this activity, including a recreation, advances the stored rotation
        // index by one, so a recreated screen shows the following ad.
        currentAd = adsManager.getNextAd();
        if (currentAd != null) {
            adsTitleTextView.setText(currentAd.getTitle());
            adsDescriptionTextView.setText(currentAd.getDescription());
            redirectUrl = currentAd.getRedirect_url();
            Picasso.get()
                    .load(currentAd.getImage_url())
                    .placeholder(R.drawable.default_image)
                    .into(adsImageView);
            // Sent only when an ad was found, so currentAd is non-null for this report and for
            // every click report, which all read its id.
            sendAdViewAnalytics();
            // Every clickable part of the ad queues its click report before leaving for the link,
            // so leaving the screen does not hold up the report.
            adsButton.setOnClickListener(view -> {
                sendAdClickAnalytics();
                openLink();
            }   );
            adsImageView.setOnClickListener(view -> {
                sendAdClickAnalytics();
                openLink();
            });
            adsTitleTextView.setOnClickListener(view -> {
                sendAdClickAnalytics();
                openLink();
            });
            adsDescriptionTextView.setOnClickListener(view -> {
                sendAdClickAnalytics();
                openLink();
            });
        }
        // Both close controls only finish the activity, and they are wired even when no ad was
        // loaded.
        close_button_container.setOnClickListener(v -> finish());
        endButton.setOnClickListener(v -> finish());

        // Set click listener for the Telegram button
        telegramLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the server address through RestAdapter's helper with the application
                // context that App sets in its onCreate, then opens the "/adds" path in whatever
                // app handles the view intent.
                RestAdapter.SharedPrefsHelper sharedPrefsHelper = new RestAdapter.SharedPrefsHelper(App.getAppContext());
                String communityLink = sharedPrefsHelper.getServerAddress();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(communityLink+"/adds"));
                startActivity(intent);

            }
        });
    }


    private void openLink() {
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
            Intent intent;


            // Check for specific apps
            if (redirectUrl.startsWith("https://instagram.com/") || redirectUrl.startsWith("https://www.instagram.com/")) {
                intent = createIntentForPackage("com.instagram.android", redirectUrl);
            } else if (redirectUrl.startsWith("https://youtube.com/") || redirectUrl.startsWith("https://www.youtube.com/")) {
                intent = createIntentForPackage("com.google.android.youtube", redirectUrl);
            } else if (redirectUrl.startsWith("https://t.me/") || redirectUrl.startsWith("https://www.t.me/")) {
                intent = createIntentForPackage("org.telegram.messenger", redirectUrl);
            } else if (redirectUrl.startsWith("https://play.google.com/store/apps/details?id=")) {
                intent = createIntentForPlayStore(redirectUrl);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            }

            // A link for an app that is not installed opens as a plain view intent.
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no app handles the chosen intent, a short toast appears and the unchanged
                    // link is opened with a plain view intent, which for a market link means the
                    // original https address.
                    Toast.makeText(this, getString(R.string.ror_pkg), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                }
            }
        }
    }
    /**
     * The package lookup throws NameNotFoundException when the app is not installed, and the link
     * then goes to the browser. The returned intent is not tied to that package.
     */
    private Intent createIntentForPackage(String packageName, String url) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }
    private Intent createIntentForPlayStore(String url) {
        String playStoreId = url.substring(url.indexOf("id=") + 3);
        try {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playStoreId));
        } catch (ActivityNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    /**
     * Reports a view without waiting for the result: the request runs on OkHttp's background
     * thread, failures are only logged, and the response is closed unread.
     */
    private void sendAdViewAnalytics() {
        OkHttpClient client = new OkHttpClient();
        ClassMe.SharedPrefsHelper sharedPrefsHelper = new ClassMe.SharedPrefsHelper(this);
        String serverAddress = sharedPrefsHelper.getServerAddress();
        String baseUrl = serverAddress + "/webservice/";
        analyticsUrl = baseUrl + "analytics.php";
        String url = analyticsUrl + "?type=view&ad_id=" + currentAd.getId();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Sends the same request as sendAdViewAnalytics but with type=click, building a new
     * OkHttpClient on each call.
     */
    private void sendAdClickAnalytics() {
        OkHttpClient client = new OkHttpClient();
        ClassMe.SharedPrefsHelper sharedPrefsHelper = new ClassMe.SharedPrefsHelper(this);
        String serverAddress = sharedPrefsHelper.getServerAddress();
        String baseUrl = serverAddress + "/webservice/";
        analyticsUrl = baseUrl + "analytics.php";
        String url = analyticsUrl + "?type=click&ad_id=" + currentAd.getId();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }
}
