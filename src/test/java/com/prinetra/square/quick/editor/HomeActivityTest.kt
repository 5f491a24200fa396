/*
 * Exercises the square editor, HomeActivity: a picture is put in MainActivity.selectedImage before
 * each test and the editor is built around it. Tests press the bottom buttons and panels, pick
 * backgrounds, patterns, colours and filters from lists and dialogs, feed pinch gestures straight
 * into onTouchEvent, and save the square to disk. Results are read back from the main image view,
 * its background drawable, toasts and the intents the activity starts. HomeActivity.savedBitmap
 * and ImageSaver's saved file are static and carry a capture or a saved file from one call to the
 * next.
 */
package com.prinetra.square.quick.editor

import android.Manifest
import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.a.a.a.a_2
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.prinetra.square.quick.editor.myappgallery.ImageView_Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun pickPicture() {
        // Set before every test because the editor shows this static picture as it opens; it is 60
        // by 40, the writePicture default.
        MainActivity.selectedImage = BitmapFactory.decodeFile(writePicture(File(app.cacheDir, "pick.png")).path)
    }

    /**
     * Runs posted work such as RecyclerView layout and dialog callbacks, so views exist before
     * they are looked up.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun open() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private fun HomeActivity.image() = findViewById<ImageView>(R.id.imageView1)
    private fun HomeActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun HomeActivity.shown() = (image().drawable as BitmapDrawable).bitmap
    /**
     * Robolectric records which resource id built the background drawable, so patterns and
     * backgrounds are compared by id.
     */
    private fun HomeActivity.backgroundRes() = shadowOf(image().background).createdFromResId

    @Test
    fun opensThePictureInAScreenWideTransparentSquareAndCountsLaunches() {
        val home = open()
        // The square's side is the full display width in pixels, for both width and height.
        val side = app.resources.displayMetrics.widthPixels
        assertEquals(side, home.image().layoutParams.width)
        assertEquals(side, home.image().layoutParams.height)
        // Colour 0 is fully transparent, so nothing shows behind the picture at first.
        assertEquals(0, (home.image().background as ColorDrawable).color)
        assertEquals(MainActivity.selectedImage, home.shown())
        // Each launch adds one to counter in the activity's preferences: 1 after the first open, 2
        // after a second HomeActivity.
        assertEquals(1, home.getPreferences(Context.MODE_PRIVATE).getInt("counter", 0))
        assertEquals(2, open().getPreferences(Context.MODE_PRIVATE).getInt("counter", 0))
    }

    @Test
    fun showsOnePanelAtATimeAndEachBackHidesAll() {
        val home = open()
        // Each triple is a bottom button, the panel it opens and that panel's back button.
        val panels = listOf(
            Triple(R.id.bt_background, R.id.background_rela, R.id.back_background),
            Triple(R.id.bt_filter, R.id.filters_rela, R.id.back_filters),
            Triple(R.id.bt_layout, R.id.bottom_line, R.id.back_layout))
        // Lists the panel ids now visible, so a single expected id also proves the other two are
        // hidden.
        val visible = { panels.map { it.second }.filter { home.findViewById<View>(it).visibility == View.VISIBLE } }
        for ((button, panel, back) in panels) {
            home.click(button)
            assertEquals(listOf(panel), visible())
            home.click(back)
            assertEquals(emptyList<Int>(), visible())
        }
    }

    @Test
    fun backgroundItemsColourAndBlurBecomeTheBackground() {
        val home = open()
        home.click(R.id.bt_background)
        // The list is filled only after layout runs, so view holders exist from here on.
        idle()
        val list = home.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imageview).performClick()
        assertEquals(R.drawable.bg2, home.backgroundRes())

        // Position 20 may be off screen, so it is scrolled into view and laid out before its
        // holder is read.
        list.scrollToPosition(20)
        idle()
        list.findViewHolderForAdapterPosition(20)!!.itemView.findViewById<View>(R.id.imageview).performClick()
        assertEquals(R.drawable.patten_eight, home.backgroundRes())

        home.click(R.id.pref)
        idle()
        // The colour picker is a platform DialogFragment tagged Color Picker that holds a support
        // AlertDialog.
        val picker = (home.fragmentManager.findFragmentByTag("Color Picker") as DialogFragment).dialog as AlertDialog
        // The fourth swatch of the preset grid; whatever colour it holds becomes the expected
        // background.
        val swatch = picker.findViewById<GridView>(R.id.gridView)!!.getChildAt(3).findViewById<ColorPanelView>(R.id.cpv_color_panel_view)
        swatch.performClick()
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(swatch.color, (home.image().background as ColorDrawable).color)

        home.click(R.id.pref3)
        // The blurred background comes out 40 by 40 though the picture is 60 by 40.
        val blurred = (home.image().background as BitmapDrawable).bitmap
        assertEquals(40, blurred.width)
        assertEquals(40, blurred.height)
    }

    @Test
    fun patternDialogMapsItsSevenNamesAndIgnoresOtherIndexes() {
        val home = open()
        // Seven names map in order to these drawables; patten_five is not among them.
        val patterns = listOf(R.drawable.patten_one, R.drawable.patten_two, R.drawable.patten_three, R.drawable.patten_four,
            R.drawable.patten_six, R.drawable.patten_seven, R.drawable.patten_eight)
        for ((index, pattern) in patterns.withIndex()) {
            home.click(R.id.pref2)
            // Each index gets a freshly opened dialog, and the choice must replace the background
            // at once.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
            assertEquals(pattern, home.backgroundRes())
        }
        // Index 7 lies past the seven names, so the listener is called directly; the background
        // stays patten_eight from index 6.
        home.PatternDialogListener().onClick(ShadowAlertDialog.getLatestAlertDialog(), 7)
        assertEquals(R.drawable.patten_eight, home.backgroundRes())
    }

    private fun pinch(home: HomeActivity, vararg spans: Float) {
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // Places the two fingers at 400 plus and minus half the span, so they are exactly span
        // apart: span 300 puts them at 250 and 550. count says how many of the two pointers the
        // event carries.
        fun event(action: Int, count: Int, span: Float) = MotionEvent.obtain(0, 0, action, count, pointers,
            Array(2) { MotionEvent.PointerCoords().apply { x = 400f + (it * 2 - 1) * span / 2; y = 400f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // A gesture must start with one finger down and add the second with a pointer-down whose
        // index, 1, sits in the action's index bits.
        home.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, spans[0]))
        home.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]))
        // Spans after the first arrive as moves, so a pinch through several steps reports each
        // change.
        for (span in spans.drop(1)) home.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, span))
        // Lifts the second finger and then the first, ending the gesture at the last span.
        home.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans.last()))
        home.onTouchEvent(event(MotionEvent.ACTION_UP, 1, spans.last()))
    }

    @Test
    fun paddingButtonsPinchAndRotateLayThePictureOut() {
        val home = open()
        // Each button sets the left padding in pixels, 40, 80 and back to 0.
        for ((button, padding) in listOf(R.id.padding2 to 40, R.id.padding3 to 80, R.id.padding1 to 0)) {
            home.click(button)
            assertEquals(padding, home.image().paddingLeft)
        }
        // The expected paddings below are this half-width times 2 minus the zoom.
        val half = HomeActivity.toDensityPixels(app.resources.displayMetrics.widthPixels.toFloat(), home) / 2
        pinch(home, 300f, 400f, 600f)
        // Spans 300 to 600 double the distance, yet the expected zoom is 1.5, giving padding half
        // times 0.5.
        assertEquals(Math.round(half * (2 - 1.5f)), home.image().paddingTop)
        pinch(home, 600f, 500f, 400f)
        // Shrinking 600 to 400 is two thirds, yet the expected zoom is 1.5 times 0.8, that is 1.2,
        // giving padding half times 0.8.
        assertEquals(Math.round(half * (2 - 1.5f * 0.8f)), home.image().paddingTop)
        home.click(R.id.pref4)
        // Width and height swap: the 60 by 40 picture shows as 40 by 60.
        assertEquals(40, home.shown().width)
        assertEquals(60, home.shown().height)
    }

    @Test
    fun filtersCaptureTheSquareOnceThenShowItThroughTheMatchingFilter() {
        val home = open()
        home.click(R.id.bt_filter)
        val list = home.findViewById<RecyclerView>(R.id.filters_recycler_view)
        // A holder exists only for laid-out items, so the list is scrolled and laid out first; the
        // lambda returns what the image view shows after the tap.
        val tap = { position: Int ->
            list.scrollToPosition(position)
            idle()
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.imageview).performClick()
            home.shown()
        }
        // The first tap captures the square into HomeActivity.savedBitmap and shows it unchanged.
        val capture = tap(0).also { assertSame(HomeActivity.savedBitmap, it) }
        // The capture spans the full screen width.
        assertEquals(app.resources.displayMetrics.widthPixels, capture.width)
        tap(1)
        // A second tap keeps the same capture instead of taking a new one.
        assertSame(capture, HomeActivity.savedBitmap)

        // The capture is reused from now on; a real picture in its place tells the filters apart.
        HomeActivity.savedBitmap = MainActivity.selectedImage
        val filter = a_2()
        // Listed in the order of positions 1 to 14 of the filter list; that order is what pairs
        // each method with its tap.
        val methods = listOf(filter::m, filter::n, filter::l, filter::k, filter::j, filter::h, filter::i,
            filter::d, filter::c, filter::b, filter::a, filter::e, filter::f, filter::g)
        val shown = (1..14).map(tap)
        // Each method, applied directly to the picture, must give pixel for pixel what the
        // matching tap shows.
        for ((index, method) in methods.withIndex()) assertTrue(method(app, MainActivity.selectedImage).sameAs(shown[index]))
        // The first and last pixel of the top row fall in the orange and blue halves, so two
        // pixels per picture tell the looks apart.
        val looks = (shown + MainActivity.selectedImage).map { listOf(it.getPixel(0, 0), it.getPixel(it.width - 1, 0)) }
        // Fourteen filtered pictures plus the original must all differ.
        assertEquals(15, looks.distinct().size)
    }

    @Test
    fun addReplacesThePictureOnWhiteOrSaysThePickFailed() {
        val home = open()
        home.click(R.id.bt_add)
        // Add starts a pick for a result, which the test answers with another file.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val other = writePicture(File(app.cacheDir, "other.png"), 30, 50)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(other)))
        idle()
        // 30 is the new picture's width, so it replaced the one picked before the test.
        assertEquals(30, home.shown().width)
        // A newly added picture sits on white rather than on the transparent start.
        assertEquals(Color.WHITE, (home.image().background as ColorDrawable).color)
        // A RESULT_OK with no data intent is the failed pick.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, null)
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveWritesTheSquareUnderSquareFitThenOpensTheSavedPicture() {
        // The save writes to external storage, which must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val home = open()
        home.click(R.id.bt_save)
        // Without the permission, the first save only asks for it, with request code 0.
        assertEquals(0, shadowOf(home).lastRequestedPermission.requestCode)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted, the same button now saves.
        home.click(R.id.bt_save)
        val saved = ImageSaver.getSavedFile()
        assertEquals(File(Environment.getExternalStorageDirectory(), "Square Fit"), saved.parentFile)
        // MI_, then day, month, year, an underscore, hour and minute, then .jpg, with the time
        // read from the saved file's modification time.
        assertEquals("MI_" + SimpleDateFormat("ddMMyyyy_HHmm").format(Date(saved.lastModified())) + ".jpg", saved.name)
        val picture = BitmapFactory.decodeFile(saved.path)
        assertEquals(app.resources.displayMetrics.widthPixels, picture.width)
        // The saved picture is square and as wide as the screen.
        assertEquals(picture.width, picture.height)
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(ImageView_Activity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // After saving, the editor opens the saved-picture viewer and finishes.
        assertTrue(home.isFinishing)

        val empty = open()
        // An editor with no drawable refuses to save and only shows a message.
        empty.image().setImageDrawable(null)
        empty.click(R.id.bt_save)
        assertEquals("Please, First add an image to save.", ShadowToast.getTextOfLatestToast())

        // Replacing the folder with a plain file of the same name makes the save fail.
        saved.parentFile!!.deleteRecursively()
        saved.parentFile!!.writeText("a file where the folder goes")
        val blocked = open()
        blocked.click(R.id.bt_save)
        // getSavedFile is null after a failed save, so it no longer returns the file saved
        // earlier.
        assertNull(ImageSaver.getSavedFile())
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image not saved"))
        // On failure the editor stays open.
        assertFalse(blocked.isFinishing)
    }

    @Test
    fun backOpensTheMainScreenAndFinishes() {
        val home = open()
        // Back returns to MainActivity and closes the editor.
        home.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }
}
