// Stand-in for the date picker library's wheel adapter type: the items a wheel scrolls through.
package com.example.datepicker.adapter;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The text shown for one item, or null for an index out of range. */
    CharSequence getItemText(int index);
}
