package com.telnera.ntm;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class FileUtil {
	
	/**
	 * Turns a document URI of the external storage documents provider (document id such as
	 * "primary:Documents") into the folder's file path.
	 */
	public static String convertUriToFilePath(final Context context, final Uri uri) {
		final String docId = DocumentsContract.getDocumentId(uri);
		final String volume = docId.substring(0, docId.indexOf(':'));
		final String relative = docId.substring(docId.indexOf(':') + 1);
		if ("primary".equalsIgnoreCase(volume)) {
			return Environment.getExternalStorageDirectory() + "/" + relative;
		}
		return "/storage/" + volume + "/" + relative;
	}
}
