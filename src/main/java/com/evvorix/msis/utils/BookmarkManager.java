/*
 * Keeps bookmarked questions for one module at a time, as a Hashtable from question id to the
 * question's JSON text. The table is static and shared, and getInstance swaps it for the contents
 * of bookmark_<module>.dat whenever the module name changes. Every add or remove writes the whole
 * table back to that file through LocalPersistence. Both getAll methods reread the file before
 * converting the stored strings to JSONObjects.
 */
package com.evvorix.msis.utils;

import android.content.Context;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkManager {

	/**
	 * Recreated on a module change; because every method works on the static table and module
	 * name, a caller holding an older instance still acts on the current module.
	 */
	private static BookmarkManager instance = null;
	private static Hashtable<String, String> questionHashTable = null;
	private static Context context = null;
	private static String moduleName;

	private BookmarkManager() {

	}

	/**
	 * Every call replaces the context and module name. The first call, and a later call with
	 * another fileName, load that module's table from disk.
	 */
	public static synchronized BookmarkManager getInstance(Context mContext,
			String fileName) {
		context = mContext;
		// A null fileName becomes "null" here, which never equals a null moduleName, so the first
		// call always counts as a module change; a later null name reloads bookmark_null.dat each
		// time.
		boolean otherModule = !String.valueOf(fileName).equals(moduleName);
		moduleName = fileName;
		if (instance == null || otherModule) {
			instance = new BookmarkManager();
			questionHashTable = (Hashtable<String, String>) LocalPersistence
					.readObjectFromFile(mContext, "bookmark_" + fileName
							+ ".dat");
			if (questionHashTable == null) {
				questionHashTable = new Hashtable<String, String>();
			}
		}
		return instance;
	}




	/**
	 * A repeated questionId overwrites the earlier entry; Hashtable rejects null keys and values,
	 * so questionId and event must be non-null.
	 */
	public void addToBookmark(String questionId, JSONObject event) {
		if (questionHashTable != null) {
			questionHashTable.put(questionId, event.toString());
			LocalPersistence.writeObjectToFile(context, questionHashTable,
					"bookmark_" + moduleName + ".dat");
		}
	}

	public void removeFromBookmark(String questionId) {
		if (questionHashTable != null) {
			questionHashTable.remove(questionId);
			LocalPersistence.writeObjectToFile(context, questionHashTable,
					"bookmark_" + moduleName + ".dat");
		}
	}

	/**
	 * Answers from memory without reading the file, unlike the two getAll methods.
	 */
	public boolean isBookmarked(String questionId) {
		return (questionHashTable != null)
				&& questionHashTable.containsKey(questionId);
	}

	public JSONArray getAllBookmarkedQuestions() {

		JSONArray questions = new JSONArray();
		// Replaces the in-memory table with the file's contents. If the read yields null, the
		// table starts empty and an empty array is returned. Array order follows Hashtable
		// iteration, not the order bookmarks were added.
		questionHashTable = (Hashtable<String, String>) LocalPersistence
				.readObjectFromFile(context, "bookmark_" + moduleName + ".dat");
		if (questionHashTable == null) {
			questionHashTable = new Hashtable<String, String>();
		}
		if(questionHashTable!=null){
			List<String> events = new LinkedList<String>(
					questionHashTable.values());
					// Stored strings that no longer parse as JSON are left out, so the array can
					// be shorter than the table.
					questions = converListToJSONArray(convertListStringToObject(events));
		}
		
		return questions;
	}

	/**
	 * Reloads the table from the file the same way getAllBookmarkedQuestions does and returns a
	 * list in Hashtable iteration order.
	 */
	public List<JSONObject> getAllQuestionsList() {	
		questionHashTable = (Hashtable<String, String>) LocalPersistence.readObjectFromFile(context, "bookmark_" + moduleName + ".dat");
		if (questionHashTable == null) {
			questionHashTable = new Hashtable<String, String>();
		}
		List<JSONObject> questions = new LinkedList<JSONObject>(
				convertListStringToObject(new LinkedList<String>(questionHashTable
						.values())));
		
		return  questions;
	}

	private List<JSONObject> convertListStringToObject(List<String> eventList) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (String eventObject : eventList) {
			try {
				JSONObject convertedJson = new JSONObject(eventObject);
				list.add(convertedJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * A null list gives null back, and an empty list gives an empty array.
	 */
	public JSONArray converListToJSONArray(List<JSONObject> jsonList) {
		JSONArray arrayList = new JSONArray();
		if(jsonList!=null){
			try {
				for (int i = 0; i < jsonList.size(); i++) {
					arrayList.put(jsonList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			arrayList=null;
		}
			
		
		return arrayList;
	}
	
	/**
	 * An element that is not a JSONObject throws ClassCastException, which is caught below, so the
	 * list keeps only the elements before it: for [obj, "x", obj] it returns one object.
	 */
	public List<JSONObject> converJSONArrayToList(JSONArray jsonList) {
		List<JSONObject> bookmarkArray = new LinkedList<JSONObject>();
		if(jsonList!=null){
			try {
				for (int i = 0; i < jsonList.length(); i++) {
					
					bookmarkArray.add((JSONObject)jsonList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			bookmarkArray=null;
		}
			
		
		return bookmarkArray;
	}
}
