/*
 * Drives each of the program's jobs, from the splash and the menu panels to play, pausing, dying
 * and clearing stages, through a Phone that paints frames and presses keys on the running canvas,
 * then checks the canvas's private fields and what was drawn. Each test builds its own Phone, so
 * it starts on the main menu with gameState 1. The static helpers at the end hold steps that
 * several tests share: leaving play, killing the player and opening a text panel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each of the program's jobs, driven through the real canvas. */
public class JobsTest {
    @Test
    public void startShowsTheSplashThenTheMainMenu() throws Exception {
        Phone phone = new Phone();
        // The constructor has already reached the menu, so the splash is rewound to its first
        // frame.
        phone.set("gameState", 0);
        phone.set("frameCounter", 0);
        List<Integer> widths = new ArrayList<Integer>();
        for (int n = 0; n < 20; n++) {
            phone.frame();
            widths.add(((Image) phone.drawn.get(0)).getWidth());
        }
        // Frames 1 to 11 start with an image 120 wide and frames 12 to 20 with one 50 wide; frame
        // 21 moves gameState to 1.
        List<Integer> splash = new ArrayList<Integer>(Collections.nCopies(11, 120));
        splash.addAll(Collections.nCopies(9, 50));
        assertEquals(splash, widths);
        phone.frame();
        assertEquals(1, phone.i("gameState"));
        phone.frame();
        assertTrue(phone.drawn.contains(phone.get("menuImage")));
    }

    @Test
    public void menuCursorStopsAtBothEndsAndRightSoftKeyResetsIt() throws Exception {
        Phone phone = new Phone();
        int right = phone.key(Canvas.RIGHT);
        int left = phone.key(Canvas.LEFT);
        // The menu has five items, so RIGHT stops at index 4 and LEFT at 0; the right soft key
        // then resets index 2 to 0.
        phone.press(right, right, right, right, right);
        assertEquals(4, phone.i("menuIndex"));
        phone.press(left, left, left, left, left);
        assertEquals(0, phone.i("menuIndex"));
        phone.press(right, right, Phone.SOFT_RIGHT);
        assertEquals(0, phone.i("menuIndex"));
    }

    @Test
    public void settingsMoveLockAndGoBack() throws Exception {
        Phone phone = new Phone();
        int down = phone.key(Canvas.DOWN);
        // RIGHT and the left soft key open settings, where three DOWNs from 0 stop at 2; after UP,
        // the left soft key locks setting 1, so the next DOWN leaves it there.
        phone.press(phone.key(Canvas.RIGHT), Phone.SOFT_LEFT, down, down, down);
        assertEquals(2, phone.i("settingIndex"));
        phone.press(phone.key(Canvas.UP), Phone.SOFT_LEFT, down);
        assertEquals(1, phone.i("settingIndex"));
        assertTrue((Boolean) phone.get("settingChosen"));
        phone.frame();
        assertTrue(phone.drawn.containsAll(strings(RobortMidlet.difficultyLevels)));
        phone.press(Phone.SOFT_RIGHT);
        assertFalse((Boolean) phone.get("showSettings"));
    }

    @Test
    public void helpShowsTheHelpLines() throws Exception {
        assertPanelShows(2, RobortMidlet.introLines);
    }

