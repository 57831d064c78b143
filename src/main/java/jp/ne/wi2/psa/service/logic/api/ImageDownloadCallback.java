package jp.ne.wi2.psa.service.logic.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import jp.ne.wi2.psa.common.util.ImageResizeUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that decodes the response body into a Bitmap scaled toward the target size.
 * Decode results reach onSuccess or onFail on the main thread.
 */
public abstract class ImageDownloadCallback implements Callback {
    /** ログタグ */
    private static final String LOG_TAG = "ImageDownloadCallback";

    /** 画像の高さ */
    private int imageHeight = 500;
    /** 画像の幅 */
    private int imageWidth = 500;

    /**
     * コンストラクタ
     */
    public ImageDownloadCallback() {
        super();
    }

    /**
     * コンストラクタ
     *
     * @param imageWidth 画像の幅
     * @param imageHeight 画像の高さ
     */
    public ImageDownloadCallback(int imageWidth, int imageHeight) {
        super();
        // The size fields are per instance, so this constructor changes the target size for
        // this instance only.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * 成功時処理
     *
     * @param image Bitmap
     */
    public abstract void onSuccess(Bitmap image);

    /**
     * 失敗時処理
     *
     * @param error error情報
     */
    public abstract void onFail(Exception error);


    /* (非 Javadoc)
     * @see okhttp3.Callback#onFailure(okhttp3.Call, java.io.IOException)
     */
    @Override
    public void onFailure(Call call, final IOException error) {

        // 呼び出しもとのスレッドによらずに、UIスレッドで動作させる
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                error.printStackTrace();

                // 失敗時の処理を呼び出し
                onFail(error);
            }
        });
    }


    /* (非 Javadoc)
     * @see okhttp3.Callback#onResponse(okhttp3.Call, okhttp3.Response)
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The whole body is read on the OkHttp thread, so the bytes stay usable in the posted
        // Runnable after the response is gone.
        final byte[] bytes = response.body().bytes();
        int status = response.code();
        Log.d(LOG_TAG, String.valueOf(status));

        // A non-2xx status or an empty body calls onFail with an IOException on the main thread.
        if (!response.isSuccessful() || bytes.length <= 0) {
            final IOException error = new IOException("Unexpected response: " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFail(error);
                }
            });
            return;
        }

        // 呼び出しもとのスレッドによらずに、UIスレッドで動作させる
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    BitmapFactory.Options imageOption = new BitmapFactory.Options();
                    // This first pass only reads the image dimensions and allocates no pixels.
                    imageOption.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, imageOption);    // サイズのみ取得

                    // リサイズ後のサイズを計算
                    int inSampleSize = ImageResizeUtil.calculateRequestInSampleSize(imageOption, imageWidth, imageHeight);
                    imageOption.inSampleSize = inSampleSize;
                    imageOption.inJustDecodeBounds = false; // bitmap出力

                    // decodeByteArray returns null for undecodable data, and the getWidth call
                    // then throws into the catch, which routes it to onFail.
                    Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, imageOption);    // bitmap出力
                    Log.d(LOG_TAG, "create image size : " + image.getWidth() + " : " + image.getHeight());

                    // 成功時の処理を呼び出し
                    onSuccess(image);
                } catch(Exception e) {
                    // 失敗時の処理を呼び出し
                    onFail(e);
                }
            }
        });
    }

    /**
     * 引数で渡されたRunnableインタフェース実装クラスの処理を、
     * メインUIスレッドで実行する。
     *
     * @param runnable UIスレッド上で実行する処理
     */
    private void runOnUiThread(Runnable runnable) {
        // A new Handler on the main looper makes the Runnable run on the UI thread whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
