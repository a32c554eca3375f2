/*
 * Static helpers for GUI tests that drive the real mouse through java.awt.Robot, taking positions
 * as offsets from the application frame's screen origin.
 */
package com.torrovo.nxj.bpm.designer.test;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;

public class TestUtil {

    public static void postClickEvent(Robot robot, int mask, Point appFrameOrigin, int xClick, int yClick) {
        robot.mouseMove(appFrameOrigin.x + xClick, appFrameOrigin.y + yClick);
        robot.mousePress(mask);
        robot.mouseRelease(mask);
    }


    /**
     * Presses at the start point and moves straight to the end point before releasing, with no
     * intermediate moves.
     */
    public static void postDragEvent(Robot robot, int mask, Point appFrameOrigin, int xStart, int yStart,
                                     int xEnd, int yEnd) {
        robot.mouseMove(appFrameOrigin.x + xStart, appFrameOrigin.y + yStart);
        robot.mousePress(mask);
        robot.mouseMove(appFrameOrigin.x + xEnd, appFrameOrigin.y + yEnd);
        robot.mouseRelease(mask);
    }

    /**
     * Posts the event to the system event queue instead of moving the real pointer.
     */
    private static void postEvent(AWTEvent event) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    }
}
