/*
 * Maps each item's position and data to a layout id and view type.
 */
package com.zenmeno.bracelet.utils.baseadapterhelper;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T data);

    int getViewTypeCount();

    int getItemViewType(int postion, T data);
}
