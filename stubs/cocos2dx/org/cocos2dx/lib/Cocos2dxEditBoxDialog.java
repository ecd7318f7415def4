/*
 * Stand-in for the engine's text-entry dialog: the title and one edit field holding the content,
 * no longer than maxLength (when it is positive). Input mode, flag and return type are the
 * engine's and are not applied here.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxEditBoxDialog extends Dialog {
	private final String mTitle;
	private final String mContent;
	private final int mMaxLength;

	public Cocos2dxEditBoxDialog(final Context pContext, final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
		super(pContext);
		this.mTitle = pTitle;
		this.mContent = pContent;
		this.mMaxLength = pMaxLength;
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		final LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView titleView = new TextView(getContext());
		titleView.setText(mTitle);
		layout.addView(titleView);
		final EditText inputView = new EditText(getContext());
		if (mMaxLength > 0) {
			inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}
		inputView.setText(mContent);
		layout.addView(inputView);
		setContentView(layout);
	}
}
