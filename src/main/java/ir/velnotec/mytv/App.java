/*
 * Prepares app-wide state when the process starts. onCreate makes sure a server address is stored,
 * writing a decrypted initial value only when the key is absent. It then starts a fetch through
 * ClassMe's helper, keeps the application context for getAppContext, and initializes Firebase. The
 * inner SharedPrefsHelper reads and writes that address in the "appmain" preferences.
 */
package ir.velnotec.mytv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

public class App extends Application {

    private static Context context;



    public void onCreate() {
        super.onCreate();

        SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper(this.getApplicationContext());

        sharedPrefsHelper.getServerAddress();
// Decrypt the initial value and store it if this is the first run
        String encryptedKey = "DtFD9u4i58U9eCPatwURZk7bww2fIY8iVHjTDbA4kg4=";
        String IVKey = "YOUR_AES_KEY_PLACEHOLDER_32CHARS";
        String decryptedKey = ClassMe.decryptAES(encryptedKey, IVKey);
        // Writes the decrypted value only if no address is stored yet, so an address saved earlier
        // survives later launches.
        sharedPrefsHelper.isFirstRunAndInitialize(decryptedKey);

        ClassMe.AESDecryptionHelper.fetchDataAndDecrypt("https://raw.githubusercontent.com/sample-org/webservice/refs/heads/main/ini2.txt", IVKey);


        // Assigned after the calls above, so getAppContext returns null until this point of
        // onCreate has run.
        context = getApplicationContext();
        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this); // Enable MultiDex
    }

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
            editor.apply();
        }
        public String getServerAddress() {
            // Falls back to a fixed default address while nothing is stored under the key.
            return sharedPreferences.getString(KEY_SERVER_ADDRESS, "https://mytv-server.example");
        }
        public boolean isFirstRunAndInitialize(String initialValue) {
            if (!sharedPreferences.contains(KEY_SERVER_ADDRESS)) {
                setServerAddress(initialValue);
                return true; // It's the first run
            }
            return false; // Not the first run
        }
    }

    public static Context getAppContext() {
        return App.context;
    }
}
