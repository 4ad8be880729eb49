/*
 * A focusable, clickable frame that inflates a layout with one label and shows text in it. The
 * constructors that take attributes also read android:text.
 */
package ru.dorvolio.peerstvuikit.view

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import java.util.Locale

import ru.dorvolio.peerstvuikit.R

class SmallButton : FrameLayout {

	private val buttonLabel: TextView

	constructor(context: Context) : super(context) {
		// buttonLabel is a val, so every constructor has to assign it; that is why the inflate and
		// lookup repeat in each one.
		View.inflate(getContext(), R.layout.view_small_button, this)
		buttonLabel = findViewById(R.id.small_button_label)

		isFocusable = true
		isClickable = true
	}

	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
		View.inflate(getContext(), R.layout.view_small_button, this)
		buttonLabel = findViewById(R.id.small_button_label)

		isFocusable = true
		isClickable = true

		attrs?.let { applyAttributes(it) }
	}

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		View.inflate(getContext(), R.layout.view_small_button, this)
		buttonLabel = findViewById(R.id.small_button_label)

		isFocusable = true
		isClickable = true

		attrs?.let { applyAttributes(it) }
	}

	private fun applyAttributes(attrs: AttributeSet) {
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmallButton)
		typedArray.getString(R.styleable.SmallButton_android_text)?.let { text ->
			setText(text)
		}
		typedArray.recycle()
	}

	fun setText(text: CharSequence) {
		// Text from setText and from the XML attribute is lower-cased using the default locale,
		// while setTextResource shows the resource string unchanged.
		buttonLabel.text = text.toString().toLowerCase(Locale.getDefault())
	}

	fun setTextResource(@StringRes textRes: Int) {
		buttonLabel.setText(textRes)
	}
}
