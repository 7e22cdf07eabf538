/*
 * Pins the rules the jobs depend on, either by calling the canvas's private methods on seeded
 * arrays or by holding keys with obstacles or enemies removed, then reading back the exact
 * numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {
    @Test
    public void listsDropFinishedEntriesAndAppendTheNewOne() throws Exception {
        Phone phone = new Phone();
        // The entry with slot 0 at 0 is dropped and the live one keeps its place; the explosion at
        // (7, 8) is appended with slot 0 at 1 and slot 3 at 0.
        phone.set("explosions", new int[][]{{0, 1, 1, 5}, {1, 2, 2, 3}});
        phone.call("addExplosion", 7, 8);
        assertArrayEquals(new int[][]{{1, 2, 2, 3}, {1, 7, 8, 0}}, (int[][]) phone.get("explosions"));
        phone.set("playerBullets", new int[][]{{1, 1, 1, 0, 0}, {0, 9, 9, 1, 0}});
        // Player bullets start at the point plus (5, 10), so (50, 50) gives (55, 60).
        phone.call("firePlayerBullet", 50, 50, 3, 2);
        assertArrayEquals(new int[][]{{1, 1, 1, 0, 0}, {1, 55, 60, 3, 2}}, (int[][]) phone.get("playerBullets"));
        // A null list becomes a one-entry array, and enemy bullets start at the point minus (5,
        // 10).
        phone.set("enemyBullets", null);
        phone.call("fireEnemyBullet", 50, 50, 0, 1);
        assertArrayEquals(new int[][]{{1, 45, 40, 0, 1}}, (int[][]) phone.get("enemyBullets"));
    }

    @Test
    public void hitBoxesHaveStrictBounds() throws Exception {
        Phone phone = new Phone();
        int[] enemy = new int[29];
        enemy[0] = 1;
        enemy[2] = 100;
        enemy[3] = 100;
        enemy[7] = 100;
        enemy[21] = 2;
        phone.set("enemies", new int[][]{enemy});
        // Around an enemy at (100, 100), bullets on x = 100, x = 130 or y = 130 miss and (101,
        // 129) hits, so only that bullet is spent and slot 7 drops from 100 to 50.
        int[][] bullets = {{1, 100, 110, 0, 0}, {1, 130, 110, 0, 0}, {1, 110, 130, 0, 0}, {1, 101, 129, 0, 0}};
        phone.set("playerBullets", bullets);
        phone.call("checkPlayerBulletHits");
        assertEquals(50, enemy[7]);
        assertArrayEquals(new int[]{1, 1, 1, 0}, new int[]{bullets[0][0], bullets[1][0], bullets[2][0], bullets[3][0]});

        int[] player = {1, 0, 70, 75, 0, 5, 2, 54, 10, 0, 25, 35};
        phone.set("player", player);
        // For the player at (70, 75), the bullets at x = 70 and y = 105 miss; the one at (80, 90)
        // hits and costs 5, taking slot 7 from 54 to 49.
        phone.set("enemyBullets", new int[][]{{1, 70, 80, 0, 1}, {1, 80, 105, 0, 1}, {1, 80, 90, 0, 1}});
        phone.call("checkEnemyBulletHits");
        assertEquals(49, player[7]);
        player[0] = 0;
        phone.call("checkEnemyBulletHits");
        assertEquals(49, player[7]);
    }

    @Test
    public void scrollingStopsAtEachDirectionsLimit() throws Exception {
        Phone phone = new Phone();
        phone.play();
        // With nothing in the way, only the map's limits stop scrolling: rows 21 and 0, and
        // columns 0 and 21.
        phone.set("obstacles", new int[0][][]);
        phone.set("bigObstacles", null);
        for (int[] enemy : (int[][]) phone.get("enemies")) {
            enemy[0] = 0;
        }
        phone.hold(Canvas.LEFT, 50);
        assertArrayEquals(new int[]{21, 11}, phone.cell());
        phone.hold(Canvas.RIGHT, 100);
        assertArrayEquals(new int[]{0, 11}, phone.cell());
        phone.hold(Canvas.UP, 50);
        assertArrayEquals(new int[]{0, 0}, phone.cell());
        phone.hold(Canvas.DOWN, 100);
        assertArrayEquals(new int[]{0, 21}, phone.cell());
        assertEquals(-260, phone.i("originX"));
        assertEquals(84, phone.i("originY"));
    }

    @Test
    public void largeBuildingStopsThePlayerFromTheLeft() throws Exception {
        Phone phone = new Phone();
        phone.play();
        // UP reaches column 11 - 9 = 2; there, LEFT stops at row 19, short of the row 21 reached
        // in open ground.
        phone.hold(Canvas.UP, 36);
        assertArrayEquals(new int[]{11, 2}, phone.cell());
        phone.hold(Canvas.LEFT, 48);
        assertArrayEquals(new int[]{19, 2}, phone.cell());
    }

    @Test
    public void keysInStatesThatIgnoreThemChangeNothing() throws Exception {
        Phone phone = new Phone();
        int right = phone.key(Canvas.RIGHT);
        for (int state : new int[]{0, 5, 6}) {
            phone.set("gameState", state);
            phone.press(Phone.SOFT_LEFT, phone.key(Canvas.FIRE), right);
            assertEquals(state, phone.i("gameState"));
        }
        phone.set("gameState", 1);
        // Two RIGHTs give menu index 2, and the left soft key opens that panel; the keys pressed
        // there move neither index.
        phone.press(right, right, Phone.SOFT_LEFT, right, phone.key(Canvas.LEFT), phone.key(Canvas.DOWN));
        assertEquals(2, phone.i("menuIndex"));
        assertEquals(0, phone.i("settingIndex"));
    }
}
