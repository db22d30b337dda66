package com.zenrinor.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;

/** Draws a view into a Bitmap (needs @GraphicsMode(NATIVE)) and writes it as PNG with ImageIO. */
final class Screenshots {
    private Screenshots() {}

    /** @return number of distinct colours in the picture */
    static int writePng(View view, File out) throws Exception {
        int w = view.getWidth(), h = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        out.getParentFile().mkdirs();
        ImageIO.write(img, "png", out);
        Set<Integer> distinct = new HashSet<>();
        for (int p : px) distinct.add(p);
        return distinct.size();
    }
}
