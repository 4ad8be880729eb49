/*
 * Computes where a video should be drawn inside a view from the view bounds, the video's own size,
 * a fit mode, a zoom factor and crop percentages. The setters only store state and calculate reads
 * all of it, so setVideoSize must have been given positive values before any mode takes effect.
 * The result is centred in the view and expressed relative to the view's top-left corner, not to
 * the left and top arguments.
 */
package ru.dorvolio.player;

import android.graphics.Rect;

import ru.dorvolio.player.base.FitMode;

public class VideoSizeCalculator {
    private FitMode mode = FitMode.FIT_TO_USER;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private float zoom = 1;
    /**
     * Crop values are percentages. 100 means uncropped, and smaller values enlarge the picture by
     * 100/crop, so 50 doubles it.
     */
    private int cropX = 100;
    private int cropY = 100;

    public Rect calculate(int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int resultWidth;
        int resultHeight;
        // Without a known video size, the whole view is filled.
        if (videoWidth > 0 && videoHeight > 0) {
            // crop scale factors
            float scaleX = 100f / cropX, scaleY = 100f / cropY;
            switch (mode) {
                case FIT_TO_WIDTH:
                    // Scales so that the video width matches the view width times the crop factor,
                    // and the height follows the aspect ratio. A 1920x1080 video in a 1000-wide
                    // view comes out at roughly 1000x562.
                    float fToWidthKoef = scaleX * width / videoWidth;
                    resultHeight = (int) (fToWidthKoef * videoHeight);
                    resultWidth = (int) (videoWidth * fToWidthKoef);
                    break;
                case FIT_TO_HEIGHT:
                    float fToHeightKoef = scaleY * height / videoHeight;
                    resultWidth = (int) (videoWidth * fToHeightKoef);
                    resultHeight = (int) (fToHeightKoef * videoHeight);
                    break;
                case FIT_TO_USER:
                    // fit the video into the view keeping its aspect ratio
                    int fitWidth;
                    int fitHeight;
                    // The cross-multiplied comparison checks aspect ratios without floats. A video
                    // relatively taller than the view is fitted to the view's height, and a wider
                    // one to its width. For 1920x1080 in a 1000x1000 view, 1920000 > 1080000, so
                    // fitHeight = 1080*1000/1920 = 562 and fitWidth = 1000.
                    if (videoWidth * height < width * videoHeight) {
                        fitWidth = videoWidth * height / videoHeight;
                        fitHeight = height;
                    } else if (videoWidth * height > width * videoHeight) {
                        fitHeight = videoHeight * width / videoWidth;
                        fitWidth = width;
                    } else {
                        fitWidth = width;
                        fitHeight = height;
                    }
                    // Zoom is applied only in this mode.
                    resultWidth = (int) (fitWidth * zoom);
                    resultHeight = (int) (fitHeight * zoom);
                    break;
                case FIT_TO_SIZE:
                    // Ignores the aspect ratio, stretching to the view and enlarging by the crop
                    // factors.
                    resultWidth = (int) (scaleX * width);
                    resultHeight = (int) (scaleY * height);
                    break;
                default:
                    resultHeight = height;
                    resultWidth = width;
                    break;
            }
        } else {
            resultHeight = height;
            resultWidth = width;
        }

        // Centres the result. If it is larger than the view, the padding turns negative and the
        // rect overflows equally on both sides. The 562-high example gets a top padding of 219 and
        // Rect(0, 219, 1000, 781).
        int paddingLeft = (width - resultWidth) / 2;
        int paddingTop = (height - resultHeight) / 2;
        return new Rect(paddingLeft, paddingTop, resultWidth + paddingLeft, resultHeight + paddingTop);
    }

    public FitMode getMode() {
        return this.mode;
    }

    /**
     * Get zoom factor
     *
     * @return zoom factor
     */
    public float getZoom() {
        return this.zoom;
    }

    public void setCrop(int cropX, int cropY) {
        this.cropX = cropX;
        this.cropY = cropY;
    }

    /**
     * Set fit mode
     *
     * @param mode Fit type
     */
    public void setMode(FitMode mode) {
        this.mode = mode;
    }

    /**
     * Set original video size
     *
     * @param width  Video width
     * @param height Video height
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Set zoom factor
     *
     * @param zoom zoom factor
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
