/*
 * Keeps the session's users in memory and mirrors them to the BaseApplication.upCatcher store.
 * Reads of the current and main user load from the store only while the cached value is null;
 * setters write or remove the stored key and then update the cache, so the two stay in step. The
 * main user is kept aside so that changeUsers can later log out the current user and make the main
 * user current again. The selected user type falls back to the first permission when the stored
 * one is missing from the list. The selected child lives only in memory and is cleared on logout.
 */
package com.brimeren.dijitalayna.base.session

import android.content.Context
import android.util.Log
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseApplication
import com.quavatra.techlib.utils.AppUtils

object SessionManager {
    private const val TAG = "DA_SessionManager"
    private var mainUserValue: User? = null
    private var currentUserValue: User? = null
    /**
     * The property routes through getMainUser and setMainUser so property access gets the same
     * store logic; the JvmName keeps its JVM accessors from clashing with those explicit methods.
     */
    var mainUser: User?
        @JvmName("mainUserProperty") get() = getMainUser()
        @JvmName("mainUserProperty") set(value) = setMainUser(value)
    var currentUser: User?
        @JvmName("currentUserProperty") get() = getCurrentUser()
        @JvmName("currentUserProperty") set(value) = setCurrentUser(value)
    val lastDemoTcNo: String?
        @JvmName("lastDemoTcNoProperty") get() = getLastDemoTcNo()
    private var selectedUserType: UserType? = null
    private const val _MAIN_USER = "MAIN_USER"
    private const val _USER = "USER"
    private const val _SELECTED_KULLANICI = "SELECTED_KULLANICI"
    private const val _LASTDEMO_TCNO = "lastDemoTcno"
    @get:JvmName("selectedOgrenciProperty") @set:JvmName("selectedOgrenciProperty")
    var selectedOgrenci: StudentOfParent? = null


    /**
     * Acts only when a stored main user has a non-empty tcKimlikNo. logoutUser runs while that
     * main user is still set, so no server logout is sent; then the main user becomes current and
     * its key is removed.
     */
    fun changeUsers() : Boolean{
        if(!getMainUser()?.tcKimlikNo.isNullOrEmpty()){
            logoutUser(BaseApplication.appContext!!)
            setCurrentUser(getMainUser())
            setMainUser(null)
            return true
        }else{
            return false
        }
    }

    fun getCurrentUser(): User? {
        // While nothing is stored, the cache stays null and the store is read again on every call.
        if (currentUserValue == null)
            currentUserValue = BaseApplication.upCatcher.getObject(_USER, User::class.java)
        return currentUserValue
    }

    fun getLastDemoTcNo(): String? {
        return BaseApplication.upCatcher.getString(_LASTDEMO_TCNO, null)
    }

    fun getMainUser(): User? {
        if (mainUserValue == null)
            mainUserValue = BaseApplication.upCatcher.getObject(_MAIN_USER, User::class.java)
        return mainUserValue
    }

    fun getSelectedOgrenci(): StudentOfParent? {
        return selectedOgrenci
    }

    fun getSelectedUserType(): UserType? {
        // For example, with a stored type X and permissions [A, B], the result is A; this fallback
        // is returned but not saved. With an empty or null permission list, the stored value is
        // returned as is, possibly null.
        var result = selectedUserType ?: BaseApplication.upCatcher.getObject(_SELECTED_KULLANICI, UserType::class.java)
        // Fall back to the user's first permission when the stored type is not one of them
        val yetkiler = getCurrentUser()?.yetkiler
        if (yetkiler != null) {
            if (!yetkiler.contains(result) && yetkiler.isNotEmpty()) {
                result = yetkiler[0]
            }
        }
        return result
    }


