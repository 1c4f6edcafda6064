// Stand-in for com.contrarywind.listener.OnItemSelectedListener (Android-PickerView WheelView, not served by
// any registry): told the index of the item a WheelView settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
