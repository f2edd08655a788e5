/*
 * Waits until the slider adapter is set and both the tab content and the popular list have
 * children. It then draws the window's decor view into a bitmap and walks the view tree
 * depth-first, printing every visible non-empty TextView. Finally it runs a search and prints only
 * the results list, so the text file holds the home screen texts followed by the search hits.
 */
package ir.velnotec.mytv;

import static ir.velnotec.mytv.StubServer.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts App and the launcher MainActivity against the stub web service and writes
 * the texts the screen shows to target/home-screen.txt, and a screenshot to target/home-screen.png (README: mvn -q test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Rule
    public StubServer server = new StubServer();

    @Test
    public void showHomeScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView slider = activity.findViewById(R.id.slider);
        // All three conditions must hold, so slides, tab content and popular rows have all arrived
        // before anything is drawn or printed.
        waitFor(() -> slider.getAdapter() != null && ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        try (PrintWriter out = new PrintWriter("target/home-screen.txt", "UTF-8")) {
            out.println("slides: " + slider.getAdapter().getItemCount());
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which comes from the w411dp-h891dp
            // qualifiers. The native graphics mode makes draw produce real pixels.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (FileOutputStream png = new FileOutputStream("target/home-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            print(activity.getWindow().getDecorView(), out);
            ((EditText) activity.findViewById(R.id.search_text)).setText("خبر");
            activity.findViewById(R.id.search_button).performClick();
            RecyclerView results = activity.findViewById(R.id.list_results);
            // The results list fills from a network callback, so the printout waits for at least
            // one row.
            waitFor(() -> results.getChildCount() > 0);
            out.println("-- after searching for خبر:");
            print(results, out);
        }
    }

    private static void print(View view, PrintWriter out) {
        // A hidden or gone view is skipped together with its whole subtree, so text inside
        // invisible containers is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // length() > 0 drops TextViews with no text; an EditText is a TextView, so the search
        // field's text is printed too.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
