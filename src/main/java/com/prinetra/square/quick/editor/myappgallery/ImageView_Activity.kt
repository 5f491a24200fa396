/*
 * Shows the bitmap held in HomeActivity.savedBitmap and offers share, delete and ad actions for
 * the file ImageSaver last wrote. onCreate wires everything: it loads a banner only when a network
 * is present, starts loading an interstitial and clears the StrictMode VM policy. It then fixes
 * imagePaths to a one-element array, so the share, wall and delete buttons read index 0 through
 * getImagePaths and getImageIndex. The five per-app share icons are bound one of two ways by exact
 * API level: on 23 they send a file URI of the saved file, otherwise a MediaStore content URI of
 * savedBitmap.
 */
package com.prinetra.square.quick.editor.myappgallery

import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.prinetra.square.quick.editor.HomeActivity
import com.prinetra.square.quick.editor.MainActivity
import com.prinetra.square.quick.editor.R
import com.prinetra.square.quick.editor.ImageSaver

import java.io.File

/**
 * Every lateinit field is assigned in onCreate, and reading one before that throws
 * UninitializedPropertyAccessException; loadBannerAd, for instance, runs only after adView is
 * found.
 */
class ImageView_Activity : AppCompatActivity() {

    lateinit var fullImageView: ImageView
    lateinit var deleteButton: ImageView
    lateinit var shareButton: ImageView
    lateinit var wallButton: ImageView
    lateinit var dialogBuilder: AlertDialog.Builder
    lateinit var wallpaperManager: WallpaperManager
    lateinit var interstitialAd: InterstitialAd
    lateinit var adView: AdView

    /**
     * Null until onCreate assigns it, then always a single path; the share, wall and delete
     * handlers unwrap it with !!, so they depend on onCreate having run first.
     */
    private var imagePaths: Array<String>? = null

    /**
     * Nothing in this class changes it, so it stays 0, the only valid index into the one-element
     * imagePaths.
     */
    private var imageIndex: Int = 0


