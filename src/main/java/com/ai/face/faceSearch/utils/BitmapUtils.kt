/*
 * Decodes image files into bitmaps, turns them upright from their EXIF orientation tag, pads them
 * to a square and writes them back out as JPEG. getFixedBitmap is the entry point for loading: it
 * calls decodeUri for the pixels and then rotate when the tag asks for a turn. padToSquare and
 * saveBitmap stand alone, and all helpers are stateless companion functions.
 */
package com.ai.face.faceSearch.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class BitmapUtils {

    companion object {
        // Centers the bitmap on a transparent square canvas whose side is the longer edge plus 20px
        fun padToSquare(src: Bitmap): Bitmap {
            // The side is the longer edge, so the whole image fits in both directions.
            var width: Int = if (src.width > src.height) {
                src.width
            }else {
                src.height
            }
            width += 20
            val output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            paint.setAntiAlias(true)
            canvas.drawARGB(0, 0, 0, 0)
            paint.setColor(Color.WHITE)
            // Integer division centres the image; a 100x60 bitmap gets side 120 and is drawn at
            // (10, 30).
            canvas.drawBitmap(src,((width-src.width)/2).toFloat(),((width-src.height)/2).toFloat(),paint)
            // By the Porter-Duff DST_ATOP rule, the opaque white rectangle keeps the image where
            // it is opaque and fills transparent pixels, padding included, with white, so every
            // output pixel ends up opaque.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_ATOP))
            canvas.drawRect(0F, 0F, width.toFloat(), width.toFloat(), paint)
            return output
        }

        @Throws(IOException::class)
        fun getFixedBitmap(file: String, contentResolver: ContentResolver):Bitmap{
            val uri = Uri.fromFile(File(file))
            var bitmap = decodeUri(contentResolver, uri)
            // EXIF is read from a second stream of the same file, because the decode step has
            // already used its own descriptor.
            val ei = contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            // Only pure 90, 180 and 270 degree turns are handled; mirrored, undefined or missing
            // tags return the decoded bitmap unchanged.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    bitmap = rotate(bitmap, 90f)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    bitmap = rotate(bitmap, 180f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    bitmap = rotate(bitmap, 270f)
                }
            }
            return bitmap
        }

        @Throws(IOException::class)
        fun decodeUri(contentResolver: ContentResolver, uri: Uri): Bitmap {
            val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
            val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
            val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
            parcelFileDescriptor.close()
            return image
        }

        fun rotate(source: Bitmap, degrees: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            // The matrix turns the whole bitmap, so 90 degrees on 400x300 yields 300x400; false
            // turns off filtering.
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, false)
        }

        fun saveBitmap(mBitmap: Bitmap, filePathName: String) {
            try {
                val f = File(filePathName)
                if (!f.exists()) {
                    f.delete()
                }
                val out = FileOutputStream(f)
                // Quality 100 is the JPEG maximum; any failure here is only logged, not thrown to
                // the caller.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                Log.e("Save Base Image","保存图片错误，Save Error： "+e)
            }
        }


    }

}
