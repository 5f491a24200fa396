/*
 * Runs the square-picture editor screen: it loads the picture chosen earlier, from
 * MainActivity.selectedImage or an "ImageUri" extra, and shows it in a screen-width square. The
 * user can then set padding, a drawable, a colour or a blurred-crop background, rotate the
 * picture, or apply one of fifteen filter entries. Button handlers switch between three panels,
 * two inner RecyclerView adapters feed background and filter thumbnails, and a pinch detector
 * turns gestures into padding. Most background, colour and filter actions call setupImage first,
 * so they restart from MainActivity.selectedImage rather than from what the view currently shows.
 * The filter path and saving both snapshot saveLayout into the shared savedBitmap; saving then
 * hands off to ImageView_Activity and may show an interstitial ad.
 */
package com.prinetra.square.quick.editor

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.a.a.a.a_2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.prinetra.square.quick.editor.myappgallery.ImageView_Activity
import de.hdodenhof.circleimageview.CircleImageView

class HomeActivity: AppCompatActivity(){

    /**
     * Running product of every pinch step's scale factor; it starts at 1 and is kept across
     * gestures, so each pinch continues from where the last one ended.
     */
    private var scaleFactor = 1.0f
    private var maxPadding = 3
    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * Side of the square image view in raw pixels, set once in onCreate from the system screen
     * width.
     */
    private var imageSize = 0
    private var scaledSize = 0.0f
    private var screenWidth = 0
    private var counter = 0
    /**
     * Half of imageSize after toDensityPixels; PinchZoomListener uses it as the padding at scale
     * 1. Example: 1080 px at densityDpi 480 gives 360, so halfSize is 180.
     */
    var halfSize =0.0f
    private var backgroundItems: List<TextLabel>? = null
    private var filterItems: List<TextLabel>? = null
    /**
     * Blurs a bitmap with the RenderScript intrinsic and the companion's blurRadius. Input and
     * output allocations wrap the source and a bitmap made from it, the blur writes into the
     * output allocation, and copyTo brings the pixels back into outputBitmap. Returns null for
     * null input; each call makes and tears down its own RenderScript context.
     */
    @SuppressLint("NewApi")

