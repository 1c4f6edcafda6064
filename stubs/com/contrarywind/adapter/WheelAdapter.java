// Stand-in for com.contrarywind.adapter.WheelAdapter (Android-PickerView WheelView, not served by any
// registry): the items a WheelView scrolls through.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
