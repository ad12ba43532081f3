package crystal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Zips everything inside folder into zipFile, with entry names relative to folder. The direct
	 * children of folder named in excludes are left out, and so is zipFile itself.
	 */
	public static void zip(File folder, File zipFile, String[] excludes) throws IOException {
		List<String> excluded = excludes == null ? Arrays.<String> asList() : Arrays.asList(excludes);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!excluded.contains(file.getName()))
						add(zos, file, file.getName(), zipFile);
				}
			}
		} finally {
			zos.close();
		}
	}

	private static void add(ZipOutputStream zos, File file, String name, File zipFile) throws IOException {
		if (file.isDirectory()) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					add(zos, child, name + "/" + child.getName(), zipFile);
				}
			}
		} else if (!file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
			zos.putNextEntry(new ZipEntry(name));
			copy(file, zos);
			zos.closeEntry();
		}
	}

	/**
	 * Writes the file's bytes to out; out stays open.
	 */
	public static void copy(File file, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}
}
