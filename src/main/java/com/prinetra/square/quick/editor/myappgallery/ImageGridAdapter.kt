/*
 * Feeds a grid one thumbnail per entry of filePaths, using the array index as both the item and
 * the item id.
 */
package com.prinetra.square.quick.editor.myappgallery

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.prinetra.square.quick.editor.R

class ImageGridAdapter(private val activity:Activity, private val filePaths:Array<String?>, private val fileNames:Array<String?>):BaseAdapter()
{

	// Each adapter keeps its own activity's inflater, which goes with that activity.
	private val inflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

	override fun getCount():Int
	{
		try
		{
			return filePaths.size
		}
		catch (e:Exception)
		{
			return 0
		}

	}

	/**
	 * Returns the position itself, so callers get an Int index back rather than a path.
	 */
	override fun getItem(position:Int):Any
	{
		return position
	}

	override fun getItemId(position:Int):Long
	{
		return position.toLong()
	}

	@SuppressLint("InflateParams")
	override fun getView(position:Int, convertView:View?, parent:ViewGroup):View
	{
		var convertView = convertView
		// A recycled view from the grid is reused; only when none is offered is the layout
		// inflated, with no parent attached.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.gridview_item_lunar, null)
		val thumbnail = convertView!!.findViewById<ImageView>(R.id.image)
		// Each call decodes the whole file at full size on the UI thread; decodeFile gives null
		// for a file it cannot read, which leaves the ImageView empty.
		thumbnail.setImageBitmap(BitmapFactory.decodeFile(filePaths[position]))
		return convertView
	}

}