    fun logoutUser(context: Context?) {
        // The server logout is sent only when no main user is stored and the session token is
        // non-empty; the local user and the selected child are cleared either way.
        if (getCurrentUser() != null && getMainUser() == null && !getCurrentUser()!!.oturum.isNullOrEmpty()) {
            ApiRequests.logoutRequestUser(context)
        }
        setCurrentUser(null)
        selectedOgrenci = null
    }

    fun putLastDemoTcNo(tcno: String?) {
        // A null argument leaves the previously stored number in place.
        if (tcno != null) {
            BaseApplication.upCatcher.putString(_LASTDEMO_TCNO, tcno)
        }
    }

    fun setCurrentUser(user: User?) {
        if (user != null)
            BaseApplication.upCatcher.putObject(_USER, user)
        else
            BaseApplication.upCatcher.remove(_USER)
        currentUserValue = user
    }

    fun setMainUser(user: User?) {
        if (user != null)
            BaseApplication.upCatcher.putObject(_MAIN_USER, user)
        else
            BaseApplication.upCatcher.remove(_MAIN_USER)
        mainUserValue = user
    }

    fun setSelectedOgrenci(selectedOgrenci: StudentOfParent?) {
        SessionManager.selectedOgrenci = selectedOgrenci
    }

    fun setSelectedUserType(userType: UserType?) {
        if (userType != null)
            BaseApplication.upCatcher.putObject(_SELECTED_KULLANICI, userType)
        else
            BaseApplication.upCatcher.remove(_SELECTED_KULLANICI)

        selectedUserType = userType
    }

    /**
     * When the updated user has the same tcKimlikNo as the main user, the main user is dropped,
     * and changeUsers then returns false.
     */
    fun updateUser(user: User?) {
        setCurrentUser(user)
        if (getMainUser() != null && getMainUser()?.tcKimlikNo == user?.tcKimlikNo) {
            setMainUser(null)
        }
    }

    /**
     * The result is never null: when no type is available, it logs out, shows the error dialog and
     * returns a placeholder NONE type with an empty name and an empty list.
     */
    fun getSelectedUserType(context:Context) : UserType{
        val selectedUserType = getSelectedUserType()
        if (selectedUserType == null) {
            AppUtils.writeLog(TAG, "selected kullanici tip null")
            logoutUser(context)
            AppUtils.showDialog(context, "Hata", "Kullanıcınızın yetkisi bulunmamaktadır, çıkış yapılıyor..", false, "Tamam") { res ->
                if (res) {
                    context.startActivity(LoginActivity.GetStartIntent(context))
                }
            }
            return UserType(UserType.NONE,"", listOf())
        }
        else{
            // A VELI type whose user has no children is removed from the user's permissions; the
            // session ends if none remain, and otherwise the first remaining permission is
            // selected.
            if(selectedUserType.idYetkigrup == UserType.VELI){
                val ogrenci = getCurrentUser()?.veliogrenci
                if(ogrenci.isNullOrEmpty()){
                    Log.d(TAG, "velinin öğrencisi yok null")
                    getCurrentUser()?.yetkiler?.remove(selectedUserType)
                    if(getCurrentUser()?.yetkiler?.isEmpty() == true){
                        logoutUser(context)
                        AppUtils.showDialog(context, "Hata", "Kullanıcınıza ait öğrenci bulunmamaktadır, çıkış yapılıyor..", false, "Tamam") { res ->
                            if (res) {
                                context.startActivity(LoginActivity.GetStartIntent(context))
                            }
                        }
                        return UserType(UserType.NONE,"", listOf())
                    }else{
                        setSelectedUserType(getCurrentUser()?.yetkiler?.get(0))
                        // This writes the shortened permission list back to the store, since the
                        // removal above changed only the cached object.
                        updateUser(getCurrentUser())
                        // The non-null assertion relies on setSelectedUserType having just stored
                        // the first remaining permission, which the check above shows exists.
                        return getSelectedUserType()!!
                    }
                }
                else{
                    return selectedUserType
                }
            }
            else{
                return selectedUserType
            }
        }
    }

}
