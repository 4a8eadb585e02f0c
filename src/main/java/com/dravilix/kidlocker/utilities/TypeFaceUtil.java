/*
 * Walks a view tree depth-first and gives one asset font to every TextView leaf in it.
 */
package com.dravilix.kidlocker.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypeFaceUtil {

    /**
     * Sets the font at the given asset path on every TextView, buttons included, inside the group
     * and its nested groups.
     */
    public static void setViewGroupTypeFace(Context context, ViewGroup viewGroup, String fontPath) {
        // Loaded again on every call, nested calls included; a missing asset path makes this throw
        // before any view changes.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Groups are checked first and only descended into, so a group never gets the font
            // itself; an empty group leaves the loop at once.
            if (child instanceof ViewGroup) {
                setViewGroupTypeFace(context, (ViewGroup) child, fontPath);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
