/*
 * Collects named file entries, each holding a name, a value and a File, in insertion order, plus a
 * map of string properties. Both collections are created lazily on the first add, so getFiles and
 * getProperties return null until something has been added. After that they return the live
 * collections rather than copies.
 */
package com.velreren.b.a.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManifest {
	List<FileEntry> files = null;
	Map<String, String> properties = null;
	
	public static class FileEntry {
		String name;
		String value;
		File file;
		byte[] data;

		public FileEntry(String name, String value, File file) {
			this.name = name;
			this.value = value;
			this.file = file;
			this.data = null;
		}

		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
		public File getFile() {
			return file;
		}
	}
	
	public void addFile(String name, String value, File file){
		if (files == null) {
			files = new ArrayList<FileEntry>();
		}
		
		// Duplicate names are kept as separate entries and never merged, while addProperty
		// replaces any earlier value stored under the same key.
		files.add(new FileEntry(name, value, file));
	}
	
	public List<FileEntry> getFiles(){
		return files;
	}
	
	public void addProperty(String key, String value){
		if(properties==null){
			properties = new HashMap<String, String>();
		}
		properties.put(key, value);
	}
	
	public Map<String, String> getProperties(){
		return properties;
	}
}
