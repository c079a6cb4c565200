/*
 * Plain holder of login request fields, each a non-null string that starts empty, so unset fields
 * stay blank.
 */
package com.eldevan.brandmarket.dao.login

class LoginBodyModel {
    var app : String = ""
    var id : String = ""
    var email : String = ""
    var token : String = ""
    var type : String = ""
    var name : String = ""
    var pictureURL : String  = ""
    var age : String  = ""
    var about_me : String = ""
    var other : String = ""
    var time : String  = ""
    var link : String = ""
}
