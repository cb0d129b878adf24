package com.nornera.android.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

  /**
   * Static helpers only; not meant to be instantiated.
   */
  private ZipUtil() {

  }

  /**
   * Extracting the inStream content into the selected folder.
   *
   * @param inStream     the zip content
   * @param dirToExtract the folder to extract into, created if missing
   * @throws IOException if reading the zip or writing a file fails; files written so far are kept
   */
  public static void extractZip(
          InputStream inStream,
          File dirToExtract
  ) throws IOException {
    if (!dirToExtract.exists()) {
      dirToExtract.mkdirs();
    }
    ZipInputStream zis = new ZipInputStream(inStream);
    FileOutputStream fOutput = null;
    try {
      ZipEntry ze;
      // An IOException stops extraction and reaches the caller; files written so far are kept.
      while ((ze = zis.getNextEntry()) != null) {
        if (ze.isDirectory()) {
          File dir = new File(dirToExtract, ze.getName());
          dir.mkdirs();
          continue;
        }

        // Example: with folder /a, the entry ../b resolves to /b and fails the check below. The
        // trailing separator also stops a sibling such as /ab from passing for /a.
        File file = new File(dirToExtract, ze.getName());
        // Skip entries that would be written outside the target folder
        if (!file.getCanonicalPath().startsWith(dirToExtract.getCanonicalPath() + File.separator)) {
          continue;
        }
        file.getParentFile().mkdirs();
        // An existing file with the same name is overwritten.
        fOutput = new FileOutputStream(file);
        StreamHelper.copy(zis, fOutput);
        fOutput.close();
      }
    } finally {
      try {
        if (fOutput != null) {
          fOutput.close();
        }
        // Closing the ZipInputStream also closes inStream.
        zis.close();
      } catch (IOException e) {
        // Nothing to do
      }
    }
  }

  /**
   * Compresses with ZipOutputStream the base file into the selected out stream.
   *
   * @param base      the file or folder to compress
   * @param outStream the stream to write the zip content to
   * @throws IOException if reading a file or writing the zip fails
   */
  public static void compressToZip(
          File base,
          OutputStream outStream
  ) throws IOException {
    ZipOutputStream zip = new ZipOutputStream(outStream);
    FileInputStream fi = null;

    try {
      if (base.isDirectory()) {
        // Entry names start with the folder's own name, e.g. folder logs containing a.txt gives
        // logs/a.txt.
        addFilesToZip(base.getName(), base, zip, fi);
      } else {
        zip.putNextEntry(new ZipEntry(base.getName()));
        fi = new FileInputStream(base);
        try {
          StreamHelper.copy(fi, zip);
        } finally {
          fi.close();
        }
        zip.closeEntry();
      }
    } finally {
      // Closing the ZipOutputStream writes the zip's central directory and also closes
      // outStream.
      zip.close();
    }
  }

  private static void addFilesToZip(
          String path,
          File srcFolder,
          ZipOutputStream zip,
          FileInputStream fi
  ) throws IOException {
    for (File file : srcFolder.listFiles()) {
      if (file.isDirectory()) {
        String innerPath = path + File.separator + file.getName();
        // Directory entries end with the separator and are added even when empty, so extraction
        // recreates empty folders.
        zip.putNextEntry(new ZipEntry(innerPath + File.separator));
        zip.closeEntry();
        addFilesToZip(innerPath, file, zip, fi);
      } else {
        zip.putNextEntry(new ZipEntry(path + File.separator + file.getName()));
        fi = new FileInputStream(file);
        try {
          StreamHelper.copy(fi, zip);
        } finally {
          fi.close();
        }
        zip.closeEntry();
      }
    }
  }

}
