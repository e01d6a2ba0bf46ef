// Stand-in for a phone (not the app's own code): starts the replacement server, then the app under
// Robolectric from its manifest's launcher activity, as a tap on its icon does, follows the screens
// it opens and saves what each shows under target/screens/ (PNG, and the visible texts).
// Run: mvn -B test -Dtest=AppStart
package com.bralevex.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = Host.start();
        System.out.println("replacement server: " + server.restUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        File out = new File("target/screens");
        out.mkdirs();
        // Unlike a phone, which keeps the app running, the walk stops after five screens.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            String name = screen == 1 ? launcher.activityInfo.name : intent.getComponent().getClassName();
            intent.setClassName(RuntimeEnvironment.getApplication(), name);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            Intent next = null;
            // A screen gets at most 50 rounds of 100 ms of looper time to start the next one; a
            // screen that starts it later ends the walk, which a phone would not do.
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            save(activity, new File(out, screen + "-" + activity.getClass().getSimpleName()));
            // The previous activity is never paused or stopped here, as it would be on a phone
            // once the next screen starts.
            intent = next;
        }
    }

    private static void save(Activity activity, File base) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File(base.getPath() + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(base.getPath() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        System.out.println("saved " + base + " (" + texts.toString().replace('\n', '|') + ")");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
