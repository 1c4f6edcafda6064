/*
 * Recycles resources either right away or through a main-thread Handler. Work is deferred when the
 * caller asks for main-thread dispatch, or when a recycle is already running.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

/**
 * 资源回收
 */
public class MainThreadRecycler {
    public final Handler handler = new Handler(Looper.getMainLooper(), new RecycleMessageCallback());
    public boolean isRecycling;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized void recycleResource(Resource<?> toRecycle, boolean dispatchResultOnMainThread) {
        // Because the lock is reentrant, a recycle that triggers another recycle on the same
        // thread gets here with isRecycling set. That nested resource is then queued for later
        // instead of being recycled inside the first one.
        if (isRecycling || dispatchResultOnMainThread) {
            handler.obtainMessage(1, toRecycle).sendToTarget();
        } else {
            isRecycling = true;
            toRecycle.recycle();
            isRecycling = false;
        }
    }

    public static final class RecycleMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // Only messages with what == 1 carry a resource; other messages are reported as
            // unhandled.
            if (message.what == 1) {
                Resource<?> resource = (Resource<?>) message.obj;
                resource.recycle();
                return true;
            }
            return false;
        }
    }
}
