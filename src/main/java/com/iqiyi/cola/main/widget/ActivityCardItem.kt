/*
 * Shows one module as a vertical, horizontally centred tile with an icon over a title, and handles
 * taps on it. The constructor inflates the layout and installs the click listener once, and bind
 * stores the module and fills the views. A tap sends a click pingback carrying the module's
 * deliver value. If the user is logged in, it then hands the module's actionType and param to
 * jumpFromType; otherwise it calls PassportFacade.initWithContext.
 */
package com.iqiyi.cola.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.api.model.NewModule
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.jumpFromType

class ActivityCardItem: LinearLayout {
    private lateinit var itemIcon: ImageView
    private lateinit var itemName: TextView

    /**
     * bind must run before the view can be tapped, because the click listener reads this lateinit
     * field.
     */
    private lateinit var newModule: NewModule
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int): super(context, attributeSet, defStyle) {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        initView(context)
    }


    private fun initView(context: Context) {
        // The layout is inflated with this LinearLayout as its root, so the icon and name views
        // found next are its children.
        LayoutInflater.from(context).inflate(R.layout.activity_card_item, this)
        itemIcon = findViewById(R.id.item_icon)
        itemName = findViewById(R.id.item_name)


        setOnClickListener {
            //点击上报
            PingbackManager2.send(
                PingbackManager2.buildPingback(
                    type = "20",
                    map = mapOf(
                        "rpage" to "colaindex",
                        "t" to "20",
                        "block" to "Colaindex_function",
                        "position" to "0",
                        "rseat" to "${newModule.deliver}"
                    )
                )
            )
            // The pingback above is sent on every tap, whether or not the user is logged in.
            if(PassportFacade.isLoggedIn()) {
                this.jumpFromType(newModule.actionType, newModule.param)
            } else {
                PassportFacade.initWithContext(context)
            }
        }
    }

    fun bind(newModule: NewModule) {
        this.newModule = newModule
        //加载文字, 图片
        GlideApp.with(itemIcon)
            .load(newModule.picUrl)
            .into(itemIcon)
        itemName.text = newModule.title
    }
}
