/*
 * Declares a fragment that overrides no lifecycle method; newInstance only packs two strings into
 * its arguments bundle under ARG_PARAM1 and ARG_PARAM2.
 */
package com.eldevan.brandmarket.modules.profile

import android.os.Bundle
import com.eldevan.brandmarket.common.BaseFragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Created by MainActivity and not yet shown on any tab.
 */
class ProfileFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProfileFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
