/*
 * Gives the app a persistent installation code, generated once and stored in private shared
 * preferences so later calls return the same string.
 */
package velvirio.cn.sc_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class InstallCode {
  private static final String _PREF = "_InstallCode";

  /**
   * 请求安装码<br/>
   * 如果本地已存在安装码直接返回, 否则生成并记录本地<br/>
   * 生成方式如下<br/>
   * 1. 检测SERIAL是否是默认值 0123456789ABCDEF<br />
   * 1.1 如果不是使用 Device + SERIAL<br />
   * 1.2 如果是使用UUID<br />
   */
  public static String request(Context context) {
    SharedPreferences pref = context.getSharedPreferences(_PREF, Context.MODE_PRIVATE);
    String code = pref.getString("code", null);
    // A stored value is never regenerated, and commit writes synchronously, so the new code is on
    // disk before request returns.
    if(code == null) {
      code = create();
      SharedPreferences.Editor editor = pref.edit();
      editor.putString("code", code);
      editor.commit();
    }
    return code;
  }

  private static String create() {
    final String defaultSerial = "0123456789ABCDEF";
    // A serial equal to the fixed placeholder, ignoring case, or to Build.UNKNOWN is treated as
    // unusable and replaced by a random UUID; otherwise the code is the device name followed by the serial.
    if(defaultSerial.equalsIgnoreCase(Build.SERIAL) || Build.UNKNOWN.equals(Build.SERIAL)) {
      return UUID.randomUUID().toString();
    } else {
      return Build.DEVICE + Build.SERIAL;
    }
  }

}
