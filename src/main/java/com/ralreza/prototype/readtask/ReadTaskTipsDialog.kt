/*
 * Shows a tips dialog with two buttons. A click on either one passes the clicked view to the
 * listener given to show, then dismisses the dialog.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.haixingkx.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_task_tips
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)

    }

    /**
     * Set only through show and not kept in arguments, so a dialog the system recreates has no
     * listener and a click only dismisses it.
     */
    private var listener: ((View) -> Unit)? = null

    override fun onClick(v: View) {
        // The listener runs before dismiss and can check v.id to tell btn1 from btn2.
        listener?.invoke(v)
        dismiss()
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: ((View) -> Unit)) {
            val f = ReadTaskTipsDialog()
            f.listener = listener
            f.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }
}
