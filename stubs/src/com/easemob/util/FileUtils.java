// Stand-in for the chat SDK's FileUtils: opens a file in a viewer app (ACTION_VIEW with its MIME type).
package com.easemob.util;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class FileUtils {

	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.startActivity(intent);
	}
}