    /**
     * Asks the PackageManager for the package's info and treats NameNotFoundException as not
     * installed; only the API 23 share handlers call it.
     */
    private fun isAppInstalled(packageName: String, pm: PackageManager): Boolean {
        return try {
            pm.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Makes the banner visible and requests an ad for it; onCreate calls this only when
     * isNetworkAvailable is true, so offline the view keeps the visibility the layout gives it.
     */
    private fun loadBannerAd() {
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
    }

    /**
     * Bound to the wall button. With com.whatsapp installed it sends the image at
     * imagePaths[imageIndex] as a JPEG stream, with a text built from this app's packageName,
     * through a chooser limited to that package; otherwise it shows the whatsappTxt toast and
     * opens that package's store page.
     */
    private fun startWhatsappShare() {
        val shareIntent: Intent
        if (isWhatsappInstalled()) {
            shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            shareIntent.setPackage("com.whatsapp")
            // Throws if imagePaths is null or imageIndex is out of range. The path becomes a file
            // URI.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(imagePaths!![imageIndex])))
            shareIntent.putExtra(Intent.EXTRA_TEXT, "app link https://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.shareTxt)))

        }else {
            // A plain view intent on a web address, so the system picks whatever app handles it.
            val installIntent = Intent(Intent.ACTION_VIEW)

            installIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp&hl=en")

            Toast.makeText(this,resources.getString(R.string.whatsappTxt),Toast.LENGTH_SHORT).show()
            startActivity(installIntent)
        }
    }

    /**
     * Same test as isAppInstalled but through getApplicationInfo and fixed to com.whatsapp; only
     * startWhatsappShare uses it.
     */
    private fun isWhatsappInstalled(): Boolean {

        var whatsappInstalled: Boolean
        try {
            packageManager.getApplicationInfo("com.whatsapp", 0)
            whatsappInstalled = true

        } catch (e: PackageManager.NameNotFoundException) {
            whatsappInstalled = false
        }

        return whatsappInstalled
    }

    /**
     * Used by the share and delete listeners to build the path they act on; after onCreate this
     * together with getImageIndex always yields imagePaths[0].
     */
    fun getImagePaths(): Array<String>? {
        return imagePaths
    }

    fun getImageIndex(): Int {
        return imageIndex
    }

    /**
     * With no active network activeNetworkInfo is null and the result is false; a network that is
     * still connecting already counts as available.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Replaces the default back handling: it launches MainActivity and finishes this activity,
     * exactly as the action-bar home item does in onOptionsItemSelected.
     */
    override fun onBackPressed() {

        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_layout)
        // The !! throws if the theme supplies no action bar; home-as-up makes the action bar send
        // android.R.id.home to onOptionsItemSelected.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        adView = findViewById(R.id.adView)
        // Only the banner depends on connectivity; the interstitial below is requested either way.
        if (isNetworkAvailable()) {
            loadBannerAd()
        }

        // Built on the application context with the unit id from R.string.Interstitial; loadAd
        // only starts the request.
        interstitialAd = InterstitialAd(applicationContext)
        interstitialAd.setAdUnitId(applicationContext.getString(R.string.Interstitial))
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)

        // reset the VM policy so file URIs can be handed to other apps
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                .build())

        deleteButton = findViewById(R.id.delete)
        shareButton = findViewById(R.id.share)
        wallButton = findViewById(R.id.wall)
        dialogBuilder = AlertDialog.Builder(this)
        wallpaperManager = WallpaperManager.getInstance(this)

        //show the saved bitmap in the full-size image view
        fullImageView = findViewById(R.id.full_image_view)
        // The share handlers in the non-23 branch read this static again at click time, not the
        // value seen here, so a later change to it changes what they share.
        if (HomeActivity.savedBitmap != null)
        {


            fullImageView.setImageBitmap(HomeActivity.savedBitmap)

        }


        // Share, wall and delete act on the file that ImageSaver has just written.
        imagePaths = arrayOf(ImageSaver.getSavedFile().toString())

        // The view with id wall runs startWhatsappShare.
        wallButton.setOnClickListener { startWhatsappShare() }


        // Generic share of the saved file as a JPEG file URI; with imageIndex 0 the path is the
        // single entry set just above.
        shareButton.setOnClickListener {

            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "image/jpeg"
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(getImagePaths()!![getImageIndex()])))
            startActivity(Intent.createChooser(sendIntent, "via"))
        }




        // Whether or not delete succeeds, the handler opens Grid_Lunar and finishes this activity;
        // HomeActivity.savedBitmap is left unchanged.
        deleteButton.setOnClickListener {
            val file = File(getImagePaths()!![getImageIndex()])
            file.delete()

            startActivity(Intent(this@ImageView_Activity, Grid_Lunar::class.java))
            finish()
        }


        // Each of these five icons gets exactly one click listener, from whichever branch below
        // matches the API level.
        val shareImg = findViewById<ImageView>(R.id.share_img)
        val shareWhatsapp = findViewById<ImageView>(R.id.share_whatsapp)
        val shareInstagram = findViewById<ImageView>(R.id.share_instagram)
        val shareMessenger = findViewById<ImageView>(R.id.share_messenger)
        val shareFacebook = findViewById<ImageView>(R.id.share_facebook)


        // on API 23 the saved file is shared directly, otherwise the bitmap is inserted into MediaStore first
        if (Build.VERSION.SDK_INT == 23) {

            // Shares the file from ImageSaver.getSavedFile() as a file URI.
            // The catch covers a missing saved file and a failed launch.
            shareImg.setOnClickListener {
                try {
                    //sharing intent
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    // Only this handler declares image/png; every other share here declares
                    // image/jpeg, and the type only tells receivers what to expect.
                    shareIntent.type = "image/png"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(
                            ImageSaver.getSavedFile()))
                    startActivity(Intent.createChooser(shareIntent, "via"))

                } catch (e: Exception) {
                    Toast.makeText(applicationContext, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }



            // Checks com.whatsapp before sharing the saved file; a missing package and any
            // exception in the try produce the same toast text.
            shareWhatsapp.setOnClickListener {
                try {
                    val packageManager = applicationContext.packageManager
                    val i = Intent(Intent.ACTION_SEND)
                    val packge = "com.whatsapp"

                    // The chooser built below is limited to this one package by setPackage.
                    if (isAppInstalled(packge, packageManager)) {
                        i.type = "image/jpeg"
                        val savedUri = Uri.fromFile(ImageSaver.getSavedFile())
                        i.putExtra(Intent.EXTRA_STREAM, savedUri)
                        i.setPackage("com.whatsapp")
                        startActivity(Intent.createChooser(i, "via"))
                    } else {
                        // WhatsApp is not installed.
                        Toast.makeText(applicationContext, "Please WhatsApp Install first from playstore", Toast.LENGTH_SHORT).show()
                    }

                } catch(e: Exception) {
                    Toast.makeText(applicationContext,"Please WhatsApp Install first from playstore",Toast.LENGTH_SHORT).show()

                }
            }

            // Same pattern as the handler above, targeting com.instagram.android.
            shareInstagram.setOnClickListener {
                try {
                    val packageManager = applicationContext.packageManager
                    val intent = Intent(Intent.ACTION_SEND)
                    val packge="com.instagram.android"
                    if (isAppInstalled(packge, packageManager)) {
                        intent.type = "image/jpeg"
                        val savedUri = Uri.fromFile(ImageSaver.getSavedFile())

                        intent.putExtra(Intent.EXTRA_STREAM, savedUri)
                        intent.setPackage("com.instagram.android");

                        startActivity(Intent.createChooser(intent, "via"))
                    } else {
                        Toast.makeText(applicationContext, "Please Instagram Install first from playstore", Toast.LENGTH_SHORT).show()

                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please Instagram Install first from playstore",Toast.LENGTH_SHORT).show()
                }
            }

            // Same pattern, targeting com.facebook.orca.
            shareMessenger.setOnClickListener {
                try {
                    val packageManager = applicationContext.packageManager
                    val intent = Intent(Intent.ACTION_SEND)
                    val packge="com.facebook.orca"
                    if (isAppInstalled(packge, packageManager)) {


                        intent.type = "image/jpeg"
                        val savedUri = Uri.fromFile(ImageSaver.getSavedFile())

                        intent.putExtra(Intent.EXTRA_STREAM, savedUri)
                        intent.setPackage("com.facebook.orca");

                     startActivity(Intent.createChooser(intent, "via"))
                    } else {
                        Toast.makeText(applicationContext, "Please Messenger Install first from playstore", Toast.LENGTH_SHORT).show()

                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please Messenger Install first from playstore",Toast.LENGTH_SHORT).show()
                }
            }

            // Same pattern, targeting com.facebook.katana.
            shareFacebook.setOnClickListener {
                try {
                    val packageManager = applicationContext.packageManager
                    val intent = Intent(Intent.ACTION_SEND)
                    val packge="com.facebook.katana"
                    if (isAppInstalled(packge, packageManager)) {


                        intent.type = "image/jpeg"
                        val savedUri = Uri.fromFile(ImageSaver.getSavedFile())

                        intent.putExtra(Intent.EXTRA_STREAM, savedUri)
                        intent.setPackage("com.facebook.katana");

                        startActivity(Intent.createChooser(intent, "via"))
                    } else {
                        Toast.makeText(applicationContext, "Please Facebook Install first from playstore", Toast.LENGTH_SHORT).show()

                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please Facebook Install first from playstore",Toast.LENGTH_SHORT).show()
                }
            }



        } else {
            // Each click inserts savedBitmap into MediaStore as a new image titled title and
            // shares the content URI string insertImage returns, so repeated clicks add repeated
            // copies. The insert runs before the try, so an exception from it is not caught here.
            shareImg.setOnClickListener {


                val path = MediaStore.Images.Media.insertImage(contentResolver, HomeActivity.savedBitmap, "title", null)

                try {

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/jpeg"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                    startActivity(Intent.createChooser(shareIntent, "via"))

                } catch (e: Exception) {
                    // The toast text carries both the returned path and the exception's string
                    // form.
                    Toast.makeText(applicationContext, "$path Something went wrong $e", Toast.LENGTH_SHORT).show()
                }
            }



            // Unlike the API 23 handler, this one does not test whether com.whatsapp is installed;
            // the toast appears only when something inside the try throws, and the insert and
            // Uri.parse now sit inside it.
            shareWhatsapp.setOnClickListener {
                try {
                    val contentUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, HomeActivity.savedBitmap, "title", null))

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/jpeg"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.setPackage("com.whatsapp")
                    startActivity(Intent.createChooser(shareIntent, "Share"))
                } catch(e: Exception) {
                    Toast.makeText(applicationContext,"Please WhatsApp Install first from playstore",Toast.LENGTH_SHORT).show()

                }
            }

            // Same as the handler above, targeting com.instagram.android; each click again inserts
            // a new MediaStore copy.
            shareInstagram.setOnClickListener {
                try {

                    val contentUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, HomeActivity.savedBitmap, "title", null))

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/jpeg"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.setPackage("com.instagram.android")
                    startActivity(Intent.createChooser(shareIntent, "Share"))
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please Instagram Install first from playstore",Toast.LENGTH_SHORT).show()

                }
            }




            // Same as the handler above, targeting com.facebook.orca.
            shareMessenger.setOnClickListener {
                try {
                    val contentUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, HomeActivity.savedBitmap, "title", null))

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/jpeg"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.setPackage("com.facebook.orca")
                    startActivity(Intent.createChooser(shareIntent, "Share"))
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please Messenger Install first from playstore",Toast.LENGTH_SHORT).show()

                }
            }


            // Same as the handler above, targeting com.facebook.katana.
            shareFacebook.setOnClickListener {
                try {
                    val contentUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, HomeActivity.savedBitmap, "title", null))

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/jpeg"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.setPackage("com.facebook.katana")
                    startActivity(Intent.createChooser(shareIntent, "Share"))
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please Facebook Install first from playstore",Toast.LENGTH_SHORT).show()

                }
            }
        }


    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and is handled like back,
     * returning true to mark it consumed; every other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                startActivity(Intent(applicationContext, MainActivity::class.java))
                finish()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
