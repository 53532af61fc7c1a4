/*
 * Abstract validator base that sets a 40-character limit and single-line input, leaving validate
 * and getEmptyMessage to subclasses.
 */
package app.dialog;

public abstract class DefaultInputValidator implements InputValidator {
	protected final int maxLength;
	protected final boolean multiLine;

	public DefaultInputValidator() {
		this.maxLength = 40;
		this.multiLine = false;
	}
	
	@Override
	public int getMaxLength() {
		return maxLength;
	}
	
	@Override
	public boolean isMultiLine() {
		return multiLine;
	}
}
