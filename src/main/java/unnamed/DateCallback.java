/*
 * Callback that receives one chosen Date through onDateSelected.
 */
package unnamed;

import java.util.Date;

public interface DateCallback {

    void onDateSelected(Date date);
}
