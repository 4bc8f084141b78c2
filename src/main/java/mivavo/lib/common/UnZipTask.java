/*
 * Extracts each entry of a zip file into a destination folder and reports whether every entry was
 * written. doUnzip calls unZipFile, which opens the archive and hands each entry to unzipEntry.
 * setCopyLarge must be called before doUnzip to pick the copy routine used for file contents.
 */
package mivavo.lib.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipTask {
	
	final static String TAG = "mivavo.lib.common.UnZipTask";
	
	final String zipFilePath;
	final String destinationFolder;
	Context context;
		
	boolean copyLarge = false;
	
	public UnZipTask(Context context, String zipString, String folderExtract) {
		destinationFolder = folderExtract;
		zipFilePath = zipString;
		this.context = context;
	}
	
	public void setCopyLarge(boolean select){
		copyLarge = select;
	}
	
	public boolean doUnzip(){
		
		return unZipFile(zipFilePath, destinationFolder);
	}
		
	private boolean unZipFile(String zipPath,String destinationPath) {		
						
    	boolean success = true;
    	
    	if(zipPath == null) return false;
    	
    	File zipFile = new File(zipPath);    
    	
    	ZipFile zip = null;
    	try {
    		zip = new ZipFile(zipFile);
		} catch (Exception e) {
			return false;
		}
    	
    	for (Enumeration<? extends ZipEntry> i = zip.entries(); i
				.hasMoreElements();) {

			ZipEntry zipEntry = i.nextElement();
			// Because && short-circuits, once one entry fails the remaining entries are not
			// extracted and the result stays false.
			success = success && unzipEntry(zip, zipEntry, destinationPath);
		}

		try {
			zip.close();
		} catch (IOException e) {
		}

		System.gc();

		return success;
	}

	private boolean unzipEntry(ZipFile zip, ZipEntry targetEntry, String destinationPath){
				
		boolean success = true;  
		
		try {
			
			//Avoid zip path traversal
			String basePath = new File(destinationPath, "").getCanonicalPath();
			String destPath = new File(destinationPath, targetEntry.getName()).getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// Rejects entries whose canonical path leaves the destination: with destination
			// /data/out, an entry named ../x resolves to /data/x and lacks the prefix /data/out/.
			// The separator is added to the prefix so that a sibling such as /data/outer is not
			// accepted.
			if (!destPath.equals(basePath) && !destPath.startsWith(basePrefix)) {
				return false;
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		}
    	
    	//If this is a folder, we implement a mkdir command, and return 
    	if (targetEntry.isDirectory()) {
    		
			File folder = new File(destinationPath, targetEntry.getName());
			// A directory entry counts as a success if the folder already exists or can be
			// created.
			if(folder.exists()) return true;
			else return folder.mkdirs();
		}

		// Open input / output streams
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		
		File temp = new File(destinationPath, targetEntry.getName());
		// Creates missing parent folders, because a file entry may come before its directory entry
		// or have none.
		if(!temp.getParentFile().exists()) temp.getParentFile().mkdirs();
		
		try {
			input = new BufferedInputStream(zip.getInputStream(targetEntry), 64 * 1024);
		} catch (Exception e) {
			success = false;
		}

		try {
			output = new BufferedOutputStream(new FileOutputStream(temp), 64 * 1024);
			// The flag from setCopyLarge picks IOUtils.copyLarge, which counts bytes as a long,
			// over IOUtils.copy.
			if(copyLarge) IOUtils.copyLarge(input, output);
			else IOUtils.copy(input, output);
			
			output.flush();
		} catch (Exception e) {
			success = false;
		}

		// Close all of the streams we've used.
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
			}
		}
		
		// A partly written file is deleted on failure. The result is whether the output file
		// exists, so it is true after a failure only if the delete did not succeed.
		if(!success) temp.delete();
		
		return temp.exists();
    }	 	         
	
}
