package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures for the scanning tests: a light page on a dark table, written as JPEG. */
final class ScanTestPages {
    private ScanTestPages() {
    }

    /** A dark w x h picture with a white quadrilateral page at the corners given (TL, TR, BR, BL). */
    static Bitmap pageOnTable(int w, int h, float... corners) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 30, 25));
        Path p = new Path();
        p.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            p.lineTo(corners[i], corners[i + 1]);
        }
        p.close();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        c.drawPath(p, paint);
        return b;
    }

    static File jpeg(File dir, String name, Bitmap b) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }
}
