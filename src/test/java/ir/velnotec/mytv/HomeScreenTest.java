package ir.velnotec.mytv;

import static ir.velnotec.mytv.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public StubServer server = new StubServer();

    @Test
    public void popularTabListsTheMostViewedChannels() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView popular = activity.findViewById(R.id.tab_content).findViewById(R.id.recyclerView);
        waitFor(() -> popular.getAdapter() != null && popular.getAdapter().getItemCount() == 15);
        popular.measure(0, 0);
        popular.layout(0, 0, 480, 2000);
        TextView first = popular.getChildAt(0).findViewById(R.id.channel_name);
        assertEquals("شبکه یک", first.getText().toString());
        assertTrue(server.service.requestLog.stream().anyMatch(l -> l.startsWith("POST /webservice/api/get_popular_posts")));
    }
}