    fun blurBitmap(bitmap: Bitmap?): Bitmap? {

        if (bitmap == null) {
            return null
        }

        val outputBitmap = Bitmap.createBitmap(bitmap)

        val renderScript = RenderScript.create(this)

        val blurInput = Allocation.createFromBitmap(renderScript, bitmap)
        val blurOutput = Allocation.createFromBitmap(renderScript, outputBitmap)

        // Four 8-bit channels per pixel, which has to match the element type of the allocations
        // built from the bitmaps.
        val blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript))

        blur.setRadius(blurRadius)
        blur.setInput(blurInput)
        blur.forEach(blurOutput)

        blurOutput.copyTo(outputBitmap)
        // Frees the allocations, the script and the context made for this blur.
        blurInput.destroy()
        blurOutput.destroy()
        blur.destroy()
        renderScript.destroy()

        return outputBitmap
    }

    fun addImageClicked(view: View) {
        pickImage()
    }
    /**
     * Stays 0 until the first filter tap snapshots saveLayout into savedBitmap; onBackPressed puts
     * it back to 0.
     */
    var filterIndex = 0
    lateinit var saveLayout: RelativeLayout
    lateinit var imageView: ImageView
    lateinit var stampView: ImageView

    lateinit var prefView: ImageView
    lateinit var saveButton: Button
    lateinit var backgroundLayout: RelativeLayout
    lateinit var filterLayout: RelativeLayout
    lateinit var bottomLayout: RelativeLayout

    /**
     * Shows the background panel and hides the other two; Filter and layout_image do the same for
     * their own panels, so after any of the three handlers exactly one panel is visible.
     */
    @SuppressLint("WrongConstant")
    fun Background_click(view: View){
       filterLayout.visibility= View.GONE
        bottomLayout.visibility= View.GONE
        backgroundLayout.visibility= View.VISIBLE
    }

    @SuppressLint("WrongConstant")
    fun Filter(view: View){
        backgroundLayout.visibility = View.GONE
        bottomLayout.visibility= View.GONE
        filterLayout.visibility= View.VISIBLE
    }

    @SuppressLint("WrongConstant")
    fun layout_image(view: View){
        backgroundLayout.visibility = View.GONE
        filterLayout.visibility = View.GONE
        bottomLayout.visibility = View.VISIBLE
    }

    /**
     * Request code for the picker; onActivityResult doesn't compare it and handles any RESULT_OK.
     */
    private var pickRequestCode = 0
    private fun pickImage() {
        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.setType("image/*")
        startActivityForResult(pickIntent, pickRequestCode)
    }

    /**
     * Resets the foreground to MainActivity.selectedImage in an imageSize square, with the trans
     * colour as background. Whatever the view showed before, such as a filter result, a rotation
     * or a picked image, is replaced, which is why background, colour and filter actions call this
     * first. imageSize must be set before the first call.
     */
    private fun setupImage() {

        screenWidth = readScreenWidth()
        previewBitmap = MainActivity.selectedImage

        imageView.layoutParams = RelativeLayout.LayoutParams(
                imageSize, imageSize)

        imageView.setBackgroundColor(resources.getColor(R.color.trans))

        imageView.setImageBitmap(previewBitmap)
    }

    /**
     * Sets a blurred centre square of MainActivity.selectedImage as the image view's background,
     * behind the foreground picture.
     */
    private fun applyBlurBackground() {

        screenWidth = readScreenWidth()

        var sampleBitmap: Bitmap? = null
        // If selectedImage is not set, sampleBitmap stays null and the first !! below throws a
        // NullPointerException.
        try {
            sampleBitmap = MainActivity.selectedImage
        } catch (e: Exception) {
        }

        var croppedBackground: Bitmap? = null

        // Crop the centered square of the picture
        if (sampleBitmap!!.width >= sampleBitmap!!.height) {

            // Landscape or square source: the crop spans the full height, and the x offset centres
            // it. Example: 4000 by 3000 gives x = 2000 - 1500 = 500 and a 3000 by 3000 crop.
            croppedBackground = Bitmap.createBitmap(
                    sampleBitmap!!,
                    sampleBitmap!!.width / 2 - sampleBitmap!!.height / 2,
                    0,
                    sampleBitmap!!.height,
                    sampleBitmap!!.height)

        } else {
            // Portrait source: the crop spans the full width, with a centring y offset; 3000 by
            // 4000 gives y = 2000 - 1500 = 500.
            croppedBackground = Bitmap.createBitmap(
                    sampleBitmap!!,
                    0,
                    sampleBitmap!!.height / 2 - sampleBitmap!!.width / 2,
                    sampleBitmap!!.width,
                    sampleBitmap!!.width)
        }

        imageView.setBackgroundDrawable(BitmapDrawable(
                resources, blurBitmap(croppedBackground)))

        // This reads the foreground drawable set by setupImage, not the blurred background, and
        // the cast throws if the foreground isn't a BitmapDrawable.
        blurredBitmap = (imageView.drawable as BitmapDrawable).bitmap
    }

    /**
     * Shows a picked image in the square view on a white background. It only updates the view, not
     * MainActivity.selectedImage, so the next action that calls setupImage brings the earlier
     * picture back. Any exception, including one from a null intent or Uri, ends in the toast.
     */
    public override fun onActivityResult(
            requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK  ) {

            try {

                val resolver = contentResolver
                val imageUri = data!!.getData()
                val imageStream = resolver
                        .openInputStream(imageUri!!)
                // use closes the stream after decoding, even when decoding throws.
                val selectedImage = imageStream.use { BitmapFactory
                        .decodeStream(it) }


                imageView.layoutParams = RelativeLayout.LayoutParams(
                        imageSize,
                        imageSize)
                imageView.setPadding(0, 0, 0, 0)
                imageView.setBackgroundColor(Color.parseColor("#ffffff"))
                imageView.setImageBitmap(selectedImage)

            } catch (e: Exception) {
                Toast.makeText(
                        applicationContext,
                        "Something went wrong",
                        Toast.LENGTH_LONG)
                        .show()
            }

        }
    }
    /**
     * Resets filterIndex so the next filter tap takes a fresh snapshot, then starts MainActivity
     * and closes this screen.
     */
    override fun onBackPressed() {
        filterIndex = 0
        val intent = Intent(applicationContext,
                MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    lateinit var horizontalRecycler: RecyclerView
    lateinit var filtersRecycler: RecyclerView
    lateinit var horizontalAdapter: BackgroundAdapter
    lateinit var filtersAdapter: FilterAdapter
    lateinit var photoFilter: a_2
    lateinit var previewBitmap: Bitmap
    lateinit var blurredBitmap: Bitmap
    lateinit var backgroundButton: Button
    lateinit var filtersButton: Button
    lateinit var layoutButton: Button

    /**
     * Order matters here: imageSize is read before setupImage sizes the view, and an "ImageUri"
     * extra is decoded into MainActivity.selectedImage before setupImage reads it. Panels,
     * adapters, the pinch detector and the three close buttons are wired after the picture is
     * shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        adView = findViewById(R.id.adView)
        photoFilter = a_2()
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd!!.setAdUnitId(getApplicationContext().getString(R.string.Interstitial))
        val adRequest2 = AdRequest.Builder().build()
        // Load ads into Interstitial Ads
        mInterstitialAd!!.loadAd(adRequest2)
        // Installs a VM policy with no checks enabled, replacing whatever VM policy the process
        // had before.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // Both preference handles come from getPreferences with the same mode, so they refer to
        // this activity's single preferences file.
        dialogPrefs = getPreferences(Context.MODE_PRIVATE)
        dialogEditor = dialogPrefs.edit()
        okSurePrefs =  getPreferences(Context.MODE_PRIVATE)
        okSureEditor = okSurePrefs.edit()

        // okSure reads true when the key is absent. While it holds, each creation adds one to the
        // stored counter, so a stored 4 becomes 5; commit writes it synchronously.
        okSure = okSurePrefs.getBoolean("okSure",true)
        if (okSure)
        {
            counter=dialogPrefs.getInt("counter",0)
            counter+=1;
            dialogEditor.putInt("counter",counter)
            dialogEditor.commit()
        }
        prefView = findViewById(R.id.pref)
        imageView = findViewById(R.id.imageView1)
        stampView = findViewById(R.id.stamp)
        imageSize = readScreenWidth()
        scaledSize = toDensityPixels(
                imageSize.toFloat(),
                this)
        halfSize = scaledSize / 2


        saveLayout = findViewById(R.id.saveLayout)
        saveButton = findViewById(R.id.bt_save)
        // StartActivity hands its picture on as a Uri under "ImageUri".
        val imageUri = intent.getParcelableExtra<Uri>("ImageUri")
        if (imageUri != null) {
            // openInputStream throws if the Uri can't be opened, and nothing in onCreate catches
            // it.
            MainActivity.selectedImage = contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
        }
        setupImage()

        backgroundLayout = findViewById(R.id.background_rela)
        filterLayout = findViewById(R.id.filters_rela)
        bottomLayout = findViewById(R.id.bottom_line)
        horizontalRecycler = findViewById(R.id.horizontal_recycler_view)
        filtersRecycler = findViewById(R.id.filters_recycler_view)

        backgroundItems = createBackgroundList()
        filterItems = createFilterList()
        // Both adapters receive the application object as their context; their click handlers
        // reach this activity's views through the inner-class reference.
        horizontalAdapter = BackgroundAdapter(backgroundItems!!, getApplication())
        filtersAdapter = FilterAdapter(filterItems!!,getApplication())
        val horizontalLayoutManager = LinearLayoutManager(applicationContext, LinearLayout.HORIZONTAL, false)
        val filtersLayoutManager = LinearLayoutManager(applicationContext, LinearLayout.HORIZONTAL, false)

        horizontalRecycler.setLayoutManager(horizontalLayoutManager)
        horizontalRecycler.adapter = horizontalAdapter

        filtersRecycler.layoutManager = filtersLayoutManager
        filtersRecycler.adapter = filtersAdapter
        // The detector is only fed from onTouchEvent, so pinches work only where no child view
        // consumes the touch.
        scaleDetector = ScaleGestureDetector(this,PinchZoomListener())
        backgroundButton = findViewById(R.id.back_background)
        filtersButton = findViewById(R.id.back_filters)
        layoutButton = findViewById(R.id.back_layout)

        // All three close buttons hide every panel, whichever one was open.
        backgroundButton.setOnClickListener(object:  View.OnClickListener{
            override


            fun onClick(view: View) {
                filterLayout.visibility = View.GONE
                backgroundLayout.visibility = View.GONE
                bottomLayout.visibility = View.GONE
            }
        })
        filtersButton.setOnClickListener(object:  View.OnClickListener{
            override


            fun onClick(view: View) {
                filterLayout.visibility = View.GONE
                backgroundLayout.visibility = View.GONE
                bottomLayout.visibility = View.GONE
            }
        })
        layoutButton.setOnClickListener(object:  View.OnClickListener{
            override


            fun onClick(view: View) {
                filterLayout.visibility = View.GONE
                backgroundLayout.visibility = View.GONE
                bottomLayout.visibility = View.GONE
            }
        })
    }
    lateinit var dialogPrefs: SharedPreferences
    lateinit var dialogEditor:SharedPreferences.Editor
    lateinit var okSurePrefs: SharedPreferences
    lateinit var okSureEditor:SharedPreferences.Editor
    private var okSure = false
    /**
     * Feeds touches that reach the activity into the pinch detector and reports each one as
     * handled; touches consumed by child views never arrive here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector!!.onTouchEvent(event)
        return true
    }

    /**
     * Padding presets in raw pixels, 0, 40 and 80 on every side, which show more of the background
     * around the picture; a later pinch overwrites them.
     */
    fun padding1Clicked(view: View) {
        imageView.setPadding(0, 0, 0, 0)
    }

    fun padding2Clicked(view: View) {
        imageView.setPadding(40, 40, 40, 40)
    }

    fun padding3Clicked(view: View) {
        imageView.setPadding(80, 80, 80, 80)
    }

    fun pref2Clicked(view: View) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select Background")
        builder.setIcon( R.mipmap.ic_launcher)

        // The item order must match the which values in PatternDialogListener: row 0 maps to
        // patten_one, and so on up to row 6.
        val picturesString = arrayOf("Arrow", "Black & White", "Flowers", "Beach", "Red Pink Square", "Gradient Pink", "Diamonds")

        builder.setItems(picturesString, PatternDialogListener())



        builder.create()
        builder.show()
    }

    /**
     * Restores the selected picture, then puts its blurred centre crop behind it.
     */
    fun pref3Clicked(v: View) {
        setupImage()
        applyBlurBackground()
    }

    /**
     * Hides all panels, then rotates whatever bitmap the view shows by 90 degrees
     * counter-clockwise into a new bitmap with width and height swapped; repeated taps keep
     * turning it. The view must hold a BitmapDrawable, or the cast throws.
     */
    fun pref4Clicked(view: View) {
       filterLayout.visibility = View.GONE
        backgroundLayout.visibility = View.GONE
        bottomLayout.visibility = View.GONE

            val bmp = (imageView.drawable as BitmapDrawable).bitmap
            val matrix = Matrix()
            matrix.postRotate(-90F)
            imageView.setImageBitmap(
                    Bitmap.createBitmap(
                            bmp, 0, 0,
                            bmp.width,
                            bmp.height, matrix,
                            true))

    }

    /**
     * Opens the preset colour picker starting at white, with custom colours allowed;
     * ColorSelectionListener applies the choice.
     */
    fun prefClicked(view: View) {
        filterLayout.visibility = View.GONE
        backgroundLayout.visibility = View.GONE
        bottomLayout.visibility = View.GONE
        val colorPicker = ColorPickerDialog.newBuilder()
                .setColor(Color.parseColor("#FFFFFF"))
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setAllowPresets(true)
                .setAllowCustom(true)
                .create()
        colorPicker.setColorPickerDialogListener(ColorSelectionListener())
        colorPicker.show(fragmentManager, "Color Picker")
    }

     /**
      * Shows the current interstitial only if it has finished loading, then always replaces it
      * with a new one and starts loading that, so a later call can have an ad ready.
      */
     fun reloadAd() {
        // Show the interstitial if it is loaded, then prepare a new one
        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        }
        mInterstitialAd = InterstitialAd(getApplicationContext())
        mInterstitialAd!!.setAdUnitId(getApplicationContext().getString(R.string.Interstitial))
        val adRequest2 = AdRequest.Builder().build()
        // Load ads into Interstitial Ads
        mInterstitialAd!!.loadAd(adRequest2)

    }

    /**
     * Saves only when the view has a drawable and the permission check doesn't return denied.
     * Otherwise, on API 23 and up, it requests the permission with request code 0 and returns, and
     * the save happens on a later tap. Below API 23 with the permission denied, nothing happens.
     */
    fun saveTextViewClicked(view: View) {

        if (imageView.drawable == null) {

            Toast.makeText(applicationContext, "Please, First add an image to save.", Toast.LENGTH_SHORT).show()

        } else if (ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {

            saveImage()

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        }
    }

    /**
     * Each image id is passed to setImageResource, so it must be a drawable resource id.
     */
    fun createBackgroundList(): List<TextLabel> {
        // Builds 21 entries in display order; the labels repeat, so only the image id tells
        // entries apart.
        val helperList: MutableList<TextLabel> = ArrayList()
        helperList.add(TextLabel(
                R.drawable.bg1,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg2,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg3,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg4,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg5,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg6,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg7,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg8,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg9,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg10,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg11,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg12,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg13,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg14,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.bg16,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.patten_two,
                "Image 2"))
        helperList.add(TextLabel(
                R.drawable.patten_three,
                "Image 3"))
        helperList.add(TextLabel(
                R.drawable.patten_four,
                "Image 1"))
        helperList.add(TextLabel(
                R.drawable.patten_six,
                "Image 2"))
        helperList.add(TextLabel(
                R.drawable.patten_seven,
                "Image 3"))
        helperList.add(TextLabel(
                R.drawable.patten_eight,
                "Image 1"))
        return helperList
    }

    /**
     * The order is relied on: FilterAdapter maps positions 0 to 14 onto the unchanged snapshot and
     * fourteen photoFilter methods, so adding or moving an entry changes which method a thumbnail
     * runs.
     */
    fun createFilterList(): List<TextLabel> {
        val helperList: MutableList<TextLabel> = ArrayList()
        helperList.add(TextLabel(
                R.drawable.im,
                "Orignal"))
        helperList.add(TextLabel(
                R.drawable.im1,
                "SF 1"))
        helperList.add(TextLabel(
                R.drawable.im2,
                "SF 2"))
        helperList.add(TextLabel(
                R.drawable.im3,
                "SF 3"))
        helperList.add(TextLabel(
                R.drawable.im4,
                "SF 4"))
        helperList.add(TextLabel(
                R.drawable.im5,
                "SF 5"))
        helperList.add(TextLabel(
                R.drawable.im6,
                "SF 6"))
        helperList.add(TextLabel(
                R.drawable.im7,
                "SF 7"))
        helperList.add(TextLabel(
                R.drawable.im8,
                "SF 8"))
        helperList.add(TextLabel(
                R.drawable.im9,
                "SF 9"))
        helperList.add(TextLabel(
                R.drawable.im10,
                "SF 10"))
        helperList.add(TextLabel(
                R.drawable.im11,
                "SF 11"))
        helperList.add(TextLabel(
                R.drawable.im12,
                "SF 12"))
        helperList.add(TextLabel(
                R.drawable.im13,
                "SF 13"))
        helperList.add(TextLabel(
                R.drawable.im14,
                "SF 14"))
        return helperList
    }
    /**
     * Snapshots saveLayout, meaning the picture together with its background and padding, through
     * the drawing cache into the shared savedBitmap, and passes it to ImageSaver. The copy must be
     * taken before destroyDrawingCache releases the cache. On success it opens ImageView_Activity,
     * finishes this screen and then may show the interstitial.
     */
    fun saveImage() {

        saveLayout.setDrawingCacheEnabled(true);
        savedBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache())
        saveLayout.destroyDrawingCache()
        val imageSaver = ImageSaver()
        imageSaver.saveBitmap(this, savedBitmap)
        // A failed save has said so; the editor stays open so the picture isn't lost.
        if (ImageSaver.getSavedFile() == null) return

        val resultIntent = Intent(applicationContext, ImageView_Activity::class.java)

        startActivity(resultIntent)
        finish()
        reloadAd()
    }
    private var adView: AdView? = null
    private var mInterstitialAd: InterstitialAd? = null


    /**
     * Lists background thumbnails; tapping one restores the selected picture and sets that entry's
     * drawable as the image view's background.
     */
    inner class BackgroundAdapter(
            horizontalList: List<TextLabel>,
            context: Context) : RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {

        var items: List<TextLabel>  = kotlin.collections.emptyList()
        lateinit private var context: Context
        init {
            this.context = context
            items = horizontalList
        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int) :
                BackgroundViewHolder {

            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.background_iterm_menu,
                    parent,false)
           return BackgroundViewHolder(view)
        }

        override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {

            holder.imageView.setImageResource(items.get(position).imageId)
            holder.textView.setText(items.get(position).text)

            // The listener captures position at bind time; items never change after construction,
            // so that index still names the right entry.
            holder.imageView.setOnClickListener(View.OnClickListener {

               setupImage()
               imageView.setBackgroundResource(items.get(position).imageId)
            })
        }
        override fun getItemCount(): Int {
            return items.size
        }

        inner class BackgroundViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {

            var imageView = itemView.findViewById<ImageView>(
                    R.id.imageview)
            var textView = itemView.findViewById<TextView>(
                    R.id.txtview)
        }

    }

    /**
     * Maps the chosen dialog row to a pattern drawable and sets it as the background, leaving the
     * foreground unchanged; rows outside 0 to 6 do nothing.
     */
    inner class PatternDialogListener :
            DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()

            val index = when (which) {

                0 -> R.drawable.patten_one
                1 -> R.drawable.patten_two
                2 -> R.drawable.patten_three
                3 -> R.drawable.patten_four
                4 -> R.drawable.patten_six
                5 -> R.drawable.patten_seven
                6 -> R.drawable.patten_eight
                else -> return
            }

            imageView.setBackgroundResource(index)
        }
    }

    private inner class PinchZoomListener
        : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // Multiplies the running scale by this step's factor, then sets equal padding of halfSize
        // times (2 - scaleFactor). With halfSize 180, scale 1 gives 180, 1.5 gives 90, 2 gives 0
        // and 0.5 gives 270.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor *= detector.scaleFactor

            Log.i("Scale:",scaleFactor.toString())

            // Pinching out shrinks the padding around the picture
            val paddingw = Math.round(halfSize
                    * (-1 * scaleFactor + 2))

            imageView.setPadding(paddingw,paddingw,paddingw,paddingw)
            return true
        }
    }
    /**
     * Applies a picked colour as the background after restoring the selected picture; dismissing
     * the dialog does nothing.
     */
    inner class ColorSelectionListener : ColorPickerDialogListener {

        override fun onDialogDismissed(dialogId: Int) {

        }

        override fun onColorSelected(dialogId: Int, color: Int) {

            setupImage()

            imageView.setBackgroundColor(color)
        }
    }
     /**
      * Lists filter thumbnails; a tap rebuilds the preview with its blurred background, takes the
      * snapshot once per filter session and shows that snapshot passed through the photoFilter
      * method for the tapped position.
      */
     inner class FilterAdapter(
            horizontalList: List<TextLabel>,
            context: Context) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

        lateinit private var context: Context
        var items: List<TextLabel> = kotlin.collections.emptyList()

        init {
            this.context = context;
            this.items = horizontalList;
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) :
                FilterViewHolder {

            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.filters_item_menu,
                    parent,false)
            return FilterViewHolder(view)
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {

            holder.imageView.setImageResource(items.get(position).imageId)
            holder.textView.text = items.get(position).text

            holder.imageView.setOnClickListener(View.OnClickListener {
                setupImage()
                applyBlurBackground()
                // The first filter use captures the composed picture as the filter source
                if (filterIndex == 0) {
                    // The cache copy must be made before destroyDrawingCache. filterIndex then
                    // rises, so later taps reuse this snapshot until onBackPressed resets it.
                    saveLayout.setDrawingCacheEnabled(true);
                    savedBitmap =  Bitmap.createBitmap(saveLayout.getDrawingCache());
                    saveLayout.destroyDrawingCache()
                    filterIndex +=1
                }

                // Every tap filters the same savedBitmap, so filters don't stack on each other.
                // Position 0 shows the snapshot unchanged, and any position outside 0 to 14 leaves
                // the view as setupImage left it.
                when (position) {
                    0 -> imageView.setImageBitmap(savedBitmap)
                    1 -> imageView.setImageBitmap(photoFilter.m(applicationContext, savedBitmap))
                    2 -> imageView.setImageBitmap(photoFilter.n(applicationContext, savedBitmap))
                    3 -> imageView.setImageBitmap(photoFilter.l(applicationContext, savedBitmap))
                    4 -> imageView.setImageBitmap(photoFilter.k(applicationContext, savedBitmap))
                    5 -> imageView.setImageBitmap(photoFilter.j(applicationContext, savedBitmap))
                    6 -> imageView.setImageBitmap(photoFilter.h(applicationContext, savedBitmap))
                    7 -> imageView.setImageBitmap(photoFilter.i(applicationContext, savedBitmap))
                    8 -> imageView.setImageBitmap(photoFilter.d(applicationContext, savedBitmap))
                    9 -> imageView.setImageBitmap(photoFilter.c(applicationContext, savedBitmap))
                    10 -> imageView.setImageBitmap(photoFilter.b(applicationContext, savedBitmap))
                    11 -> imageView.setImageBitmap(photoFilter.a(applicationContext, savedBitmap))
                    12 -> imageView.setImageBitmap(photoFilter.e(applicationContext, savedBitmap))
                    13 -> imageView.setImageBitmap(photoFilter.f(applicationContext, savedBitmap))
                    14 -> imageView.setImageBitmap(photoFilter.g(applicationContext, savedBitmap))
                }
            })

        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class FilterViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {

            var imageView: CircleImageView = itemView.findViewById(
                    R.id.imageview)
            var textView = itemView.findViewById<TextView>(
                    R.id.txtview)
        }
    }
    /**
     * Companion fields are shared by every instance of the activity and outlive any one of them
     * for as long as the process runs.
     */
    companion object {

        var savedBitmap: Bitmap? = null
        /**
         * 25 is the largest radius ScriptIntrinsicBlur accepts.
         */
        private var blurRadius = 25f

        /**
         * Width of the whole display in raw pixels, taken from system resources rather than this
         * activity's window; it follows the current orientation.
         */
        private fun readScreenWidth(): Int {
            val metrics = Resources.getSystem().displayMetrics
            return metrics.widthPixels
        }

        /**
         * Divides pixels by densityDpi / 160, the number of pixels per dp. Example: 1080 at 480
         * dpi gives 1080 / 3 = 360.
         */
        fun toDensityPixels(value: Float, context: Context): Float {
            val dpi = context.resources.displayMetrics.densityDpi
            return value / (dpi / 160f)
        }

    }
}
