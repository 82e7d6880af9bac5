/*
 * Shows one Token as an Android view, drawing a state-list drawable picked from the token's type
 * and a theme shared by every instance. The constructor loads the drawable, copies the token's
 * selected state into it, then registers as the token's listener, so later selection or virtual
 * changes repaint the view. Changing the theme affects only views built afterwards, because each
 * view resolves its drawable once. Virtual tokens are drawn shrunk toward the centre, while the
 * others fill the view below a one-pixel top offset.
 */
package com.zalralix.Lines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

class TokenView extends View implements Token.Listener {
	
	enum TokenTheme { DEFAULT, XMAS, SHAPES }
	
	private static TokenTheme _s_theme = TokenTheme.DEFAULT;
	
	// Extra pixel added to the measured size and used as the top offset
	// of the drawable bounds.
	private final static int PADDING = 1;
	
	private final StateListDrawable _drawable;
	private final Token _token;
	private final Rect _rect = new Rect();
	
	
	public TokenView(Token token, int position, Context context) {
		super(context);
		// The board position doubles as the view id.
		setId(position);
		
		_token = token;
		_drawable = (StateListDrawable)context.getResources().getDrawable(drawableIdForType(_token.getType()));
		// Syncing before registering means the first draw already shows the right state.
		onSelectStateChanged(_token, _token.isSelected());
		_token.setListener(this);
	}

	public static void setTheme(TokenTheme theme) {
		_s_theme = theme;
	}
	
	public static void setTheme(String theme) throws IllegalArgumentException {
		// Upper-casing lets "xmas" match XMAS; a name matching no constant makes valueOf throw
		// IllegalArgumentException.
		_s_theme = TokenTheme.valueOf(theme.toUpperCase());
	}

	/**
	 * Any type outside TOKEN1 to TOKEN7 throws instead of returning an id.
	 */
	public static int drawableIdForType(Token.Type type) throws IllegalArgumentException {
		int drawableId;
		switch (_s_theme) {
		case DEFAULT:
			switch (type) {
			case TOKEN1: drawableId = R.drawable.aqua; break;
			case TOKEN2: drawableId = R.drawable.blue; break;
			case TOKEN3: drawableId = R.drawable.green; break;
			case TOKEN4: drawableId = R.drawable.magenta; break;
			case TOKEN5: drawableId = R.drawable.orange; break;
			case TOKEN6: drawableId = R.drawable.red; break;
			case TOKEN7: drawableId = R.drawable.yellow; break;
			default:
				throw new IllegalArgumentException("Unhandled token type " + type);
			} // case type
			break;

		case XMAS:
			switch (type) {
			case TOKEN1: drawableId = R.drawable.xmas1; break;
			case TOKEN2: drawableId = R.drawable.xmas2; break;
			case TOKEN3: drawableId = R.drawable.xmas3; break;
			case TOKEN4: drawableId = R.drawable.xmas4; break;
			case TOKEN5: drawableId = R.drawable.xmas5; break;
			case TOKEN6: drawableId = R.drawable.xmas6; break;
			case TOKEN7: drawableId = R.drawable.xmas7; break;
			default:
				throw new IllegalArgumentException("Unhandled token type " + type);
			} // case type
			break;

		case SHAPES:
			switch (type) {
			case TOKEN1: drawableId = R.drawable.shapes1; break;
			case TOKEN2: drawableId = R.drawable.shapes2; break;
			case TOKEN3: drawableId = R.drawable.shapes3; break;
			case TOKEN4: drawableId = R.drawable.shapes4; break;
			case TOKEN5: drawableId = R.drawable.shapes5; break;
			case TOKEN6: drawableId = R.drawable.shapes6; break;
			case TOKEN7: drawableId = R.drawable.shapes7; break;
			default:
				throw new IllegalArgumentException("Unhandled token type " + type);
			} // case type
			break;
			
		default:
			throw new IllegalArgumentException("Unknown token theme" + _s_theme);
		} // case theme
		
		return drawableId;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the parent's limits never change the size.
		int width = _drawable.getIntrinsicWidth() + PADDING;
		int height = _drawable.getIntrinsicHeight() + PADDING;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (_token.isVirtual()) {
			_rect.left = 0;
			_rect.top = 0;
			_rect.right = getWidth();
			_rect.bottom = getHeight();
			// For a 90x84 view the insets are 30 and 30 per side, leaving a centred 30x24
			// rectangle.
			_rect.inset((int)(_rect.width() / 3.0), (int)(_rect.height() / 2.8));
			_drawable.setBounds(_rect);
		} else {
			_drawable.setBounds(0, PADDING, getWidth(), getHeight());
		}
		_drawable.draw(canvas);
	}

	@Override
	// Token.Listener interface
	public void onSelectStateChanged(Token token, boolean state) {
		if (state) {
			_drawable.setState(new int[] {android.R.attr.state_selected });
		} else {
			// An empty state set clears the selected look.
			_drawable.setState(new int[] {});
		}
		invalidate();
	}

	@Override
	// Token.Listener interface
	public void onVirtualStateChanged(Token token, boolean state) {
		// Only a redraw is needed, since onDraw reads the virtual flag each time.
		invalidate();
	}

}
