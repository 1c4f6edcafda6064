/*
 * Refresh header that can also be switched on or off; setEnabledState returns a boolean result.
 */
package unnamed;

public interface ToggleCallback extends RefreshHeader {
    boolean setEnabledState(boolean z);
}
