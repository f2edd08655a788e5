/*
 * Keeps ad state in the "ads_prefs" preferences: a counter toward showing the ad screen, the last
 * saved ad list as JSON, and a rotation index into that list. getNextAd reads the list and the
 * index, returns one ad and stores the following index, so successive calls cycle through the
 * list. Each method reopens the preferences from the held context. Writes use apply, so they take
 * effect in memory at once and reach disk later.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AdsManager {
    private static final String PREF_NAME = "ads_prefs";
    private static final String KEY_COUNTER = "click_counter";
    private static final String KEY_ADS_DATA = "ads_data";
    private static final String KEY_CURRENT_ADS_INDEX = "current_ads_index";
    /**
     * The count at which shouldShowAds turns true; with 1, a single increment is enough.
     */
    private int clickThreshold;

    private Context context;

    public AdsManager(Context context, int clickThreshold) {
        this.context = context;
        this.clickThreshold = clickThreshold;
    }

    /**
     * The counter reads as 0 when absent, so the first call stores 1.
     */
    public void incrementCounter() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int counter = sharedPreferences.getInt(KEY_COUNTER, 0);
        counter++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_COUNTER, counter);
        editor.apply();
    }

    public boolean shouldShowAds() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int counter = sharedPreferences.getInt(KEY_COUNTER, 0);
        return counter >= clickThreshold;
    }

    public void resetCounter() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_COUNTER, 0);
        editor.apply();
    }

    /**
     * Starts AdsActivity without consulting shouldShowAds, then sets the counter back to 0.
     */
    public void checkAndShowAds() {
            // Show the ads activity
            Intent intent = new Intent(context, AdsActivity.class);
            context.startActivity(intent);
            // Reset the counter after showing the ad
            resetCounter();

    }
    /**
     * Replaces the whole stored list but keeps the rotation index, which getNextAd resets to 0 if
     * it falls outside the new list.
     */
    public void saveAdsData(List<AdsModel> adsList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(adsList);
        editor.putString(KEY_ADS_DATA, json);
        editor.apply();
    }

    /**
     * Returns null when nothing was saved, because Gson yields null for a null JSON string.
     */
    public List<AdsModel> getAdsList() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString(KEY_ADS_DATA, null);
        Type type = new TypeToken<List<AdsModel>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * True once saveAdsData has run, even if it saved an empty list.
     */
    public boolean hasAdsData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(KEY_ADS_DATA);
    }

    public int getCurrentAdsIndex() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_CURRENT_ADS_INDEX, 0);
    }

    public void setCurrentAdsIndex(int index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_CURRENT_ADS_INDEX, index);
        editor.apply();
    }

    public AdsModel getNextAd() {
        List<AdsModel> adsList = getAdsList();
        if (adsList == null || adsList.isEmpty()) {
            return null; // No ads available
        }
        int currentIndex = getCurrentAdsIndex();
        // The stored index may be stale if a shorter ads list was saved since
        if (currentIndex < 0 || currentIndex >= adsList.size()) {
            currentIndex = 0;
        }
        AdsModel currentAd = adsList.get(currentIndex);
        // Wraps to 0 after the last ad: with 3 ads, index 2 returns ad 2 and stores 0.
        int nextIndex = (currentIndex + 1) % adsList.size();
        setCurrentAdsIndex(nextIndex);
        return currentAd;
    }
}
