/*
 * This is a manual check rather than an assertion test: it fails only if setup, drawing or writing
 * the file throws. It finds the launcher activity through the package manager instead of naming a
 * class, so it opens whatever the manifest marks as launcher.
 */
package ast.android.streamworksmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import ast.android.streamworksmobile.service.impl.NetworkServiceImpl;

/**
 * Starts the app in Robolectric, its host: registers the service for binding as Android would,
 * launches the launcher activity, saves target/screen.png and prints the texts on the screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Hands Robolectric the binder of a NetworkServiceImpl it sets up here, so a bind to that
        // component gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkServiceImpl.class),
                Robolectric.setupService(NetworkServiceImpl.class).onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // visible() attaches the window so the decor view is laid out with a real width and
        // height; with a zero size createBitmap would throw.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().visible().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets, so empty input fields still show up; a
            // field without a hint prints "[null]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        // Visibility is checked only on the text views themselves, so children of a hidden group
        // are still visited and printed if they are themselves visible.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
