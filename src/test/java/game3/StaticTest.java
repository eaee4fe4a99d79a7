package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.GameCanvas;
import game3.com.silvershield.onepiece.GameMidlet;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The runner's layer (Static, lib.Stack): every class that keeps statics registers with Static,
 * and lib.Stack.restart, run when a second GameMidlet starts in the same VM, clears them and runs
 * their initializers again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StaticTest {
    @Test
    public void a_secondMidletStartsTheGameOver() throws Exception {
        GameHost.start();
        // as when the first copy has been in a map: World, its hero and the HUD are set up
        Class.forName("game3.World");
        GameCanvas first = GameMidlet.canvas;
        Game.gameOver = true;
        GameMidlet second = new GameMidlet();
        MIDletBridge.getMIDletAccess(second).startApp();
        assertSame(second, GameMidlet.instance);
        assertNotSame(first, GameMidlet.canvas);
        assertFalse("Game's statics were not started over", Game.gameOver);
        // World's initializer makes a hero, whose constructor fills Hero's slots: Hero (registered
        // after World) must be redone before World, or it wipes them.
        assertNotNull("Hero was redone after World", Hero.slotGrid);
        assertTrue("the HUD's pad is off the screen", BarDraw.y > 0 && BarDraw.y < Display2.screenHeight);
        Field running = GameCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        assertFalse("the first copy's frame loop still runs", running.getBoolean(first));
        assertTrue("the second copy shows no screen", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen != null;
            }
        }, 15000));
    }

    /**
     * Every class of the build is loaded and a first restart gives the values a restart gives.
     * Then every static is changed, and a second restart must give each that value again: a class
     * that is not registered, an index that Static maps to another class, or an initializer that
     * leaves a static out all show here.
     */
    @Test
    public void b_restartGivesEveryStaticItsInitialValue() throws Exception {
        GameHost.start();
        if (GameMidlet.canvas != null) {
            Field thread = GameCanvas.class.getDeclaredField("thread");
            thread.setAccessible(true);
            GameMidlet.canvas.stop();
            assertFalse("stop returned mid-frame", ((Thread) thread.get(GameMidlet.canvas)).isAlive());
        }
        Thread.sleep(300);
        File root = new File(GameMidlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List fields = new ArrayList();
        for (String name : new String[] {"game3", "lib", "c"}) {
            collect(new File(root, name), name, fields);
        }
        Object[] before = new Object[fields.size()];
        for (int i = 0; i < before.length; ++i) {
            before[i] = ((Field) fields.get(i)).get(null);
        }
        new Static().restart();
        String[] initial = new String[before.length];
        Object[] left = new Object[before.length];
        boolean[] renewed = new boolean[before.length];
        boolean[] changed = new boolean[before.length];
        for (int i = 0; i < before.length; ++i) {
            Field f = (Field) fields.get(i);
            Object now = f.get(null);
            initial[i] = describe(f);
            // an object that the restart made anew must be made anew again
            renewed[i] = now != null && now != before[i] && !f.getType().isPrimitive();
            change(f);
            left[i] = f.get(null);
            changed[i] = f.getType().isPrimitive() || left[i] != now;
        }
        // The screen keeps its size from one copy of the game to the next.
        Display2.setSize(320, 480);
        new Static().restart();
        StringBuffer wrong = new StringBuffer();
        for (int i = 0; i < before.length; ++i) {
            Field f = (Field) fields.get(i);
            Object now = f.get(null);
            boolean kept = now == left[i] || f.getType().isPrimitive() && now.equals(left[i]);
            if (kept && (changed[i] || renewed[i]) || f.getType() != long.class && !describe(f).equals(initial[i])) {
                wrong.append(f.getDeclaringClass().getName()).append('.').append(f.getName())
                        .append(" is ").append(describe(f)).append(", should be ").append(initial[i]).append('\n');
            }
        }
        assertEquals("", wrong.toString());
    }

    /** Loads each class under dir and adds its non-final statics. */
    private static void collect(File dir, String pkg, List fields) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; ++i) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                collect(files[i], pkg + "." + name, fields);
            } else if (name.endsWith(".class") && !name.equals("Static.class")) {
                Class c = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
        }
    }

    /** The value in words: primitives, texts and primitive arrays in full, objects by class. */
    private static String describe(Field f) throws Exception {
        Object v = f.get(null);
        if (v == null) {
            return "null";
        }
        if (f.getType().isPrimitive() || v instanceof String) {
            return String.valueOf(v);
        }
        if (v.getClass().isArray()) {
            Object[] boxed = new Object[Array.getLength(v)];
            for (int i = 0; i < boxed.length; ++i) {
                Object e = Array.get(v, i);
                boxed[i] = e == null || e instanceof Number || e instanceof Boolean || e instanceof String
                        || e instanceof Character ? e : e.getClass().getName();
            }
            return v.getClass().getName() + Arrays.deepToString(boxed);
        }
        return v.getClass().getName();
    }

    /**
     * Gives a primitive or a null field a value that no initializer gives it; an object stays (the
     * restart must replace it).
     */
    private static void change(Field f) throws Exception {
        Class t = f.getType();
        if (t == boolean.class) {
            f.setBoolean(null, !f.getBoolean(null));
        } else if (t == float.class || t == double.class) {
            f.set(null, t == float.class ? (Object) new Float(-7.5f) : (Object) new Double(-7.5));
        } else if (t == char.class) {
            f.setChar(null, (char) (f.getChar(null) + 1));
        } else if (t.isPrimitive()) {
            f.set(null, t == byte.class ? (Object) new Byte((byte) 77) : t == short.class ? (Object) new Short(
                    (short) 7777) : t == long.class ? (Object) new Long(-7L) : (Object) new Integer(-77777));
        } else if (f.get(null) != null) {
            return;
        } else if (t == String.class || t == Object.class) {
            f.set(null, "changed");
        } else if (t.isArray()) {
            f.set(null, Array.newInstance(t.getComponentType(), 3));
        } else if (!t.isInterface() && !Modifier.isAbstract(t.getModifiers())) {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            f.set(null, u.getClass().getMethod("allocateInstance", Class.class).invoke(u, t));
        }
    }
}
