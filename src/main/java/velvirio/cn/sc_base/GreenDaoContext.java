/*
 * Wraps an Android Context so that database paths resolve to files in the app's external files
 * directory instead of the default database directory. getDatabasePath creates that directory and
 * an empty database file there. Both openOrCreateDatabase overrides open whatever path it returns,
 * so every database opened through this wrapper goes through that lookup.
 */
package velvirio.cn.sc_base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class GreenDaoContext extends ContextWrapper {
  private static final String TAG = "GreenDaoContext";

  /**
   * Kept for getExternalFilesDir; it is the same object passed to the ContextWrapper constructor.
   */
  private Context mContext;

  public GreenDaoContext(Context base) {
    super(base);
    mContext = base;
  }

  /**
   * 获得数据库路径，如果不存在，则创建对象
   *
   * @param name
   */
  @Override
  public File getDatabasePath(String name) {
    File extDir = mContext.getExternalFilesDir(null);
    if (extDir == null) {
      Log.e(TAG, "外部目录不可用");
      return super.getDatabasePath(name);
    }
    String pathPrefix = extDir.getPath();
    // 判断路径是否为空
    if (TextUtils.isEmpty(pathPrefix)) {
      Log.e(TAG, "目录不存在==" + pathPrefix);
      return null;
    }
    File mFile = new File(pathPrefix);
    // 判断目录是否存在，不存在则创建
    if (!mFile.exists()) {
      mFile.mkdirs();
    }
    // 拼接数据库目录与文件路径
    StringBuffer buffer = new StringBuffer();
    buffer.append(mFile.getPath());
    String dbDir = buffer.toString();
    // dbDir is captured before the name is appended, so dbDir is the external files directory and
    // dbPath is that directory plus the database name.
    buffer.append(File.separator).append(name);
    String dbPath = buffer.toString();
    //新建目录
    File dirFile = new File(dbDir);
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }

    Log.e(TAG, "dbDir ==" + dbDir);
    Log.e(TAG, "dbPath ==" + dbPath);
    File file = new File(dbPath);
    //判断文件是否存在，不存在则创建文件
    boolean isFileCreateSuccess = false;
    // An existing file counts as success; otherwise a new empty file is created so SQLite can open
    // it in place.
    if (!file.exists()) {
      try {
        isFileCreateSuccess = file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else
      isFileCreateSuccess = true;
    // If the file cannot be created, the lookup falls back to the wrapped context's normal
    // database path.
    if (isFileCreateSuccess)
      return file;
    else
      return super.getDatabasePath(name);
  }

  /**
   * 重载这个方法，用来打开外部存储上的数据库
   */
  @Override
  public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
    Log.i(TAG, "openOrCreateDatabase 111 name=" + name + " ,mode=" + mode);
    // mode is only logged; the database is opened directly by file path with the given factory.
    return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
  }

  /**
   * 带错误处理器的重载，同样打开外部存储上的数据库
   */
  @Override
  public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
    Log.i(TAG, "openOrCreateDatabase 222 name=" + name + " ,mode=" + mode);
    // Opened by path with the given factory and error handler.
    return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
  }
}
