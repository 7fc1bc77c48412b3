/*
 * Produces a rotated copy of a bitmap resource as a Drawable whose bounds match its new size.
 */
package com.galravio.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableMatrix {

	Context context;

	public DrawableMatrix(Context context) {
		this.context = context;
	}

	public Drawable setDrawable(int id, float degrees) {
		Drawable drawable = null;
		try {
			Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees);
			// The new bitmap takes the rotated size, so a 40x20 image turned 90 degrees becomes
			// 20x40; true turns on filtering.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			drawable = new BitmapDrawable(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} catch (OutOfMemoryError e) {
			System.out.println("内存溢出~~~");
		}
		// Null here means memory ran out while rotating.
		return drawable;
	}

}
