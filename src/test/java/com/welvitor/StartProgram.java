package com.welvitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server stand-in, then the manifest's launcher activity as Android would
 * launch it, following the screens it opens until one stays. Prints the texts on that screen and
 * saves a picture of it to target/screen.png. Run with
 * mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartProgram {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(app, found.get(0).activityInfo.name);

        Activity screen = open(launch);
        while (true) {
            final Activity current = screen;
            // a screen that finishes opens the next one, perhaps after a server reply
            StubServer.waitFor(() -> !current.isFinishing()
                    || shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = open(next);
        }
        StubServer.waitFor(() -> true);

        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("build.dir", "target"), "screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture of the screen: " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty()) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
