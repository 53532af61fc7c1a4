package com.elvator.common.gesture;

/**
 * What GestureController measured for a gesture, handed to each GestureAction.
 */
public class GestureData {

    /**
     * Start and end point of a gesture. For swipes these are the first finger's down and up
     * points; for the move reports (22, 25, 26) the previous and the current point, so the
     * distances are the step since the last report.
     */
    public static class GestureEvent {
        private final float startX;
        private final float startY;
        private final float endX;
        private final float endY;

        public GestureEvent(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        /**
         * Start y.
         */
        public float getStart() {
            return startY;
        }

        /**
         * End y.
         */
        public float getEnd() {
            return endY;
        }

        public float getDistanceX() {
            return endX - startX;
        }

        public float getDistanceY() {
            return endY - startY;
        }

        /**
         * Distance to scroll a list by: positive when the fingers moved up, e.g. 300 for a swipe
         * from y 800 to y 500.
         */
        public int getDistance() {
            return (int) (startY - endY);
        }

        /**
         * 1 when the fingers moved up, -1 when they moved down, 0 when not at all.
         */
        public int getDirection() {
            return Integer.signum(getDistance());
        }
    }
}
