/*
 * Opens storage for the MIDlet: named record stores, created when absent, and bundled resource
 * files read through the MIDlet's class.
 */
package ru.xe.kon.me.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FileFactoryMe {

    private KogdaNamaz mIDlet;

    public RecordStore openRecordStore(String filename) throws RecordStoreException {
        return RecordStore.openRecordStore(filename, true);
    }

    public InputStream openFileInput(String filename) throws IOException {
        // Gives null, not an exception, for a missing resource.
        return mIDlet.getClass().getResourceAsStream(filename);
    }

    public FileFactoryMe(KogdaNamaz midlet) {
        mIDlet = midlet;
    }

    public static FileFactoryMe getInstance(KogdaNamaz midlet) {
        // Each call builds a new factory.
        return new FileFactoryMe(midlet);
    }
}
