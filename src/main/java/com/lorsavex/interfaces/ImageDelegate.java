/*
 * Single callback, named like its interface, that receives an image URL string.
 */
package com.lorsavex.interfaces;

public interface ImageDelegate {

    void ImageDelegate(String imageUrl);
}
