package app.dialog;

/**
 * Every InputDialog asks a validator for its error message, title hint, length limit and line
 * mode.
 */
public interface InputValidator {
	/**
	 * 验证输入是否有效，如果无效则返回描述错误的字符串<br>
	 * 如果有效则返回空
	 * @param text 输入的文本
	 * @return 如果输入无效则返回描述错误的文本，如果输入有效则返回空
	 */
	String validate(String text);
	
	/**
	 * 当输入为空时的提示。该提示将在界面上标题的旁边显示出来，如果不想显示则返回空。
	 */
	String getEmptyMessage();
	
	/**
	 * 允许的最大字符个数，如果为0或负数，则表示无限制
	 */
	int getMaxLength();
	
	/**
	 * 是否允许多行输入
	 */
	boolean isMultiLine();
}
