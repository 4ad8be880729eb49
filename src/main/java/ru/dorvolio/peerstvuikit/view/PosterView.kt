/*
 * A rounded image view that shows a poster from a URL and falls back to a placeholder. Setting
 * imageUrl to a new value passes it to ImageLoader together with the placeholder and error
 * drawables; setting it to null shows the placeholder. XML attributes can replace both drawables.
 * The default poster corner radius is applied only when the layout sets no corner radius or oval
 * attribute.
 */
package ru.dorvolio.peerstvuikit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.makeramen.roundedimageview.RoundedImageView

import ru.dorvolio.peerstvuikit.R
import ru.dorvolio.peerstvuikit.image.ImageLoader

class PosterView : RoundedImageView {

	private var currentImageUrl: String? = null

	var placeholderRes: Int = R.color.image_placeholder_color
	/**
	 * errorRes copies the default placeholder when the property is initialized, so a
	 * placeholderSrc attribute does not change it.
	 */
	var errorRes: Int = placeholderRes

	private var applyDefaultRadius = true

	var imageUrl: String?
		get() = currentImageUrl
		set(value) {
			// Assigning the URL that is already set does not reload the image.
			if (currentImageUrl != value) {
				currentImageUrl = value
				load(value)
			}
		}

	constructor(context: Context?) : super(context) {
		setCornerRadiusDimen(R.dimen.default_poster_radius)
	}
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
		attrs?.let { applyAttributes(it) }
		if (applyDefaultRadius) {
			setCornerRadiusDimen(R.dimen.default_poster_radius)
		}
	}
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		attrs?.let { applyAttributes(it) }
		if (applyDefaultRadius) {
			setCornerRadiusDimen(R.dimen.default_poster_radius)
		}
	}

	/**
	 * The init block runs before the secondary constructor bodies, so the placeholder shown here
	 * is the default one, not one from placeholderSrc.
	 */
	init {
		scaleType = ImageView.ScaleType.CENTER_CROP

		setImageResource(placeholderRes)
	}

	private fun applyAttributes(attrs: AttributeSet) {
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PosterView)
		if (typedArray.hasValue(R.styleable.PosterView_placeholderSrc)) {
			placeholderRes = typedArray.getResourceId(R.styleable.PosterView_placeholderSrc, 0)
		}
		if (typedArray.hasValue(R.styleable.PosterView_errorSrc)) {
			errorRes = typedArray.getResourceId(R.styleable.PosterView_errorSrc, 0)
		}
		applyDefaultRadius = listOf(
				R.styleable.RoundedImageView_riv_corner_radius,
				R.styleable.RoundedImageView_riv_corner_radius_top_left,
				R.styleable.RoundedImageView_riv_corner_radius_top_right,
				R.styleable.RoundedImageView_riv_corner_radius_bottom_left,
				R.styleable.RoundedImageView_riv_corner_radius_bottom_right,
				R.styleable.RoundedImageView_riv_oval
		).none { typedArray.hasValue(it) }
		typedArray.recycle()
	}

	private fun load(imageUrl: String?) {
		if (imageUrl != null) {
			ImageLoader.load(imageUrl, this, placeholderRes, errorRes)
		} else {
			setImageResource(placeholderRes)
		}
	}
}
