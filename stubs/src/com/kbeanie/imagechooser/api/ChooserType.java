// Stand-in for the image-chooser library's com.kbeanie.imagechooser.api.ChooserType (not served).
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
