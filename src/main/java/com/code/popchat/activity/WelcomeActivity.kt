/*
 * Launch screen that lets the user in only when the Android version is supported, all listed
 * runtime permissions are granted and the database reports it is ready, then opens either the
 * login page or the main chat page. onCreate registers this activity as the GreenDao upgrade
 * listener. Each onResume checks the version, then the permissions, and calls startApp. startApp,
 * or daoComplete once the database finishes, calls checkLoginState, which waits and chooses a
 * destination from stored flags. isRouted keeps startApp from routing twice, and
 * isPermissionDenied stops repeated prompts while the denial notice is showing.
 */
package com.code.popchat.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.code.data.sql.GreenDaoHelper
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.popchat.R
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.service.MsgService
import com.code.popchat.utils.Utils

class WelcomeActivity : Activity(), GreenDaoHelper.UpGrageListener {

    companion object {
        const val TAG: String = "WelcomeActivity"
        const val MY_PERMISSION_REQUEST_CODE: Int = 10000
        const val MY_PERMISSION_INSTALL_REQUEST_CODE: Int = 10001
        const val ALLOW_INSTALL_RESULT: Int = 399
    }

    /**
     * Zero, so the launches posted by startRegisterActivity and startChatMainActivity run on the
     * handler's next pass with no wait beyond the 1000 ms in checkLoginState.
     */
    private var delayTime: Long = 0

    /**
     * Read from the "from" boolean extra; when true, the screen stays open even if it is not the
     * task root.
     */
    private var from = false

    /**
     * Set by the first startApp that finds the database ready, so later onResume calls do not
     * schedule a second launch.
     */
    private var isRouted = false

    /**
     * Set after a denial and cleared when the notice is dismissed with back; while true, onResume
     * does not show the system prompt again.
     */
    private var isPermissionDenied = false

