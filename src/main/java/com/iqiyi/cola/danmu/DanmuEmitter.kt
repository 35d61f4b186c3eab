/*
 * Builds the Danmu objects that DanmuDrawer animates: a single bar for the user's own text or
 * audio message, or a whole batch laid out from an API list. All geometry lives in object state
 * that updateLayout fills from the usable width and height. Before that call rowCount is 0, so the
 * modulo in the single builders throws, and chunked in createDanmuRows needs rowCount of at least
 * 2. Each bar starts just past the right edge, is placed in a vertical slot 2 * cornerRadius tall,
 * and gets positionY set to its measured content width plus padding. createDanmuRows also chains
 * groups one after another with a fixed gap, and pushes everything further right while the intro
 * banner shows.
 */
package com.iqiyi.cola.danmu

import android.graphics.Bitmap
import android.graphics.Paint
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import kotlin.math.abs
import kotlin.math.floor
import kotlin.random.Random

object DanmuEmitter {

    private var viewWidth = 0
    /**
     * The spawn margin: new bars start at viewWidth + startOffset. With equal widths this equals
     * DanmuDrawer's off-screen threshold, so a bar is first drawn after its first step.
     */
    private var startOffset = 0f
    /**
     * Twice DanmuDrawer's cornerRadius for the same width. 2 * cornerRadius is the vertical pitch
     * between slots.
     */
    private var cornerRadius = 0f
    private var columnGap = 0f
    private var reservedHeight = 0f
    private var rowCount = 0

    private var textSize = 0f
    private var rightPadding = 0f
    private var audioRightPadding = 0f

    /**
     * rowShift and scrollStep are the extra start offsets applied in createDanmuRows while the
     * intro banner is visible.
     */
    private var rowShift = 0f
    private var scrollStep = 0f
    /**
     * 随机delay
     */
    fun randomDelay(): Int {
        // The range is inclusive, so the delay is 0 to 300 px of extra start offset.
        return (0..300).random()
    }

    /**
     * Same placement as createTextDanmu, but with audio data. positionY uses the larger
     * audioRightPadding: 0.179 of the width instead of 0.115.
     */
    fun createAudioDanmu(
        self: User,
        userIcon: Bitmap,
        audioIcon: Bitmap,
        path: String,
        duration: Int
    ): AudioDanmu {

        val paint = Paint()
        // sex转化
        val sex = when (self.sex) {
            // 0 maps to FEMALE and 1 to MALE; any other value also maps to FEMALE.
            0 -> Danmu.Sex.FEMALE
            1 -> Danmu.Sex.MALE
            else -> Danmu.Sex.FEMALE
        }

        // A negative nextInt gives a negative remainder, so abs keeps the slot in 0 until
        // rowCount.
        val row = abs(Random.nextInt() % rowCount)
        Logger.instance.debug("DanmuEmitter", row.toString())

        // The vertical value is row * 2 * cornerRadius + 1.5 * cornerRadius plus a random jitter
        // of -30 to 30. For example, cornerRadius 74.88 and row 2 give 411.84 ± 30.
        val danmu = AudioDanmu(
            //左边界x
            (viewWidth + startOffset),
            0f,
            //上边界y
            ((-30..30).random()
                + (row * 2 * cornerRadius + cornerRadius * 1.5).toFloat()),
            //每帧移动
            6f,
            //是否为自己
            true,
            sex,
            //用户头像
            userIcon,
            //用户名
            self.nickName + ":",
            self.nickName,
            audioIcon,
            duration,
            path,
            self.colaId.toLong(),
            self.userIcon.toString()
        )

        val nameBounds = DanmuMeasurer.measureText(danmu as Danmu, paint, textSize)
        val audioBounds = DanmuMeasurer.measureText(danmu, paint, textSize)
        // positionY is the bar length that DanmuDrawer draws and hit-tests, so it has to be set
        // before the danmu is drawn.
        danmu.positionY = nameBounds.width() + audioBounds.width() + audioRightPadding

        return danmu
    }

