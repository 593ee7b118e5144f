/*
 * Base bottom sheet dialog fragment that picks its theme from a transparency flag in its arguments
 * and builds its dialog as MyBottomSheetDialog with that theme. Callers set the flag with the
 * static helpers before the fragment is created, and onCreate must set the style before
 * onCreateDialog reads getTheme().
 */
package com.lorvelix.bigbang.base.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.common.view.MyBottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    protected boolean isTransparent;

    protected static final String ARG_IS_TRANSPARENT = "ARG_IS_TRANSPARENT";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key defaults to true, but with no arguments at all the field stays false,
            // so the opaque custom theme is used.
            isTransparent = getArguments().getBoolean(ARG_IS_TRANSPARENT, true);
        }
        if (!isTransparent) {
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        } else {
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MyBottomSheetDialog(getContext(), getTheme());
    }

    public static void setArgIsTransparent(Fragment fragment, Bundle args, boolean isTransparent) {
        if (args == null) {
            args = new Bundle();
        }
        // Written with putSerializable and read back with getBoolean; a passed Bundle is reused,
        // so its other entries are kept.
        args.putSerializable(ARG_IS_TRANSPARENT, isTransparent);
        fragment.setArguments(args);
    }

    public static void setArgIsTransparent(Fragment fragment, boolean isTransparent) {
        setArgIsTransparent(fragment, null, isTransparent);
    }

}
