/*
 * Tests StartActivity's pick path: a picked picture is written to images/image.jpg in the cache
 * and passed to the editor as a file provider Uri under the ImageUri extra, and the editor must
 * show it at its own size. A cancelled pick and an unreadable file each produce a message instead.
 */
package com.prinetra.square.quick.editor

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartActivityTest {
    @Test
    fun pickedPictureIsHandedToTheEditorThroughTheFileProvider() {
        val app = RuntimeEnvironment.getApplication()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.gallery_button_image).performClick()
        val pick = shadowOf(start).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = writePicture(File(app.cacheDir, "quick.png"), 36, 52)
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        assertTrue(File(app.cacheDir, "images/image.jpg").isFile)
        val home = shadowOf(start).nextStartedActivity
        val handed = home.getParcelableExtra<Uri>("ImageUri")!!
        // The Uri comes from the file provider, not from the picked file.
        assertEquals("com.prime.square.fileprovider", handed.authority)
        val editor = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        val shown = (editor.findViewById<ImageView>(R.id.imageView1).drawable as BitmapDrawable).bitmap
        // 36 by 52 shows that the editor read the very picture that was picked.
        assertEquals(36, shown.width)
        assertEquals(52, shown.height)

        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast())

        val unreadable = File(app.cacheDir, "notes.png").apply { writeText("not a picture") }
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(unreadable)))
        // The unreadable file is checked only by count: two toasts so far in this test.
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
