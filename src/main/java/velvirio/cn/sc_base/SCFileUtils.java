/*
 * Static file helpers for the app: choosing a storage directory named by package under a velvirio
 * folder, creating directories and files, copying, renaming, listing one directory level, and
 * reading or writing whole text files. Failures come back as false or null return values plus log
 * lines rather than thrown exceptions, so callers must check results. The methods share no state,
 * and each takes paths as strings or File objects and works on them directly.
 */
package velvirio.cn.sc_base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class SCFileUtils {

  private static final String TAG = "SCFileUtils";

  /**
   * 目标目录 绑定包名的目录
   *
   * @param context
   *
   * @return
   */
  public static String bindAppPacketToPath(Context context) {
    File rootPath = null;
    // From Android Q the app-specific external directory is used, and older versions use the
    // shared external storage root; either way the result is root/velvirio/packageName.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      rootPath = context.getExternalFilesDir("");
    } else {
      rootPath = Environment.getExternalStorageDirectory();
    }
    if (rootPath == null)
      return null;
    File dir = new File(rootPath + File.separator + "velvirio");
    // Each level returns null if it is missing and cannot be created, so a non-null result names a
    // path that exists.
    if (!dir.exists() && !dir.mkdirs())
      return null;
    dir = new File(dir + File.separator + context.getPackageName());
    if (dir.exists() || dir.mkdir())
      return dir.getAbsolutePath();
    else return null;
  }

  /**
   * 创建目录，如果中间目录不存在，会一并创建
   *
   * @param path
   * @param name
   *
   * @return
   */
  public static boolean createDir(String path, String name) {
    return createDir(new File(path, name));
  }

  public static boolean createDir(File dir) {
    // An existing path counts as success without creating anything; mkdirs also builds any missing
    // parent directories.
    if (!dir.exists()) {
      return dir.mkdirs();
    }
    Log.w(TAG, "dir exits. name " + dir.getAbsolutePath());
    return true;
  }

  public static boolean createFile(String path, String name) {
    File dstFile = new File(path, name);
    // Parent directories are created first so createNewFile does not fail on a missing folder.
    if (!dstFile.getParentFile().exists()) {
      if (!createDir(dstFile.getParentFile()))
        return false;  //未成功创建中间目录
    }
    if (!dstFile.exists()) {
      try {
        return dstFile.createNewFile();
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
        e.printStackTrace();
        return false;
      }
    } else {
      // An existing file is left untouched and still reported as success.
      Log.w(TAG, "file exits. name " + path + "/" + name);
    }
    return true;
  }

  public static boolean createFile(File file) {
    // Delegates by splitting the File into its parent's absolute path and its name.
    return createFile(file.getParentFile().getAbsolutePath(), file.getName());
  }


  //从srcPath文件中，copy内容到destPath目录下名为destName的文件中
  public static boolean copyFile(Context context, String srcPath, String destPath, String destName, boolean deleteIfExists) {

    File srcFile = new File(srcPath);

    InputStream in = null;
    OutputStream out = null;
    // The source must exist and be a regular file; a directory is rejected.
    if (!srcFile.exists()) {
      Log.e(TAG, "file is not exists. name : " + srcPath);
      return false;
    }
    if (!srcFile.isFile()) {
      Log.e(TAG, "this is a dir. src path : " + srcPath);
      return false;
    }

    File dstFile = new File(destPath + File.separator + destName);
    // With deleteIfExists the target is removed first, and a failed delete aborts the copy;
    // without it the existing target is opened below and overwritten from the start.
    if (dstFile.exists()) {
      if (deleteIfExists) {
        Log.i(TAG, "starting delete dst file. path : " + dstFile.getAbsolutePath());
        if (!dstFile.delete()) {
          Log.e(TAG, "delete dst file failed. path : " + dstFile.getAbsolutePath());
          return false;
        } else {
          Log.i(TAG, "delete dst file success");
        }
      }
    } else {
      // Missing parent directories of a new target are created before writing.
      if (!dstFile.getParentFile().exists()) {
        if (!dstFile.getParentFile().mkdirs()) {
          Log.e(TAG, "failed to create destFile. path : " + dstFile.getAbsolutePath());
          return false;
        }
      }
    }
    byte[] buffer = new byte[1024];
    int length;
    try {
      in = new FileInputStream(srcFile);
      out = new FileOutputStream(dstFile);
      // Copies in 1024-byte chunks until read returns -1, writing only length bytes so the final
      // partial chunk is not padded.
      while ((length = in.read(buffer)) != -1) {
        out.write(buffer, 0, length);
      }
    } catch (FileNotFoundException e) {
      Log.e(TAG, e.getMessage());
      return false;
    } catch (Throwable e) {
      // Any other failure during the copy also returns false; the finally block closes both
      // streams in every case.
      return false;
    } finally {
      try {
        if (in != null) in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * 重命名文件 -- 不包含目录
   *
   * @param context    --调用方Act
   * @param srcPath    --源文件路径
   * @param newAllPath --新的文件名
   * @return --是否命名成功
   */
  public static boolean reNameFile(Context context, String srcPath, String newAllPath) {
    File srcFile = new File(srcPath);
    // newAllPath is joined to the source's parent directory, so the file keeps its folder and only
    // its name changes.
    File dstFile = new File(srcFile.getParent() + File.separator + newAllPath);
    if (!srcFile.exists() || !srcFile.isFile()) {
      Log.e(TAG, "renameFile  failed because file not exist or is not aFile");
      return false;//源文件不存在或源文件不是文件直接返回不成功
    }
    // An existing target is never replaced; otherwise the result of renameTo is returned.
    if (dstFile.exists()) {
      Log.e(TAG, "dstFile is exist");
      return false; //已存在文件
    }
    return srcFile.renameTo(dstFile);
  }

  /**
   * 获取拉取路径目录下的文件
   *
   * @param context       --调用方
   * @param fileDirArr    --返回文件集合
   * @param fileRootPaths --文件根路径
   */
  public static boolean getCurrentDirFiles(Context context, ArrayList<File> fileDirArr, String fileRootPaths) {
    if (fileDirArr == null) {
      Log.e(TAG, "list is null");
      return false;
    }
    // The caller's list is cleared in place, so it is left empty even when the checks below fail.
    fileDirArr.clear();//不会重新指向数组地址，而是清空列表.
    File fileDir = new File(fileRootPaths);
    if (!fileDir.exists() || fileDir.isFile()) {
      Log.e(TAG, "fileDir is not a dir");
      return false;
    }
    // Only direct children are listed, in the order listFiles returns them; subdirectories appear
    // as entries but their contents are not read.
    File[] files = fileDir.listFiles();//只列出当前一层的文件和文件夹
    if (files == null) {
      Log.e(TAG, "failed to list fileDir. path : " + fileRootPaths);
      return false;
    }
    fileDirArr.addAll(Arrays.asList(files));
    return true;
  }

  /**
   * 向文件追加内容
   *
   * @param url
   * @param content
   */
  public static void appendContentToFile(String url, String content) {
    try {
      // true opens the file in append mode; the text is written in the platform default charset,
      // while getContentFromFile reads as UTF-8.
      FileWriter fileWriter = new FileWriter(url, true);
      try {
        fileWriter.write(content);
      } finally {
        fileWriter.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 清除已存在的内容然后写入
   *
   * @param url
   * @param content
   */
  public static void overlayContentToFile(String url, String content) {
    try {
      // false truncates the file before writing; a missing file is created.
      FileWriter fileWriter = new FileWriter(url, false);
      try {
        fileWriter.write(content);
      } finally {
        fileWriter.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 判断文件是否存在
   *
   * @param path
   *
   * @return
   */
  public static boolean isExits(String path) {
    File file = new File(path);
    return file.exists();
  }

  /**
   * 判断地址是否是文件, 不存在则返回 false
   *
   * @param path
   *
   * @return
   */
  public static boolean isFile(String path) {
    // Returns false both for a missing path and for a directory.
    File file = new File(path);
    return file.isFile();
  }


  /**
   * 获取文件的内容
   *
   * @param path
   *
   * @return
   */
  public static String getContentFromFile(String path) {
    File file = new File(path);
    InputStream instream = null;
    try {
      instream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    String result = null;
    // A file that cannot be opened yields null, which callers can tell apart from the empty string
    // returned for an empty file.
    if (instream == null) {
      Log.e(TAG, "failed to get fileInputStream, fileInputStream is null. path : " + path);
      return result;
    }
    result = getString(instream);
    try {
      instream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  private static String getString(InputStream inputStream) {
    InputStreamReader inputStreamReader = null;
    try {
      inputStreamReader = new InputStreamReader(inputStream, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    if (inputStreamReader == null) {
      Log.e(TAG, "failed to get InputStreamReader, InputStreamReader is null.");
      return null;
    }
    BufferedReader reader = new BufferedReader(inputStreamReader);
    StringBuilder sb = new StringBuilder("");
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        // Each line gets a trailing newline, so line endings become \n and a last line without one
        // gains it: a\r\nb reads as a\nb\n.
        sb.append(line).append("\n");
      }
      inputStreamReader.close();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return sb.toString();
  }
}
