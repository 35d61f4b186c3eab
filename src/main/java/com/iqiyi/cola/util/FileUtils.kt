package com.iqiyi.cola.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream

object FileUtils {

    /**
     * Deletes a file, or a directory with everything under it. A missing path is left alone.
     */
    @JvmStatic
    fun deleteRecursive(file: File): Boolean = !file.exists() || file.deleteRecursively()

    /**
     * Unpacks every entry of zipFile under destDir, creating folders as needed. Entries that would
     * land outside destDir are skipped.
     */
    @JvmStatic
    fun unzipFile(zipFile: File, destDir: File) {
        destDir.mkdirs()
        val root = destDir.canonicalPath + File.separator
        ZipInputStream(FileInputStream(zipFile)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(destDir, entry.name)
                if (target.canonicalPath.startsWith(root)) {
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        target.outputStream().use { zip.copyTo(it) }
                    }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }

    /**
     * Copies src to destDir/destName, replacing an older copy. Returns false when it fails.
     */
    @JvmStatic
    fun copyFile(src: File, destDir: String, destName: String): Boolean = try {
        src.copyTo(File(destDir, destName), overwrite = true)
        true
    } catch (e: Exception) {
        false
    }

    /**
     * The file read as UTF-8 text.
     */
    @JvmStatic
    fun readString(path: String): String = File(path).readText()

    /**
     * Lowercase hex MD5 of the file's bytes, or "" when it cannot be read.
     */
    @JvmStatic
    fun getFileMD5(path: String): String = try {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(path).use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        digest.digest().joinToString("") { String.format("%02x", it) }
    } catch (e: Exception) {
        ""
    }
}