    fun createTextDanmu(
        self: User,
        userIcon: Bitmap,
        text: String
    ): TextDanmu {

        val paint = Paint()
        // sex转化
        val sex = when (self.sex) {
            0 -> Danmu.Sex.FEMALE
            1 -> Danmu.Sex.MALE
            else -> Danmu.Sex.FEMALE
        }

        val row = abs(Random.nextInt() % rowCount)
        Logger.instance.debug("DanmuEmitter", row.toString())

        val danmu = TextDanmu(
            //左边界x
            (viewWidth + startOffset),
            0f,
            //上边界y
            ((-30..30).random()
                + (row * 2 * cornerRadius + cornerRadius * 1.5).toFloat()),
            //每帧移动
            6f,
            //是否为自己
            true,
            sex,
            //用户头像
            userIcon,
            //用户名
            self.nickName + ":",
            self.nickName,
            self.colaId.toLong(),
            self.userIcon.toString(),
            //用户发言内容
            text
        )

        val nameBounds = DanmuMeasurer.measureText(danmu as Danmu, paint, textSize)
        val textBounds = DanmuMeasurer.measureText(danmu, paint, textSize)
        danmu.positionY = nameBounds.width() + textBounds.width() + rightPadding

        return danmu

    }

    /**
     * Splits the API list into groups of rowCount / 2 entries, pads each group with blank models
     * up to rowCount entries, and shuffles it, so about half of each group's slots stay free at
     * random positions. An entry's index after shuffling becomes its slot. contentType 0 builds a
     * TextDanmu, 4 an AudioDanmu and -1 a PlainDanmu; any other value adds nothing. Every bar
     * starts with the shared userIcon until DanmuDrawer loads its own icon.
     */
    fun createDanmuRows(
        self: User,
        danmusFromApi: Array<DanmuApiModel>,
        userIcon: Bitmap,
        audioIcon: Bitmap
    ): ArrayList<Danmu> {
        val paint = Paint()
        // For example, rowCount 10 and 23 items give groups of 5, 5, 5, 5 and 3.
        val paddingDanmusFromApi = danmusFromApi.toList().chunked(rowCount / 2)
        val rows = ArrayList<ArrayList<Danmu>>()
        paddingDanmusFromApi.forEachIndexed { rowIndex, dataList ->
            val mRows = dataList as ArrayList<DanmuApiModel>
            var row = ArrayList<Danmu>()
            // A group of 5 with rowCount 10 gets 5 blanks, and a final group of 3 gets 7.
            var remainZeroRow = rowCount - mRows.size
            for (i in 0 until remainZeroRow) {
                mRows.add(
                    DanmuApiModel(
                        0,
                        "",
                        0,
                        "", -1, "", 0
                    )
                )
            }
            mRows.shuffle()
            mRows.forEachIndexed { index, danmuApiModel ->
                var delay = 0
                // Only the first group gets a random start delay. In later groups, chaining below
                // overwrites the start x wherever the previous group has an entry at the same list
                // position.
                if (rowIndex == 0) delay = randomDelay()
                // sex转化
                val sex = when (danmuApiModel.sex) {
                    0 -> Danmu.Sex.FEMALE
                    1 -> Danmu.Sex.MALE
                    else -> Danmu.Sex.FEMALE
                }
                //contentType
                when (danmuApiModel.contentType) {
                    0 -> {
                        // No jitter here, unlike the single builders, so slot 0 gets exactly
                        // cornerRadius * 1.5, which the intro shift below compares against.
                        val danmu = TextDanmu(
                            //左边界x
                            (viewWidth + startOffset) + delay,
                            0f,
                            //上边界y
                            (index * 2 * cornerRadius + cornerRadius * 1.5).toFloat(),
                            //每帧移动
                            4f,
                            //是否为自己
                            danmuApiModel.senderId == self.colaId.toLong(),
                            sex,
                            //用户头像
                            userIcon,
                            //用户名
                            danmuApiModel.nickName + ":",
                            danmuApiModel.nickName,
                            danmuApiModel.senderId,
                            danmuApiModel.icon,
                            //用户发言内容
                            danmuApiModel.content
                        )

                        val nameBounds = DanmuMeasurer.measureText(danmu as Danmu, paint, textSize)
                        val textBounds = DanmuMeasurer.measureText(danmu, paint, textSize)
                        danmu.positionY = nameBounds.width() + textBounds.width() + rightPadding

                        row.add(danmu)
                    }
                    4 -> {
                        val danmu = AudioDanmu(
                            //左边界x
                            (viewWidth + startOffset) + delay,
                            0f,
                            //上边界y
                            (index * 2 * cornerRadius + cornerRadius * 1.5).toFloat(),
                            //每帧移动
                            4f,
                            //是否为自己
                            danmuApiModel.senderId == self.colaId.toLong(),
                            sex,
                            //用户头像
                            userIcon,
                            //用户名
                            danmuApiModel.nickName + ":",
                            danmuApiModel.nickName,
                            audioIcon,
                            danmuApiModel.audioDuration,
                            danmuApiModel.content,
                            danmuApiModel.senderId,
                            danmuApiModel.icon
                        )

                        val nameBounds = DanmuMeasurer.measureText(danmu as Danmu, paint, textSize)
                        val audioBounds = DanmuMeasurer.measureText(danmu, paint, textSize)
                        danmu.positionY = (
                            nameBounds.width()
                                + audioBounds.width()
                                + audioRightPadding
                        )

                        row.add(danmu)
                    }
                    -1 -> {
                        val danmu = PlainDanmu(
                            //左边界x
                            (viewWidth + startOffset) + delay,
                            0f,
                            //上边界y
                            (index * 2 * cornerRadius + cornerRadius * 1.5).toFloat(),
                            //每帧移动
                            4f,
                            //是否为自己
                            danmuApiModel.senderId == self.colaId.toLong(),
                            sex,
                            //用户头像
                            userIcon,
                            danmuApiModel.nickName

                        )

                        val nameBounds = DanmuMeasurer.measureText(danmu as Danmu, paint, textSize)
                        val textBounds = DanmuMeasurer.measureText(danmu, paint, textSize)
                        danmu.positionY = nameBounds.width() + textBounds.width() + rightPadding

                        row.add(danmu)
                    }
                }

            }
            rows.add(row)
        }

        // Chaining: entry i of group k starts columnGap after the right end of entry i of group k
        // - 1. Groups are processed in order, so the offsets add up; for example, a previous start
        // of 1200, length 400 and gap 144 give 1744. The positions are list positions, so after
        // skipped content types a chained pair may sit in different slots.
        rows.forEachIndexed { index, row ->
            if (index >= 1) {
                row.forEachIndexed { i, danmu ->
                    var lastDanmu = rows[index - 1].getOrNull(i) ?: return@forEachIndexed
                    danmu.positionX = 
                        lastDanmu.positionX +
                            lastDanmu.positionY + columnGap
                    
                }
            }
        }

        val danmus = ArrayList<Danmu>()
        rows.forEach { row ->
            row.forEach { danmu ->
                if (DanmuDrawer.isIntroVisible()) {
                    if (danmu.width == cornerRadius * 1.5f) {
                        danmu.positionX = danmu.positionX + (rowShift + columnGap)
                        // Skips the general shift, so slot-0 bars get only the larger one.
                        return@forEach
                    }
                    danmu.positionX = danmu.positionX + scrollStep
                }
            }
        }
        // Flattened group by group, so the list order is group order. DanmuDrawer's hit test
        // prefers later entries.
        rows.forEach { row ->
            danmus.addAll(row)
        }
        return danmus
    }

    /**
     * For example, usableWidth 1080 and height 1920 give cornerRadius 74.88 and reservedHeight
     * 394.56, so rowCount = floor(1525.44 / 149.76) = 10.
     */
    fun updateLayout(usableWidth: Int, height: Int) {
        viewWidth = usableWidth
        startOffset = usableWidth * 0.034666665f
        cornerRadius = usableWidth * 0.06933333f
        columnGap = usableWidth * 0.13333334f
        reservedHeight = usableWidth * 0.36533332f
        // Same factor as DanmuDrawer's textSize, so with equal widths the measured lengths match
        // the drawn text.
        textSize = startOffset
        rightPadding = usableWidth * 0.11466666f
        audioRightPadding = usableWidth * 0.17866667f
        rowCount = floor(((height - reservedHeight) / (cornerRadius * 2.0f)).toDouble()).toInt()
        rowShift = usableWidth * 0.98933333f
        scrollStep = usableWidth * 0.5f
    }

}
