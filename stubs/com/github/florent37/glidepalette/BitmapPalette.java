package com.github.florent37.glidepalette;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for glidepalette's BitmapPalette (the library can't be had here): hands a bitmap to the
 * served androidx.palette, off the main thread, and gives the palette to the callbacks on it.
 */
public class BitmapPalette {
    /**
     * Only palette callbacks here; glidepalette's profiles and view targets, such as
     * intoBackground, are absent.
     */
    protected final List<CallBack> mCallBacks = new ArrayList<>();

    public interface CallBack {
        void onPaletteLoaded(@Nullable Palette palette);
    }

    protected void start(Bitmap bitmap) {
        final List<CallBack> callBacks = new ArrayList<>(mCallBacks);
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@Nullable Palette palette) {
                for (CallBack callBack : callBacks) {
                    callBack.onPaletteLoaded(palette);
                }
            }
        });
    }
}
