/*
 * Shows a dialog for picking an integer from min to max by vertical scrolling. The constructor
 * fills a SparseArray keyed by each value, so for a range starting at min the index is value minus
 * min. selectedIndex points into that array. Each scroll moves the index by one within bounds,
 * plays a sound, vibrates and redraws the value through updateValue. onCreate installs a result
 * listener that turns the selected string back into an int and passes it to OnNumberListener on a
 * positive result.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.TextView;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;

public class NumberPickerDialog extends FlingDialog {
	
	public interface OnNumberListener {
		void onSelected(int value);
	}
	
	private int selectedIndex = 0;
	private final String title;
	private final SparseArray<String> values;
	private final OnNumberListener listener;
	private TextView titleView;

	public NumberPickerDialog(Context context, String title, int min, int max,
			int current, OnNumberListener listener) {
		super(context);
		this.title = title;
		this.values = new SparseArray<String>();
		for (int i = min; i <= max; i++) {
			values.put(i, String.valueOf(i));
		}
		// A current value outside the range selects the nearest end of the range, because
		// indexOfKey returns a negative number when the key is missing.
		setSelectedValue(current);
		this.listener = listener;
	}
	
	/**
	 * titleView is assigned in onCreate, so this must not run before the dialog is created.
	 */
	private void updateValue() {
		String value = values.valueAt(selectedIndex);
		titleView.setText(value);
		onValueChanged(value);
	}
	
	protected void onValueChanged(String value) {
		// Subclasses override this; the base class has no handling.
		throw null;
	}
	
	@Override
	public void onScrollUp(int verticalDistance) {
		// At index 0 scrolling up does nothing, with no sound or vibration.
		if (selectedIndex > 0) {
			selectedIndex--;
			EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
			DeviceUtil.vibrate(getContext());
			updateValue();
		}
	}

	@Override
	public void onScrollDown(int verticalDistance) {
		// At the last index scrolling down does nothing.
		if (selectedIndex < values.size() - 1) {
			selectedIndex++;
			EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
			DeviceUtil.vibrate(getContext());
			updateValue();
		}
	}

	/**
	 * For example, with range 1..10, value 5 gives index 4, value 20 gives index 9, and value -3
	 * gives index 0.
	 */
	public void setSelectedValue(int selectedValue) {
		int index = values.indexOfKey(selectedValue);
		if (index < 0) {
			index = values.size() > 0 && selectedValue > values.keyAt(values.size() - 1)
					? values.size() - 1 : 0;
		}
		this.selectedIndex = index;
	}

	/**
	 * 左滑标签
	 */
	@Override
	public String getLeftLabel() {
		return getContext().getString(StringIds.slide_left_to_cance);
	}

	/**
	 * 右滑标签
	 */
	@Override
	public String getRightLabel() {
		return this.getContext().getString(StringIds.slide_right_to_conf);
	}
	
	@Override
	public String getTitleText() {
		return title;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(LayoutIds.dialog_num_picker);
		this.titleView = (TextView) findViewById(ViewIds.title);
		String value = values.valueAt(selectedIndex);
		titleView.setText(value);
		this.setupHoverListener(ViewIds.RelativeLayout);

		verticalThreshold = 80.0f;
		
		// Replaces any earlier listener, so callers receive the choice only through
		// OnNumberListener.
		resultListener = result -> {
			if (result) {
				// Each stored string is String.valueOf of its key, so this equals
				// values.keyAt(selectedIndex).
				int checked = Integer.valueOf(values.valueAt(selectedIndex));
				listener.onSelected(checked);
			}
		};
		
		TextView btnLeft = (TextView) findViewById(ViewIds.btn_left);
		if (btnLeft != null) {
			btnLeft.setText(getLeftLabel().replace(getContext().getString(
					StringIds.left_fling), "").replace(" to ", ""));
			btnLeft.setOnClickListener(v -> goBack());
		}

		TextView btnRight = (TextView) findViewById(ViewIds.btn_right);
		if (btnRight != null) {
			btnRight.setText(getRightLabel().replace(
					getContext().getString(StringIds.right_fling), "").replace(" to ", ""));
			btnRight.setOnClickListener(v -> confirm());
		}
	}

	/**
	 * A tap redraws the current value and reports the event as unhandled.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		updateValue();
		return false;
	}

}
