package dialogplus;

public interface OnDialogDismissListener {
	/**
	 * Receives the dialog that was dismissed.
	 */
	void onDismiss(DialogPlus dialog);
}
