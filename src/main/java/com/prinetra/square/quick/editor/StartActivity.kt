/*
 * Start screen that picks an image from the gallery, re-encodes it as a JPEG in the app's cache,
 * and opens HomeActivity with a content URI for that copy. startGalleryPick launches the pick, and
 * onActivityResult handles it, calling launchHomeWithUri only after the file is written. A cancel
 * or any caught failure ends in a single toast. The grid button opens Grid_Lunar directly.
 */
package com.prinetra.square.quick.editor

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.prinetra.square.quick.editor.myappgallery.Grid_Lunar

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class StartActivity: AppCompatActivity() {

    private var adView: AdView? = null
    /**
     * The only request code this activity uses, so onActivityResult does not compare requestCode.
     */
    private var pickRequestCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        adView = findViewById(R.id.adView2)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)

        val gridButton = findViewById<Button>(R.id.gallery)
        gridButton.setOnClickListener{
            startActivity(Intent(applicationContext,Grid_Lunar::class.java))
        }
        val galleryButton = findViewById<Button>(R.id.gallery_button_image)
        galleryButton.setOnClickListener {
            startGalleryPick()
        }

    }
    private fun startGalleryPick() {
        // Pick a photo from the gallery.
        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.type = "image/*"
        startActivityForResult(pickIntent, pickRequestCode)
    }

    private fun launchHomeWithUri(selectedUri: Uri) {
        val homeIntent = Intent(this@StartActivity, HomeActivity::class.java)
        // The URI is passed as a Parcelable extra under the key ImageUri.
        homeIntent.putExtra("ImageUri", selectedUri)
        startActivity(homeIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)

        // A cancelled pick skips the try block and falls through to the toast.
        if (resultCode == RESULT_OK) {
            try {

                val selectedImage = contentResolver.openInputStream(result!!.data!!)
                // A picture that can't be decoded ends in the toast below, like a missing one.
                val bitmap = selectedImage.use { BitmapFactory.decodeStream(it) }
                        ?: throw IOException("The picked file is not a picture")
                val imagePath = File(applicationContext.cacheDir, "images")
                imagePath.mkdirs()
                // Always the same name, so each pick overwrites the previous copy; quality 100 is
                // the highest JPEG setting.
                val fos = FileOutputStream(imagePath.toString() + "/image.jpg")
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()

                // Same path the stream above wrote to.
                val imageFile = File(File(cacheDir, "images"), "image.jpg")
                // The authority must match a FileProvider declared for the app that is configured
                // to share the images folder under cacheDir; otherwise getUriForFile throws
                // IllegalArgumentException.
                val imageUri = FileProvider.getUriForFile(this, "com.prime.square.fileprovider", imageFile)

                launchHomeWithUri(imageUri)

                // Returning here skips the toast, which is reached only on a cancel or a caught
                // exception.
                return
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        Toast.makeText(applicationContext, "You haven't picked Image", Toast.LENGTH_SHORT).show()
    }
    /**
     * Asks for confirmation: Yes finishes this activity, and No closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle("Exit Application ?")
            .setMessage("Are you sure you want to close this App?")
            .setPositiveButton(
                "Yes"
            ) { dialog, which -> finish() }
            .setNegativeButton("No", null).show()
    }
}
