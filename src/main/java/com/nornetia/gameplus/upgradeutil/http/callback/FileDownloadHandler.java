package com.nornetia.gameplus.upgradeutil.http.callback;

import android.text.TextUtils;

import com.nornetia.gameplus.upgradeutil.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Stateless; every call gets the file, flags and callback it needs as arguments.
 */
public class FileDownloadHandler {
	public FileDownloadHandler() {
	}
	
	/**
	 * Writes the entity to target; once the download completes the file is renamed to responseFileName if one is given.
	 * A cancelled download returns the partial file unrenamed.
	 */
	public File handleEntity(HttpEntity entity, RequestCallBackHandler callBackHandler, String target, boolean isResume, String responseFileName) throws IOException {
		if (entity == null || TextUtils.isEmpty(target)) {
			return null;
		}

		File targetFile = new File(target);
		if (!targetFile.exists()) {
			File dir = targetFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			targetFile.createNewFile();
		}

		long current = 0;
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			if (isResume) {
				current = targetFile.length();
				// Appends after the existing bytes; the other branch truncates the file.
				fileOutputStream = new FileOutputStream(target, true);
			} else {
				fileOutputStream = new FileOutputStream(target);
			}

			// Resumed progress counts the bytes already on disk. With 1000 bytes on disk and
			// content length 4000, total is 5000 and current starts at 1000. An unknown content
			// length (-1) gives a total of -1.
			long total = entity.getContentLength() < 0 ? -1 : entity.getContentLength() + current;
			// A false return cancels; the file is returned as is and never renamed.
			if (callBackHandler != null && !callBackHandler.updateProgress(total, current, true)) {
				return targetFile;
			}

			inputStream = entity.getContent();
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			int len;
			byte[] buffer = new byte[4096];
			while ((len = bis.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
				current += len;
				if (callBackHandler != null && !callBackHandler.updateProgress(total, current, false)) {
					return targetFile;
				}
			}

			fileOutputStream.flush();
			if (callBackHandler != null) {
				callBackHandler.updateProgress(total, current, true);
			}

		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}

		if (targetFile.exists() && !TextUtils.isEmpty(responseFileName)) {
			// getName drops any directory part, so the rename stays in the target's directory.
			String fileName = new File(responseFileName).getName();
			if (isPlainFileName(fileName)) {
				File newFile = new File(targetFile.getParent(), fileName);
				// Prefixes the current time until the name is unused, so an existing file is never
				// overwritten.
				while (newFile.exists()) {
					newFile = new File(targetFile.getParent(), System.currentTimeMillis() + fileName);
				}

				// A failed rename keeps the downloaded file under its target name and returns
				// that.
				if (targetFile.renameTo(newFile)) {
					targetFile = newFile;
				}
			}
		}

		return targetFile;
	}

	private static boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name);
	}
}
