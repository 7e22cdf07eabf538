/*
 * Tests drive the game only on their own thread. The constructor ends with the main menu showing,
 * after which press, hold, play and until interleave key events and paints in exactly the order
 * they are called. drawn holds the output of the latest frame alone, because frame clears it
 * first, so any check on drawn must follow a frame. The reflection helpers look names up on the
 * object's own class, so a renamed game field shows up as a RuntimeException when a test runs, not
 * at compile time.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts RobortMidlet as the host does, in MicroEmulator's headless launcher, stops
 * the canvas's own frame loop and steps frames by calling paint on a screen that records what is
 * drawn. Private state is read and seeded by reflection.
 */
class Phone {
    /**
     * These are the raw codes the full-screen canvas gets for the soft keys; press passes them
     * straight to keyPressed, without getKeyCode.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    final GameCanvas canvas;
    final List<Object> drawn = new ArrayList<Object>();
    /**
     * Positions, anchors, colours, fills, clips and fonts are dropped, so tests can check what was
     * drawn and in what order, but not where.
     */
    final Graphics screen = new Graphics() {
        public void drawImage(Image image, int x, int y, int anchor) {
            drawn.add(image);
        }

        public void drawString(String text, int x, int y, int anchor) {
            drawn.add(text);
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void setFont(Font font) {
        }
    };

    /** Starts the MIDlet, stops the canvas's frame loop and steps on to the main menu. */
    Phone() throws Exception {
        RobortMidlet.instance = null;
        // Loading through the system class loader makes the launched classes the same ones this
        // code casts to and reflects on; record stores stay in memory.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "RobortMidlet"});
        canvas = (GameCanvas) get(RobortMidlet.instance, "screen");
        // The host shows the canvas on its event thread; once it has, the frame loop stops and
        // the events already queued, the paints among them, are let through.
        for (int n = 0; n < 100 && !canvas.isShown(); n++) {
            Thread.sleep(50);
        }
        // The loop thread is read before running is cleared, then joined, so no frame runs
        // alongside the test's own.
        Thread loop = (Thread) get("gameThread");
        set("running", false);
        loop.join(5000);
        CountDownLatch flushed = new CountDownLatch(1);
        Display.getDisplay(RobortMidlet.instance).callSerially(flushed::countDown);
        flushed.await(5, TimeUnit.SECONDS);
        canvas.serviceRepaints();
        // The launch may still be on the splash, so up to 40 frames are painted to reach gameState
        // 1.
        if (!until(40, () -> i("gameState") == 1)) {
            throw new AssertionError("the main menu did not show");
        }
    }

    /** Paints frames until done holds, at most max of them; returns whether it holds. */
    boolean until(int max, BooleanSupplier done) {
        // The condition is checked before each frame, so one already true paints nothing; the
        // check after the loop counts a frame that made it true.
        for (int n = 0; n < max && !done.getAsBoolean(); n++) {
            frame();
        }
        return done.getAsBoolean();
    }

    void frame() {
        drawn.clear();
        canvas.paint(screen);
    }

    void press(int... keys) {
        for (int key : keys) {
            // Press and release come back to back with no frame between, so only work done in
            // keyPressed shows; movement that needs a held key uses hold.
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /** Holds a direction for the given number of frames, then releases it. */
    void hold(int gameAction, int count) {
        canvas.keyPressed(key(gameAction));
        for (int n = 0; n < count; n++) {
            frame();
        }
        canvas.keyReleased(key(gameAction));
    }

    /** From the main menu, starts stage 1 with the first mech. */
    void play() {
        press(SOFT_LEFT);
        frame();
        press(key(Canvas.FIRE));
    }

    /** Parks enemy n, standing still, where the bullets of a player facing up pass. */
    int[] target(int n) {
        int[] enemy = ((int[][]) get("enemies"))[n];
        enemy[2] = 25;
        enemy[3] = 45;
        enemy[13] = 0;
        enemy[19] = 0;
        enemy[20] = 0;
        return enemy;
    }

    /** The player's map cell {row, column}, as drawMap works it out. */
    int[] cell() {
        // A value of 48 for -rightOffset - leftOffset gives 11 + 48 / 16 = 14, and so does 63,
        // since int division truncates.
        return new int[]{11 + (-i("rightOffset") - i("leftOffset")) / 16, 11 + (i("upOffset") + i("downOffset")) / 8};
    }

    int i(String field) {
        return ((Integer) get(field)).intValue();
    }

    Object get(String field) {
        return get(canvas, field);
    }

    void set(String field, Object value) {
        try {
            field(canvas.getClass(), field).set(canvas, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Object call(String method, Object... args) {
        try {
            // Only methods declared on GameCanvas itself are searched, and the first one with the
            // name wins whatever its parameters; any failure comes back wrapped in a
            // RuntimeException.
            for (Method m : GameCanvas.class.getDeclaredMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    return m.invoke(canvas, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object owner, String field) {
        try {
            return field(owner.getClass(), field).get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
