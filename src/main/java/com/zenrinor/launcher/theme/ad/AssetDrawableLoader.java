/*
 * Loads a drawable from the assets under "encrypt/": it drops a fixed "MyByte" prefix from the
 * stream, decodes the remaining bytes as a bitmap and wraps it in a BitmapDrawable. Any exception
 * is printed and turns into a null result.
 */
package com.zenrinor.launcher.theme.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetDrawableLoader {
  public static Drawable loadEncryptedDrawable(Context context, String iconPackName) {
    try {
      InputStream is = context.getResources().getAssets().open("encrypt/" + iconPackName);
      ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
      byte[] b = new byte[1024];
      int read;
      int readCount = 0;
      while ((read = is.read(b)) != -1) {
        // The first chunk starts with a "MyByte" marker that is skipped.
        if (readCount == 0) {
          // For a first read of 1024 bytes, bytes 6 to 1023 (1018 bytes) are kept. If the first
          // read returns fewer than 6 bytes, the length is negative, write throws, and the method
          // returns null.
          out.write(b, "MyByte".length(), read - "MyByte".length());
        } else {
          out.write(b, 0, read);
        }
        readCount++;
      }
      is.close();
      out.close();
      byte[] data = out.toByteArray();
      // If the bytes are not a decodable image, decodeByteArray returns null.
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      Drawable background = new BitmapDrawable(bitmap);
      return background;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

}
