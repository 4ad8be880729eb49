/*
 * Text view that sets its typeface from a font name given in layout XML, read as the first
 * attribute of the CustomFontTextView styleable and loaded through FontsCache.
 */
package ru.cn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ru.cn.utils.FontsCache;
import ru.onlain.tv.mobile.moe.R;

public class CustomFontTextView extends AppCompatTextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.MT_Bin);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);

		// Falls back to the MT_Bin theme attribute for defaults when the two-argument constructor
		// is used.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView,
				defaultStyle, 0);
		try {
			//get the font name for the current view (stored in layout xml) and set it
			String fontName = a.getString(0);
			// Without the attribute the view keeps its default typeface.
			if (fontName != null) {
				setTypeface(FontsCache.getFont(getContext(), fontName));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Recycled in finally, so the TypedArray goes back even when font loading throws.
			a.recycle();
		}
	}
}
