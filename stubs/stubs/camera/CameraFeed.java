/*
 * Stand-in for the camera device: what the lens sees is an image file, shown with show(file).
 */
package stubs.camera;

import androidx.camera.core.ImageProxy;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/** The picture in front of the camera, as frames of luminance. */
public final class CameraFeed {
  private static byte[] luminance;
  private static int width;
  private static int height;
  private static Runnable listener;

  private CameraFeed() {}

  /** Puts the image file in front of the camera; open cameras see it at once. */
  public static void show(File image) throws IOException {
    BufferedImage picture = ImageIO.read(image);
    if (picture == null) {
      throw new IOException("Not an image: " + image);
    }
    int w = picture.getWidth();
    int h = picture.getHeight();
    byte[] y = new byte[w * h];
    for (int row = 0; row < h; row++) {
      for (int col = 0; col < w; col++) {
        int rgb = picture.getRGB(col, row);
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        y[row * w + col] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
      }
    }
    synchronized (CameraFeed.class) {
      luminance = y;
      width = w;
      height = h;
    }
    if (listener != null) {
      listener.run();
    }
  }

  public static synchronized boolean hasFrame() {
    return luminance != null;
  }

  public static void setListener(Runnable onFrame) {
    listener = onFrame;
  }

  /** A new frame of the current picture. */
  public static synchronized ImageProxy frame() {
    return new ImageProxy(luminance, width, height);
  }
}
