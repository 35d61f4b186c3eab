/*
 * Binds system message rows into the item_gold_message layout, with the kind of row fixed by the
 * viewType given at construction. The binder only creates a MessageViewHolder and delegates to its
 * bind. bind colors the row by unread state, loads the sender icon and formats the time. It then
 * reads title and msg from the message's JSON object. The viewType decides how the text is styled
 * (a copyable code span, parsed smileys or plain text). It also decides whether the row gets a
 * click handler that opens a screen or calls jumpFromType, sometimes after sending a pingback.
 */
package com.iqiyi.cola.supercompetition.binder

import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.hyphenate.easeui.sound.SmileyParser
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.supercompetition.SuperCompetitionMessageAcitivity
import com.iqiyi.cola.supercompetition.SystemHistoryItem
import com.iqiyi.cola.supercompetition.CopyCodeDialogFragment
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.isToday
import com.iqiyi.cola.vip.VipMainActivity

import me.drakeet.multitype.ItemViewBinder

import java.text.SimpleDateFormat
import java.util.Date

/**
 * viewType is passed to every holder this binder creates, so all rows from one binder instance
 * follow the same text and click rules.
 */
class GoldMessageBinder(private val viewType:Int): ItemViewBinder<SystemHistoryItem, GoldMessageBinder.MessageViewHolder>() {
    override fun onBindViewHolder(holder: MessageViewHolder, item: SystemHistoryItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder {//创建View
        val itemView = inflater.inflate(R.layout.item_gold_message, parent, false)
        return MessageViewHolder(viewType,itemView)
    }

    class MessageViewHolder(val viewType: Int,itemView: View):BinderViewHolder<SystemHistoryItem>(itemView) {
        override fun bind(data: SystemHistoryItem) {
            // The else branch is needed because a recycled row may still carry the unread tint
            // from a previous item.
            if(data.unread){
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.color_F6F8FF))
            }else{
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
            }
            // Glide ties the request to the target ImageView, so a recycled row's earlier icon
            // load is replaced by this one.
            GlideApp.with(itemView.context).load(data.imMessage.userIcon).into(itemView.findViewById<ImageView>(R.id.img_message))
            itemView.findViewById<TextView>(R.id.txt_time).text=formatTime(data.imMessage.msgAddTime)
            // A missing title key makes get return null, so the safe calls leave the title text
            // null instead of throwing.
            itemView.findViewById<TextView>(R.id.txt_tittle).text=data.imMessage?.message?.asJsonObject?.get("title")?.asString
            val message = if(viewType==15
                    ||viewType==16
                    ||viewType==30){
                data.imMessage?.message?.asJsonObject?.get("msg")?.asString + ""
            }else{
                data.imMessage?.message?.asJsonObject?.get("msg")?.asString
            }
            val msgView = itemView.findViewById<TextView>(R.id.txt_msg)
            // For type 20 the code is the text between two markers found with indexOf. If the
            // first marker is absent, indexOf gives -1 and codeStart is 3, so the check below
            // shows plain text. A codeLength of 0 or less also falls back to plain text.
            if(viewType==20 && message!=null){
                val builder = SpannableStringBuilder()
                builder.append(message)
                val codeStart = message.indexOf("")+4
                if(codeStart<4){
                    msgView.text=message
                }else{
                    val s=message.substring(codeStart)
                    // s starts at codeStart, so codeLength is an offset from codeStart. For
                    // example, codeStart 10 and codeLength 6 give codeEnd 16 and the code
                    // message[10, 16).
                    val codeLength = s.indexOf("")
                    if(codeLength<=0){
                        msgView.text=message
                    }else {
                        val codeEnd = codeLength+codeStart
                        val code = message.substring(codeStart,codeEnd)
                        // The span makes only the code range clickable. The LinkMovementMethod set
                        // below is what lets the TextView deliver taps to a ClickableSpan.
                        val span=CopyCodeSpan(code)
                        builder.setSpan(span,codeStart,codeEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        msgView.text=builder
                        builder.setSpan(ForegroundColorSpan(Color.parseColor("")),codeStart,codeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        msgView.movementMethod=LinkMovementMethod.getInstance()
                        msgView.text = builder
                    }
                }
            }else if(viewType == 25){
                msgView.text=""
                msgView.append(SmileyParser.parse(itemView.context,message ?: ""))
            }else{
                msgView.text=message
            }
            // Tapping a type 18 or 19 row opens the VIP screen.
            if(viewType==18||viewType==19){
                itemView.findViewById<RelativeLayout>(R.id.bg_competion_message).setOnClickListener {
                    itemView.context.startActivity(Intent(itemView.context,VipMainActivity::class.java))
                }
            }
            if(viewType == 30){
                itemView.findViewById<RelativeLayout>(R.id.bg_competion_message).setOnClickListener {
                    // gameId is read when the row is tapped, not at bind time. A missing or
                    // non-numeric key throws inside the try, so the jump still happens with gameId
                    // 0.
                    var gameId: Int=0
                    try{
                        gameId = data.imMessage.message.asJsonObject.get("gameId").asInt
                    }catch(e:Exception){
                        // gameId stays 0 when it cannot be read
                    }
                    itemView.context.jumpFromType(6, PreCompetitionActivity.buildRequestJson(1,gameId))
                }
            }
            // Type 23 opens profile editing for a result with request code 1010. The cast requires
            // the row's context to be an AppCompatActivity; otherwise the tap throws
            // ClassCastException.
            if(viewType == 23){
                itemView.findViewById<RelativeLayout>(R.id.bg_competion_message).setOnClickListener {
                    (itemView.context as AppCompatActivity).startActivityForResult(Intent(itemView.context,EditUseInfoActivity::class.java),1010)
                }
            }
            // For types 25, 27 and 28 a listener is set only when the JSON has jumpType. jumpType
            // and the optional extendParams are read at bind time and captured by the listener.
            if((viewType==25 || viewType==28 || viewType==27)&&data.imMessage.message.asJsonObject.has("jumpType")){
                val jumpType = data.imMessage.message.asJsonObject.get("jumpType").asInt
                val extendParams = if(data.imMessage.message.asJsonObject.has("extendParams")){
                    data.imMessage.message.asJsonObject.get("extendParams").asString
                }else{
                    null
                }
                itemView.findViewById<RelativeLayout>(R.id.bg_competion_message).setOnClickListener {
                    if(viewType==25){
                        // Only type 25 sends its own click pingback, tagged with the message id,
                        // before jumping.
                        PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                                "rpage" to "colaIMID"+ data.imMessage.msgId,
                                "" to "20",
                                "block" to "colaIMID"+ data.imMessage.msgId+"_block",
                                "position" to "0",
                                "rseat" to "click"
                        )))
                    }
                    // jumpFromType is called on the tapped view, passing pingback parameters keyed
                    // by the message id.
                    it.jumpFromType(jumpType,extendParams, pingbackParams = mapOf(
                            "rpage"  to "colaIMID" + data.imMessage.msgId,
                            "" to "22"
                    ))}
            }

