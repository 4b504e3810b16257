/*
 * Feeds the pager from an array of drawable resource ids, one page per id, each shown in a
 * zoomable image view inflated from the item layout.
 */
package com.example.myapplication.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.ZoomableImageView
import com.draviza.myapplication.R

class ZoomablePagerAdapter(private val images: Array<Int>) :
    RecyclerView.Adapter<ZoomablePagerAdapter.ImageViewHolder>() {
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ZoomableImageView = itemView.findViewById(R.id.photoView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_zoomable_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.imageView.setImageResource(images[position])
        // Holders are recycled between pages, so the zoom is reset to clear any zoom carried over
        // from a previous page.
        holder.imageView.resetZoom()
    }

    override fun getItemCount(): Int = images.size
}
