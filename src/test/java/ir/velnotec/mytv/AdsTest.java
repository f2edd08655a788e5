/*
 * Runs ad screens and helpers under Robolectric against a StubServer rule that serves images and
 * media and counts reported events. saveAds writes ads through AdsManager. nextStarted takes the
 * next activity intent recorded by the shadow Application, so each assertion uses up one start.
 * waitFor polls until the server has seen a report sent in the background.
 */
package ir.velnotec.mytv;

import static ir.velnotec.mytv.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public StubServer server = new StubServer();

    private final Context context = App.getAppContext();

    /**
     * Builds the JSON by concatenation. Ids count from 1, and each redirect is the prefix plus
     * that id, so a prefix ending "/ad" gives "/ad1" for the first title. Titles must not contain
     * quotes.
     */
    private void saveAds(String redirect, String... titles) {
        List<String> json = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            json.add("{\"id\":\"" + (i + 1) + "\",\"title\":\"" + titles[i] + "\",\"description\":\"متن\","
                    + "\"image_url\":\"" + server.url() + "/webservice/upload/slide1.png\",\"redirect_url\":\"" + redirect + (i + 1) + "\"}");
        }
        List<AdsModel> ads = new Gson().fromJson("[" + String.join(",", json) + "]", new TypeToken<List<AdsModel>>() {}.getType());
        new AdsManager(context, 1).saveAdsData(ads);
    }

    private Intent nextStarted() {
        // Returns null when no activity was started, which the radio test relies on.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void adScreenShowsTheNextSavedAdReportsItAndRotates() throws Exception {
        saveAds("https://www.example.com/ad", "تبلیغ اول", "تبلیغ دوم");
        AdsActivity first = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("تبلیغ اول", ((TextView) first.findViewById(R.id.adsTitleTextView)).getText().toString());
        // The view report is sent in the background, so the test polls until the server has
        // counted event ad_view for id 1.
        waitFor(() -> server.service.count("ad_view:1") == 1);
        first.findViewById(R.id.adsButton).performClick();
        assertEquals("https://www.example.com/ad1", nextStarted().getDataString());
        waitFor(() -> server.service.count("ad_click:1") == 1);
        first.findViewById(R.id.telegramLinkTextView).performClick();
        // The link text opens the stub server's /adds path.
        assertEquals(server.url() + "/adds", nextStarted().getDataString());
        first.findViewById(R.id.endButton).performClick();
        assertTrue(first.isFinishing());

        // A second screen shows the next saved ad, and the following getNextAd wraps back to the
        // first, so ads rotate in save order.
        AdsActivity second = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("تبلیغ دوم", ((TextView) second.findViewById(R.id.adsTitleTextView)).getText().toString());
        assertEquals("تبلیغ اول", new AdsManager(context, 1).getNextAd().getTitle());
    }

    @Test
    public void anAdForAnAppThatIsNotInstalledOpensItsLinkInTheBrowser() {
        saveAds("https://t.me/mytv", "تبلیغ تلگرام");
        AdsActivity ad = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ad.findViewById(R.id.adsButton).performClick();
        // With no handler installed under Robolectric, the started intent still carries the
        // redirect URL with its id appended.
        assertEquals("https://t.me/mytv1", nextStarted().getDataString());
    }

    @Test
    public void aSettingIsOnOnlyWhenItIsOneAndEveryThirdCallShowsAnAd() {
        // "true" is stored to show that it reads as off; only the exact string "1" counts as on.
        context.getSharedPreferences("prefs", 0).edit().putString("on", "1").putString("off", "true").commit();
        ClassADS ads = new ClassADS(context, "prefs");
        assertTrue(ads.getStatus("on"));
        assertFalse(ads.getStatus("off"));
        assertFalse(ads.getStatus("missing"));
        boolean[] shown = new boolean[6];
        // Six calls on one ClassADS cover two full cycles of the every-third rule.
        for (int i = 0; i < shown.length; i++) shown[i] = ads.shouldShowAd(context);
        assertEquals("[false, false, true, false, false, true]", java.util.Arrays.toString(shown));
    }

    @Test
    public void countryIsTheNetworksEnglishNameOrUnknown() {
        String[] country = new String[1];
        CountryDetector.checkAndLoadAd(c -> country[0] = c);
        // A fresh Robolectric TelephonyManager reports no network country, hence "unknown".
        assertEquals("unknown", country[0]);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ir");
        CountryDetector.checkAndLoadAd(c -> country[0] = c);
        assertEquals("Iran", country[0]);
    }

    @Test
    public void radioPlayerShowsTheOwnBannerAndEveryThirdOpeningTheInHouseAd() throws Exception {
        saveAds("https://www.example.com/ad", "تبلیغ اول");
        SharedPreferences.Editor settings = context.getSharedPreferences(context.getPackageName(), 0).edit();
        // Writes the ad switches into the package-name file that the players read, each set to
        // "1", since ClassADS treats only "1" as on.
        for (String key : new String[]{"AdsStatus", "AdMob_Status", "MobileAdsinitialize", "MyBanner_Status", "my_interstitial"}) {
            settings.putString(key, "1");
        }
        for (int i = 1; i <= 3; i++) {
            // 1 + i % 2 alternates the banner images: slide2, slide1, slide2 for i = 1, 2, 3.
            settings.putString("MyBanner_Banner" + i, server.url() + "/webservice/upload/slide" + (1 + i % 2) + ".png");
        }
        settings.commit();
        // A radio channel with wplayer "1", opened straight in ActivityStreaming23 as MainActivity
        // would route it.
        Intent radio = new Intent(context, ActivityStreaming23.class).putExtra("key.CHANNEL_CATEGORY", "رادیو")
                .putExtra("key.CHANNEL_ID", "3").putExtra("key.CHANNEL_URL", server.url() + "/webservice/media/radio.wav")
                .putExtra("key.wplayer", "1").putExtra("key.agent", "");
        for (int i = 1; i <= 3; i++) {
            ActivityStreaming2 player = Robolectric.buildActivity(ActivityStreaming23.class, radio).setup().get();
            assertEquals(View.VISIBLE, player.findViewById(R.id.My_banner).getVisibility());
            Intent started = nextStarted();
            // Only the third opening starts AdsActivity, matching shouldShowAd's every-third
            // count; the first two start no AdsActivity.
            assertEquals(i == 3, started != null && started.getComponent().getClassName().equals(AdsActivity.class.getName()));
            ActivityStreaming2.releasePlayer();
        }
    }
}
