/*
 * Keeps the signed-in user's profile in shared preferences through SharePrefManager, one string
 * per key. Every property read or write goes straight to storage, with no in-memory copy.
 * setUserData fills all keys from a UserModel, isLogin treats a non-empty id as signed in, and
 * logout wipes the preferences plus the persisted HTTP cookies.
 */
package com.eldevan.brandmarket.manager

import android.text.TextUtils

import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.modules.login.USERTYPE
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object UserManager {

    /**
     * Depends only on id, which setUserData takes from UserModel.mcode. For example, mcode "A12"
     * stores id "A12" and this returns true, while a model with no mcode stores "" and reads as
     * logged out.
     */
    fun isLogin(): Boolean = !TextUtils.isEmpty(id)

    //user
    private var SHAREPREF_ID: String
    private var SHAREPREF_NAME: String
    private var SHAREPREF_PROFILEURL: String
    private var SHAREPREF_EMAIL: String
    private var SHAREPREF_LINK: String
    private var SHAREPREF_TYPE: String
    private var SHAREPREF_EXPDATE: String
    private var SHAREPREF_POSCUR : String
    private var SHAREPREF_POSCUR2 : String
    private var SHAREPREF_MOBILE :String
    private var SHAREPREF_SPCODE :String
    private var SHAREPREF_SPNAME :String
    private var SHAREPREF_UPACODE :String
    private var SHAREPREF_UPANAME :String
    private var SHAREPREF_PS :String

    /**
     * These strings are the stored preference keys; renaming one leaves values saved under the old
     * key unreadable by the matching property.
     */
    init {
        SHAREPREF_ID = "id"
        SHAREPREF_NAME = "name"
        SHAREPREF_PROFILEURL = "profileurl"
        SHAREPREF_EMAIL = "email"
        SHAREPREF_LINK = "link"
        SHAREPREF_TYPE = "type"
        SHAREPREF_EXPDATE = "expdate"
        SHAREPREF_POSCUR = "poscur"
        SHAREPREF_POSCUR2 = "poscur2"
        SHAREPREF_MOBILE = "mobile"
        SHAREPREF_SPCODE = "spcode"
        SHAREPREF_SPNAME = "spname"
        SHAREPREF_UPACODE = "upacode"
        SHAREPREF_UPANAME = "upaname"
        SHAREPREF_PS = "ps"
    }

    //user
    var id: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_ID)
        set(id) = SharePrefManager.getInstance().putString(SHAREPREF_ID, id)

    //user
    var name: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_NAME)
        set(name) = SharePrefManager.getInstance().putString(SHAREPREF_NAME, name)

    //user
    var profileURL: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_PROFILEURL)
        set(profileURL) = SharePrefManager.getInstance().putString(SHAREPREF_PROFILEURL, profileURL)

    //user
    var email: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_EMAIL)
        set(email) = SharePrefManager.getInstance().putString(SHAREPREF_EMAIL, email)

    //user
    var link: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_LINK)
        set(link) = SharePrefManager.getInstance().putString(SHAREPREF_LINK, link)

    //user
    var type: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_TYPE)
        set(type) = SharePrefManager.getInstance().putString(SHAREPREF_TYPE, type)

    //user
    var expdate: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_EXPDATE)
        set(expdate) = SharePrefManager.getInstance().putString(SHAREPREF_EXPDATE, expdate)

    //user
    var poscur: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_POSCUR)
        set(poscur) = SharePrefManager.getInstance().putString(SHAREPREF_POSCUR, poscur)

    //user
    var poscur2: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_POSCUR2)
        set(poscur2) = SharePrefManager.getInstance().putString(SHAREPREF_POSCUR2, poscur2)

    //user
    var mobile: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_MOBILE)
        set(mobile) = SharePrefManager.getInstance().putString(SHAREPREF_MOBILE, mobile)

    //user
    var spcode: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_SPCODE)
        set(spcode) = SharePrefManager.getInstance().putString(SHAREPREF_SPCODE, spcode)

    //user
    var spname: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_SPNAME)
        set(spname) = SharePrefManager.getInstance().putString(SHAREPREF_SPNAME, spname)

    //user
    var upacode: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_UPACODE)
        set(upacode) = SharePrefManager.getInstance().putString(SHAREPREF_UPACODE, upacode)

    //user
    var upaname: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_UPANAME)
        set(upaname) = SharePrefManager.getInstance().putString(SHAREPREF_UPANAME, upaname)

    //user
    var PS: String
        get() = SharePrefManager.getInstance().getString(SHAREPREF_PS)
        set(ps) = SharePrefManager.getInstance().putString(SHAREPREF_PS, ps)


    //User
    fun setUserData(userModel: UserModel?) {
        // Each assignment runs a setter that writes one preference, so this makes fifteen separate
        // writes. A null userModel sets every key to an empty string except type.
        id = userModel?.mcode ?: ""
        // The display name comes from name_t.
        name = userModel?.name_t ?: ""
        profileURL = userModel?.user_profile ?: ""
        email = userModel?.user_email ?: ""
        link = userModel?.user_link ?: ""
        // type never stays blank: a null model or a null user_type stores USERTYPE.Normalperson as
        // text.
        type = userModel?.user_type ?: USERTYPE.Normalperson.toString()
        expdate = userModel?.exp_date ?: ""
        // pos_cur and pos_cur2 go to separate keys, poscur and poscur2.
        poscur = userModel?.pos_cur ?: ""
        poscur2 = userModel?.pos_cur2 ?: ""
        mobile = userModel?.mobile ?: ""
        spcode = userModel?.sp_code ?: ""
        spname = userModel?.sp_name ?: ""
        upacode = userModel?.upa_code ?: ""
        upaname = userModel?.upa_name ?: ""
        PS = userModel?.ps ?: ""
    }

    fun logout() {
        // Clears the preferences that SharePrefManager keeps, which back every property here.
        SharePrefManager.getInstance().clearSharePreferences()
        // Builds a fresh jar over SharedPrefsCookiePersistor storage. Its clear() empties the new
        // cache and removes the cookies that the persistor has stored for the app context.
        val cookieCache = SetCookieCache()
        // The persistor needs a Context to open its preferences; the application context avoids
        // holding on to an activity.
        val appContext = ContexterManager.getInstance().applicationContext
        val cookiePersistor = SharedPrefsCookiePersistor(appContext)
        val cookieJar = PersistentCookieJar(cookieCache, cookiePersistor)
        cookieJar.clear()
    }

}
