package com.sk.weichat.mine;

import static com.sk.weichat.StandIn.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.util.RepeatClick;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Steps the mine tests share: the Mine tab, and opening the screen an entry starts.
 */
public class MineSteps {

    /** Switches to the Mine tab; returns its view. */
    public static View mineTab(MainActivity main) {
        // RepeatClick keeps its last tap in a static field, which outlives a test while the clock starts again
        try {
            Field lastClickTime = RepeatClick.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            // The null target works because the field is static. Setting it to 0 lets the next tap
            // pass the guard.
            lastClickTime.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        main.findViewById(R.id.rb_tab_4).performClick();
        // Runs the tab switch so the fragment exists before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is tagged with its button id as a string.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_4)).getView();
    }

    /** Taps the entry, past the double-tap guard. */
    static void tap(View entry) {
        // One second on the looper clock moves past the guard window left by the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        entry.performClick();
    }

    /** Taps the entry and starts the screen it opens. */
    public static <T extends Activity> T open(Activity from, View entry, Class<T> screen) {
        tap(entry);
        return Robolectric.buildActivity(screen, nextStarted(from)).setup().visible().get();
    }

    static int image(View root, int id) {
        ImageView image = root.findViewById(id);
        // 0 means no image. Otherwise this is the resource the drawable came from, so callers
        // compare it with R.drawable ids.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
