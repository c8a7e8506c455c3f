package com.lorsavex.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorsavex.ui.transformation.TransformationType;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformations by type. The radius is for rounded types; CropSquare does not use it.
 */
public class TransformationHelper {

    public static Transformation getTransformation(TransformationType type, Context context, int radius) {
        switch (type) {
            case CropSquare:
            default:
                return new CropSquareTransformation();
        }
    }

    /**
     * Cuts the largest centred square out of the image.
     */
    private static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "cropSquare()";
        }
    }
}
