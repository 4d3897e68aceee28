/*
 * Dialog click listener that ignores every click; onClick simply returns.
 */
package com.velmerix.photoword;

import android.content.DialogInterface;

public class EmptyOnClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		return;
	}
}