    private val permissionList = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.READ_PHONE_STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d(TAG,"onCreate is start!")
        super.onCreate(savedInstanceState)
        var mIntent = intent
        if (mIntent != null){
            from = mIntent.getBooleanExtra("from",false)
        }
        // When another activity already sits below this one in its task and the caller did not
        // pass from=true, this screen closes at once and leaves the existing task as it is.
        if (!isTaskRoot && !from){
            LogUtil.d(TAG,"isTaskRoot is true")
            finish()
            return
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.welcome_main)
        // Lets daoComplete run when database setup finishes; startApp and onDestroy remove the
        // listener again.
        GreenDaoHelper.getSingleTon().setUpGrageListener(this)
        SPCommonUtils.getInstance().putWelcomeInit(true)
        SPCommonUtils.getInstance().setNeedAutoLogin(false, TAG)
    }

    /**
     * Runs on every return to the foreground, including after the permission prompt closes. After
     * a denial it does not ask again while the notice is up.
     */
    override fun onResume() {
        super.onResume()
        // On a version that is too old, only the warning dialog is shown, and permissions are
        // neither checked nor requested.
        if (!Utils.getInstance().checkAndroidVersionIsOK()) {
            Utils.getInstance().showAlertDialog(
                this
                , resources.getString(R.string.warning)
                , resources.getString(R.string.low_android_version)
                , this
                , Utils.ALERT_ACTION_ONLY_OK)
            return
        }
        val isAllGranted : Boolean = checkPermissionAllGranted(permissionList)
        LogUtil.d(TAG,"onResume--->isAllGranted:"+isAllGranted)
        if (isAllGranted) {
            startApp()
        } else if (!isPermissionDenied) {
            ActivityCompat.requestPermissions(this, permissionList, MY_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission: String in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            MY_PERMISSION_REQUEST_CODE -> {
                // Starts true, so an empty grantResults array counts as fully granted and goes on
                // to startApp.
                var isAllGranted = true;
                for (grantResult: Int in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    startApp()
                } else {
                    // Set before the notice opens, so the onResume that follows the closed system
                    // prompt does not request again.
                    isPermissionDenied = true
                    showPermissionNotify()
                }
            }
        }
    }

    private fun startApp() {
        // Clears the stored match info on every call, even when routing does not go ahead.
        SPCommonUtils.getInstance().setMatchInfo("")
        val state = GreenDaoHelper.getSingleTon().getInitState()
        LogUtil.d(TAG,"startApp::dao state is: $state")
        // If the database is not ready yet, nothing is routed here, and daoComplete takes over
        // when setup finishes.
        if (state && !isRouted) {
            isRouted = true
            GreenDaoHelper.getSingleTon().removeListener()
            SPCommonUtils.getInstance().setUUID()
            Iapplication.getInstance().clearCache()
            checkLoginState()
        }
    }

    private fun checkLoginState() {
        // After 1000 ms, the flags are read in the handler and not here, so they reflect what is
        // stored at that moment.
        Iapplication.getInstance().getDelyHander().postDelayed(Runnable {
            val whetherToGoOut = SPCommonUtils.getInstance().getWhetherToGoOut()
            val isRegisted = SPCommonUtils.getInstance().getIsRegisted()
            LogUtil.d(TAG,"checkLoginState--->whetherToGoOut:$whetherToGoOut isRegisted:$isRegisted")
            // Registered and not gone out opens the main chat. Registered but gone out, or not
            // registered at all, opens the login page.
            if (isRegisted){
                if (whetherToGoOut) {
                    LogUtil.d(TAG,"checkLoginState go to regist page")
                    startRegisterActivity()
                }  else {
                    startChatMainActivity()
                }
            } else {
                startRegisterActivity()
            }
        }, 1000)

    }

    private fun startRegisterActivity() {
        var intent = Intent(this,HaloLoginActivity::class.java)
        // Code 3 is passed as the "code" extra to HaloLoginActivity.
        intent.putExtra("code",3)
        Iapplication.getInstance().getDelyHander().postDelayed(Runnable {
            AppManager.getAppManager().simpleStartActivity(this,intent)
            AppManager.getAppManager().simpleFinishActivity(this)
            LogUtil.d(TAG,"startRegisterActivity is end!")
            MsgService.closeListener(TAG)
        },delayTime)
    }

    private fun startChatMainActivity() {
        LogUtil.d(TAG,"startChatMainActivity is start!")
        // Entering the main screen marks the user as registered and clears the gone-out flag, so
        // the next launch comes back here.
        SPCommonUtils.getInstance().putIsRegisted(true)
        SPCommonUtils.getInstance().putWhetherToGoOut(false)
        var intent = Intent(this,HaloMainActivity::class.java)
        intent.putExtra("from",2)
        // need_auto_login is sent as true here, while onCreate stored false for the same setting
        // under this screen's tag.
        intent.putExtra("need_auto_login",true)
        Iapplication.getInstance().getDelyHander().postDelayed(Runnable {
            AppManager.getAppManager().simpleStartActivityNotSetFlag(this,intent)
            AppManager.getAppManager().simpleFinishActivityNotSetFlag(this)
            MsgService.closeListener(TAG)
            LogUtil.d(TAG,"startChatMainActivty is end!")
        }, delayTime)
    }

    private fun showPermissionNotify() {
        val builder : AlertDialog.Builder = AlertDialog.Builder(this,R.style.dialog_notify)
        builder.setMessage(resources.getString(R.string.notify_need_permission))
        // Opens this package's app-details settings page in a new task, kept out of history and
        // recents, and then exits the app so the user grants permissions there.
        builder.setPositiveButton(resources.getString(R.string.DO),{dialog,witch ->
            val intent  = Intent()
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.setData(Uri.parse("package:" + packageName))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            AppManager.getAppManager().simpleStartActivity(this,intent)
            AppManager.getAppManager().AppExit(this)
        })
        // Declining the notice exits the whole app.
        builder.setNegativeButton(resources.getString(R.string.Cancel),{dialog,witch ->
            AppManager.getAppManager().AppExit(this)
        })
        // Closed with back, the notice lets the next return to this screen ask again.
        builder.setOnCancelListener { isPermissionDenied = false }
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG,"welcome activity finish")
        // Drops the listener so daoComplete is not called on a destroyed screen.
        GreenDaoHelper.getSingleTon().removeListener()
    }

    override fun daoComplete() {
        LogUtil.d(TAG,"daoComplete")
        // Without every permission, this does nothing, and routing waits for startApp after the
        // grant. Unlike startApp, it does not check or set isRouted.
        if (!checkPermissionAllGranted(permissionList)) {
            return
        }
        SPCommonUtils.getInstance().setUUID()
        Iapplication.getInstance().clearCache()
        checkLoginState()
    }
}
