/*
 * Shows one image full screen, with buttons to share it, delete it or send it to specific app
 * packages, and runs banner and interstitial ads around it. The image is chosen by the "position"
 * extra, an index into the "filepath" string array from the starting intent. onCreate reads the
 * extras and decodes the image once into a bitmap. It then attaches click listeners that all read
 * the shared filePaths and position. The per-app share listeners depend on the API level: on 23
 * they share a file URI of the stored path, and on any other level they first insert the decoded
 * bitmap into MediaStore and share the content URI it returns. Leaving by back, by the up arrow or
 * by a confirmed delete starts Grid_Lunar and finishes this activity.
 */
package com.prinetra.square.quick.editor.myappgallery

import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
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
import com.prinetra.square.quick.editor.R

import java.io.File

class View_Activity_Lunar : AppCompatActivity()
{
	/**
	 * Every lateinit field here is assigned in onCreate; reading one before that throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var fullImageView:ImageView
	lateinit var deleteButton:ImageView
	lateinit var shareButton:ImageView
	lateinit var wallButton:ImageView
	lateinit var  dialogBuilder:AlertDialog.Builder
	lateinit var wallpaperManager:WallpaperManager
	/**
	 * Replaced by a new instance on every showInterstitialAd call, so code must read the field
	 * afresh rather than keep an old reference.
	 */
	lateinit var interstitialAd:InterstitialAd
	lateinit var  adView:AdView
	/**
	 * Paths of the whole set of images; position picks the one this screen shows, shares and
	 * deletes.
	 */
	lateinit var  filePaths:Array<String>

	/**
	 * getPackageInfo throws NameNotFoundException when no package by that name is installed, and
	 * the catch turns that into false; flags 0 asks for no extra package details.
	 */
	private fun isAppInstalled(packageName:String, pm:PackageManager):Boolean
	{
		return try
		{
			pm.getPackageInfo(packageName, 0)
			true
		}
		catch (e:PackageManager.NameNotFoundException)
		{
			false
		}
	}

	/**
	 * Set in onCreate from the "position" extra (0 when the extra is absent) and only read
	 * afterwards, so every listener acts on the same image.
	 */
	var position:Int = 0
		private set

	/**
	 * Called from onCreate only when isNetworkAvailable is true; the banner is made visible and
	 * then loads a fresh request.
	 */
	private fun showBannerAd()
	{
		adView.visibility = View.VISIBLE
		val adRequest = AdRequest.Builder().build()
		adView.loadAd(adRequest)
	}

	/**
	 * Sends the current file as a file URI, limited by setPackage to one messaging app's package.
	 * Unlike the per-app listeners in onCreate, it makes no isAppInstalled check first, so any
	 * exception while building or starting the intent is what leads to the install toast.
	 */
	private fun shareToWhatsApp()
	{
		try
		{
			val shareIntent = Intent(android.content.Intent.ACTION_SEND)
			shareIntent.type = "image/jpeg"
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
			shareIntent.setPackage("com.whatsapp")
			startActivity(Intent.createChooser(shareIntent, "via"))
		}
		catch (e:Exception)
		{
			Toast.makeText(applicationContext, "Please WhatsApp Install first from playstore", Toast.LENGTH_SHORT)
			.show()
		}
}

	/**
	 * activeNetworkInfo is null when there is no default network, and a network that is still
	 * connecting already counts as available.
	 */
	fun isNetworkAvailable():Boolean 
	{
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

	/**
	 * An ad is shown only if it is already loaded; nothing waits for it. Either way the field is
	 * then replaced by a new instance that starts loading, so the next call checks that one. For
	 * example, a back press right after onCreate, before the first load finishes, shows nothing
	 * and starts a second load.
	 */
	fun showInterstitialAd()
	{
		if (interstitialAd.isLoaded)
		{
			interstitialAd.show()
		}
		interstitialAd = InterstitialAd(applicationContext)
		interstitialAd.adUnitId = applicationContext.getString(R.string.Interstitial)
		val adRequest = AdRequest.Builder().build()
		interstitialAd.loadAd(adRequest)
	}

	/**
	 * super.onBackPressed() already finishes the activity; Grid_Lunar is then started explicitly
	 * and the interstitial is shown if it is ready.
	 */
	override fun onBackPressed()
	{
		super.onBackPressed()
		startActivity(Intent(applicationContext, Grid_Lunar::class.java))
		finish()
		showInterstitialAd()
	}

	override fun onCreate(savedInstanceState:Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.view_layout_gallery)

		// An empty builder replaces the process VM policy with one that detects nothing. That
		// lifts the file-URI exposure check, so the Uri.fromFile shares below do not throw
		// FileUriExposedException on newer API levels.
		val builder = StrictMode.VmPolicy.Builder()
		StrictMode.setVmPolicy(builder.build())

		// The !! throws if the theme gives no action bar; the up arrow enabled here arrives as
		// android.R.id.home in onOptionsItemSelected.
		supportActionBar!!.setDisplayShowHomeEnabled(true)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)

