/*
 * Entry screen that lets the user take a photo or pick one from the gallery, crops it, decodes the
 * crop into a bitmap and hands off to HomeActivity. Each picker is started with
 * startActivityForResult, and onActivityResult routes by request code: 0 for the camera, 2 for the
 * gallery chooser, and the cropper's own code for the crop result. Camera output goes to a fixed
 * profile.png in the external cache, and resolveResultUri recovers that URI when the result
 * carries none. On API 23 and above, permissions are requested in onCreate, and refusing camera or
 * storage access closes the screen. An interstitial ad loaded in onCreate is shown after the app
 * moves to the home or grid screens.
 */
package com.prinetra.square.quick.editor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.prinetra.square.quick.editor.myappgallery.Grid_Lunar
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList

class MainActivity : AppCompatActivity() {

    lateinit var gridButton : Button
    lateinit var photoUri: Uri
    lateinit var galleryButton: Button
    lateinit var cameraButton: Button
    lateinit var imageFile: File
    lateinit var pickIntent: Intent
    /**
     * URI of the image handed to the cropper after a camera result; it is kept across activity
     * recreation by onSaveInstanceState and onRestoreInstanceState.
     */
    private var picUri: Uri? = null
    /**
     * Created and set loading in onCreate, so the !! uses in the click handlers and navigateToHome
     * rely on onCreate having run first.
     */
    private var interstitialAd: InterstitialAd? = null
    lateinit var cameraIntent : Intent

    companion object Companion {
        /**
         * Request code that onRequestPermissionsResult compares against, to recognize the answer
         * to checkAndRequestPermissions.
         */
        private var permissionRequestCode = 101
        fun getPermissionRequestCode() = permissionRequestCode
        /**
         * Last decoded crop. Because it lives in the companion, it stays reachable after this
         * activity finishes in navigateToHome. Reading it before the first successful crop throws.
         */
        lateinit var selectedImage : Bitmap
        /**
         * Asks only for permissions not yet granted and returns true only when nothing had to be
         * requested. False means the system dialog is pending, and its answer arrives in
         * onRequestPermissionsResult.
         */
        fun checkAndRequestPermissions(context: Activity): Boolean {
            val storagePermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val cameraPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA)
            val listPermissionsNeeded = ArrayList<String>()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (listPermissionsNeeded.isNotEmpty())
            {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toTypedArray(), getPermissionRequestCode())
                return false
            }
            return true
        }

    }

    /**
     * Rechecks the current grant state instead of reading grantResults. Camera is tested first, so
     * if both were refused, only the camera toast appears before the screen closes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(applicationContext, "FlagUp Requires Access to Camara.", Toast.LENGTH_SHORT).show()
                finish()
            }
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(applicationContext, "FlagUp Requires Access to Your Storage.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Home is started before finish(), and the interstitial, if already loaded, is shown over it;
     * any exception becomes a toast showing its text.
     */
    private fun navigateToHome(image: Bitmap) {
        try {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            if (interstitialAd!!.isLoaded)
                interstitialAd!!.show()
        } catch (ex:Exception) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same fixed file on every call, so each camera shot overwrites the previous one.
     * Returns null when externalCacheDir is null, for example when shared storage is not mounted.
     */
    private fun createProfileUri(): Uri? {
        var source: Uri? = null
        val cacheDir = externalCacheDir
        if (cacheDir != null)
        {
            val profileFile = File(cacheDir.path, "profile.png")
            source = Uri.fromFile(profileFile)
            return source
        }
        return source
    }

    /**
     * A camera result carries no image URI; the photo is at the EXTRA_OUTPUT path. The !! cannot
     * fail, because useTempUri is false only when data is non-null and holds a URI.
     */
    fun resolveResultUri(data: Intent?): Uri? {
        // A missing intent is treated as a camera result.
        var useTempUri = true
        if (data != null) {
            val action = data.action
            useTempUri = data.data == null || action != null && action == MediaStore.ACTION_IMAGE_CAPTURE
        }
        return if (useTempUri) {
            createProfileUri()
        } else {
            data!!.data
        }
    }

    fun startCamera()
    {
        val source = createProfileUri()

        // Initialize intents.
        cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        imageFile = File(Environment.getExternalStorageDirectory(), "file" + System.currentTimeMillis() + ".jpg")
        photoUri = Uri.fromFile(imageFile)

        // Without a cache directory, no EXTRA_OUTPUT is set, and resolveResultUri then also yields
        // null, since both read the same externalCacheDir.
        if (source != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, source)
        }

        cameraIntent.putExtra("return-data", true)

        // Request code 0 is what onActivityResult matches for the camera branch.
        startActivityForResult(cameraIntent, 0)
    }
    fun startGalleryPick()
    {
        pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val intentGallery = Intent(Intent.ACTION_PICK)
        intentGallery.type = "image/*"
        val intentChoose = Intent.createChooser(intentGallery, "Select Image From Gallery")
        startActivityForResult(intentChoose, 2)
    }
    // Camera and gallery results start the cropper; the crop result opens the home screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stays false if resolving the URI or starting the cropper throws IOException, which
        // triggers the failure toast below.
        var cropStarted = false
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
        {
            try {
                picUri = resolveResultUri(data)
                CropImage.activity(picUri).setGuidelines(CropImageView.Guidelines.ON).start(this)
                cropStarted = true
            } catch (exc: IOException) {
            }
            if (!cropStarted) {
                Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show()
            }
        }
        else if (requestCode == 2 && data != null)
        {
            try {
                val pickedUri = data.data
                // The cropper reports back through onActivityResult with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, which is handled below.
                CropImage.activity(pickedUri).setGuidelines(CropImageView.Guidelines.ON).start(this)

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Toast.makeText(this, "Something went wrong $e", Toast.LENGTH_LONG).show()
            }

        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A crop result without an intent returns from onActivityResult without any message.
            var result = if (data == null) return else CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                val imageStream = contentResolver.openInputStream(resultUri)
                // use closes the stream once decoding finishes.
                selectedImage = imageStream.use { BitmapFactory.decodeStream(it) }
                navigateToHome(selectedImage)
            } else {
                // A cancelled crop ends silently; only the cropper's error code shows a toast.
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
    /**
     * Asks for confirmation: Yes finishes this activity, and No just dismisses the dialog.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = this.getString(R.string.Interstitial)
        interstitialAd!!.loadAd(AdRequest.Builder().build())
        val adView = findViewById<AdView>(R.id.adView2)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        gridButton = findViewById(R.id.gallery)
        cameraButton = findViewById(R.id.camera_button_image)
        galleryButton = findViewById(R.id.gallery_button_image)


        // Below API 23, permissions are granted at install, so no runtime request is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            checkAndRequestPermissions(this)
        }
        cameraButton.setOnClickListener {
            startCamera()
        }
        galleryButton.setOnClickListener {
            startGalleryPick()
        }
        gridButton.setOnClickListener {
            startActivity(Intent(applicationContext, Grid_Lunar::class.java))
            // The grid screen is started first, and the interstitial is shown over it only if it
            // has already loaded.
            if (interstitialAd!!.isLoaded)
                interstitialAd!!.show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("pic_uri", picUri)

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        picUri = savedInstanceState.getParcelable("pic_uri")
    }
}
