package app.medicalid.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A SupportMapFragment that can handle touch callbacks and display
 * a layer on top of the map to prevent background scroll views
 * from eating scroll action input.
 */
public class ScrollableSupportMapFragment extends SupportMapFragment {
    public TouchCallback touchListener;

    /**
     * The map view must be a ViewGroup, since the overlay is added to it as a child.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setClickable(true);

        ViewGroup.LayoutParams mapLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Create a transparent overlay for the map that reports touches
        FrameLayout frameLayout = new TouchInterceptLayout(getActivity());
        //noinspection deprecation
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) view).addView(frameLayout, mapLayoutParams);

        return view;
    }

    public interface TouchCallback {
        void onMapTouched();
    }

    public class TouchInterceptLayout extends FrameLayout {
        public TouchInterceptLayout(Context context) {
            super(context);
        }

        /**
         * Down and up events notify the listener, then pass on, so the map still scrolls and
         * zooms. touchListener must be set before the first touch; it is not null-checked.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onMapTouched();
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onMapTouched();
            }

            return super.dispatchTouchEvent(event);
        }
    }
}
