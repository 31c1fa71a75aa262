/*
 * Prints and snapshots the screen a user sees first, found through the manifest rather than a
 * named class, so it follows whichever activity is declared as the launcher.
 */
package com.evvano.whistlefindphone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.findphone.findmyphone.whistlefindphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as the launcher does: resolves the manifest's launcher activity,
 * starts it with the launcher intent, prints what the main screen shows and saves it as
 * target/home.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the lookup to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The ActivityInfo name is the fully qualified class name, used both for the intent and
        // for Class.forName.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // The explicit class and NEW_TASK flag make the intent match the one a launcher sends.
        launcher.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup drives the activity through creation to a visible window, so the decor view has a
        // size for drawing.
        Activity home = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();

        System.out.println("Application:   " + app.getClass().getName());
        System.out.println("Screen:        " + home.getClass().getName());
        // The cast holds for AppCompat screens, whose support action bar carries the title set in
        // onCreate.
        System.out.println("Title:         " + ((AppCompatActivity) home).getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.pro_banner, R.id.active_text, R.id.volume_text, R.id.tone_name, R.id.pin_tip, R.id.rate_entry}) {
            TextView view = home.findViewById(id);
            // Entry names are padded to 14 columns so the texts line up.
            System.out.printf("%-14s %s%s%n", home.getResources().getResourceEntryName(id) + ":", view.getText(),
                    view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        }

        View screen = home.getWindow().getDecorView();
        // Bitmap.createBitmap needs a non-zero width and height, which the visible window gives;
        // NATIVE graphics mode makes the draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:       target/home.png");
    }
}
