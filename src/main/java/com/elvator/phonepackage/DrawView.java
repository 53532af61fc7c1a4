/*
 * Draws an on-screen input overlay: a candidate bar, the typed letters, a dial-pad key grid, an
 * eight-sector radial keypad around a touch point, popups, an input-method badge and swipe hints.
 * The primary and secondary values from SpeakManager serve as the drawing width and height
 * throughout. Callers set state through the setters. setTrail, showAt, showPopupText and
 * clearOverlay also call invalidate, while the other setters only store state for the next draw.
 * onDraw in dial-pad mode first lays out the grid without drawing it, to learn keyboardTopY, then
 * draws the candidates and typed letters above that line before painting the grid over the bottom.
 * Paints are shared, so colors and sizes are changed during a draw and set back afterwards.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.common.Point2;
import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DrawView extends View  {
	
	private String inputMethodName;
	/**
	 * Gates the radial keypad, the trail and both popups. showAt, showPopupText and setTrail set
	 * it, and clearOverlay clears it.
	 */
	private boolean showOverlay = false;
	/**
	 * Zero means no key; when it equals '5' or one of the direction digits in modes 2 and 3, that
	 * key's letter strip is drawn above it.
	 */
	private char pressedKey = 0;
	/**
	 * Position within a letter strip that drawKeyLabel draws with tipPaint instead of the normal
	 * paint; the default 1 picks the second letter.
	 */
	private int selectedIndex = 1;
	private Paint letterPaint, tipPaint, candidatePaint, backgroundPaint, bigTextPaint, inputPaint;
	private Bitmap tabBitmap, backspaceBitmap;
	private float centerX, centerY;
	private String popupText = null;
	private String popupKeyText = null;
	/**
	 * Static, so it applies to every instance; it selects the overlay, accent and text colors read
	 * when paints are built and when colors are restored after a draw step.
	 */
	public static boolean nightMode;
	/**
	 * First candidate index to draw; -1 until a list is set, clamped to 0 by Math.max in
	 * drawCandidates.
	 */
	private int candidateStart = -1;
	private Paint digitPaint;
	/**
	 * Letter strings indexed by digit minus '1', read by drawKeyLabel; setDrawMode clears it.
	 */
	private String[] keyLabels = null;
	/**
	 * Radial width of each ring of the keypad; the initial value is a sixth of getScreenParamSize,
	 * e.g. 480 / 6 = 80, until setDrawMode resizes it.
	 */
	private float keyRadius = getScreenParamSize() / 6;
	/**
	 * Mode codes per the comments in onDraw: 24 dial pad, 12 finger trail, 4 virtual screen; 1, 2,
	 * 3, 5 and 21 are radial keypad variants.
	 */
	private int drawMode = 0;
	/**
	 * 18 shows the selected-candidate popup and 19 the touched-key popup; -1 shows neither.
	 */
	private int subDrawMode = -1;

	/**
	 * Points joined by consecutive line segments in mode 12; the list is held by reference.
	 */
	List<Point2> trail = null;
	private ArrayList<String> chineseCandidates = null;
	private String inputedAlpha = "";
	
	/**
	 * Y of the top of whatever occupies the bottom (key grid or name badge); -1 means not yet
	 * known on this pass. The candidate bar and key popup are pushed above it, and swipe hints are
	 * stacked up from it.
	 */
	private float keyboardTopY = -1;
	
    /**
     * Reused for every popup and arc bound so onDraw does not allocate a rectangle for them.
     */
    private RectF bounds = new RectF();
	
	public DrawView(Context context) {
		super(context);
		initPaints(context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	/**
	 * Converts a polar point to x with the angle in degrees; 0 points right and, because canvas y
	 * grows downward, angles turn clockwise, so 90° with radius 10 lands at (cx, cy + 10).
	 */
	private float pointX(float centerX, float centerY, float angle, float radius) {
		return (float) (centerX + Math.cos(angle * Math.PI / 180) * radius);
	}

	/**
	 * Y counterpart of pointX; 270° gives cy - radius, which is straight up on screen.
	 */
	private float pointY(float centerX, float centerY, float angle, float radius) {
		return (float) (centerY + Math.sin(angle * Math.PI / 180) * radius);
	}
	
	/**
	 * Only an EXACTLY spec yields a size; AT_MOST and UNSPECIFIED yield 0, so the parent must give
	 * this view an exact width.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return 0;
		}
	}

	/**
	 * Same rule as measureWidth for the vertical spec.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return 0;
		}
	}	

	/**
	 * Translucent white in night mode and opaque black otherwise; it is the resting color of
	 * backgroundPaint.
	 */
	private int getOverlayColor() {
		return nightMode ? 0xa0ffffff : 0xff000000;
	}
	
	private int getAccentColor() {
		return nightMode ? 0xffff0000 : 0xffffffff;
	}
	
	private int getTextColor() {
		return nightMode ? 0xffffffff : 0xff000000;
	}
	
	/**
	 * Smaller of the two screen dimensions, capped at 480: 720 × 1280 gives 480, 320 × 480 gives
	 * 320.
	 */
	private int getScreenParamSize() {
		int screenSize = Math.min(SpeakManager.getInstance().getPrimaryMode(), SpeakManager.getInstance().getSecondaryMode());
		return screenSize > 480 ? 480 : screenSize;
	}
	
    /**
     * Lays the candidates left to right with wrapping over a grey bar and returns the bar's top y,
     * or -1 when there are no candidates; drawInputedAlpha uses that value to sit just above the
     * bar. drawOneLine stops after the first line.
     */
    private int drawCandidates(Canvas canvas, boolean drawOneLine) {
    	// Starting baseline, 40 px below mid-height.
    	int drawTop = SpeakManager.getInstance().getSecondaryMode() / 2 + 40;
    	if (chineseCandidates != null && chineseCandidates.size() > 0) {// 有候选词时绘制候选栏
			// Layout here uses size 36; the size is set to 48 on exit.
			candidatePaint.setTextSize(36);
			int h = (int) (candidatePaint.descent() - candidatePaint.ascent());
			
			int bottom;
			
			// When the keyboard top is known and the first line would reach it, the baseline moves
			// up so the descent sits 5 px above it, and the bar is one line high. With
			// keyboardTopY 1000 and descent 8, the baseline becomes 987.
			if (keyboardTopY > 0 && (drawTop + h + 5) > keyboardTopY) {
				drawTop = (int) (keyboardTopY - 5 - candidatePaint.descent());
				
				backgroundPaint.setColor(0xff555555);
				float top = drawTop + candidatePaint.ascent() - 2;
				canvas.drawRect(0, top, 
						SpeakManager.getInstance().getPrimaryMode(), top + h + 3, backgroundPaint);
				backgroundPaint.setColor(getOverlayColor());
				bottom = (int) top;
				
			} else {
				
				// Otherwise the grey bar runs from just below mid-height down to the bottom edge.
				backgroundPaint.setColor(0xff555555);
				
				float top = SpeakManager.getInstance().getSecondaryMode() / 2 + inputPaint.descent();

				canvas.drawRect(0, top, 
						SpeakManager.getInstance().getPrimaryMode(), 
						SpeakManager.getInstance().getSecondaryMode(), backgroundPaint);
				backgroundPaint.setColor(getOverlayColor());
				
				bottom = (int) top;
			}

			int startX = 3;
			int offsetY = 0;
			// When the next candidate would pass the right edge, the baseline drops one line
			// height and x returns to 3.
			for (int index = Math.max(0, candidateStart); index < chineseCandidates.size(); index++) {
				String text = chineseCandidates.get(index);
				if (startX + candidatePaint.measureText(startX == 0 ? text : " " + text) > SpeakManager.getInstance().getPrimaryMode()) {
					drawTop += candidatePaint.descent() - candidatePaint.ascent();
					offsetY++;
					startX = 3;
				}

				// Stops once the baseline reaches the bottom, or after the first wrap when only
				// one line is allowed.
				if (drawTop >= SpeakManager.getInstance().getSecondaryMode() || (offsetY >= 1 && drawOneLine)) {
					break;
				}
				
				// With no popup text the first candidate gets the highlight color; otherwise the
				// candidate equal to popupText does. White is restored after each highlighted
				// draw.
				if (popupText == null || popupText.length() <= 0) {
					
					if (index == 0) {
						candidatePaint.setColor(0xff996600);
						canvas.drawText(startX == 0 ? text : " " + text, startX, drawTop, candidatePaint);
						candidatePaint.setColor(0xffffffff);
						startX += candidatePaint.measureText(startX == 0 ? text : " " + text);
					} else {
						canvas.drawText(startX == 0 ? text : " " + text, startX, drawTop, candidatePaint);
						startX += candidatePaint.measureText(startX == 0 ? text : " " + text);
					}
					
				} else {
					
					if (text.compareTo(popupText) == 0) {
						candidatePaint.setColor(0xff996600);
						canvas.drawText(startX == 0 ? text : " " + text, startX, drawTop, candidatePaint);
						candidatePaint.setColor(0xffffffff);
						startX += candidatePaint.measureText(startX == 0 ? text : " " + text);
					} else {
						canvas.drawText(startX == 0 ? text : " " + text, startX, drawTop, candidatePaint);
						startX += candidatePaint.measureText(startX == 0 ? text : " " + text);
					}
					
				}
				
			}
			candidatePaint.setTextSize(48);
			return bottom;
		}
    	return -1;
    }

	/**
	 * Builds every paint once. Colors come from nightMode at construction, so a later change only
	 * reaches colors that draw steps reset through the color getters. Candidate text size follows
	 * width: below 480 it is 48, 1080 or more it is 100, otherwise 56.
	 */
	private final void initPaints(Context context) {
		inputMethodName = context.getString(R.string.virtual_screen);
		letterPaint = new Paint();
		letterPaint.setAntiAlias(true);
		letterPaint.setTextSize(48);
		letterPaint.setColor(0xffffffff);
		letterPaint.setStyle(Paint.Style.STROKE);
		setPadding(3, 3, 3, 3);
		
		//提示文字，背景
		tipPaint = new Paint();
		tipPaint.setAntiAlias(true);
		tipPaint.setTextSize(48);
		tipPaint.setColor(getAccentColor());
		tipPaint.setStyle(Paint.Style.STROKE);
		
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setTextSize(48);
		backgroundPaint.setColor(getOverlayColor());
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		digitPaint = new Paint();
		digitPaint.setAntiAlias(true);
		digitPaint.setTextSize(48);
		digitPaint.setColor(0xffff0000);
		digitPaint.setStyle(Paint.Style.STROKE);
		digitPaint.setStrokeWidth(3);

		candidatePaint = new Paint();
		candidatePaint.setAntiAlias(true);
		int screenWidth = SpeakManager.getInstance().getPrimaryMode();
		if (screenWidth < 480) {
			candidatePaint.setTextSize(48);
		} else if (screenWidth >= 1080) {
			candidatePaint.setTextSize(100);
		} else {
			candidatePaint.setTextSize(56);
		}
		candidatePaint.setColor(getTextColor());
		candidatePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		candidatePaint.setStrokeWidth(3);
		
		bigTextPaint = new Paint();
		bigTextPaint.setAntiAlias(true);
		bigTextPaint.setTextSize(96);
		bigTextPaint.setColor(getAccentColor());
		bigTextPaint.setStyle(Paint.Style.STROKE);
		bigTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		inputPaint = new Paint();
		inputPaint.setAntiAlias(true);
		inputPaint.setColor(0xffff0000);
		inputPaint.setTextSize(24);
		inputPaint.setStrokeWidth(1);
	}
	/**
	 * When set, receives every touch event, and hover events converted to touches, in place of the
	 * default View handling.
	 */
	View.OnTouchListener touchListener = null;

	public void clearOverlay() {
		showOverlay = false;
		invalidate();
	}

	/**
	 * Centers the radial overlay on (x, y) and repaints.
	 */
	public void showAt(float x, float y) {
		centerX = x;
		centerY = y;
		showOverlay = true;
		invalidate();
	}
	
	/**
	 * Ignores anything but '1'–'9'. Letters are spaced charOffset apart with the first one offset
	 * left of centre, so for "abc" at offset 40 they fall at -40, 0 and +40 from keyX - half a 'K'
	 * width. The box grows right by (length - 3) × charOffset, one extra offset for "pqrs".
	 */
	void drawKeyLabel(Canvas canvas, char ch, float keyX, float keyY, float charOffset, Paint paint) {
		if (ch < '1' || ch > '9') {
			return;
		}
		String letters = keyLabels[ch - '1'];
		float width = paint.measureText("K") / 2 + charOffset + 5;
		float height = (paint.descent() - paint.ascent()) / 2;
		canvas.drawRoundRect(new RectF(keyX - width, keyY - height - 2,
				keyX + width + (letters.length() - 3) * charOffset, keyY + height - 2), 5, 5, backgroundPaint);
		for (int j = 0; j < letters.length(); j++) {
			canvas.drawText(letters.charAt(j) + "",
					keyX - paint.measureText("K") / 2 + (j - 1) * charOffset,
					keyY + paint.descent(),
					(j == selectedIndex) ? tipPaint : paint);
		}
	}
	
	/**
	 * Lays out the grid bottom-aligned, records its top in keyboardTopY, and returns there when
	 * tipOnly is set. Otherwise it draws rounded keys and their labels. Each row divides the full
	 * width among its own keys, so rows with different key counts have different key widths.
	 */
	void drawKeyGrid(Canvas canvas, char[][] keys, String[][] keyLabels, boolean tipOnly) {
		String display = PhoneCallService.pendingNumber;
		// A pending number adds one full-width row on top, labelled with the verification prompt
		// followed by the number.
		if (!TextUtils.isEmpty(display)) {
			char[][] keyValues = new char[keys.length + 1][];
			String[][] keyTips = new String[keyLabels.length + 1][];
			for (int i = 0; i < keyValues.length; i++) {
				if (i == 0) {
					keyValues[i] = new char[] { 'v' };
				} else {
					keyValues[i] = keys[i - 1];
				}
			}
			for (int i = 0; i < keyTips.length; i++) {
				if (i == 0) {
					keyTips[i] = new String[] { getContext().getString(R.string.enter_sms_verificat) + display };
				} else {
					keyTips[i] = keyLabels[i - 1];
				}
			}
			keys = keyValues;
			keyLabels = keyTips;
		}
		int width = SpeakManager.getInstance().getPrimaryMode();
		int keyCount = keys[0].length;
		for (int i = 1; i < keys.length; i++) {
			if (keys[i].length > keyCount) {
				keyCount = keys[i].length;
			}
		}
		int keyW = (width - 2 * 2) / keyCount;
		// Key height starts at a tenth of the height. If the rows plus a 10 px margin would not
		// fit, it is shared out instead: height 1000 with 12 rows gives 100, and 1210 > 1000 gives
		// (1000 - 10) / 12 = 82.
		int keyH = SpeakManager.getInstance().getSecondaryMode() / 10;
		if (keys.length * keyH + 10 > SpeakManager.getInstance().getSecondaryMode()) {
			keyH = (SpeakManager.getInstance().getSecondaryMode() - 10) / keys.length;
		}
		if (keyH * 4 > SpeakManager.getInstance().getSecondaryMode() / 2) {
			keyH = SpeakManager.getInstance().getSecondaryMode() / 8;
		}
		
		// Bottom-aligned with a 5 px margin: height 1280 with 5 rows of 128 gives 1280 - 640 - 5 =
		// 635.
		int keyTopY = SpeakManager.getInstance().getSecondaryMode() - keys.length * keyH
				- 5;
		keyboardTopY = keyTopY;
		
		if (tipOnly) {
			return;
		}
		// Key labels use the accent color, and the text color is restored after the loop.
		candidatePaint.setColor(getAccentColor());
		for (int i = 0; i < keys.length; i++) {
			int keyX0 = 2;
			int keyY0 = keyTopY + i * keyH;
			int keyCount0 = keys[i].length;
			int keyW0 = (width - 2 * 2) / keyCount0;
			for (int j = 0; j < keys[i].length; j++) {
				canvas.drawRoundRect(new RectF(keyX0 + 1, keyY0 + 1,
						keyX0 + keyW0 - 1, keyY0 + keyH - 1), 5, 5, backgroundPaint);
				Bitmap bitmap = null;
				// Backspace and tab keys show bitmaps inset 2 px from the key's top-left corner.
				if (keys[i][j] == '\b') {
					bitmap = backspaceBitmap;
				} else if (keys[i][j] == '\t') {
					bitmap = tabBitmap;
				} else {
					String text = keys[i][j] + "";
					// When labels are supplied they replace the key character, so the label arrays
					// must have the same shape as keys.
					if (keyLabels != null) {
						text = keyLabels[i][j];
					}
					canvas.drawText(text,
							(keyX0 + keyX0 + keyW0) / 2
									- candidatePaint.measureText(text) / 2,
							(keyY0 + keyY0 + keyH) / 2
									+ candidatePaint.descent() + 2,
							candidatePaint);
					// The continue skips the shared advance below, so x must be advanced here too.
					keyX0 += keyW0;
					continue;
				}
				canvas.drawBitmap(bitmap, keyX0 + 2,
						keyY0 + 2, null);
				keyX0 += keyW0;
			}
		}
		candidatePaint.setColor(getTextColor());
	}
	
	/**
	 * Also clears keyLabels and resizes the ring: mode 1 gets a quarter of getScreenParamSize and
	 * other modes a third (480 gives 120 or 160). It does not repaint.
	 */
	void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
		keyLabels = null;
		keyRadius = this.drawMode == 1 ? getScreenParamSize() / 4
				: getScreenParamSize() / 3;
	}

	void setInputMethodName(String inputMethodName) {
		this.inputMethodName = inputMethodName;
	}
	
    public void setInputedAlphaStr(String inputedAlpha) {
    	this.inputedAlpha = inputedAlpha;
    }
	
	/**
	 * Centers on the middle of the view and stores the text shown by the key popup when
	 * subDrawMode is 19.
	 */
	public void showPopupText(String text) {
		this.centerX = SpeakManager.getInstance().getPrimaryMode() / 2;
		this.centerY = SpeakManager.getInstance().getSecondaryMode() / 2;
		this.popupKeyText = text;
		showOverlay = true;
		invalidate();
	}

	void setSubDrawMode(int subMode) {
		this.subDrawMode = subMode;
	}
	
	void setTrail(List<Point2> trail) {
		this.trail = trail;
		showOverlay = true;
		invalidate();
	}
	
	public float getKeyboardTopY() {
		return keyboardTopY;
	}
	
	/**
	 * Resets keyboardTopY, measures the dial-pad grid if needed, and draws the candidates, the
	 * typed letters, then the grid and the popups. Dial-pad mode returns before the radial keypad
	 * and badge. Mode 4 returns after its popup, and mode 12 draws only the trail, before the
	 * badge.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clears last pass's value so drawCandidates only reacts to a keyboard top measured on
		// this pass.
		keyboardTopY = -1;
    
	    boolean onlyOneCandidateListLine = false;
		// 24: dial pad mode
		if (drawMode == 24) {
			onlyOneCandidateListLine = true;
			drawKeyGrid(canvas, DialPadLayout.keyChars,
					DialPadLayout.keyLabels, true);
		}
		int candidateTop = drawCandidates(canvas, onlyOneCandidateListLine);
		drawInputedAlpha(canvas, candidateTop);
		if (drawMode == 24) {
			drawKeyGrid(canvas, DialPadLayout.keyChars,
					DialPadLayout.keyLabels, false);
			drawSwipeHints(canvas);
		}
		
		// 18: popup of the selected candidate, 19: popup of the touched key
		if (showOverlay
		&& subDrawMode == 18) {
			// Selected-candidate popup: black text on a white box, with both paint colors restored
			// afterwards.
			if (popupText != null && popupText.length() > 0) {
				float hWidth = candidatePaint.measureText(popupText) / 2 + 6;
				float hHeight = (candidatePaint.descent() - candidatePaint.ascent()) / 2;
				bounds.set(this.centerX - hWidth,
						this.centerY - hHeight - 5,
						this.centerX + hWidth,
						this.centerY + hHeight + 5);
				
				backgroundPaint.setColor(0xffffffff);
				candidatePaint.setColor(0xff000000);
				canvas.drawRoundRect(bounds, 5, 5, backgroundPaint);
				canvas.drawText(popupText,
						this.centerX - candidatePaint.measureText(popupText) / 2,
						this.centerY
								+ candidatePaint.descent() + 4,
						candidatePaint);

				backgroundPaint.setColor(getOverlayColor());
				candidatePaint.setColor(0xffffffff);
			}
		} else if (showOverlay
		&& subDrawMode == 19) {
			if (popupKeyText != null && popupKeyText.length() > 0) {
				float hWidth = bigTextPaint.measureText(popupKeyText) / 2 + 6;
				float hHeight = (bigTextPaint.descent() - bigTextPaint.ascent())/ 2;
				// Pushes the key popup above the keyboard; this rewrites centerY, so the move
				// persists into later draws.
				if (keyboardTopY > 0) {
					if (this.centerY + hHeight + 5 > keyboardTopY) {
						this.centerY = keyboardTopY - hHeight - 5;
					}
				}
				bounds.set(this.centerX - hWidth,
						this.centerY - hHeight - 5,
						this.centerX + hWidth,
						this.centerY + hHeight + 5);
				
				canvas.drawRoundRect(bounds, 5, 5, backgroundPaint);
				// The first character picks the content: '\b' draws the backspace bitmap, '\t' the
				// tab bitmap, anything else the text.
				if (popupKeyText.charAt(0) == '\b') {
					int w = backspaceBitmap.getWidth();
					int h = backspaceBitmap.getHeight();
					canvas.drawBitmap(
							backspaceBitmap,
							this.centerX - w / 2,
									this.centerY - h / 2 - 5,
									null);
				} else if (popupKeyText.charAt(0) != '\t') {
					canvas.drawText(popupKeyText,
							this.centerX - bigTextPaint.measureText(popupKeyText) / 2,
							this.centerY
									+ bigTextPaint.descent() + 4,
									bigTextPaint);
				} else {
					int w = tabBitmap.getWidth();
					int h = tabBitmap.getHeight();
					canvas.drawBitmap(
							tabBitmap,
							this.centerX - w / 2,
									this.centerY - h / 2 - 5,
									null);
				}
			}
		}
		
		if (drawMode == 24) {
			return;
		}

		// Letter modes 2, 3 and 21 use 32 px digits because their labels have several characters;
		// other modes use 48.
		if (drawMode != 3
				&& drawMode != 2
				&& drawMode != 21) {
			digitPaint.setTextSize(48);
		} else {
			digitPaint.setTextSize(32);
		}
		// Inner radius of the keypad, two-thirds of keyRadius (160 gives about 106.7). The inner
		// ring spans band to band + keyRadius, and the outer ring reaches band + 2 × keyRadius.
		float band = keyRadius * 2 / 3;
		{
			// 12: finger trail mode
			if (drawMode == 12) {
				if (showOverlay && trail != null) {
					for (int i = 1; i < trail.size(); i++) {
						canvas.drawLine(trail.get(i - 1).x, trail.get(i - 1).y, 
								trail.get(i).x, trail.get(i).y, digitPaint);
					}
				}
			} else if (showOverlay) {
				// 4: virtual screen mode
				if (drawMode == 4) {
					// Virtual-screen mode shows only a popup of popupText, then returns before the
					// badge and hints.
					if (popupText != null && popupText.length() > 0) {
						float hWidth = candidatePaint.measureText(popupText) / 2 + 6;
						float hHeight = (candidatePaint.descent() - candidatePaint.ascent()) / 2;
						bounds.set(this.centerX - hWidth,
								this.centerY - hHeight - 5,
								this.centerX + hWidth,
								this.centerY + hHeight + 5);
						
						canvas.drawRoundRect(bounds, 5, 5, backgroundPaint);
						canvas.drawText(popupText,
								this.centerX - candidatePaint.measureText(popupText) / 2,
								this.centerY
										+ candidatePaint.descent() + 4,
										candidatePaint);
					}
					return;
				} else {
					// Two circles and eight dividers at 22.5° plus multiples of 45° split the
					// rings into sectors centred on 0°, 45°, …, 315°.
					canvas.drawCircle(this.centerX, this.centerY, band, digitPaint);
					canvas.drawCircle(this.centerX, this.centerY, band + keyRadius,
							digitPaint);
					for (float i = 22.5F; i < 360; i += 45) {
						float p1x = pointX(this.centerX, this.centerY, i, band);
						float p1y = pointY(this.centerX, this.centerY, i, band);
						float p2x = pointX(this.centerX, this.centerY, i, band
								+ keyRadius);
						float p2y = pointY(this.centerX, this.centerY, i, band
								+ keyRadius);
						float p3x = pointX(this.centerX, this.centerY, i, band
								+ keyRadius + keyRadius);
						float p3y = pointY(this.centerX, this.centerY, i, band
								+ keyRadius + keyRadius);
						float endX = p2x;
						float endY = p2y;
						// In mode 1 every divider reaches the outer ring, except the two bounding
						// the top sector (247.5° and 292.5°), which do so only when DialpadManager
						// reports a new value. In modes 2 and 3 those two always reach it.
						if (drawMode == 1
								&& (i == 22.5F || i == 337.5F || i == 157.5F
										|| i == 202.5F || i == 112.5F
										|| i == 67.5F
										|| i == 292.5F
										|| i == 247.5F)) {
							if ((i != 292.5F && i != 247.5F)
									|| DialpadManager.getInstance().hasAnyNewValue()) {
								endX = p3x;
								endY = p3y;
							}
						} else if ((drawMode == 3 || drawMode == 2)
								&& (i == 247.5F || i == 292.5F)) {
							endX = p3x;
							endY = p3y;
						}
						canvas.drawLine(p1x, p1y, endX, endY, digitPaint);
						if (drawMode == 1
								&& (i == 22.5F || i == 337.5F || i == 157.5F
										|| i == 202.5F || i == 112.5F || i == 67.5F
										|| i == 292.5F || i == 247.5F)) {
							if ((i == 292.5F || i == 247.5F)
									&& !DialpadManager.getInstance().hasAnyNewValue()) {
								continue;
							}
							canvas.drawLine(p1x, p1y, p3x, p3y, digitPaint);
						} else {
							canvas.drawLine(p1x, p1y, p2x, p2y, digitPaint);
						}
					}
	
					// Outer arcs in mode 1 close the right, left and bottom sectors, and the top
					// one only when a new value exists; drawArc uses the same clockwise angles as
					// pointX.
					if (drawMode == 1) {
						float outerRadius = band + keyRadius + keyRadius;
						bounds.set(this.centerX - outerRadius,
								this.centerY - outerRadius,
								this.centerX + outerRadius,
								this.centerY + outerRadius);
						if (drawMode == 1) {
							canvas.drawArc(bounds, 337.5F, 45,
									false, digitPaint);
							canvas.drawArc(bounds, 157.5F, 45,
									false, digitPaint);
							if (DialpadManager.getInstance().hasAnyNewValue()) {
								canvas.drawArc(bounds, 247.5F, 45,
										false, digitPaint);
							}
						}
						canvas.drawArc(bounds, 67.5F, 45,
								false, digitPaint);
					}
					{
						// Centre label per mode; mode 21 stacks the digit above its letters.
						if (drawMode == 5) {
							canvas.drawText(
									"+",
									this.centerX - digitPaint.measureText("5") / 2,
									this.centerY
											+ digitPaint.descent(),
											digitPaint);
						} else if (drawMode == 1) {
							canvas.drawText(
									"5",
									this.centerX - digitPaint.measureText("5") / 2,
									this.centerY
											+ digitPaint.descent() + 3,
											digitPaint);
						} else if (drawMode == 3) {
							canvas.drawText(
									"JKL",
									this.centerX - digitPaint.measureText("JKL") / 2,
									this.centerY
											+ digitPaint.descent(),
											digitPaint);
						} else if (drawMode == 2) {
							canvas.drawText("jkl", this.centerX
									- digitPaint.measureText("jkl") / 2, this.centerY
									+ digitPaint.descent(), digitPaint);
						} else if (drawMode == 21) {
							canvas.drawText("5", this.centerX
									- digitPaint.measureText("5") / 2, this.centerY
									+ (digitPaint.ascent() + digitPaint.descent()) / 2 + 3, digitPaint);
							canvas.drawText("jkl", this.centerX
									- digitPaint.measureText("jkl") / 2, this.centerY
									 + digitPaint.descent() * 3 / 2
									- (digitPaint.ascent()) / 2, digitPaint);
						}
					}
					if (drawMode == 3 || drawMode == 2) {
						float outerRadius = band + keyRadius + keyRadius;
						bounds.set(this.centerX - outerRadius,
								this.centerY - outerRadius,
								this.centerX + outerRadius,
								this.centerY + outerRadius);
						canvas.drawArc(bounds, 247.5F,
								45, false, digitPaint);
					}
					if (pressedKey == '5') {
						if (drawMode == 3
								|| drawMode == 2) {
							drawKeyLabel(canvas, '5', this.centerX, this.centerY - 80,
									40, letterPaint);
						}
					}
	
					// Label order follows the loop angles 0°, 45°, …, 315°: right, down-right,
					// down, down-left, left, up-left, up, up-right. That matches marks, the
					// phone-keypad digits around 5.
					String[] labs = null;
					if (drawMode == 5) {
						labs = new String[] { ">", "M", "V", "H", "<", "B", "^", "D" };
					} else if (drawMode == 3) {
						labs = new String[] { "MNO", "WXYZ", "TUV", "PQRS", "GHI",
								",_.?", "ABC", "DEF" };
					} else if (drawMode != 2
							&& drawMode != 21) {
						labs = new String[] { "6", "9", "8", "7", "4", "1", "2", "3" };
					} else {
						labs = new String[] { "mno", "wxyz", "tuv", "pqrs", "ghi",
								",_.?", "abc", "def" };
					}
					// Outer-ring labels in mode 1, picked by idx / 2, so right, down, left and up
					// show "#", "0", "*" and a mode string. isSendDtmfInShortcut chooses which
					// string.
					String[] nums = { "#", "0", "*", getContext().getString(R.string.normal) };
					String[] nums1 = { "#", "0", "*", getContext().getString(R.string.fast_dial) };
					String[] marks = { "6", "9", "8", "7", "4", "1", "2", "3" };
					
					int idx = 0;
					{
						// Inner labels sit mid-ring at band + keyRadius / 2, and outer labels at
						// band + 1.5 × keyRadius.
						for (float i = 0; i < 360; i += 45) {
							float px = pointX(this.centerX, this.centerY, i, band
									+ keyRadius / 2);
							float py = pointY(this.centerX, this.centerY, i, band
									+ keyRadius / 2);
							if (drawMode == 21) {
								canvas.drawText(marks[idx], px - digitPaint.measureText(marks[idx]) / 2, py + (digitPaint.ascent() + digitPaint.descent()) / 2 + 6, digitPaint);
								canvas.drawText(labs[idx], px - digitPaint.measureText(labs[idx]) / 2, py + digitPaint.descent() * 3 / 2 - (digitPaint.ascent()) / 2 + 3, digitPaint);
							} else {
								canvas.drawText(labs[idx], px - digitPaint.measureText(labs[idx]) / 2, py
										+ digitPaint.descent() + 3, digitPaint);
							}
							{
								if (pressedKey == marks[idx].charAt(0)) {
									if (drawMode == 3
											|| drawMode == 2) {
										drawKeyLabel(canvas, marks[idx].charAt(0), px,
												py - 80,
												60, letterPaint);
									}
								}
								if (drawMode == 1) {
									if (DialpadManager.getInstance().hasAnyNewValue()) {
										if (idx == 0 || idx == 2 || idx == 4 || idx == 6) {
											px = pointX(this.centerX, this.centerY, i, band + keyRadius + keyRadius / 2);
											py = pointY(this.centerX, this.centerY, i, band + keyRadius + keyRadius / 2);
											if (DialpadManager.getInstance().isSendDtmfInShortcut()) {
												canvas.drawText(nums[idx / 2], px - digitPaint.measureText(nums[idx / 2]) / 2, py + digitPaint.descent() + (idx == 4 ? 8 : 3), digitPaint);
											} else {
												canvas.drawText(nums1[idx / 2], px - digitPaint.measureText(nums1[idx / 2]) / 2, py + digitPaint.descent() + (idx == 4 ? 8 : 3), digitPaint);
											}
										}
									} else {
										// Without a new value the top outer label is left out,
										// matching the missing top arc.
										if (idx == 0 || idx == 2 || idx == 4) {
											px = pointX(this.centerX, this.centerY, i, band + keyRadius + keyRadius / 2);
											py = pointY(this.centerX, this.centerY, i, band + keyRadius + keyRadius / 2);
											canvas.drawText(nums[idx / 2], px - digitPaint.measureText(nums[idx / 2]) / 2, py + digitPaint.descent() + (idx == 4 ? 8 : 3), digitPaint);
										}
									}
								}
	
								// Modes 2 and 3 place "S" in the outer top sector.
								if ((drawMode == 3 || drawMode == 2)
										&& idx == 6) {
									px = pointX(this.centerX, this.centerY, i, band + keyRadius + keyRadius / 2);
									py = pointY(this.centerX, this.centerY, i, band + keyRadius + keyRadius / 2);
									canvas.drawText("S", px - digitPaint.measureText("S") / 2, py + digitPaint.descent() + 3, digitPaint);
								}
							}
							idx++;
						}
					}
				}
			}
		}
		// Bottom-right badge showing the input method name at size 24; tipPaint returns to 48
		// afterwards.
		tipPaint.setTextSize(24);
		int width = SpeakManager.getInstance().getPrimaryMode();
		int height = SpeakManager.getInstance().getSecondaryMode();

		float left = width - tipPaint.measureText(inputMethodName);
		float top = height - (tipPaint.descent() - tipPaint.ascent());
		canvas.drawRoundRect(new RectF(left - 20, top - 10, width - 10, height - 10), 5, 5, backgroundPaint);
		canvas.drawText(inputMethodName, left - 15, height - (tipPaint.descent() - tipPaint.ascent()) / 2 + tipPaint.descent() - 8, tipPaint);
		tipPaint.setTextSize(48);
		// The badge top becomes keyboardTopY, which getKeyboardTopY exposes.
		keyboardTopY = top;
		drawSwipeHints(canvas);
	}
	
	/**
	 * With accessibility enabled, hover events are converted and fed through onTouchEvent, and the
	 * converted copy is recycled. Otherwise hovers are consumed by returning true.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (SpeakManager.getInstance().isAccessibilityEnabled()) {
			MotionEvent translatedEvent = MotionEventSourceHelper.convertHoverEvent(event);
			boolean result = onTouchEvent(translatedEvent);
			translatedEvent.recycle();

			return result;
		}
		return true;
	}
   	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
      @Override
      public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			return touchListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}
    
    /**
     * Stores the list by reference and restarts display at index 0; it does not repaint.
     */
    public void setChineseCandidateList(ArrayList<String> chineseCandidates) {
    	this.chineseCandidates = chineseCandidates;
    	candidateStart = 0;
    }
    
	public void setListener(OnTouchListener listener) {
		touchListener = listener;
	}
	
	/**
	 * Draws the typed letters on a one-line strip at mid-height, moved up when the candidate bar's
	 * top would overlap it. With mid 640, bar top 650 and line height 30, 680 > 640, so the strip
	 * starts at 620.
	 */
	private void drawInputedAlpha(Canvas canvas, int drawTop4CandidateList) {
		if (inputedAlpha == null || inputedAlpha.length() <= 0) {
			return;
		}
		int drawTop = SpeakManager.getInstance().getSecondaryMode() / 2;
		int bottom = (int) (inputPaint.descent() - inputPaint.ascent());
		if (drawTop4CandidateList > 0 && drawTop4CandidateList + bottom > drawTop) {
			drawTop = drawTop4CandidateList - bottom;
		}
		canvas.drawRect(0, drawTop,
				SpeakManager.getInstance().getPrimaryMode(),
				drawTop + bottom,
				backgroundPaint);
		// Subtracting the negative ascent puts the text's top 1 px below the strip's top.
		int top = (int) (drawTop - inputPaint.ascent() + 1);
		canvas.drawText(inputedAlpha, 0, top, inputPaint);
	}
	
	/**
	 * Draws only in dial-pad mode on devices DeviceUtil does not flag as special. Font size
	 * follows width, 23, 28 or 50, scaled by two-thirds (28 becomes 18).
	 */
	private void drawSwipeHints(Canvas canvas) {
		if (DeviceUtil.isSpecialDevice()) {
			return;
		}
		if (drawMode != 24) {
			return;
		}
		int screenWidth = SpeakManager.getInstance().getPrimaryMode();
		int fontSize = screenWidth < 480 ? 23 : screenWidth >= 1080 ? 50 : 28;
		tipPaint.setTextSize(fontSize * 2 / 3);
		tipPaint.setColor(0xffffffff);
		
		String[] texts = null;
		if (drawMode == 24) {
			// The first hint differs on API level 23 when the build key has a particular prefix.
			texts = new String[]{
							Build.VERSION.SDK_INT == Build.VERSION_CODES.M &&
							DeviceUtil.getBuildKey().startsWith("HUAWEI") ? getContext().getString(R.string.swipe_right_and_dou) :
							getContext().getString(R.string.slide_up_or_down_to),
							getContext().getString(R.string.slide_left_to_hang),
							getContext().getString(R.string.double_click_the_vo)
			};
		} else {
			texts = new String[]{
					getContext().getString(R.string.right_swipe_to_answ),
					getContext().getString(R.string.slide_left_to_hang),
					getContext().getString(R.string.click_notify)
			};
		}
		
		float textHeight = tipPaint.descent() - tipPaint.ascent();
		float y = keyboardTopY - textHeight / 2;
		// Drawn bottom-up from half a line above keyboardTopY, so the last string sits nearest the
		// keyboard.
		for (int index = texts.length - 1; index >= 0; index--) {
			canvas.drawText(texts[index], 15,
					y, tipPaint);
			y -= textHeight;
		}
		tipPaint.setColor(getAccentColor());
	}
}
