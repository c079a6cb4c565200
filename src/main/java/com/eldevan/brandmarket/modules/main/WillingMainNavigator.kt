package com.eldevan.brandmarket.modules.main

/**
 * What the fragments ask of their host activity; BaseActivity implements it.
 */
interface WillingMainNavigator {
    fun openItemNavigation(position: Int)
    fun openProfile(id: String)
    fun shareSystem(url: String)
    fun showToastMessage(res: String)
    fun showToastMessage(res: Int)
}
