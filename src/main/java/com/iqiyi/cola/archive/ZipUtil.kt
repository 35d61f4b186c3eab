package com.iqiyi.cola.archive

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs a file, or a folder with everything below it, into one zip file.
 */
object ZipUtil {

    /**
     * Writes [srcPath] into a new zip at [zipPath], replacing any file there. Entries are named
     * relative to the source's parent folder, so a folder keeps its own name as the top entry.
     */
    @JvmStatic
    fun zip(srcPath: String, zipPath: String) {
        val src = File(srcPath)
        val target = File(zipPath)
        target.parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(target)).use { out ->
            if (src.exists()) {
                addEntry(out, src, src.name)
            }
        }
    }

    private fun addEntry(out: ZipOutputStream, file: File, name: String) {
        if (file.isDirectory) {
            val children = file.listFiles().orEmpty()
            if (children.isEmpty()) {
                out.putNextEntry(ZipEntry("$name/"))
                out.closeEntry()
            }
            children.forEach { addEntry(out, it, "$name/${it.name}") }
        } else {
            out.putNextEntry(ZipEntry(name))
            FileInputStream(file).use { it.copyTo(out) }
            out.closeEntry()
        }
    }
}
