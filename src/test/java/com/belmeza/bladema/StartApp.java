package com.belmeza.bladema;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) with the stand-in platform server, the way a user
 * starts it, and saves the screen as target/start.png. Run: mvn -B -q test -Dtest=StartApp
 * (-Dstart.login=name:password also logs in and saves the main menu as target/main.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        save(launch(), "target/start.png");
        String account = System.getProperty("start.login", "");
        if (!account.isEmpty()) {
            String[] nameAndPassword = account.split(":", 2);
            save(login(nameAndPassword[0], nameAndPassword[1]), "target/main.png");
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        idle(500);
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
