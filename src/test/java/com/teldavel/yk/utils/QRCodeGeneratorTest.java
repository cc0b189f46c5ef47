package com.teldavel.yk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ticket's QR code is drawn module by module: finder pattern dark, its separator light. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeGeneratorTest {
    @Test
    public void drawsTheBookingCodeAsQrModules() {
        // Each module is scale pixels square, so at 4 module (0,0) spans pixels 0–3 and is sampled
        // at 2, and module (1,1) is sampled at 4 + 2 = 6.
        int scale = 4;
        QRCodeGenerator view = new QRCodeGenerator(RuntimeEnvironment.getApplication(), scale, "GSC-000123");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Module (0,0) is the dark corner of the top-left finder pattern; module (1,1) is its light ring.
        assertEquals(Color.BLACK, bitmap.getPixel(scale / 2, scale / 2));
        assertEquals(Color.WHITE, bitmap.getPixel(scale + scale / 2, scale + scale / 2));
    }
}
