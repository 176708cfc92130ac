/*
 * Shows a confirmation dialog with a title, a message built from a name, and cancel and ok
 * buttons, reached through a lazily created shared instance that holds no other state.
 */
package com.code.popchat.utils;

import android.app.Activity;

import com.code.popchat.R;
import com.code.popchat.view.dialog.NewGeneralDialog;

public class ShowDialogUtils {
    private static ShowDialogUtils showDialogUtils;

    public static ShowDialogUtils getInstance() {
        if (showDialogUtils == null) {
            synchronized (ShowDialogUtils.class) {
                if (showDialogUtils == null) {
                    showDialogUtils = new ShowDialogUtils();
                }
            }
        }
        return showDialogUtils;
    }

    /**
     * The activity supplies both the dialog's window and its strings, so it must still be running
     * when this is called.
     */
    public void showDialog(Activity activity, String title, String yourName, int id) {
        //Diamond tip 钻石计费提醒框
        NewGeneralDialog newGeneralDialog = new NewGeneralDialog(activity, false);
        newGeneralDialog.show();
        newGeneralDialog.hideTitleIcon(true);
        newGeneralDialog.setTitleIcon(R.mipmap.diamond_litter);
        newGeneralDialog.setTitle(title);
        // yourName is the only argument to String.format, so it fills the first placeholder of the
        // call_pay_content string.
        newGeneralDialog.setContent(String.format(activity.getString(R.string.call_pay_content), yourName));
        newGeneralDialog.setCancelTxt(activity.getString(R.string.cancel));
        newGeneralDialog.setOkTxt(activity.getString(R.string.ok));
        newGeneralDialog.setOnGeneralDialogListener(new NewGeneralDialog.OnGeneralDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onEnsure() {

            }
        });
    }
}
