/*
 * Callback reporting the position of a selected item.
 */
package com.bridaria.ringstudio.utils;

public interface OnSelectedItemListener {
    public void onSelectedItem(int position);
}
