package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.ShadowAtlanStory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: launches AtlanStory, follows the activities it opens and
 * prints each with its views, then what the engine stand-in received. Run it with
 * `mvn -B -q test -Dtest=host.StartApp` (it is no test: the plain `mvn test` leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(AtlanStory.class).setup().get();
        while (activity != null) {
            System.out.println("activity " + activity.getClass().getName());
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println("  starts " + next.getComponent().getClassName() + " " + next.getExtras());
            try {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("engine received " + ShadowAtlanStory.calls.size() + " call(s)");
        for (Object[] call : ShadowAtlanStory.calls) {
            System.out.println("  " + java.util.Arrays.toString(call));
        }
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " id=" + view.getId() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
