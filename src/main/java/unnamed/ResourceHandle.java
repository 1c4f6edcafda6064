/*
 * A Closeable whose close does nothing.
 */
package unnamed;

import java.io.Closeable;

public class ResourceHandle implements Closeable {
    @Override
    public void close() {

    }
}
