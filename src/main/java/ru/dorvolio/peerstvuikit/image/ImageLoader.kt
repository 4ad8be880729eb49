/*
 * Loads an image URL into a view with Picasso, showing placeholderRes while loading and errorRes
 * if loading fails.
 */
package ru.dorvolio.peerstvuikit.image

import android.widget.ImageView

import com.squareup.picasso.Picasso

object ImageLoader {

	fun load(imageUrl: String, imageView: ImageView, placeholderRes: Int, errorRes: Int) {
		Picasso.with(imageView.context)
				.load(imageUrl)
				.placeholder(placeholderRes)
				.error(errorRes)
				.into(imageView)
	}
}
