/*
 * Builds a new ApiInterface each time createAPI runs. It sets up an OkHttp client with fixed
 * timeouts, a header-rewriting interceptor and header-level logging, then a Retrofit instance
 * whose base URL is read from shared preferences at call time. The server address comes from
 * SharedPrefsHelper, and a flag in the "AppMOD" preferences chooses the "api2" path over "api".
 * Because both values are read on every call, a change made through setServerAddress or the flag
 * only reaches interfaces created afterwards.
 */
package ir.velnotec.mytv.rests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import ir.velnotec.mytv.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {




    /**
     * Every call builds its own client and Retrofit instance, so the returned interfaces share no
     * connection pool or state.
     */
    public static ApiInterface createAPI() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request bodies carry the api key, so they are kept out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                RequestBody originalBody = request.body();
                // A body that cannot report its length yields -1 here, and that value is sent as
                // Content-Length unchanged.
                long contentLength = (originalBody != null) ? originalBody.contentLength() : 0;

                // header() replaces any existing value for each name rather than adding a second
                // one.
                Request modifiedRequest = request.newBuilder()
                        .header("User-Agent", getUserAgent())
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .header("Connection", "Keep-Alive")
                        .header("Content-Length", String.valueOf(contentLength))
                        .build();

                return chain.proceed(modifiedRequest);
            }
        };

        // Interceptors run in the order they are added, so the logger sees the headers after they
        // are rewritten; cache(null) means no responses are stored.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(null)
                .addInterceptor(headerInterceptor)
                .addInterceptor(interceptor)
                .build();

        String rest_op = "api";

        // The comparison is exact and case-sensitive, so only "True" selects "api2", while a
        // missing key or any other value keeps "api".
        if(ReadPref_folder("AppMOD","publ","False").equals("True")){
            rest_op = "api2";
        }



        String BaseURL = new RestAdapter.SharedPrefsHelper(App.getAppContext()).getServerAddress() + "/webservice";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseURL + "/" + rest_op + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit.create(ApiInterface.class);
    }



    /**
     * Built from the device's Build fields, with the fixed string used if reading them throws.
     */
    private static String getUserAgent() {
        try {
            return "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        } catch (Exception e) {
            // به صورت پیش‌فرض در صورت بروز خطا، یک مقدار ساختگی خاص خود را بازگردان
            return "Dalvik/2.1.0 (Linux; U; Android 5.1.1; SM-G935F Build/LMY48Z)";
        }
    }




    /**
     * Returns def when the key is absent; a non-string value stored under the key makes getString
     * throw, and this method does not catch it.
     */
    public static String ReadPref_folder(String db_name , String key , String def){
        return App.getAppContext()
                .getSharedPreferences(db_name,Context.MODE_PRIVATE)
                .getString(key,def);

    }











    public static class SharedPrefsHelper {
        private static final String PREF_NAME = "appmain";
        private static final String KEY_SERVER_ADDRESS = "srv_uni";

        private SharedPreferences sharedPreferences;


        public SharedPrefsHelper(Context context) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        public void setServerAddress(String value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_SERVER_ADDRESS, value);
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // getServerAddress sees the new value immediately.
            editor.apply();
        }

        public String getServerAddress() {
            return sharedPreferences.getString(KEY_SERVER_ADDRESS, "https://tvservice.example");
        }

        /**
         * Only a call made while no address is stored saves value and returns true. Later calls
         * return false and keep the stored address, even when they pass a different value, because
         * the getter's default is never written.
         */
        public boolean isFirstRunAndInitialize(String value) {
            if (!sharedPreferences.contains(KEY_SERVER_ADDRESS)) {
                setServerAddress(value);
                return true;//first open app
            }
            return false;//already
        }
    }






}
