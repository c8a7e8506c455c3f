package com.lorsavex.ui.transformation;

/**
 * Picasso image transformations that TransformationHelper can build.
 */
public enum TransformationType {
    CropSquare
}
