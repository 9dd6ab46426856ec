// Stand-in for BGAQRCode-Android's QRCodeView (cn.bingoogolapple.qrcode.core): the camera preview
// that scans QR codes. The camera is a device, so this plain view opens none: it never scans and
// never calls its delegate by itself.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    protected Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Empty here, so nothing ever scans; the library's startSpot starts scanning the camera
     * preview.
     */
    public void startSpot() {
    }

    public void stopSpot() {
    }

    public void stopCamera() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
