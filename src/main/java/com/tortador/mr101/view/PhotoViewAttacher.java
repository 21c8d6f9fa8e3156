/*
 * Turns touches on an ImageView into one display matrix, made of a fixed fit-center matrix
 * composed with a user matrix that pinches, drags and double taps change. The constructor
 * registers the attacher as the view's touch and layout listener. onTouch passes every event to
 * ScaleDragDetector, which calls back onDrag and onScale, and to a platform GestureDetector for
 * taps. Every change to suppMatrix ends in checkAndDisplayMatrix, which pulls edges back and
 * pushes base-then-supp to the view. update resets both matrices and only fits once a drawable and
 * a nonzero view size exist; onGlobalLayout reruns it when the size changes.
 */
package com.tortador.mr101.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.tortador.mr101.gestures.GestureDetector;
import com.tortador.mr101.gestures.OnGestureListener;

/**
 * Makes an ImageView zoomable: pinch to zoom, drag to pan, double tap to step through 1x, 1.75x
 * and 3x. The photo is fitted to the view (fit center) and never leaves a gap at an edge it could
 * cover. A single tap on the photo reports where it landed as fractions of the photo.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * These bound the user matrix's scale, so 1.0 means the fit-center size, not the bitmap's own
     * pixel size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    public interface OnPhotoTapListener {
        /**
         * x and y are 0..1 across the displayed photo, from its left and top edges.
         */
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Pinches and drags come back through this class's onScale and onDrag; only
     * setOnGestureListener, isScaling and onTouchEvent are used on it.
     */
    private final GestureDetector scaleDragDetector;
    /**
     * Used only for taps. onSingleTapConfirmed waits out the double-tap timeout, so a double tap
     * does not also report a photo tap.
     */
    private final android.view.GestureDetector tapDetector;

    // 适配视图的基础矩阵、用户缩放平移矩阵、两者合成的显示矩阵
    private final Matrix baseMatrix = new Matrix();
    /**
     * getScale reads the current zoom from this matrix's X scale, and update resets it to
     * identity.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused buffer that getDrawMatrix overwrites on each call, so a returned reference changes
     * with the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect returns this same object, so a caller must read it before anything calls
     * getDisplayRect again.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for Matrix.getValues in getScale.
     */
    private final float[] matrixValues = new float[9];

    private OnPhotoTapListener photoTapListener;
    /**
     * Both start at 0, so the first layout at any real size differs and triggers update.
     */
    private int lastWidth;
    private int lastHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // A view holds one touch listener, so this replaces any listener already set.
        imageView.setOnTouchListener(this);
        // Besides the pager's refresh once a page's drawable is set, each attacher refits itself
        // whenever its own view is laid out at a new size.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        scaleDragDetector = new ScaleDragDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Example: a photo shown from left 100 to right 500, tapped at x 300,
                        // reports (300 − 100) / 400 = 0.5.
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                    (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // At exactly 1.75 the next step is 3, and at 3 or above it falls back to
                        // 1. Example: at 1.2 the factor applied is 1.75 / 1.2 ≈ 1.46.
                        float scale = getScale();
                        float target;
                        if (scale < MID_SCALE) {
                            target = MID_SCALE;
                        } else if (scale < MAX_SCALE) {
                            target = MAX_SCALE;
                        } else {
                            target = MIN_SCALE;
                        }
                        // Scaling around the tap point keeps the tapped spot still until the edge
                        // pass. That pass only translates, so the X scale ends at exactly target.
                        suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });
        // The view may not be measured yet at construction. update then leaves baseMatrix at
        // identity, and onGlobalLayout refits once a size is known.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * Refits the current drawable to the view and drops any zoom. Call after the drawable changes.
     */
    public void update() {
        // MATRIX makes the view draw with setImageMatrix; other scale types ignore that matrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        baseMatrix.reset();
        // Resetting drops both zoom and pan, so getScale reads 1 again afterwards.
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // A drawable with no positive intrinsic size, or a view not measured yet, leaves
        // baseMatrix at identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales uniformly by the smaller ratio and centres the result. Example: a 2000
            // × 1000 photo in a 1000 × 1000 view scales by 0.5 to 1000 × 500, placed 250 from the
            // top.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes that keep the same size would otherwise reset the user's zoom on every
        // pass.
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so it passes on as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keep the pager out until onDrag finds the photo at its edge.
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event. Returning true claims the gesture, so the later MOVE and
        // UP events come here too.
        scaleDragDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While a pinch runs, drags are ignored so the photo follows only the scale focus.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        // The drag is applied first and corrected afterwards. At an edge the correction cancels
        // it, and the photo stays put.
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // A horizontal drag past the photo's edge goes to the pager, which turns the page.
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (rect != null && parent != null && Math.abs(dx) > Math.abs(dy)) {
            // This is tested after the correction. When the photo is narrower than the view it is
            // centred with left ≥ 0, so every mostly horizontal drag is handed to the pager. The
            // 0.5 px slack absorbs rounding in the mapped rectangle.
            boolean atEdge = (dx > 0 && rect.left >= -0.5f)
                    || (dx < 0 && rect.right <= imageView.getWidth() + 0.5f);
            if (atEdge) {
                // Mostly vertical drags never release, so the pager stays out of them.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // No fling: the photo stays where the drag leaves it.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The clamp applies to the resulting zoom, not to the factor. Example: at 2.8 a factor of
        // 1.2 asks for 3.36, which is clamped to 3, so the applied factor is 3 / 2.8 ≈ 1.07.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        // When the zoom is already at a bound, further pinching changes nothing, and no edge pass
        // runs.
        if (target != scale) {
            suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Reading only MSCALE_X works because every postScale here is uniform and nothing rotates or
     * skews suppMatrix.
     */
    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies base first and supp after, so zoom and pan act in view pixels on the
        // already fitted photo.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * The photo's rectangle in view coordinates, or null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's own bounds, mapped through base and supp, give where it appears in the
        // view.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Centres the photo on an axis where it is smaller than the view, otherwise closes any gap at
     * an edge, then shows the result.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            float deltaX = 0;
            float deltaY = 0;
            if (rect.width() <= viewWidth) {
                // Example: a view 1000 wide showing a photo 800 wide at left 50 gives deltaX =
                // (1000 − 800) / 2 − 50 = 50, which moves the photo to left 100.
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // When the photo is wider than the view, a positive left is a gap and is pulled to
                // 0. Otherwise a right edge inside the view is pushed out to the view's right.
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix, so it stays, and the next gesture starts from
            // the corrected place.
            suppMatrix.postTranslate(deltaX, deltaY);
        }
        // This runs even without a drawable, so reset matrices still reach the view.
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Turns touch events into drags of the active pointer and pinch scales.
     */
    private static class ScaleDragDetector implements GestureDetector,
            ScaleGestureDetector.OnScaleGestureListener {

        private final ScaleGestureDetector scaleDetector;
        /**
         * The distance a finger must travel from its DOWN point before drags begin, in
         * density-scaled pixels.
         */
        private final float touchSlop;
        private OnGestureListener listener;
        /**
         * -1 means no finger is tracked. ACTION_MOVE falls back to index 0 when this id is missing
         * from the event.
         */
        private int activePointerId = -1;
        private float lastX;
        private float lastY;
        /**
         * Once set, every later move is reported without rechecking slop, until UP or CANCEL.
         */
        private boolean isDragging;

        ScaleDragDetector(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public void setOnGestureListener(OnGestureListener onGestureListener) {
            this.listener = onGestureListener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, so isScaling below already reflects this
            // event.
            scaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // When the tracked finger lifts, follow another one from where it is.
                    int index = ev.getActionIndex();
                    if (ev.getPointerId(index) == activePointerId) {
                        // The code takes index 1 if index 0 lifted, otherwise index 0. lastX and
                        // lastY jump to that finger, so its next move gives no jump in the delta.
                        int newIndex = index == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newIndex);
                        lastX = ev.getX(newIndex);
                        lastY = ev.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int index = ev.findPointerIndex(activePointerId);
                    if (index < 0) {
                        index = 0;
                    }
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    // During a pinch the position is tracked but not reported, so the pan does not
                    // jump when the pinch ends.
                    if (isScaling()) {
                        lastX = x;
                        lastY = y;
                        break;
                    }
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!isDragging) {
                        // lastX and lastY stay at the DOWN point until dragging starts, so slop is
                        // measured from there. Example: with an 8 px slop, a move of (5, 6) is
                        // about 7.8 and stays still; (6, 6) is about 8.5 and starts the drag,
                        // reporting the full (6, 6).
                        isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (isDragging) {
                        if (listener != null) {
                            listener.onDrag(dx, dy);
                        }
                        lastX = x;
                        lastY = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    isDragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // NaN or infinite factors are dropped. Returning false tells ScaleGestureDetector the
            // event was not handled, so it keeps measuring from its previous span.
            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                return false;
            }
            if (listener != null) {
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets every pinch begin.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
