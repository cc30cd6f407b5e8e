package com.tellato.cutandpaste.container.listener;

import android.view.View;

/**
 * Interface Name     : MainListClickListener
 * Description        : 메인화면에서 리스트 클릭을 위한 리스너 인터페이스
 */

public interface MainListClickListener {
    /**
     * Receives the index of the clicked item and the view that was tapped.
     */
    void onItemClick(int position, View view);
}
