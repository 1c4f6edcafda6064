/*
 * Loads a class through ClassLoaderUtils and calls its static InitEntry(Context) method by
 * reflection. Each failure is logged through PushLog and never thrown.
 */
package unnamed;

import android.content.Context;

import java.lang.reflect.Method;

public class MdidLoader {

  public static volatile boolean hasLoadLibrary = false;

  /**
   * 初始化library，这里只保证最多初始化一次
   */
  public static void initLibrary(Class<?> clazz, Context context) {
    if (!hasLoadLibrary) {
      try {
        // The flag is set before the attempt, so a failing InitEntry call is never retried in this
        // process.
        hasLoadLibrary = true;
        Method method = clazz.getDeclaredMethod("InitEntry", Context.class);
        method.invoke(clazz, context);
      } catch (Throwable t) {
        PushLog.log("mdid:load lib error " + t);
      }
    }
  }

  public static boolean tryInitLibrary(Context context) {
    try {
      Class<?> clazz = ClassLoaderUtils.loadClass(context, "com.bun.miitmdid.core.JLibrary");
      // Returns true once the class is found, even if initLibrary later fails or was already done.
      if (clazz != null) {
        MdidLoader.initLibrary(clazz, context);
        return true;
      }
    } catch (Throwable t) {
      PushLog.log("mdid:check error " + t);
    }
    return false;
  }
}
