package com.tellato.cutandpaste.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Class Name        : RecycleUtils
 * Description       : 종료된 화면의 드로어블을 놓아 메모리를 돌려준다
 */

public class RecycleUtils {

    /**
     * Walks the view tree and drops every background and image drawable.
     */
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            // AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
