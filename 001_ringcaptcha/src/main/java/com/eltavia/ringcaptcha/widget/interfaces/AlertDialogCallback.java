package com.eltavia.ringcaptcha.widget.interfaces;

/**
 * Answers of the confirm dialog that Utils.Alert shows: OK or Edit.
 */
public interface AlertDialogCallback
{
	public void ok();
	public void edit();
}
