/*
 * Straightens a decoded bitmap according to the EXIF orientation tag of the image file it came
 * from. rotateBitmap asks getExifOrientation for the tag, builds a rotate and/or mirror Matrix for
 * values 2 to 8, and returns a transformed copy. Every failure path returns the bitmap that was
 * passed in.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExifUtil {
    /**
     * On success the input bitmap is recycled and must not be used again. For orientation 1,
     * unknown values, OutOfMemoryError or IOException, the same bitmap comes back untouched.
     * Example: a file tagged 6 yields a copy rotated 90 degrees, with width and height swapped.
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        try {
            int orientation = getExifOrientation(src);

            if (orientation == 1) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            switch (orientation) {
                case 2:
                    matrix.setScale(-1, 1);
                    break;
                case 3:
                    matrix.setRotate(180);
                    break;
                case 4:
                    matrix.setRotate(180);
                    // The rotation is applied first and the horizontal mirror second, because
                    // postScale appends to the matrix.
                    matrix.postScale(-1, 1);
                    break;
                case 5:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case 6:
                    matrix.setRotate(90);
                    break;
                case 7:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case 8:
                    matrix.setRotate(-90);
                    break;
                default:
                    return bitmap;
            }
            try {
                // The matrix is never the identity here, so createBitmap returns a new bitmap and
                // the source can be recycled below.
                Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return oriented;
            } catch (OutOfMemoryError e) {
                // keep the unrotated bitmap when there is no memory for a copy
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            // Besides printing the trace, the error is reported to Crashlytics before falling back
            // to the original bitmap.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bitmap;
    }

    /**
     * Reads the tag by calling android.media.ExifInterface through reflection.
     */
    private static int getExifOrientation(String filepath)
            throws IOException
    {
        // Stays 1 whenever any reflective step throws, which makes rotateBitmap return the bitmap
        // unchanged.
        int orientation = 1;

        try
        {
            Class<?> exifClass = Class.forName("android.media.ExifInterface");

            Constructor<?> exifConstructor = exifClass.getConstructor(new Class[] { String.class });

            Object exifInstance = exifConstructor.newInstance(new Object[] { filepath });

            Method getAttributeInt = exifClass.getMethod("getAttributeInt", new Class[] { String.class, int.class });

            Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");

            String tagOrientation = (String)tagOrientationField.get(null);

            // invoke returns the int boxed as an Integer. The second argument, 1, is the value
            // given back when the file has no orientation tag.
            orientation = (Integer)getAttributeInt.invoke(exifInstance, new Object[] { tagOrientation, 1 });
        }
        catch (ClassNotFoundException e) {}catch (SecurityException e) {}catch (IllegalArgumentException e) {}catch (NoSuchMethodException e) {}catch (IllegalAccessException e) {}catch (InstantiationException e) {}catch (NoSuchFieldException e) {}catch (InvocationTargetException e) {}

        return orientation;
    }
}
