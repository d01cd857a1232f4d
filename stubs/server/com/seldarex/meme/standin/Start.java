// The start command (mvn test -Pstart): runs the app in Robolectric the way Android starts it,
// against the stand-in API server, prints what the home screen shows and writes a PNG of it.
// A harness for trying the app here, not a test and not part of the app.
package com.seldarex.meme.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarex.meme.R;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> !StandIn.items(activity).isEmpty());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Wait until the GIF cells on screen have their pictures.
        StandIn.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View image = list.getChildAt(i).findViewById(R.id.card_image);
                if (image != null && image.getBackground() == null) {
                    return false;
                }
            }
            return true;
        });

        System.out.println("title: " + ((TextView) activity.findViewById(R.id.home_title)).getText());
        EditText search = (EditText) activity.findViewById(R.id.search_edit);
        System.out.println("search field: \"" + search.getText() + "\" (hint: " + search.getHint() + ")");
        List<ApiCommon.ApiSearchGifs> items = StandIn.items(activity);
        System.out.println("list: " + items.size() + " GIFs");
        for (ApiCommon.ApiSearchGifs gif : items) {
            System.out.println("  " + gif.uid + " " + gif.width + "x" + gif.height);
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        StandIn.stop();
    }
}
