/*
 * Shows a two-choice dialog that switches a stored release flag between the production and
 * production-gray labels. The current choice is read from BlueGreenEnvPrefs when the view is
 * built, and each later selection is written straight back through the same singleton.
 */
package com.iqiyi.cola

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.iqiyi.dialog.BaseDialogFragment

class BlueGreenEnvDialog : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_blue_or_green_env, container)
        val onRB = view.findViewById<RadioButton>(R.id.onRB)!!
        val offRB = view.findViewById<RadioButton>(R.id.offRB)!!
        // The labels are set here in code, so they replace whatever text the layout gives these
        // buttons.
        onRB.text = "正式环境"
        offRB.text = "正式环境Gray"
        val switchRG = view.findViewById<RadioGroup>(R.id.switchRG)!!
        // The flag defaults to true, so on first use the onRB button is selected.
        val isRelease = BlueGreenEnvPrefs.getInstance(inflater.context.applicationContext).isRelease()
        if (isRelease){
            switchRG.check(R.id.onRB)
        }else{
            switchRG.check(R.id.offRB)
        }
        // The listener is attached only after the initial check, so showing the dialog never
        // writes the stored flag; only a user's change does.
        switchRG.setOnCheckedChangeListener { group, checkId ->
            if (checkId == R.id.onRB) {
                BlueGreenEnvPrefs.getInstance(group.context.applicationContext)
                        .setRelease(true)
            } else if (checkId == R.id.offRB) {
                BlueGreenEnvPrefs.getInstance(group.context.applicationContext)
                        .setRelease(false)
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
