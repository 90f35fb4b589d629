package com.belvozo.sahibpunjabiradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the app from its launcher activity against the stand-in server and writes a
 * PNG of the home screen. Not part of the test suite (its name matches no test pattern); run with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeLauncher {

    @Test
    public void start() throws IOException, InterruptedException {
        HomeActivity home = Host.startHome();
        RecyclerView popular = (RecyclerView) Host.find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        Host.names(popular, R.id.tv_radio_name);
        // the rows' images come from the server too
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
    }
}