            // Type 29 opens the sender's profile, with sender converted to a string id.
            if(viewType == 29){
                itemView.findViewById<RelativeLayout>(R.id.bg_competion_message).setOnClickListener {
                    UserProfileActivity.launch(itemView.context, data.imMessage.sender.toString(),true)
                }
            }
            // For types 15 and 16 with a businessType, a tap sends a pingback with rseat vipchip
            // when businessType is 16 and lottery otherwise. Then it jumps with type 1022.
            if((viewType==15||viewType==16)&&data.imMessage.message.asJsonObject.has("businessType")){
                val businessType = data.imMessage.message.asJsonObject.get("businessType").asInt
                itemView.findViewById<RelativeLayout>(R.id.bg_competion_message).setOnClickListener {
                    if(businessType==16){
                        PingbackManager2.send(PingbackManager2.buildPingback(type = "20",map = mapOf(
                                "rpage" to "message",
                                "block" to "message_checkmore",
                                "position" to "0",
                                "rseat" to "vipchip",
                                "" to "20"
                        )))
                    }
                    else{
                        PingbackManager2.send(PingbackManager2.buildPingback(type = "20",map = mapOf(
                                "rpage" to "message",
                                "block" to "message_checkmore",
                                "position" to "0",
                                "rseat" to "lottery",
                                "" to "20"
                        )))
                    }
                    itemView.context.jumpFromType(1022)
                }
            }
        }
        /**
         * Picks the pattern by whether time falls on today and builds a new SimpleDateFormat on
         * each call. time is epoch milliseconds, as Date expects.
         */
        private fun formatTime(time:Long):String?{
            dateFormat = if (time.isToday()) {
                SimpleDateFormat(emptyDatePattern)
            }else{
                SimpleDateFormat(datePattern)
            }
            return dateFormat?.format(Date(time))
        }
        /**
         * Reassigned by every formatTime call, so it only holds the format used last. Each holder
         * has its own copy.
         */
        private var dateFormat:SimpleDateFormat? =null
        private val emptyDatePattern = ""
        private val datePattern = "yyyy-MM-dd"

        /**
         * A tap opens the copy dialog for code only when the view's context is a
         * SuperCompetitionMessageAcitivity; in any other context the tap does nothing.
         */
        class CopyCodeSpan(private val code:String):ClickableSpan(){
            override fun onClick(widget: View?) {
                if(widget!=null&&widget.context!=null){
                        val context = widget.context
                        if(context is SuperCompetitionMessageAcitivity){
                            CopyCodeDialogFragment.newInstance(code).show(context.supportFragmentManager,"CopyActivityCodeDialogfragment")
                        }
                }
            }

            /**
             * Draws the code in the paint's link color and removes the underline a ClickableSpan
             * would otherwise get.
             */
            override fun updateDrawState(ds: TextPaint?) {
                if(ds!=null){
                    ds.color = ds.linkColor
                }
                ds?.isUnderlineText = false
            }

        }
    }

}
