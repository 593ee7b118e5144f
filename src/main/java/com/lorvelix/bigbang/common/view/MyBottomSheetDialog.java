/*
 * Builds the design library's bottom-sheet dialog with a given theme; it adds no behavior of its
 * own and passes both arguments to the superclass.
 */
package com.lorvelix.bigbang.common.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom-sheet dialog of the app's bottom-sheet fragments: the design library's dialog in the
 * fragment's theme.
 */
public class MyBottomSheetDialog extends BottomSheetDialog {

    public MyBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }
}
