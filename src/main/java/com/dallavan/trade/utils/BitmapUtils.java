/*
 * Loads image files at a reduced size, creates temporary camera files, and saves bitmaps as JPEGs
 * under a dated folder in the external cache. decodeSampledBitmap first reads only the image
 * bounds, then uses calculateInSampleSize to choose the scale for the real decode. saveBitmap
 * relies on ensureDirectory to build its nested folders before writing.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Returns the smaller of the two rounded ratios, so neither side falls below its requested
     * size by more than rounding allows. Example: a 4000x3000 image with a 1000x1000 request gives
     * a width ratio of 4 and a height ratio of 3, so the result is 3. An image already within the
     * requested size keeps the value 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(File imageFile, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills in only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        // Bounds mode must be switched off, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFile.getPath(), options);
    }

    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds random characters after the prefix, so two calls in the same second
        // still get distinct files. A null external cache dir makes it fall back to the default
        // temp directory.
        return File.createTempFile(imageFileName, ".jpg", context.getExternalCacheDir());
    }

    public static File saveBitmap(Bitmap bitmap, String imageFile, Context context){
        long millis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyy_MM_dd");
        String date = dateFormat.format(new Date(millis));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH_mm");
        String time = timeFormat.format(new Date(millis));

        // The folder path is the external cache dir, then the date, then the hour and minute, so
        // saves made in the same minute share one folder.
        String filePath = context.getExternalCacheDir() +  "/" + date + "/" + time;

        File file = null;

        if (ensureDirectory(new File(filePath))){
            file = new File(filePath, imageFile); //将要保存图片的路径
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                BufferedOutputStream bos = new BufferedOutputStream(outStream);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Flushing and closing the buffered stream writes out its buffer before
                // try-with-resources closes the file stream underneath it.
                bos.flush();
                bos.close();
            } catch (IOException e) {
                // An IOException makes the method return null instead of the file.
                file = null;
            }
        }

        return file;
    }

    /**
     * Walks up through missing parents and creates each level on the way back down. A failed
     * mkdir, including one where the folder already exists, is only logged, and the method returns
     * true whatever happens.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir.getParentFile().exists()){
            if (!dir.mkdir()){
                Log.e(TAG, "if mkdir failed!dir="+dir.getAbsolutePath() + " ,maybe the file is exists");
            }
        } else{
            BitmapUtils.ensureDirectory(dir.getParentFile());
            if (!dir.mkdir()){
                Log.e(TAG, "else mkdir failed!dir="+dir.getAbsolutePath() + " ,maybe the file is exists");
            }
        }
        return true;
    }

}
