package it.gmariotti.recyclerview;

/**
 * Resource class for recyclerView
 *
 */
public final class R {

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689484;
    }

    public static final class attr {

        /**
         * Defines the layout manager that should be used for this RecyclerView.
         */
        public static final int layoutManager=0x7f010128;
        /**
         * Used when layoutManager is set to GridLayoutManager.
         */
        public static final int spanCount=0x7f010129;
        /**
         * Used when layoutManager is set to LinearLayoutManager.
         */
        public static final int reverseLayout=0x7f01012a;

        /**
         * Used when layoutManager is set to LinearLayoutManager.
         * When true, LinearLayoutManager will layout views from end to start but store them in adapter
         * order (so that first view in adapter is at top). It is supposed to be used with
         * reverseLayout.
         */
        public static final int stackFromEnd=0x7f01012b;

    }
    
    /**
     * dimensions for ItemTouchHelper
     */
    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296413;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296414;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296415;
    }


    public static final class styleable {
        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1,
                R.attr.layoutManager,R.attr.spanCount,R.attr.reverseLayout,R.attr.stackFromEnd
        };
        /**
         * Descendant focusability setting for RecyclerView.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
         * Orientation setting for RecyclerView.
         */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager=2;
        public static final int RecyclerView_spanCount=3;
        public static final int RecyclerView_reverseLayout=4;
        public static final int RecyclerView_stackFromEnd=5;
    }

}
