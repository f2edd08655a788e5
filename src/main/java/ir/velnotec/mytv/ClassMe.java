/*
 * Holds the decoder entry point, a helper for the stored server address, and a background fetch
 * that feeds the decoder. The fetch reports nothing back to its caller, so nothing waits on its
 * result.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.util.Log;

import ir.velnotec.mytv.rests.RestAdapter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server address and the remote settings file are AES-encrypted, and this project keeps no
 * working decoder for them: decryptAES decodes nothing and returns null. App's first-run store
 * then leaves the built-in address in force, and a fetched file is never stored.
 */
public class ClassMe {

    public static String decryptAES(String encrypted, String key) {
        return null;
    }

    /**
     * Adds nothing to RestAdapter.SharedPrefsHelper; it only forwards the Context.
     */
    public static class SharedPrefsHelper extends RestAdapter.SharedPrefsHelper {
        public SharedPrefsHelper(Context context) {
            super(context);
        }
    }

    public static class AESDecryptionHelper {

        /**
         * Fetches the text in the background and stores what decryptAES makes of it as the server
         * address; a failure is only logged.
         */
        public static void fetchDataAndDecrypt(String url, String key) {
            Request request = new Request.Builder().url(url).build();
            // A new OkHttpClient is made per fetch. enqueue returns at once, and the callbacks run
            // later on OkHttp's thread, which is why App.getAppContext is used since the method
            // takes no Context.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("fetchDataAndDecrypt", "fetch failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reads the whole body as text and trims surrounding whitespace, such as a
                    // trailing newline, before decoding. The null check keeps a null result from
                    // being written as the server address.
                    String value = decryptAES(response.body().string().trim(), key);
                    if (value != null) {
                        new SharedPrefsHelper(App.getAppContext()).setServerAddress(value);
                    }
                }
            });
        }
    }
}