    @Test
    public void aboutShowsTheContactLines() throws Exception {
        assertPanelShows(3, RobortMidlet.serviceContacts);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone phone = new Phone();
        RobortMidlet midlet = RobortMidlet.instance;
        // The constructor cleared running to stop the frame loop; setting it again shows whether
        // the exit clears it.
        phone.set("running", true);
        int right = phone.key(Canvas.RIGHT);
        phone.press(right, right, right, right, Phone.SOFT_LEFT);
        assertFalse((Boolean) phone.get("running"));
        assertNull(phone.get("menuImage"));
        assertNull(MIDletBridge.getMIDletContext(midlet));

        new Phone();
        midlet = RobortMidlet.instance;
        RobortMidlet.exit();
        assertNull(RobortMidlet.instance);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void chosenMechStartsTheStage() throws Exception {
        Phone phone = new Phone();
        int right = phone.key(Canvas.RIGHT);
        // Backing out of the mech choice with the right soft key keeps gameState 1 and drops the
        // RIGHT just made.
        phone.press(Phone.SOFT_LEFT, right, Phone.SOFT_RIGHT);
        assertEquals(1, phone.i("gameState"));
        assertEquals(0, phone.i("selectedChar"));
        phone.press(Phone.SOFT_LEFT);
        phone.frame();
        // The choice stops at 2, so three RIGHTs and a LEFT leave 1, which FIRE copies into player
        // slot 1.
        phone.press(right, right, right, phone.key(Canvas.LEFT), phone.key(Canvas.FIRE));
        assertEquals(2, phone.i("gameState"));
        assertEquals(1, ((int[]) phone.get("player"))[1]);
        assertTrue(phone.until(10, () -> phone.get("playerBullets") != null));
        assertTrue(phone.drawn.contains(((Object[]) phone.get("playerBulletImages"))[1]));
    }

    @Test
    public void playScrollsShootsAndRespawnsEnemies() throws Exception {
        Phone phone = new Phone();
        phone.play();
        int[] enemy = phone.target(0);
        // The first hit sets slot 7 to 50 and scores nothing; the second sets slot 0 to 2, adds 10
        // to the score and leaves slot 21 at 1.
        assertTrue(phone.until(20, () -> enemy[7] == 50));
        assertEquals(0, phone.i("score"));
        assertTrue(phone.until(20, () -> enemy[0] == 2));
        assertEquals(10, phone.i("score"));
        assertEquals(1, enemy[21]);
        // Slot 0 back at 1 is the respawn, and the second kill brings the score to 20.
        assertTrue(phone.until(60, () -> enemy[0] == 1));
        assertTrue(phone.until(40, () -> enemy[0] == 0));
        assertEquals(20, phone.i("score"));
        phone.frame();
        assertTrue(phone.drawn.contains("6"));
        assertEquals(3, Collections.frequency(phone.drawn, phone.get("lifeImage")));

        int originX = phone.i("originX");
        // 48 pixels are three 16-pixel rows in cell(), so row 11 becomes 14.
        phone.hold(Canvas.LEFT, 40);
        assertEquals(originX + 48, phone.i("originX"));
        assertEquals(14, phone.cell()[0]);
    }

    @Test
    public void rightSoftKeyPromptLeavesOrResumes() throws Exception {
        Phone phone = new Phone();
        phone.play();
        phone.press(Phone.SOFT_RIGHT);
        assertTrue((Boolean) phone.get("exitPrompt"));
        phone.press(Phone.SOFT_RIGHT);
        assertFalse((Boolean) phone.get("exitPrompt"));
        assertEquals(2, phone.i("gameState"));
        // Leaving here means opening the prompt with the right soft key and confirming with the
        // left.
        assertLeavingStartsAfresh(phone, () -> phone.press(Phone.SOFT_RIGHT, Phone.SOFT_LEFT));
    }

    @Test
    public void hiddenCanvasPausesPlay() throws Exception {
        Phone phone = new Phone();
        phone.play();
        // hideNotify, which MIDP calls when the canvas leaves the screen, pauses play.
        phone.canvas.hideNotify();
        assertTrue((Boolean) phone.get("paused"));
        phone.press(Phone.SOFT_LEFT);
        assertFalse((Boolean) phone.get("paused"));
        assertEquals(2, phone.i("gameState"));
        assertLeavingStartsAfresh(phone, () -> {
            phone.canvas.hideNotify();
            phone.press(Phone.SOFT_RIGHT);
        });
    }

    @Test
    public void lostLivesEndInGameOver() throws Exception {
        Phone phone = new Phone();
        phone.play();
        phone.set("score", 30);
        phone.set("stage", 2);
        shootPlayer(phone);
        assertTrue(phone.until(40, () -> ((int[]) phone.get("player"))[0] == 1));
        assertEquals(2, phone.i("lives"));
        assertEquals(54, ((int[]) phone.get("player"))[7]);
        // At 0 lives the next death reaches gameState 5, where only the right soft key acts: it
        // goes back to the menu with score and stage reset.
        phone.set("lives", 0);
        shootPlayer(phone);
        assertTrue(phone.until(40, () -> phone.i("gameState") == 5));
        phone.press(Phone.SOFT_LEFT);
        assertEquals(5, phone.i("gameState"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, phone.i("gameState"));
        assertEquals(0, phone.i("score"));
        assertEquals(1, phone.i("stage"));
    }

    @Test
    public void clearedStagesLeadToTheNextAndFinallyTheMenu() throws Exception {
        Phone phone = new Phone();
        phone.play();
        for (int stage = 1; stage <= 3; stage++) {
            int[] map = (int[]) phone.get("mapTiles");
            Object background = phone.get("backgroundImage");
            int[][] enemies = (int[][]) phone.get("enemies");
            // Slot 7 at 50 is what one hit leaves in the scrolling test, so the next hit kills
            // enemy 0; every other enemy has slots 0 and 21 zeroed, so that kill ends the stage.
            for (int n = 1; n < enemies.length; n++) {
                enemies[n][0] = 0;
                enemies[n][21] = 0;
            }
            int[] last = phone.target(0);
            last[7] = 50;
            last[21] = 1;
            assertTrue(phone.until(20, () -> phone.i("gameState") == 6));
            phone.frame();
            // The text at index 2 must end in the running score, 10 and then 20; stage 3's screen
            // is not checked.
            assertTrue(stage == 3 || phone.drawn.get(2).toString().endsWith(String.valueOf(10 * stage)));
            assertTrue(phone.until(40, () -> phone.i("gameState") != 6));
            if (stage < 3) {
                assertEquals(2, phone.i("gameState"));
                assertEquals(stage + 1, phone.i("stage"));
                assertFalse(Arrays.equals(map, (int[]) phone.get("mapTiles")));
                assertNotSame(background, phone.get("backgroundImage"));
                assertEquals(8, ((int[][]) phone.get("enemies")).length);
            }
        }
        assertEquals(1, phone.i("gameState"));
        assertEquals(1, phone.i("stage"));
        assertEquals(0, phone.i("score"));
    }

    /** Scrolls, seeds stage 2 and a score, leaves play; the next start is back at stage 1's start. */
    static void assertLeavingStartsAfresh(Phone phone, Runnable leave) {
        // Holding LEFT moves the player off cell {11, 11}, so the restart check shows the start
        // being restored, not kept.
        phone.hold(Canvas.LEFT, 40);
        phone.set("stage", 2);
        phone.set("score", 30);
        leave.run();
        assertEquals(1, phone.i("gameState"));
        phone.play();
        assertArrayEquals(new int[]{11, 11}, phone.cell());
        assertEquals(84, phone.i("originX"));
        assertEquals(1, phone.i("stage"));
        assertEquals(0, phone.i("score"));
    }

    /** Drops the player to 5 HP and puts an enemy bullet on it; the next frame kills it. */
    static void shootPlayer(Phone phone) {
        // One hit costs 5 (54 to 49 in RulesTest), so 5 HP dies on a bullet placed 10 past the
        // player's slots 2 and 3.
        int[] player = (int[]) phone.get("player");
        player[7] = 5;
        phone.set("enemyBullets", new int[][]{{1, player[2] + 10, player[3] + 10, 0, 1}});
        phone.frame();
        assertEquals(0, player[0]);
    }

    /**
     * drawString records Strings, and a StringBuffer never equals a String, so the lines are
     * converted before comparing.
     */
    static List<String> strings(StringBuffer[] lines) {
        List<String> strings = new ArrayList<String>();
        for (StringBuffer line : lines) {
            strings.add(line.toString());
        }
        return strings;
    }

    static void assertPanelShows(int item, StringBuffer[] lines) throws Exception {
        Phone phone = new Phone();
        for (int n = 0; n < item; n++) {
            phone.press(phone.key(Canvas.RIGHT));
        }
        phone.press(Phone.SOFT_LEFT);
        phone.frame();
        assertTrue(phone.drawn.containsAll(strings(lines)));
        // The right soft key closes the panel; the next frame paints the menu image and not the
        // panel's first line.
        phone.press(Phone.SOFT_RIGHT);
        phone.frame();
        assertTrue(phone.drawn.contains(phone.get("menuImage")));
        assertFalse(phone.drawn.contains(lines[0].toString()));
    }
}
