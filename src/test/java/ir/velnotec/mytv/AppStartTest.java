/*
 * Checks app start-up against the StubServer rule. With a cleared "appmain" file, App.onCreate
 * must store no "srv_uni" address. Fetching the remote data file must leave the stored address
 * alone. UserListAdapter must render quality rows inside an AlertDialog.
 */
package ir.velnotec.mytv;

import static ir.velnotec.mytv.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import ir.velnotec.mytv.adapter.UserListAdapter;
import ir.velnotec.mytv.models.AssignmentUserModel;
import ir.velnotec.mytv.rests.RestAdapter;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public StubServer server = new StubServer();

    @Test
    public void firstRunKeepsTheBuiltInAddressWhenNothingDecodes() {
        App app = (App) App.getAppContext();
        // commit() writes synchronously, unlike apply(), so onCreate runs against a file that is
        // already empty.
        app.getSharedPreferences("appmain", 0).edit().clear().commit();
        app.onCreate();
        assertFalse(app.getSharedPreferences("appmain", 0).contains("srv_uni"));
        // With no "srv_uni" key stored, getServerAddress gives back the built-in address, not the
        // stub's URL.
        assertEquals("https://tvservice.example", new RestAdapter.SharedPrefsHelper(app).getServerAddress());
    }

    @Test
    public void theRemoteFileIsFetchedAndNothingDecodedIsStored() throws Exception {
        ClassMe.AESDecryptionHelper.fetchDataAndDecrypt(server.url() + "/webservice/data.json", "key");
        // The test polls the stub's request log rather than assuming the fetch is done when the
        // call returns. The extra 200 ms sleep gives the response handling time to finish before
        // the stored address is checked.
        waitFor(() -> server.service.requestLog.stream().anyMatch(l -> l.startsWith("GET /webservice/data.json")));
        Thread.sleep(200);
        assertEquals(server.url(), new RestAdapter.SharedPrefsHelper(App.getAppContext()).getServerAddress());
        // A null from decryptAES for this fixed input with the key "key" backs the test's claim
        // that nothing decodes.
        assertNull(ClassMe.decryptAES("DtFD9u4i58U9eCPatwURZk7bww2fIY8iVHjTDbA4kg4=", "key"));
    }

    @Test
    public void qualityRowsInADialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserListAdapter adapter = new UserListAdapter(activity, R.layout.item_assignment_dialog_list_layout, Arrays.asList(
                new AssignmentUserModel("1", "1", "720p", "hls", server.url() + "/webservice/media/live/index.m3u8"),
                new AssignmentUserModel("1", "2", "480p", "hls", server.url() + "/webservice/media/live/index.m3u8")));
        // Showing the dialog gives the adapter a real ListView parent. getView for position 1 must
        // bind the second model's quality label, "480p".
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("انتخاب کیفیت").setAdapter(adapter, null).show();
        ListView rows = dialog.getListView();
        assertEquals("480p", ((TextView) adapter.getView(1, null, rows).findViewById(R.id.tv_user_name)).getText().toString());
    }
}
