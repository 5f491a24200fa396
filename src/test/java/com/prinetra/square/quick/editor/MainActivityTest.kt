/*
 * Tests the first screen, MainActivity, with the exit dialog it shares with StartActivity: asking
 * for permissions, taking or picking a photo, cropping it and handing it to the editor. A picture
 * result is passed back with receiveResult, after which MainActivity starts the crop screen;
 * crop() runs that screen and returns its result, and homeShows() builds the editor MainActivity
 * then starts. MediaScanner answers the media provider call the camera test needs.
 */
package com.prinetra.square.quick.editor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.prinetra.square.quick.editor.myappgallery.Grid_Lunar
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): MainActivity {
        // Granting all three up front keeps the screen from requesting permissions as it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the crop screen that [main] started, confirms the crop and hands its result back. */
    private fun crop(main: MainActivity): Int {
        // After each picture result MainActivity starts the crop screen for a result, which must
        // carry request code 203.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(203, request.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        // Only a crop screen that is still open has a Crop button to press; one already finishing
        // has set its result.
        if (!cropper.isFinishing) {
            // Finds the button by its text, since the crop screen's views come from the cropping
            // library.
            val crop = ArrayList<View>().also { cropper.window.decorView.findViewsWithText(it, "Crop", View.FIND_VIEWS_WITH_TEXT) }
            crop[0].performClick()
        }
        // Hands the crop screen's result code and data back to MainActivity.
        shadowOf(main).receiveResult(request.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        return shadowOf(cropper).resultCode
    }

    /** The picture that the editor opened by [main] shows. */
    private fun homeShows(main: MainActivity): BitmapDrawable {
        // After a good crop MainActivity opens the editor and finishes.
        val home = shadowOf(main).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(main.isFinishing)
        val editor = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        return editor.findViewById<ImageView>(R.id.imageView1).drawable as BitmapDrawable
    }

    @Test
    fun missingPermissionsAreRequestedAndADenialClosesTheScreen() {
        // Built without any grants, so the screen must ask.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(101, request.requestCode)
        // Only camera and write storage are requested, not read storage.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        // With both denied, the camera message shows and the screen closes.
        main.onRequestPermissionsResult(101, request.requestedPermissions, denied)
        assertEquals("FlagUp Requires Access to Camara.", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)

        // With the camera granted a second screen still asks, and a denial then shows the storage
        // message.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        second.onRequestPermissionsResult(101, shadowOf(second).lastRequestedPermission.requestedPermissions, denied)
        assertEquals("FlagUp Requires Access to Your Storage.", ShadowToast.getTextOfLatestToast())
        assertTrue(second.isFinishing)

        // With every permission granted, no request is made at all.
        assertNull(shadowOf(open()).lastRequestedPermission)
    }

    @Test
    fun cameraPhotoGoesThroughTheCropScreenToTheEditor() {
        // Registered before the camera button is pressed, as MediaScanner must answer while the
        // camera intent is built.
        Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
        val main = open()
        main.findViewById<View>(R.id.camera_button_image).performClick()
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output is profile.png in the external cache; the test writes the photo there itself,
        // as the camera app would.
        assertEquals(File(main.externalCacheDir, "profile.png").path, output.path)
        writePicture(File(output.path!!), 64, 48)
        // The camera returns no data intent, so MainActivity must fall back to its own file.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, crop(main))
        val shown = homeShows(main)
        assertEquals(MainActivity.selectedImage, shown.bitmap)
        // 64 by 48 is the photo written above, so confirming the crop kept the whole picture.
        assertEquals(64, shown.bitmap.width)
        assertEquals(48, shown.bitmap.height)
    }

    @Test
    fun galleryPhotoGoesThroughTheCropScreenAndAnUnreadableOneSaysSo() {
        val main = open()
        main.findViewById<View>(R.id.gallery_button_image).performClick()
        val chooser = shadowOf(main).nextStartedActivityForResult
        // The gallery button starts a chooser, and the pick intent is inside it.
        val pick = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        val picture = writePicture(File(app.cacheDir, "gallery.png"), 50, 70)
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        crop(main)
        // 70 is the gallery picture's height, so that picture reached the editor.
        assertEquals(70, homeShows(main).bitmap.height)

        val again = open()
        again.findViewById<View>(R.id.gallery_button_image).performClick()
        val request = shadowOf(again).nextStartedActivityForResult
        // none.png is never written, so the picked picture can't be read.
        shadowOf(again).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "none.png"))))
        // The crop screen returns 204 instead of RESULT_OK, and MainActivity shows a message and
        // stays open.
        assertEquals(204, crop(again))
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
    }

    @Test
    fun resultUriIsTheCameraFileUnlessThePickerGaveOne() {
        val main = open()
        val cameraFile = Uri.fromFile(File(main.externalCacheDir, "profile.png"))
        // No data intent, or one without data, gives the camera's file.
        assertEquals(cameraFile, main.resolveResultUri(null))
        assertEquals(cameraFile, main.resolveResultUri(Intent()))
        // Even with data, an image-capture intent gives the camera's file; only a pick's data is
        // used.
        assertEquals(cameraFile, main.resolveResultUri(Intent(MediaStore.ACTION_IMAGE_CAPTURE).setData(Uri.parse("content://x/1"))))
        assertEquals(Uri.parse("content://x/2"), main.resolveResultUri(Intent(Intent.ACTION_PICK).setData(Uri.parse("content://x/2"))))
    }

    @Test
    fun backAsksBeforeExitingAndCreationsOpenTheGrid() {
        // MainActivity and StartActivity must both show the same exit dialog and open the grid.
        for (screen in listOf(open(), Robolectric.buildActivity(StartActivity::class.java).setup().get())) {
            screen.onBackPressed()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("Exit Application ?", shadowOf(dialog).title)
            // Negative dismisses the dialog and keeps the screen.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(screen.isFinishing)
            // A second back opens a new dialog, and its positive button finishes the screen.
            screen.onBackPressed()
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isFinishing)

            // The creations button opens the grid; here it is pressed on the finishing screen.
            screen.findViewById<View>(R.id.gallery).performClick()
            assertEquals(Grid_Lunar::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }
}

/**
 * The device's media scanner, which the host lacks: below target SDK 30 Android has a camera's file
 * Uri scanned before it starts the camera, and hands the camera the Uri that the scan gives back.
 */
class MediaScanner : ContentProvider() {
    override fun onCreate() = true
    /**
     * arg carries the path to scan; the reply is that path's file Uri under EXTRA_STREAM, so the
     * camera's output Uri keeps the path the test checks. A null arg throws.
     */
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(File(arg!!))) }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
