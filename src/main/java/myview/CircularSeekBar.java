package myview;

/**
 * Round seek bar; the app uses only its listener type.
 */
public class CircularSeekBar {

    public interface OnChangeListener {
        void onChange(int region, int progress);

        /**
         * This lets a listener act on the final value instead of on every onChange.
         */
        void onStopTrackingTouch(int region, int progress);
    }
}
