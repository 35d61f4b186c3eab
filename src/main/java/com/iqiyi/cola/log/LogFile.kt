/*
 * Wraps the file an export produced; file may be null.
 */
package com.iqiyi.cola.log

import java.io.File

class LogFile (val file: File? = null)
