/*
 * Holds one eagerly created shared instance carrying a social model and a user image file that any
 * caller can read or replace.
 */
package com.lorsavex.DataCenter;

import com.lorsavex.entities.SocialModel;

import java.io.File;

public class Dataholder {

    private static Dataholder ourInstance = new Dataholder();
    public SocialModel model = new SocialModel();
    public File imgUserFile;

    public static Dataholder getInstance() {
        return ourInstance;
    }
}
