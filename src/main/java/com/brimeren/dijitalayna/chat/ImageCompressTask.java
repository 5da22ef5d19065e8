/*
 * Compresses images on whatever thread runs it and reports back on the main thread. run walks the
 * stored paths and hands each to getCompressed. getCompressed downsamples the image through
 * decodeImageFromFiles toward 300x300, re-encodes it as JPEG at quality 80 into a uniquely named
 * file under the cache's ImageCompressor folder, and returns that file. When every path succeeds,
 * the collected files go to onComplete. The first IOException stops the loop and goes to onError
 * instead. Both callbacks are posted through a main-looper Handler.
 */
package com.brimeren.dijitalayna.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageCompressTask implements Runnable{
  /** The last compressed file that ImageCompressTaskCallback was given. */
  public static File filePath;

  private  List<String> originalPaths = new ArrayList<>();
  private IImageCompressTaskListener mIImageCompressTaskListener;
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private Context mContext;
  private List<File> result = new ArrayList<>();
  public ImageCompressTask(  Context mContext,String path,IImageCompressTaskListener mIImageCompressTaskListener){
    this.originalPaths.add(path);
    this.mContext = mContext;
    this.mIImageCompressTaskListener = mIImageCompressTaskListener;
  }



  /**
   * Reads only the bounds first, then doubles inSampleSize while halving once more would keep both
   * sides at or above the target. For example, 1200x900 with 300x300 stops at 2, so the image
   * decodes at about 600x450.
   */
  public static Bitmap decodeImageFromFiles(String path, int width, int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = 1;
    while (options.outWidth / options.inSampleSize / 2 >= width
            && options.outHeight / options.inSampleSize / 2 >= height) {
      options.inSampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
  }

  public static File getCompressed(Context context, String path)
          throws IOException {
    if (context == null) {
      throw new NullPointerException("Context must not be null.");
    }
    // Uses the internal cache directory when the external cache is unavailable.
    File rootDir = context.getExternalCacheDir();
    if(rootDir == null) {
      rootDir = context.getCacheDir();
    }
    File file = new File(rootDir.getAbsolutePath() + "/ImageCompressor");
    if (!file.exists()) {
      file.mkdirs();
    }

    Bitmap bitmap  = decodeImageFromFiles(path,300,300);
    // A file that is not a decodable image gives no bitmap: that reaches onError too.
    if (bitmap == null) {
      throw new IOException("Not a decodable image: " + path);
    }
    // A random UUID name keeps repeated calls from overwriting earlier outputs.
    File fileOut = new File(file, UUID.randomUUID() + ".jpg");

    ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, compressedBytes);
    byte[] bitmapData = compressedBytes.toByteArray();
    try (FileOutputStream fos = new FileOutputStream(fileOut)) {
      fos.write(bitmapData);
      fos.flush();
    }

    return fileOut;
  }

  @Override
  public void run() {
    try {
      for (String originalPath : this.originalPaths) {
        File compressed = getCompressed(mContext,originalPath);
        this.result.add(compressed);
      }
        //callback complete
      mHandler.post(()->{
        if(mIImageCompressTaskListener!=null){
          mIImageCompressTaskListener.onComplete(result);
        }
      });

    }catch (IOException ex){
      //callback error
      mHandler.post(()->{
        if(mIImageCompressTaskListener!=null){
          mIImageCompressTaskListener.onError(ex);
        }
      });
    }
  }
}