		adView = findViewById(R.id.adView)
		if (isNetworkAvailable()) {
			showBannerAd()
		}


		// Interstitial Ads

		interstitialAd = InterstitialAd(applicationContext)
		// This first load is the one showInterstitialAd checks on the first back or up press.
		interstitialAd.adUnitId = applicationContext.getString(R.string.Interstitial)

		val adRequest = AdRequest.Builder().build()
		interstitialAd.loadAd(adRequest)

		deleteButton = findViewById(R.id.delete)
		shareButton = findViewById(R.id.share)
		wallButton = findViewById(R.id.wall)
		dialogBuilder = AlertDialog.Builder(this)
		wallpaperManager = WallpaperManager.getInstance(this)

		// Starting this activity without extras throws here, before any view is filled.
		val extras = intent.extras!!

		position = extras.getInt("position")
		// "filepath" must hold the full path array that position indexes into; an index outside it
		// throws when the file is decoded below.
		filePaths = intent.getStringArrayExtra("filepath")
		intent.getStringArrayExtra("filename")

		fullImageView = findViewById(R.id.full_image_view)
		// Decoded once here. The API 23 listeners ignore this bitmap and share the file path,
		// while the other branch inserts this same bitmap into MediaStore on each tap.
		val bitmap = BitmapFactory.decodeFile(filePaths[position])

		// This button does not use wallpaperManager; it hands off to shareToWhatsApp.
		wallButton.setOnClickListener(object: View.OnClickListener
									  {
										  override fun onClick(v:View)
										  {
										   shareToWhatsApp()

										  }
									  })

		// A generic share with no target package, so the system chooser lists every app that
		// accepts an image/jpeg stream.
		shareButton.setOnClickListener(object: View.OnClickListener
									   {
										   override fun onClick(v:View)
										   {
											   val shareIntent = Intent(android.content.Intent.ACTION_SEND)
											   shareIntent.type = "image/jpeg"
											   shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
											   startActivity(Intent.createChooser(shareIntent, "via"))
										   }
									   })

		fullImageView.setImageBitmap(bitmap)

		deleteButton.setOnClickListener(object: View.OnClickListener
										{
											override fun onClick(v:View)
											{
											 // Asks for confirmation first; the "No" button's null
											 // listener only dismisses the dialog and leaves the
											 // file in place.
											 AlertDialog.Builder(this@View_Activity_Lunar)
											.setIcon(android.R.drawable.ic_menu_delete)
											.setTitle("Delete this ?")
											.setMessage("Are you sure you want to Delete this Image?")
											.setPositiveButton("Yes", object:DialogInterface.OnClickListener
															   {
																   override fun onClick(dialog:DialogInterface, which:Int)
																   {

																	   // On "Yes" the file at the current position is
																	   // removed. This screen then restarts Grid_Lunar and
																	   // finishes at once, since its image no longer exists
																	   // on disk.
																	   val file = File(filePaths[position])
																	   file.delete()

																	   val intent = Intent(this@View_Activity_Lunar, Grid_Lunar::class.java)
																	   startActivity(intent)
																	   finish()

																   }
															   }).setNegativeButton("No", null).show()
										   }
									   })

		val shareImg = findViewById<ImageView>(R.id.share_img)
		val shareWhatsapp = findViewById<ImageView>(R.id.share_whatsapp)
		val shareInstagram = findViewById<ImageView>(R.id.share_instagram)
		val shareMessenger = findViewById<ImageView>(R.id.share_messenger)
		val shareFacebook = findViewById<ImageView>(R.id.share_facebook)


