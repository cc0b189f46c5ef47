package com.teldavel.yk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * View that draws text as a QR code at error correction level H, each module being scale by scale
 * pixels.
 */
public class QRCodeGenerator extends View {
	
	private int scale=10;
	private String text;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public QRCodeGenerator(Context context, int scale, String text){
		super(context);
		this.scale=scale;
		this.text=text;
	}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        QRCode qrcode = new QRCode();
		try {
			// If encoding fails the exception is only logged, and drawing then works on an empty
			// QRCode.
			Encoder.encode(text, ErrorCorrectionLevel.H, qrcode);
		} catch (WriterException e) {
			e.printStackTrace();
		}
        
        // Side length in pixels, e.g. 25 modules at scale 10 gives 250.
        int sideLength=(qrcode.getMatrixWidth()*scale);
        byte[][] matrix=qrcode.getMatrix().getArray();
        
       int bitMatrixPadding=0;
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        BitMatrix bm=new BitMatrix(qrcode.getMatrixWidth());
        for(int h=0;h<qrcode.getMatrixWidth();h++){
        	for(int w=0;w<qrcode.getMatrixWidth();w++){
        		if(matrix[h][w]==0){
        	        mPaint.setColor(Color.WHITE);
        Rect rect=new Rect(w*scale,(h*scale),(w+1)*scale+bitMatrixPadding,(h+1)*scale+bitMatrixPadding);
        canvas.drawRect(rect, mPaint);        			
        		}else{
        	        mPaint.setColor(Color.BLACK);
        	        bm.set(w, h);
              // Dark modules extend one pixel further, so neighbouring squares overlap and leave
              // no anti-aliasing seams.
              Rect rect=new Rect(w*scale,(h*scale),(w+1)*scale+1,(h+1)*scale+1);
              canvas.drawRect(rect, mPaint);        			
        		}

        	}
        }
    }
        

}
