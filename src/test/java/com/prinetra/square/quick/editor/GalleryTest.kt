/*
 * Drives the screens that show saved pictures: the viewer opened right after a save in the editor,
 * the grid listing the pictures in the Square Fit folder, and the viewer opened from a tap on the
 * grid. Each test builds its next activity from the intent the previous screen started, so the
 * whole path runs as on a device. MainActivity.selectedImage, HomeActivity.savedBitmap and
 * ImageSaver's saved file are static state shared between the editor and these screens. Share
 * buttons are checked through the chooser intent that wraps the real one.
 */
package com.prinetra.square.quick.editor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.prinetra.square.quick.editor.myappgallery.Grid_Lunar
import com.prinetra.square.quick.editor.myappgallery.ImageView_Activity
import com.prinetra.square.quick.editor.myappgallery.View_Activity_Lunar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var folder: File

    @Before
    fun mountStorage() {
        // Every test needs a mounted card except the one for removed storage, which overrides this
        // state after setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The same folder the editor saves into, so pictures written here are the ones the grid
        // lists.
        folder = File(Environment.getExternalStorageDirectory(), "Square Fit")
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes the next intent the activity started off Robolectric's queue, so each call sees a
     * newer start.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    /**
     * Share buttons start a chooser, and the intent inside its EXTRA_INTENT is the one that
     * carries the package and the stream.
     */
    private fun Activity.shared() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    private fun Activity.shown() = (findViewById<ImageView>(R.id.full_image_view).drawable as BitmapDrawable).bitmap
    /**
     * Presses the action bar's home item, the up arrow.
     */
    private fun Activity.up() = shadowOf(this).clickMenuItem(android.R.id.home)
    private fun Intent.stream() = getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    /**
     * Registers the package with the shadow package manager, so code that looks it up finds it
     * installed.
     */
    private fun installWhatsApp() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.whatsapp"
        applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" }
    })

    /** Saves a picture from the editor, as the user does, and opens the screen that the save starts. */
    private fun saved(): ImageView_Activity {
        // The editor shows this static picture, so it must be set before HomeActivity is built.
        MainActivity.selectedImage = BitmapFactory.decodeFile(writePicture(File(app.cacheDir, "edit.png")).path)
        // With the permission already granted, the save click writes the file instead of first
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.click(R.id.bt_save)
        // Built from the intent the save started, so the viewer gets exactly the extras the editor
        // passed.
        return Robolectric.buildActivity(ImageView_Activity::class.java, home.started()).setup().get()
    }

    private fun grid(): Grid_Lunar = Robolectric.buildActivity(Grid_Lunar::class.java).setup().get()

    @Test
    fun savedPictureShowsAndIsSharedOrDeleted() {
        val screen = saved()
        // ImageSaver keeps the last saved file, here the one written by the save in saved().
        val file = ImageSaver.getSavedFile()
        // Same instance, not just equal pixels: the viewer shows the editor's static bitmap.
        assertSame(HomeActivity.savedBitmap, screen.shown())
        screen.click(R.id.share)
        assertEquals(Uri.fromFile(file), screen.shared().stream())
        // Here delete asks for no confirmation, unlike the creation viewer below, and goes back to
        // the grid.
        screen.click(R.id.delete)
        assertFalse(file.exists())
        assertEquals(Grid_Lunar::class.java.name, screen.started().component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun savedPictureGoesToWhatsAppOrItsStorePageAndToEachAppThroughMediaStore() {
        val screen = saved()
        // With the app not installed, the button starts a plain view intent and shows the
        // whatsappTxt message.
        screen.click(R.id.wall)
        assertEquals(Intent.ACTION_VIEW, screen.started().action)
        assertEquals(app.getString(R.string.whatsappTxt), ShadowToast.getTextOfLatestToast())
        // Once the package exists, the same button shares the saved file straight to it.
        installWhatsApp()
        screen.click(R.id.wall)
        val whatsApp = screen.shared()
        assertEquals("com.whatsapp", whatsApp.`package`)
        assertEquals(Uri.fromFile(ImageSaver.getSavedFile()), whatsApp.stream())
        // The other two app buttons must each target their own package and pass a content Uri
        // rather than the file Uri used above.
        for ((button, app) in listOf(R.id.share_instagram to "com.instagram.android", R.id.share_facebook to "com.facebook.katana")) {
            screen.click(button)
            val share = screen.shared()
            assertEquals(app, share.`package`)
            assertEquals("content", share.stream().scheme)
        }
    }

    @Test
    fun backAndUpFromTheSavedPictureOpenTheMainScreen() {
        // Each way of leaving gets a fresh screen, since leaving finishes it.
        for (leave in listOf<(ImageView_Activity) -> Unit>({ it.onBackPressed() }, { it.up() })) {
            val screen = saved()
            leave(screen)
            assertEquals(MainActivity::class.java.name, screen.started().component!!.className)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun gridShowsEveryCreationAndATapOpensTheViewerAtThatPosition() {
        // Paths kept to compare with the viewer's list after sorting.
        val files = listOf("a.jpg", "b.jpg").map { writePicture(File(folder, it)).path }
        val grid = grid()
        val view = grid.findViewById<GridView>(R.id.gridview)
        assertEquals(2, view.adapter.count)
        val thumbnail = view.adapter.getView(1, null, view)
        // The thumbnail keeps the 60-pixel width that writePicture uses by default.
        assertEquals(60, ((thumbnail as ImageView).drawable as BitmapDrawable).bitmap.width)
        // Position 1 with id 1 is a tap on the second cell.
        view.performItemClick(thumbnail, 1, 1)
        val viewer = grid.started()
        assertEquals(View_Activity_Lunar::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra("position", -1))
        // Sorted so the check holds whatever order the grid lists the folder in.
        assertEquals(files, viewer.getStringArrayExtra("filepath")!!.sorted())
        // The grid finishes once it opens the viewer.
        assertTrue(grid.isFinishing)
    }

    @Test
    fun gridWithoutStorageSaysSoAndUpClosesIt() {
        // Overrides the mounted state set in mountStorage, before the grid is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        val grid = grid()
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast())
        // With no card the grid still comes up, just empty.
        assertEquals(0, grid.findViewById<GridView>(R.id.gridview).adapter.count)
        grid.up()
        assertTrue(grid.isFinishing)
    }

    /** Opens the viewer from a tap on the grid of two creations. */
    private fun viewer(position: Int): View_Activity_Lunar {
        // Two sizes, 20 and 40 wide, so a shown picture's width tells which file the viewer
        // opened.
        writePicture(File(folder, "x.jpg"), 20, 30)
        writePicture(File(folder, "y.jpg"), 40, 50)
        val grid = grid()
        // No view is passed with the tap; the position decides what the grid starts.
        grid.findViewById<GridView>(R.id.gridview).performItemClick(null, position, 0)
        return Robolectric.buildActivity(View_Activity_Lunar::class.java, grid.started()).setup().get()
    }

    @Test
    fun creationViewerShowsSharesAndDeletesTheFileAtItsPosition() {
        val screen = viewer(1)
        // Reads the path from the viewer's own list, so the test doesn't depend on which of x.jpg
        // and y.jpg comes second.
        val file = File(screen.filePaths[1])
        // Widths differ, 20 or 40, so equal widths show the viewer decoded the file at its
        // position.
        assertEquals(BitmapFactory.decodeFile(file.path).width, screen.shown().width)
        screen.click(R.id.share)
        assertEquals(Uri.fromFile(file), screen.shared().stream())
        screen.click(R.id.wall)
        val whatsApp = screen.shared()
        assertEquals("com.whatsapp", whatsApp.`package`)
        assertEquals(Uri.fromFile(file), whatsApp.stream())
        // share_img is expected with no package, a share open to any app; both buttons must pass a
        // content Uri.
        for ((button, app) in listOf(R.id.share_messenger to "com.facebook.orca", R.id.share_img to null)) {
            screen.click(button)
            val share = screen.shared()
            assertEquals(app, share.`package`)
            assertEquals("content", share.stream().scheme)
        }
        screen.click(R.id.delete)
        // Unlike the saved-picture screen, delete here asks first with a dialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Delete this ?", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs anything the dialog click posted to the main looper before the file is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(file.exists())
        // The other creation stays, so only the file at the viewer's position is deleted.
        assertTrue(File(screen.filePaths[0]).exists())
        assertEquals(Grid_Lunar::class.java.name, screen.started().component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backAndUpFromACreationReopenTheGrid() {
        // Each way of leaving gets its own viewer from viewer(0), since leaving finishes it.
        for (leave in listOf<(View_Activity_Lunar) -> Unit>({ it.onBackPressed() }, { it.up() })) {
            val screen = viewer(0)
            leave(screen)
            assertEquals(Grid_Lunar::class.java.name, screen.started().component!!.className)
            assertTrue(screen.isFinishing)
        }
    }
}
