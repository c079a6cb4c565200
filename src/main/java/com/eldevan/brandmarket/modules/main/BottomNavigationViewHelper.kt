package com.eldevan.brandmarket.modules.main

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

object BottomNavigationViewHelper {

    /**
     * Every tab keeps its label and none shifts when selected.
     */
    fun removeShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
