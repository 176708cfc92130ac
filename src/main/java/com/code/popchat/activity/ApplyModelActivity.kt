/*
 * Shows the model-apply screen and receives MsgService responses while it is alive. onCreate
 * registers this activity under TAG and onDestroy removes it by the same key, so the two calls
 * must stay paired. ResWithData moves to the UI thread before matching state codes.
 */
package com.code.popchat.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import batprotobuf.Modstage
import com.code.popchat.R
import com.code.popchat.service.MsgService

class ApplyModelActivity : AppCompatActivity(), MsgService.ResDataListener {

    companion object {
        const val TAG = "ApplyModelActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_model)

        MsgService.setDataListener(this, TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            // Only responses whose target string names AgoraVideoChatActivity are handled; a null
            // targetImpl turns into the text "null" and is ignored.
            if (targetImpl.toString().contains("AgoraVideoChatActivity")) {
                when (state) {
                    "a8000037" -> {
                    }

                    "a8000039" -> {
                        // Data for this state is cast to Modstage.ModelApply; any other type
                        // throws ClassCastException.
                        val apply = data as Modstage.ModelApply
                    }
                }
            }
        }
    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {

    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }
}
