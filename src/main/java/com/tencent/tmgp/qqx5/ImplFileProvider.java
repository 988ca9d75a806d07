/*
 * Subclasses the support-library FileProvider, adding only an empty no-argument constructor.
 */
package com.tencent.tmgp.qqx5;

import android.support.v4.content.FileProvider;

public class ImplFileProvider extends FileProvider {

	public ImplFileProvider()
	{
		
	}
}
