package com.tellato.cutandpaste.container.listener;

import android.view.View;

/**
 * Interface Name     : PhotoboxClickListener
 * Description        : 촬영본화면에서 리스너를 위한 인터페이스
 */

public interface PhotoboxClickListener {
    /**
     * Two callbacks let one listener tell a plain item tap from a star tap.
     */
    void onItemClick(int position, View view);
    void onItemStar(int position, View view);
}
