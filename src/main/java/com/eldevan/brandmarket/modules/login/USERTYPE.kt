/*
 * Lists the three member kinds, with Normalperson as the login default.
 */
package com.eldevan.brandmarket.modules.login

enum class USERTYPE {
    Shopkeeper, Salesperson, Normalperson
}
