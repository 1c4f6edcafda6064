/*
 * Runnable that records one reconnection at the given timestamp through DisconnectStatsSP. Any
 * exception is logged and swallowed, so it never escapes to the executing thread.
 */
package unnamed;

import android.content.Context;

/**
 * 记录一次重连事件
 */
public class StatsDisconnectTask implements Runnable {
  public final Context context;
  public final long timestamp;

  public StatsDisconnectTask(Context context, long timestamp) {
    this.context = context;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    try {
      DisconnectStatsSP.onReconnection(context, timestamp);
    } catch (Exception e) {
      PushLog.log("DisconnectStatsSP onReconnection exception: " + e.getMessage());
    }
  }

}