		// On API 23 the stored file path is shared directly; otherwise the bitmap is inserted into MediaStore first

		if (Build.VERSION.SDK_INT == 23)
		{

			// Same intent as shareButton, but any failure here shows a generic toast.
			shareImg.setOnClickListener(object: View.OnClickListener
										 {
											 override fun onClick(v:View)
											 {

												 try
												 {
													 val shareIntent = Intent(android.content.Intent.ACTION_SEND)
													 shareIntent.type = "image/jpeg"
													 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
													 startActivity(Intent.createChooser(shareIntent, "via"))
												 }
												 catch (e:Exception)
												 {
													 Toast.makeText(applicationContext, "Something went wrong", Toast.LENGTH_SHORT).show()
												 }

											 }
										 })


			shareWhatsapp.setOnClickListener(object: View.OnClickListener
										{
											override fun onClick(v:View)
											{
												try
												{
												 // The package is checked first, so a missing app
												 // gets the toast without any chooser opening; the
												 // catch shows the same toast for any other failure.
												 if (isAppInstalled("com.whatsapp", applicationContext.packageManager))
												{
												 val shareIntent = Intent(android.content.Intent.ACTION_SEND)
												 shareIntent.type = "image/jpeg"
												 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
												 shareIntent.setPackage("com.whatsapp")
												 startActivity(Intent.createChooser(shareIntent, "via"))
											 }
												 else
												 {
												 Toast.makeText(applicationContext, "Please WhatsApp Install first from playstore", Toast.LENGTH_SHORT).show()
											 }
											 }
												 catch (e:Exception)
											{
												 Toast.makeText(applicationContext, "Please WhatsApp Install first from playstore", Toast.LENGTH_SHORT).show()
											}
										}
										})

			// Same check-then-share steps as the listener above, with a different target package
			// and message.
			shareInstagram.setOnClickListener(object: View.OnClickListener
										   {
											   override fun onClick(v:View)
											   {
												   try
												   {
													if (isAppInstalled("com.instagram.android", applicationContext.packageManager))
												   {
													val shareIntent = Intent(android.content.Intent.ACTION_SEND)
													shareIntent.type = "image/jpeg"
													shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
													shareIntent.setPackage("com.instagram.android")
													startActivity(Intent.createChooser(shareIntent, "via"))
													   }
													else
												{
												Toast.makeText(applicationContext, "Please Instagram Install first from playstore", Toast.LENGTH_SHORT).show()
											}
												   }
													   catch (e:Exception)
												{
													Toast.makeText(applicationContext, "Please Instagram Install first from playstore", Toast.LENGTH_SHORT).show()
												}

											   }
										   })

			// Same pattern again, for another package.
			shareMessenger.setOnClickListener(object: View.OnClickListener
										  {
											  override fun onClick(v:View)
											  {
												  try
												  {
												   if (isAppInstalled("com.facebook.orca", applicationContext.packageManager))
												  {
													val shareIntent = Intent(android.content.Intent.ACTION_SEND)
													shareIntent.type = "image/jpeg"
													shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
													shareIntent.setPackage("com.facebook.orca")
													startActivity(Intent.createChooser(shareIntent, "via"))
												}
												  else
												  {
												Toast.makeText(applicationContext, "Please Messenger Install first from playstore", Toast.LENGTH_SHORT).show()
												}
											  }
													  catch (e:Exception)
											{
												Toast.makeText(applicationContext, "Please Messenger Install first from playstore", Toast.LENGTH_SHORT).show()
											}
										}
									  })

			// Same pattern again, for another package.
			shareFacebook.setOnClickListener(object: View.OnClickListener
										{
											override fun onClick(v:View)
											{
												try
												{
												 if (isAppInstalled("com.facebook.katana", applicationContext.packageManager))
												{
												 val shareIntent = Intent(android.content.Intent.ACTION_SEND)
												 shareIntent.type = "image/jpeg"
												 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePaths[position])))
												 shareIntent.setPackage("com.facebook.katana")
												 startActivity(Intent.createChooser(shareIntent, "via"))
											 }
												 else
												 {
												 Toast.makeText(applicationContext, "Please Facebook Install first from playstore", Toast.LENGTH_SHORT).show()
											}
											 }
												 catch (e:Exception)
											{
												 Toast.makeText(applicationContext, "Please Facebook Install first from playstore", Toast.LENGTH_SHORT).show()
											 }
										 }
										})

		}

			else
			{

			shareImg.setOnClickListener(object: View.OnClickListener
										 {
											 override fun onClick(v:View)
											 {
												 // insertImage stores a copy of bitmap titled "title"
												 // and returns its content URI as a string, or null
												 // if storing fails; every tap adds another copy. The
												 // toast below includes that string and the exception
												 // text.
												 val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", null)
												 try
												 {
													 val shareIntent = Intent(android.content.Intent.ACTION_SEND)
													 shareIntent.type = "image/jpeg"
													 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
													 startActivity(Intent.createChooser(shareIntent, "via"))
												 }
												 catch (e:Exception)
												 {
													 Toast.makeText(applicationContext, path + " Something went wrong " + e, Toast.LENGTH_SHORT).show()
												 }

											 }
										 })


			shareWhatsapp.setOnClickListener(object: View.OnClickListener
										{
											override fun onClick(v:View)
											{
												try
												{
												 // No isAppInstalled check is made in this branch;
												 // the catch is the only route to the install toast.
												 val url = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", null)
												 val contentUri = Uri.parse(url)

												 val sendIntent = Intent(android.content.Intent.ACTION_SEND)
												 sendIntent.type = "image/jpeg"
												 sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
												 sendIntent.setPackage("com.whatsapp")
												 startActivity(Intent.createChooser(sendIntent, "Share"))
											 }
												 catch (e:Exception)
											{
												 Toast.makeText(applicationContext, "Please WhatsApp Install first from playstore", Toast.LENGTH_SHORT).show()
											 }

										 }
									})

			// Same insert-then-share steps with another target package; the chooser title in this
			// branch is "Share" rather than "via".
			shareInstagram.setOnClickListener(object: View.OnClickListener
										   {
											   override fun onClick(v:View)
											   {
												   try
												   {
													val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", null)

													val sendIntent = Intent(android.content.Intent.ACTION_SEND)
													sendIntent.type = "image/jpeg"
													sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
													sendIntent.setPackage("com.instagram.android")
													startActivity(Intent.createChooser(sendIntent, "Share"))
												   }
													   catch (e:Exception)
												{
													Toast.makeText(applicationContext, "Please Instagram Install first from playstore", Toast.LENGTH_SHORT).show()
												}

											   }
										   })

			// Same insert-then-share steps, for another package.
			shareMessenger.setOnClickListener(object: View.OnClickListener
										  {
											  override fun onClick(v:View)
											  {
												  try
												  {
												   val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", null)
												   val shareIntent = Intent(android.content.Intent.ACTION_SEND)
												   shareIntent.type = "image/jpeg"
												   shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
												   shareIntent.setPackage("com.facebook.orca")
												   startActivity(Intent.createChooser(shareIntent, "Share"))
											   }
												   catch (e:Exception)
											{
												Toast.makeText(applicationContext, "Please Messenger Install first from playstore", Toast.LENGTH_SHORT).show()
											}
										}
									})

			// Same insert-then-share steps, for another package.
			shareFacebook.setOnClickListener(object: View.OnClickListener
										{
											override fun onClick(v:View)
											{
												try
												{
												 val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", null)
												 val shareIntent = Intent(android.content.Intent.ACTION_SEND)
												 shareIntent.type = "image/jpeg"
												 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
												 shareIntent.setPackage("com.facebook.katana")
												 startActivity(Intent.createChooser(shareIntent, "Share"))
											 }
												 catch (e:Exception)
											{
												 Toast.makeText(applicationContext, "Please Facebook Install first from playstore", Toast.LENGTH_SHORT).show()
											 }
										 }
										})
		}
	}

	override fun onOptionsItemSelected(item:MenuItem):Boolean
	{

		// Home is the up arrow enabled in onCreate. It mirrors onBackPressed by starting
		// Grid_Lunar, finishing and trying the interstitial, and returns true to mark the event as
		// handled.
		when (item.itemId)
		{
			android.R.id.home ->
			{
				startActivity(Intent(applicationContext, Grid_Lunar::class.java))
				finish()
				showInterstitialAd()
				return true
			}
			else ->
			{
				// Any other menu item goes to the default handling.
				return super.onOptionsItemSelected(item)
			}
		}
	}
}
