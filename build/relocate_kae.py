#!/usr/bin/env python3
"""Build step: the kotlin-android-extensions compiler plugin on the registry is built against the
embeddable compiler (com.intellij shaded under org.jetbrains.kotlin.com.intellij), while
kotlin-maven-plugin runs the plain compiler. This rewrites the class files' constant pools so the
plugin names the plain compiler's com.intellij classes. Its registrar still works but reports its
deprecation as an error, which ends the build; here that report is made a warning. Usage: relocate_kae.py <in.jar> <out.jar>"""
import struct, sys, zipfile

OLD, NEW = b"org/jetbrains/kotlin/com/intellij/", b"com/intellij/"
OLD_DOT, NEW_DOT = b"org.jetbrains.kotlin.com.intellij.", b"com.intellij."


def relocate(data, warn=False):
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    i, pos = 1, 10
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            s = data[pos + 3:pos + 3 + n].replace(OLD, NEW).replace(OLD_DOT, NEW_DOT)
            if warn and s == b"ERROR":
                s = b"WARNING"
            out += bytes([1]) + struct.pack(">H", len(s)) + s
            pos += 3 + n
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out) + data[pos:]


with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
    for info in src.infolist():
        data = src.read(info.filename)
        if info.filename.endswith(".class"):
            data = relocate(data, info.filename.endswith("AndroidComponentRegistrar$Companion.class"))
        dst.writestr(info.filename, data)
