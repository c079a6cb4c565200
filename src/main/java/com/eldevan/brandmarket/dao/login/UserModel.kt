/*
 * Holds a user's account fields, all nullable. UserManager.setUserData copies each one into
 * preferences, storing a blank string, or a default type, when a field is null.
 */
package com.eldevan.brandmarket.dao.login

import java.io.Serializable

class UserModel : Serializable {
    var user_profile : String? = null
    var user_email : String?= null
    var user_link : String?= null
    var user_type : String?= null
    var exp_date : String?= null
    var pos_cur : String?= null
    var mobile : String?= null
    var ps : String?= null

    var mcode : String?= null
    var sp_code : String?= null
    var sp_name : String?= null
    var upa_code : String?= null
    var upa_name : String?= null
    var name_t : String?= null
    var pos_cur2 : String? = null

}
