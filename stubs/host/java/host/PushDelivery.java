/*
 * The host's part of push (what GCM's servers and the Google Play services app do on a device),
 * not a test: it reads the pushes that the local server queued for the app's registration ids
 * (GET /gcm/pushes) and delivers each as the c2dm RECEIVE broadcast (category: the app's package;
 * extras: the push's data and its sender; only to holders of the app's C2D_MESSAGE permission) to
 * the app's receiver, then runs the services that the receiver started.
 */
package host;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class PushDelivery {
    private PushDelivery() {
    }

    /** Delivers the queued pushes to the app; returns how many. */
    public static int deliver(String serverUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonArray pushes;
        try (InputStreamReader in = new InputStreamReader(new URL(serverUrl + "/gcm/pushes").openStream(), "UTF-8")) {
            pushes = new JsonParser().parse(in).getAsJsonArray();
        }
        int delivered = 0;
        for (JsonElement e : pushes) {
            JsonObject push = e.getAsJsonObject();
            if (!app.getPackageName().equals(push.get("app").getAsString())) {
                continue;
            }
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            intent.addCategory(app.getPackageName());
            intent.setPackage(app.getPackageName());
            intent.putExtra("from", push.get("from").getAsString());
            for (Map.Entry<String, JsonElement> d : push.getAsJsonObject("data").entrySet()) {
                intent.putExtra(d.getKey(), d.getValue().getAsString());
            }
            // As GCM does: only the app that holds its own C2D_MESSAGE permission may receive it.
            app.sendOrderedBroadcast(intent, app.getPackageName() + ".permission.C2D_MESSAGE");
            delivered++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        Services.runStarted();
        return delivered;
    }
}
