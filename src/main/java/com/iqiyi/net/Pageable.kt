package com.iqiyi.net

/**
 * 可分页
 */
interface Pageable {

    /** 页码 */
    val page: Int

    /** 每页大小 */
    val size: Int

    /**
     * 分页对象
     *
     * @property page 页码
     * @property size 每页大小
     */
    data class Page(
        override val page: Int,
        override val size: Int
    ) : Pageable

    /**
     * 分页对象工厂
     *
     * @see Page
     */
    companion object Factory {

        private val defaultPage = Page(1, 20)

        /**
         * 创建新的分页对象
         */
        fun create(page: Int, size: Int): Pageable {
            // Returns a new Page on every call; page and size are stored as given, unchecked.
            return Page(page, size)
        }
    }
}
