/*
 * Lists the files in a "Square Fit" folder on external storage as a grid and opens
 * View_Activity_Lunar for a tapped entry. onCreate does the work in order: it sets up the banner
 * and interstitial ads, then creates the folder, lists it into parallel path and name arrays, and
 * hands those arrays to ImageGridAdapter. If storage isn't mounted, the arrays stay empty and the
 * grid shows nothing.
 */
package com.prinetra.square.quick.editor.myappgallery

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.prinetra.square.quick.editor.R
import java.io.File

class Grid_Lunar : AppCompatActivity() {
    lateinit var gridView: GridView
    lateinit var adapter: ImageGridAdapter
    /**
     * Stays null when storage isn't mounted. In that case filePaths and fileNames keep their empty
     * defaults, so the adapter gets zero items.
     */
    private var files: Array<File>? = null
    private var filePaths: Array<String?> = arrayOf()
    private var fileNames: Array<String?> = arrayOf()
    lateinit var folder: File
    lateinit var interstitialAd: InterstitialAd
    lateinit var adView: AdView

    private fun loadBannerAd() {

        adView.visibility = View.VISIBLE

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Returns false when there is no active network, and true only when the active one is
     * connected or connecting.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.grid_layout_lunar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)

        adView = findViewById(R.id.adView)

        // A banner request is made only with a network. Otherwise the view is set to GONE, so it
        // takes no layout space.
        if (isNetworkAvailable()) {
            loadBannerAd()
        } else {
            adView.visibility = View.GONE
        }
        interstitialAd = InterstitialAd(applicationContext)
        interstitialAd.adUnitId = applicationContext.getString(R.string.Interstitial)
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)


        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show()
        } else {
            // mkdirs creates the folder and any missing parents. It changes nothing if the folder
            // already exists.
            folder = File(Environment.getExternalStorageDirectory().absolutePath + "/Square Fit/")
            folder.mkdirs()
        }

        // The folder is only set up when external storage is mounted
        if (::folder.isInitialized && folder.isDirectory) {
            files = folder.listFiles()
            // Both arrays match the listing's length and order. For example, three files fill
            // indices 0..2, and index i of each array refers to the same file.
            filePaths = arrayOfNulls(files!!.size)
            fileNames = arrayOfNulls(files!!.size)
            for (i in files!!.indices) {
                filePaths[i] = files!![i].absolutePath
                fileNames[i] = files!![i].name
            }
        }

        gridView = findViewById(R.id.gridview)
        adapter = ImageGridAdapter(this, filePaths, fileNames)
        gridView.adapter = adapter

        // Position indexes the same arrays the adapter holds. The viewer gets both full arrays
        // plus the tapped index, and finish() takes this grid off the back stack.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (fileNames[position] != null) {
                val i = Intent(this@Grid_Lunar, View_Activity_Lunar::class.java)
                i.putExtra("filepath", filePaths)
                i.putExtra("filename", fileNames)
                i.putExtra("position", position)
                startActivity(i)
                finish()
            }

        }


    }






    /**
     * The action-bar Up arrow enabled in onCreate closes this screen. Other items fall through to
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }
}
