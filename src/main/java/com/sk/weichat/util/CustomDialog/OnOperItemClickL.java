/*
 * An item-click callback that takes the same arguments as AdapterView.OnItemClickListener.
 */
package com.sk.weichat.util.CustomDialog;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
