/*
 * Custom view that collects danmu and hands the whole list to a DanmuDrawer on every draw. Adders
 * and onDraw synchronize on one lock, so an append waits for a draw in progress and the reverse.
 * Icon and completion-listener setters go straight to the drawer.
 */
package com.iqiyi.cola.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class DanmuNativeView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    companion object {
    }

    private var lock = Any()

    var danmuDrawer = DanmuDrawer(context)

    var danmuList = ArrayList<Danmu>()

    /**
     * Appends in order; nothing here requests a redraw, so new entries show on the next onDraw.
     */
    fun addDanmus(danmus: java.util.ArrayList<Danmu>) {
        synchronized(lock) {
            danmuList.addAll(danmus)
        }
    }

    fun addDanmu(danmu: Danmu) {
        synchronized(lock) {
            danmuList.add(danmu)
        }
    }


    fun setBackgroundIcon(background: Bitmap) {
        danmuDrawer.setBackground(background)
    }

    fun setCallHelperIcon(callHelperIcon: Bitmap) {
        danmuDrawer.setCallHelperIcon(callHelperIcon)
    }


    fun setOnCompleteListener(onCompleteListener: (() -> Unit)) {
        danmuDrawer.setOnCompleteListener(onCompleteListener)
    }

    /**
     * Holds the lock for the whole drawer call, so the list cannot grow mid-draw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            danmuDrawer.drawDanmus(canvas, danmuList)
        }

    }

}
