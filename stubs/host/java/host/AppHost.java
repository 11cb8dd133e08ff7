/*
 * The host's part of a run (what a device and its user do), not a test: starts the local server,
 * then the app under Robolectric as a device would (the manifest's Application, then its launcher
 * activity), and follows the screens that the app opens. For each screen it saves a picture
 * (target/screens/NN-Name.png, native graphics) and prints what the screen says. Given
 * -Dhost.user and -Dhost.password it goes on past the welcome pages as a user would: it presses
 * the screen's button, types the name and password into the login screen's fields and presses its
 * button, and shows the screen that follows. Run it with the README's start command.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final File mScreens = new File(System.getProperty("host.screens", "target/screens"));
    private int mShown;

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.startShared();
        System.out.println("Local server at " + server.baseUrl());
        String user = System.getProperty("host.user");
        String password = System.getProperty("host.password", "");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        if (user == null) {
            return;
        }
        for (int step = 0; step < 12 && screen != null; step++) {
            EditText[] fields = fields(screen.getWindow().getDecorView());
            if (fields[0] != null && fields[1] != null) {
                // The text is set directly on each field, with no keyboard and no key events,
                // unlike a user typing on a device.
                fields[0].setText(user);
                fields[1].setText(password);
                System.out.println("> typed the user name and password");
            }
            // Unlike a user, who chooses which button to press, this always presses the first
            // visible, enabled button in view-tree order.
            Button button = firstButton(screen.getWindow().getDecorView());
            if (button == null) {
                break;
            }
            System.out.println("> pressed [" + button.getText() + "]");
            button.performClick();
            Intent next = waitForNext(screen, fields[1] != null ? 20000 : 1500);
            if (next != null) {
                screen = open(next);
                if (fields[1] != null) {
                    break;
                }
            } else if (fields[1] != null || screen.isFinishing()) {
                show(screen);
                break;
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(3000);
        show(activity);
        return activity;
    }

    /** Idles the main looper while the app's background work and server calls answer. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted work only when it is idled, unlike a device's,
            // which runs it as it arrives, so this idles it every 50 ms for the whole wait, even
            // once the app has finished.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Intent waitForNext(Activity screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Under Robolectric, starting an activity only records its intent and opens nothing,
            // unlike a device, so the next screen is read from the intents recorded by the screen
            // or by the application, and open then builds it.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (screen.isFinishing()) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("=== Screen " + (++mShown) + ": " + name + " (" + activity.getTitle() + ")");
        print(root, "  ");
        mScreens.mkdirs();
        File file = new File(mScreens, String.format("%02d-%s.png", mShown, name));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  (picture: " + file + ")");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : hint(text);
            if (shown.length() > 0) {
                System.out.println(indent + (view instanceof Button ? "[" + shown + "]" : shown));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String hint(TextView text) {
        return text.getHint() == null ? "" : "(" + text.getHint() + ")";
    }

    /** The first plain text field and the first password field on the screen. */
    private static EditText[] fields(View view) {
        EditText[] found = new EditText[2];
        collect(view, found);
        return found;
    }

    private static void collect(View view, EditText[] found) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            int variation = ((EditText) view).getInputType() & InputType.TYPE_MASK_VARIATION;
            int slot = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ? 1 : 0;
            if (found[slot] == null) {
                found[slot] = (EditText) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static Button firstButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && view.isEnabled()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
