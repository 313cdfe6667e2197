/*
 * Same private-file object serialization as LocalPersistence. The write method here is spelled
 * witeObjectToFile. Its writer closes the file stream itself after closing the object stream. The
 * reader returns null on a missing file or on any read failure, and prints the stack trace for the
 * failures it catches.
 */
package com.evvorix.msis.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistenceLocal {


	public static void witeObjectToFile(Context context,Object object,String filename)
	{
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut = null;
		try {
			// MODE_PRIVATE overwrites any existing file with this name.
			fileOut = context.openFileOutput(filename,Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();

		}
		finally {
			if (objectOut != null) {
				try {
					objectOut.close();
					// The file stream was already closed by objectOut.close(), and
					// FileOutputStream ignores a repeated close.
					fileOut.close();
				} catch (IOException e) {
					// do nowt
				}
			}
		}
	}

	public static Object readObjectFromFile(Context context,String filename)
	{
		Object object= null;
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = context.getApplicationContext().openFileInput(filename);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();
		} catch(FileNotFoundException e) {
			// Do nothing

		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
		finally {
			// The object stream closes the wrapped file stream. The else branch handles a file
			// that opened but had an unreadable header.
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
		return object;
	}



	
}
