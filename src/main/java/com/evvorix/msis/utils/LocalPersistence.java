/*
 * Stores one object with Java serialization in a private file in the app's internal storage, and
 * reads it back. Both methods catch their failures and print the stack trace. The writer returns
 * nothing. The reader returns null when the file is missing, the data can't be read, or its class
 * can't be loaded. Callers must cast the result and pass the same file name to both methods.
 */
package com.evvorix.msis.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {
    public static void writeObjectToFile(Context context, Object object, String fileName) {

        ObjectOutputStream objectOut = null;
        try {

            // MODE_PRIVATE replaces any earlier file of this name instead of appending to it, so
            // the file holds only the latest object.
            FileOutputStream fileOut = context.openFileOutput(fileName,Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            // Asks the system to commit the data written through this descriptor to storage before
            // the stream is closed.
            fileOut.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream it wraps.
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    // do nowt
                }
            }
        }
    }

    public static Object readObjectFromFile(Context context, String fileName) {

        Object object = null;
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        try {

            // Goes through the application context, which opens the same internal files directory
            // that openFileOutput writes to.
            fileIn = context.getApplicationContext().openFileInput(fileName);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();

        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (IOException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } finally {
            // The else branch closes the file when it opened but the object stream could not be
            // built, for example because of a corrupt header.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    // do nowt
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    // do nowt
                }
            }
        }
        // A null result can mean a missing file, a failed read, or a stored null.
        return object;
    }
}
