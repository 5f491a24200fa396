/*
 * Writes small pictures that decode to known sizes and colours, for every test in the package.
 */
package com.prinetra.square.quick.editor

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File

/** A real picture, its left half orange and its right half blue, written as PNG. */
fun writePicture(file: File, width: Int = 60, height: Int = 40): File {
    val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // Width 60 gives orange columns 0 to 29 and blue columns 30 to 59.
    for (x in 0 until width) for (y in 0 until height) picture.setPixel(x, y, if (x < width / 2) Color.rgb(200, 120, 50) else Color.rgb(50, 120, 200))
    file.parentFile!!.mkdirs()
    file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
