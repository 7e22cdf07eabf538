/*
 * Runs a small isometric shooter on a full-screen canvas. One thread repaints at a fixed frame
 * delay, and `paint` both draws the current screen and advances the game for whichever `gameState`
 * is active. Key presses move between the logo, menu, character-select, play, confirm, game-over
 * and stage-clear states, and set held-direction flags that `drawMap` turns into scrolling of the
 * map origin. Player, enemies, bullets and explosions live in plain int arrays indexed by slot,
 * and the bullet and explosion arrays are rebuilt on each spawn so that only live entries are
 * kept. `loadStage` must run after `loadGameImages`, because the stage builders read tile image
 * heights to work out which cells a tall tile covers.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own `Runnable`, so the thread started in the constructor runs `run`. That loop
 * drives every frame, and all game state is kept in instance fields shared between that thread and
 * the key callbacks.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Pixels the map origin moves per frame of held movement, 4 across and 2 down, which is the
     * 2:1 ratio of the isometric grid. Bullets and enemies are shifted by these same amounts so
     * they stay fixed relative to the ground while the view scrolls.
     */
    private int scrollDx;
    private int scrollDy;
    private int spareCounter;
    private int spareOffset;
    private int tileUnitX;
    private int tileSizeY;
    private int tileUnitY;
    /**
     * While set, `drawMenu` shows the about panel instead of the menu, and LEFT/RIGHT no longer
     * change `menuIndex`. The right soft key clears it.
     */
    private boolean showAbout;
    /**
     * Checked before `exitPrompt` both in `gameKeyPressed` and in `paint`. When `hideNotify` sets
     * both flags, the pause dialog and its key roles therefore win.
     */
    private boolean paused;
    /** 本帧需要在玩家之上重绘的遮挡地块 */
    private boolean drawOverlays;
    /**
     * Set by the left soft key once the settings panel is open. While set, UP/DOWN no longer move
     * `settingIndex`. The right soft key clears it along with the panel flags.
     */
    private boolean settingChosen;
    /** 方向键按下状态：[0] 上 [1] 下 [2] 左 [3] 右 */
    private boolean[] keyDown;
    private boolean gameOver;
    private boolean allCleared;
    private boolean showHelp;
    /** 游戏中“回主菜单”确认框 */
    private boolean exitPrompt;
    /**
     * True for the current frame when `drawMap` changed `originX` after recording `lastOriginX`.
     * `drawEnemies` then puts each enemy's motion into its scroll offsets instead of its own
     * position.
     */
    private boolean mapScrolled;
    private boolean showSettings;
    /**
     * Loop condition of `run`. Only the menu's quit item clears it, which ends the repaint thread.
     */
    private boolean running = true;
    private int tileSizeX;
    private Display display;
    /**
     * One of four movement permissions that `drawMap` clears when the player's cell meets an
     * obstacle cell. `clearKeys` turns them back on, and so does a move in another direction.
     */
    private boolean canMoveDown;
    private Image charSelectImage;
    private Image backgroundImage;
    private Image hpBarImage;
    private Image explosionImage;
    private Image[] playerBulletImages;
    private Image choiceImage;
    private Image[] enemyImages;
    private Image[] enemyBulletImages;
    private Image[] tileImages;
    private Image panelImage;
    private Image enemyIcon;
    private Image lifeImage;
    private Image logoImage;
    private Image menuImage;
    private Image rimImage;
    private Image playerImage;
    private Image menuItemsImage;
    private Image stateBarImage;
    private Image spareImage;
    /**
     * Screen x and y of the first about-panel line; each further line is drawn 20 pixels lower.
     */
    private int[] aboutTextPos;
    private int markerX;
    private int markerY;
    /** 爆炸：[i][0] 是否有效，[1] x，[2] y，[3] 帧 */
    private int[][] explosions;
    /** 玩家子弹：[i][0] 是否有效，[1] x，[2] y，[3] 方向，[4] 图片 */
    private int[][] playerBullets;
    private int bulletSpeedX;
    private int bulletSpeedY;
    private int selectedChar;
    private int[][] overlays;
    private int overlayCount;
    /** 遮挡格：[i][0] 行，[1] 列，[2] 地块索引 */
    private int[][] occluders;
    private int downOffset;
    private int enemyBulletSpeedX;
    private int enemyBulletSpeedY;
    /**
     * 敌人：[0] 状态（0 消灭，1 活动，2 重生中），[1] 图片，[2] x，[3] y，[5] 射击间隔，[6] 方向，[7] 血，
     * [9] 帧，[11] 宽，[12] 高，[13] 速度，[15]-[18] 巡逻边界，[19]/[20] 滚动偏移，[21] 剩余次数，[22] 重生计时
     */
    private int[][] enemies;
    /** 敌人子弹：[i][0] 是否有效，[1] x，[2] y，[3] 方向，[4] 类型 */
    private int[][] enemyBullets;
    /**
     * Scratch source offsets into an enemy sheet, shared by all enemies within a frame. Image
     * types below 3 lay their directions out in rows, so only the Y offset changes with facing;
     * other types lay them out in columns and use the X offset.
     */
    private int enemyFrameX;
    private int enemyFrameY;
    /**
     * Incremented once at the end of every `paint`, in every state. Animation and firing cadences
     * test it with modulo 2, 3, 6, 10 and the per-enemy interval. The logo sequence resets it to 0
     * when it ends, and so does `resetGame`.
     */
    private int frameCounter;
    private int stage;
    /**
     * Painted frames left on the stage-clear screen before it moves on; it is reset to 30 each
     * time it expires.
     */
    private int stageTimer;
    /**
     * Screen x and y of the first help line; lines are drawn 18 pixels apart.
     */
    private int[] helpTextPos;
    /**
     * Step counters that bound scrolling: `upSteps` stays in -44..0, `downSteps` in 0..42,
     * `leftSteps` in -80..0 and `rightSteps` in 0..88. A counter only grows while its opposite is
     * zero, and a move the other way first unwinds the opposite, so at most one of each pair is
     * nonzero.
     */
    private int rightSteps;
    private int downSteps;
    /**
     * Pixel offsets kept next to the step counters. Up and down change them by 2 per frame, left
     * and right by 4, and `drawMap` divides their sums to find the player's current cell.
     */
    private int leftOffset;
    /**
     * Cell the player stands on while all offsets are zero. `drawMap` adds the offset-derived
     * shifts to it and to `baseRow`.
     */
    private int baseColumn;
    /**
     * Flat tile grid, 24 cells per row. A value v is drawn with `tileImages[v - 1]`, and the stage
     * builders treat values 7 to 14 as obstacles.
     */
    private int[] mapTiles;
    /**
     * Per obstacle: four direction entries `[0..3]` for up, down, left and right, each holding two
     * (row, column) cells from which that move is blocked. Entry `[0][4]` also holds the tile's
     * index in `mapTiles`, used when it must be redrawn over the player.
     */
    private int[][][] obstacles;
    /**
     * Selected main-menu item, 0 to 4: start, settings, help, about, quit.
     */
    private int menuIndex;
    /**
     * Scroll origin of the map. Tiles are drawn at x relative to `originX` and at y minus
     * `originY`, and every held-direction frame moves both by `scrollDx`/`scrollDy`.
     */
    int originX;
    int originY;
    /** 游戏状态：0 标志画面，1 主菜单，2 游戏中，3 选择角色，4 返回确认，5 游戏结束，6 过关 */
    private int gameState;
    /** 玩家：[0] 存活，[1] 角色，[2] x，[3] y，[6] 方向，[7] 血，[9] 帧，[10] 帧宽，[11] 帧高 */
    private int[] player;
    /**
     * Spare lives. Each finished death explosion subtracts one, and the game ends once it falls
     * below 0, so a start of 3 allows four deaths: 3, 2, 1, 0, then -1 ends the game.
     */
    private int lives;
    /**
     * Width of one player animation frame, copied from `player[10]` each draw so the sheet column
     * is frame index times width.
     */
    private int playerFrameWidth;
    private int playerFrameY;
    /**
     * Remaining enemy respawn counts for the status bar: `[0]` sums image types 0 to 2, `[1]` sums
     * types 3 to 6.
     */
    private int[] enemyCounts;
    private int randomValue;
    private int leftSteps;
    private int upSteps;
    private int rightOffset;
    private int debugDistY;
    private int debugBaseY;
    private int debugBaseX;
    private int debugDistX;
    private int baseRow;
    /**
     * Raised by 10 for each enemy whose health reaches exactly 0. Only the screens that return to
     * the menu reset it.
     */
    private int score;
    /**
     * `originX` as recorded at the start of `drawMap`. `drawEnemies` compares the two to tell
     * whether this frame scrolled.
     */
    private int lastOriginX;
    private int startOriginX;
    private int startOriginY;
    /**
     * Screen x and y of the first difficulty line in the settings panel; lines are drawn 20 pixels
     * apart.
     */
    private int[] settingsTextPos;
    /**
     * Highlighted difficulty line, kept within 0 to 2 by `menuKeyPressed`.
     */
    private int settingIndex;
    /**
     * Top of the status bar, set to the canvas height minus the bar image height, so the bar sits
     * at the bottom edge.
     */
    private int stateBarY;
    /**
     * Target milliseconds per frame. `run` copies it once when the thread starts, so 50 gives at
     * most 20 frames a second.
     */
    private int frameDelay;
    private int upOffset;
    private int[] scrollLimits;
    private int[][] pathData;
    private boolean canMoveLeft;
    private Random random;
    private boolean canMoveRight;
    /**
     * Owning MIDlet; its `notifyDestroyed` ends the application, and its static text arrays fill
     * the menu panels.
     */
    private final RobortMidlet midlet;
    /**
     * Description lines for each selectable character, indexed by `selectedChar`. They are built
     * when character select opens and drawn 20 pixels apart.
     */
    private StringBuffer[][] descriptions;
    /**
     * Like `obstacles`, but each direction entry lists three (row, column) cells and slot `[0][6]`
     * holds the tile index. Only stage 1 builds it; `resetGame` nulls it, so `drawMap` skips it on
     * other stages.
     */
    private int[][][] bigObstacles;
    private Thread gameThread;
    private boolean canMoveUp;

    /**
     * Sets every default before the repaint thread starts, so the first `paint` (state 0, the
     * logo) finds consistent fields. The per-stage arrays stay null until a game is started.
     */
    public GameCanvas(RobortMidlet midlet, Display display) {
        gameOver = false;
        menuIndex = 0;
        allCleared = false;
        logoImage = null;
        menuImage = null;
        menuItemsImage = null;
        playerImage = null;
        backgroundImage = null;
        playerBulletImages = null;
        enemyBulletImages = null;
        explosionImage = null;
        enemyImages = null;
        stateBarImage = null;
        enemyIcon = null;
        choiceImage = null;
        charSelectImage = null;
        hpBarImage = null;
        lifeImage = null;
        panelImage = null;
        // Starting scroll origin. Enemy rows start their scroll offsets `[19]`/`[20]` at these
        // same 84 and 88.
        originX = 84;
        originY = 88;
        frameDelay = 50;
        gameState = 0;
        frameCounter = 0;
        stageTimer = 30;
        scrollLimits = new int[]{-44, 48, 96, -96};
        lives = 3;
        selectedChar = 0;
        rightSteps = 0;
        downSteps = 0;
        leftSteps = 0;
        upSteps = 0;
        canMoveLeft = true;
        canMoveRight = true;
        canMoveUp = true;
        canMoveDown = true;
        rightOffset = 0;
        leftOffset = 0;
        upOffset = 0;
        downOffset = 0;
        lastOriginX = 0;
        baseRow = 11;
        baseColumn = 11;
        scrollDx = 4;
        scrollDy = 2;
        bulletSpeedX = 8;
        bulletSpeedY = 4;
        tileUnitY = 8;
        tileUnitX = 8;
        tileSizeY = 16;
        tileSizeX = 16;
        drawOverlays = false;
        // Up to eight tiles per frame can be queued to be redrawn over the sprites; `drawMap`
        // refills the list each frame.
        overlays = new int[8][];
        overlayCount = 0;
        enemyBulletSpeedX = 6;
        enemyBulletSpeedY = 3;
        enemyCounts = new int[2];
        markerX = originX;
        markerY = originY;
        score = 0;
        stage = 1;
        stateBarY = 0;
        settingsTextPos = new int[]{65, 60};
        helpTextPos = new int[]{26, 28};
        aboutTextPos = new int[]{40, 60};
        settingIndex = 0;
        paused = false;
        exitPrompt = false;
        spareImage = null;
        debugBaseX = 0;
        debugBaseY = 0;
        debugDistY = 0;
        debugDistX = 0;
        rimImage = null;
        playerFrameWidth = 0;
        playerFrameY = 0;
        enemyFrameX = 0;
        enemyFrameY = 0;
        startOriginX = 84;
        startOriginY = 88;
        mapScrolled = false;
        settingChosen = false;
        this.midlet = midlet;
        this.display = display;
        // Key flags and the random source are created before the thread starts, so the first key
        // event and the first play frame find them allocated.
        initInput();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Drops all per-stage data and returns scrolling to its start, but keeps `stage`, `score`,
     * `selectedChar` and the loaded images. Callers decide on stage and score themselves, and
     * `loadStage` must rebuild the map, player and enemies before state 2 is painted again,
     * because play drawing reads them without null checks.
     */
    private void resetGame() {
        originX = 84;
        originY = 88;
        frameCounter = 0;
        mapTiles = null;
        playerBullets = null;
        enemyBullets = null;
        enemies = null;
        player = null;
        explosions = null;
        pathData = null;
        scrollLimits = null;
        lives = 3;
        rightSteps = 0;
        downSteps = 0;
        leftSteps = 0;
        upSteps = 0;
        canMoveLeft = true;
        canMoveRight = true;
        canMoveUp = true;
        canMoveDown = true;
        rightOffset = 0;
        leftOffset = 0;
        upOffset = 0;
        downOffset = 0;
        lastOriginX = 0;
        baseRow = 11;
        baseColumn = 11;
        scrollDx = 4;
        scrollDy = 2;
        tileUnitY = 8;
        tileUnitX = 8;
        tileSizeY = 16;
        tileSizeX = 16;
        obstacles = null;
        drawOverlays = false;
        overlays = null;
        occluders = null;
        bigObstacles = null;
        overlayCount = 0;
    }

    /**
     * Runs on every key release, so letting go of any key stops all held movement and turns every
     * direction permission back on.
     */
    private void clearKeys() {
        for (int n = 0; n < keyDown.length; n++) {
            keyDown[n] = false;
        }
        canMoveUp = true;
        canMoveDown = true;
        canMoveLeft = true;
        canMoveRight = true;
    }

    /**
     * Runs after the bullets are drawn each play frame. A live bullet hits when its point lies
     * strictly inside the 30x30 square at the enemy's drawn position, which is base position plus
     * scroll offset. Each hit removes 50 health, so a 100-health enemy falls on the second hit.
     */
    private void checkPlayerBulletHits() {
        lastOriginX = originX;
        for (int bullet = 0; bullet < playerBullets.length; bullet++) {
            if (playerBullets[bullet][0] == 1) {
                for (int enemy = 0; enemy < enemies.length; enemy++) {
                    if (enemies[enemy][0] == 1 && (playerBullets[bullet][1] > enemies[enemy][2] + enemies[enemy][19]
                            && playerBullets[bullet][1] < enemies[enemy][2] + enemies[enemy][19] + 30
                            && (playerBullets[bullet][2] > enemies[enemy][3] + enemies[enemy][20]
                            && playerBullets[bullet][2] < enemies[enemy][3] + enemies[enemy][20] + 30))) {
                        enemies[enemy][7] -= 50;
                        playerBullets[bullet][0] = 0;
                        // Only an exact 0 counts as a kill: 100 − 50 − 50 = 0. The kill adds score
                        // and an explosion at the drawn position.
                        if (enemies[enemy][7] == 0) {
                            score += 10;
                            addExplosion(enemies[enemy][2] + enemies[enemy][19], enemies[enemy][3] + enemies[enemy][20]);
                            // `[21]` is the count of lives left. With 2, the first kill leaves 1
                            // and sets respawn state 2 with full health and a 40-frame timer; the
                            // second kill leaves 0, and the enemy goes to state 0 at once.
                            if (enemies[enemy][21] != 0) {
                                enemies[enemy][0] = 2;
                                enemies[enemy][7] = 100;
                                enemies[enemy][21]--;
                                enemies[enemy][22] = 40;
                                if (enemies[enemy][21] <= 0) {
                                    enemies[enemy][0] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A live enemy bullet hits the living player when its point lies strictly inside the 30x30
     * square at the player's position. Each hit costs 5 health, so the starting 54 survives 10
     * hits (54 − 50 = 4) and the 11th takes it to −1.
     */
    private void checkEnemyBulletHits() {
        for (int bullet = 0; bullet < enemyBullets.length; bullet++) {
            if (enemyBullets[bullet][0] == 1 && (player[0] == 1
                    && (enemyBullets[bullet][1] > player[2] && enemyBullets[bullet][1] < player[2] + 30
                    && (enemyBullets[bullet][2] > player[3] && enemyBullets[bullet][2] < player[3] + 30)))) {
                player[7] -= 5;
                enemyBullets[bullet][0] = 0;
                if (player[7] <= 0) {
                    // The life is not spent here. `drawExplosions` subtracts it, and rebuilds the
                    // player, when this explosion finishes its six frames.
                    addExplosion(player[2], player[3]);
                    player[0] = 0;
                }
            }
        }
    }

    /**
     * Adds an explosion at frame 0 and compacts the list in the same pass: live entries are copied
     * to a scratch array, the new one is appended, and the field is reallocated to exactly that
     * size. For example, three entries of which one is live become a two-entry array.
     */
    private void addExplosion(int x, int y) {
        if (explosions != null) {
            int active = 0;
            for (int n = 0; n < explosions.length; n++) {
                if (explosions[n][0] == 1) {
                    active++;
                }
            }
            int[][] kept = new int[active + 1][4];
            int count = 0;
            for (int n = 0; n < explosions.length; n++) {
                if (explosions[n][0] == 1) {
                    kept[count][0] = explosions[n][0];
                    kept[count][1] = explosions[n][1];
                    kept[count][2] = explosions[n][2];
                    kept[count][3] = explosions[n][3];
                    count++;
                }
            }
            kept[count][0] = 1;
            kept[count][1] = x;
            kept[count][2] = y;
            kept[count][3] = 0;
            explosions = null;
            explosions = new int[count + 1][4];
            for (int n = 0; n < count + 1; n++) {
                explosions[n][0] = kept[n][0];
                explosions[n][1] = kept[n][1];
                explosions[n][2] = kept[n][2];
                explosions[n][3] = kept[n][3];
            }
            return;
        }
        explosions = new int[1][4];
        explosions[0][0] = 1;
        explosions[0][1] = x;
        explosions[0][2] = y;
        explosions[0][3] = 0;
    }

    /**
     * Spawns a player bullet with the same compacting rebuild as `addExplosion`. The direction is
     * the facing from `player[6]`, and the type, which is the character index, picks the bullet
     * image. The spawn point is shifted by a per-direction offset, and an unknown direction leaves
     * it at (x, y).
     */
    private void firePlayerBullet(int x, int y, int direction, int type) {
        int dx = 0;
        int dy = 0;
        if (playerBullets != null) {
            int active = 0;
            for (int n = 0; n < playerBullets.length; n++) {
                if (playerBullets[n][0] == 1) {
                    active++;
                }
            }
            int[][] kept = new int[active + 1][5];
            int count = 0;
            for (int n = 0; n < playerBullets.length; n++) {
                if (playerBullets[n][0] == 1) {
                    kept[count][0] = playerBullets[n][0];
                    kept[count][1] = playerBullets[n][1];
                    kept[count][2] = playerBullets[n][2];
                    kept[count][3] = playerBullets[n][3];
                    kept[count][4] = playerBullets[n][4];
                    count++;
                }
            }
            kept[count][0] = 1;
            kept[count][1] = x;
            kept[count][2] = y;
            kept[count][3] = direction;
            kept[count][4] = type;
            // Spawn offsets per direction: 0 → (+10, +5), 1 → (−5, +10), 2 → (−10, −5), 3 → (+5,
            // +10).
            switch (direction) {
                case 0:
                    dx = 10;
                    dy = 5;
                    break;
                case 1:
                    dx = -5;
                    dy = 10;
                    break;
                case 2:
                    dx = -10;
                    dy = -5;
                    break;
                case 3:
                    dx = 5;
                    dy = 10;
                    break;
                default:
                    break;
            }
            kept[count][1] += dx;
            kept[count][2] += dy;
            playerBullets = null;
            playerBullets = new int[count + 1][5];
            for (int n = 0; n < count + 1; n++) {
                playerBullets[n][0] = kept[n][0];
                playerBullets[n][1] = kept[n][1];
                playerBullets[n][2] = kept[n][2];
                playerBullets[n][3] = kept[n][3];
                playerBullets[n][4] = kept[n][4];
            }
            return;
        }
        playerBullets = new int[1][5];
        playerBullets[0][0] = 1;
        playerBullets[0][1] = x;
        playerBullets[0][2] = y;
        playerBullets[0][3] = direction;
        playerBullets[0][4] = type;
        switch (direction) {
            case 0:
                dx = 10;
                dy = 5;
                break;
            case 1:
                dx = -5;
                dy = 10;
                break;
            case 2:
                dx = -10;
                dy = -5;
                break;
            case 3:
                dx = 5;
                dy = 10;
                break;
            default:
                break;
        }
        playerBullets[0][1] += dx;
        playerBullets[0][2] += dy;
    }

    /**
     * Spawns an enemy bullet, compacting the array the same way. `drawEnemies` passes the enemy's
     * drawn position and its patrol direction, so the shot travels the way the enemy walks. The
     * type is stored in `[4]`, but `drawEnemyBullets` always draws image 0.
     */
    private void fireEnemyBullet(int x, int y, int direction, int type) {
        int dx = 0;
        int dy = 0;
        if (enemyBullets != null) {
            int active = 0;
            for (int n = 0; n < enemyBullets.length; n++) {
                if (enemyBullets[n][0] == 1) {
                    active++;
                }
            }
            int[][] kept = new int[active + 1][5];
            int count = 0;
            for (int n = 0; n < enemyBullets.length; n++) {
                if (enemyBullets[n][0] == 1) {
                    kept[count][0] = enemyBullets[n][0];
                    kept[count][1] = enemyBullets[n][1];
                    kept[count][2] = enemyBullets[n][2];
                    kept[count][3] = enemyBullets[n][3];
                    kept[count][4] = enemyBullets[n][4];
                    count++;
                }
            }
            kept[count][0] = 1;
            kept[count][1] = x;
            kept[count][2] = y;
            kept[count][3] = direction;
            kept[count][4] = type;
            // Spawn offsets per direction: 0 → (−5, −10), 1 → (+5, +10), 2 → (0, +5), 3 → (+10,
            // −5).
            switch (direction) {
                case 0:
                    dx = -5;
                    dy = -10;
                    break;
                case 1:
                    dx = 5;
                    dy = 10;
                    break;
                case 2:
                    dx = 0;
                    dy = 5;
                    break;
                case 3:
                    dx = 10;
                    dy = -5;
                    break;
                default:
                    break;
            }
            kept[count][1] += dx;
            kept[count][2] += dy;
            enemyBullets = null;
            enemyBullets = new int[count + 1][5];
            for (int n = 0; n < count + 1; n++) {
                enemyBullets[n][0] = kept[n][0];
                enemyBullets[n][1] = kept[n][1];
                enemyBullets[n][2] = kept[n][2];
                enemyBullets[n][3] = kept[n][3];
                enemyBullets[n][4] = kept[n][4];
            }
            return;
        }
        enemyBullets = new int[1][5];
        enemyBullets[0][0] = 1;
        enemyBullets[0][1] = x;
        enemyBullets[0][2] = y;
        enemyBullets[0][3] = direction;
        enemyBullets[0][4] = type;
        switch (direction) {
            case 0:
                dx = -5;
                dy = -10;
                break;
            case 1:
                dx = 5;
                dy = 10;
                break;
            case 2:
                dx = 0;
                dy = 5;
                break;
            case 3:
                dx = 10;
                dy = -5;
                break;
            default:
                break;
        }
        enemyBullets[0][1] += dx;
        enemyBullets[0][2] += dy;
    }

    /**
     * Drops the display and thread references and asks the MIDlet to end. The loop itself stops
     * only if `running` is cleared.
     */
    private void exitApp() {
        display = null;
        gameThread = null;
        midlet.notifyDestroyed();
    }

    /**
     * Called by the platform when the canvas leaves the screen. During play it sets both dialog
     * flags; since `paused` is checked first, the pause dialog shows and the left soft key
     * resumes.
     */
    protected void hideNotify() {
        if (gameState == 2) {
            paused = true;
            exitPrompt = true;
        }
    }

    /**
     * Builds the description text for all three characters (7, 7 and 5 lines) and loads the
     * select-screen images. Play state 3 calls this whenever `choiceImage` is null, which is why
     * leaving character select nulls it. A failed load is printed, and any image not yet loaded
     * stays null.
     */
    private void loadCharSelect() {
        descriptions = new StringBuffer[][]{{new StringBuffer(" \u75be\u96f7:\u8fdc\u653b\u578b"),
                new StringBuffer("\u673a\u4f53,\u5177\u6709\u5f3a"),
                new StringBuffer("\u5927\u653b\u51fb\u529b \u79fb"),
                new StringBuffer("\u52a8\u8fc5\u901f \u914d\u7f6e"), new StringBuffer("\u6709\u4e07\u5411\u4e9a\u5149"),
                new StringBuffer("\u901f\u5f15\u64ce\u805a\u6838"), new StringBuffer("\u8f90\u5c04\u70ae")},
                {new StringBuffer(" \u5e87\u62a4\u4e4b\u5149:"), new StringBuffer("\u9632\u5b88\u578b\u673a\u4f53"),
                new StringBuffer("\u5177\u6709 \u5de8\u5927\u706b"),
                new StringBuffer("\u529b \u8d85\u5f3a\u9632\u5fa1"), new StringBuffer("\u914d\u7f6e\u591a\u56de\u8def"),
                new StringBuffer("\u5faa\u73af\u52a0\u529b\u5f15"), new StringBuffer("\u64ce,\u6838\u53d8\u901f\u67aa")},
                {new StringBuffer("\u730e\u624b:\u7efc\u5408\u578b"),
                new StringBuffer("\u673a\u4f53 \u6027\u80fd\u5747"),
                new StringBuffer("\u8861\u914d\u7f6e\u6709 \u53cd"), new StringBuffer("\u7269\u8d28\u4e9a\u97f3\u901f"),
                new StringBuffer("\u5f15\u64ce \u7535\u5b50\u67aa")}};
        try {
            choiceImage = Image.createImage("/choice.png");
            charSelectImage = Image.createImage("/act.png");
            rimImage = Image.createImage("/rim.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates the four held-direction flags and the random source used each play frame.
     */
    private void initInput() {
        keyDown = new boolean[4];
        random = new Random();
    }

    /**
     * Replaces the key flags with a fresh all-false array and places the status bar at the bottom
     * of the canvas. `stateBarImage` must already be loaded, so this follows `loadGameImages`.
     */
    private void initKeysAndStateBar() {
        keyDown = new boolean[4];
        for (int n = 0; n < keyDown.length; n++) {
            keyDown[n] = false;
        }
        stateBarY = getHeight() - stateBarImage.getHeight();
    }

    /**
     * The order matters: images first, because the next step reads the status bar height and
     * `loadStage` reads tile heights. Then key state, then the stage data.
     */
    private void startGame() {
        loadGameImages();
        initKeysAndStateBar();
        loadStage();
    }

    /**
     * Loads every play image in one try block, so a single failure skips all loads after it and
     * prints one message. A map value v uses `tileImages[v - 1]`, so the 23 slots cover values 1
     * to 23. The player sheet file is chosen by `selectedChar + 1`, and only slot 0 of the enemy
     * bullet images is filled.
     */
    private void loadGameImages() {
        tileImages = new Image[23];
        enemyImages = new Image[7];
        playerBulletImages = new Image[3];
        enemyBulletImages = new Image[3];
        try {
            tileImages[0] = Image.createImage("/0.png");
            tileImages[1] = Image.createImage("/1.png");
            tileImages[2] = Image.createImage("/2.png");
            tileImages[3] = Image.createImage("/3.png");
            tileImages[4] = Image.createImage("/4.png");
            tileImages[5] = Image.createImage("/5.png");
            tileImages[6] = Image.createImage("/6.png");
            tileImages[7] = Image.createImage("/7.png");
            tileImages[8] = Image.createImage("/8.png");
            tileImages[9] = Image.createImage("/9.png");
            tileImages[10] = Image.createImage("/10.png");
            tileImages[11] = Image.createImage("/11.png");
            tileImages[12] = Image.createImage("/12.png");
            tileImages[13] = Image.createImage("/13.png");
            tileImages[14] = Image.createImage("/l.png");
            tileImages[15] = Image.createImage("/r.png");
            tileImages[16] = Image.createImage("/u.png");
            tileImages[17] = Image.createImage("/d.png");
            tileImages[18] = Image.createImage("/xc.png");
            tileImages[19] = Image.createImage("/xs.png");
            tileImages[20] = Image.createImage("/xd.png");
            tileImages[21] = Image.createImage("/xsd.png");
            tileImages[22] = Image.createImage("/xcd.png");
            playerImage = Image.createImage("/player" + (selectedChar + 1) + ".png");
            enemyImages[0] = Image.createImage("/d1.png");
            enemyImages[1] = Image.createImage("/d2.png");
            enemyImages[2] = Image.createImage("/d3.png");
            enemyImages[3] = Image.createImage("/d4.png");
            enemyImages[4] = Image.createImage("/d5.png");
            enemyImages[5] = Image.createImage("/d6.png");
            enemyImages[6] = Image.createImage("/d7.png");
            stateBarImage = Image.createImage("/state.png");
            enemyIcon = Image.createImage("/sIcon.png");
            playerBulletImages[0] = Image.createImage("/b1.png");
            playerBulletImages[1] = Image.createImage("/b2.png");
            playerBulletImages[2] = Image.createImage("/b3.png");
            explosionImage = Image.createImage("/boom.png");
            hpBarImage = Image.createImage("/blood.png");
            lifeImage = Image.createImage("/life.png");
            enemyBulletImages[0] = Image.createImage("/eb0.png");
        } catch (IOException e) {
            System.out.println("Error initializeGameImage");
        }
    }

    /**
     * Loads the menu images only while `menuImage` is null, so repeated calls cost nothing.
     * Leaving the menu for character select nulls `menuImage` to force a reload on return.
     */
    private void loadMenuImages() {
        if (menuImage == null) {
            try {
                menuImage = Image.createImage("/menu.png");
                menuItemsImage = Image.createImage("/start.png");
                panelImage = Image.createImage("/help.png");
            } catch (IOException e) {
                System.out.println("Error on Initialize Menu");
            }
        }
    }

    /**
     * During play, the soft keys handle the pause and exit dialogs, and direction keys set keyDown
     * and the facing. The two dialogs give the soft keys opposite roles. When paused, -6 resumes
     * and -7 leaves; in the exit prompt, -6 leaves and -7 resumes. Leaving clears the stage with
     * resetGame, sets stage 1 and score 0 for the next start, and goes to the menu.
     */
    private void gameKeyPressed(int keyCode) {
        if (paused) {
            if (keyCode == -6) {
                paused = false;
                exitPrompt = false;
            } else if (keyCode == -7) {
                gameState = 1;
                resetGame();
                stage = 1;
                score = 0;
                clearKeys();
                paused = false;
                exitPrompt = false;
            }
            return;
        }
        if (exitPrompt) {
            if (keyCode == -6) {
                gameState = 1;
                resetGame();
                stage = 1;
                score = 0;
                clearKeys();
                paused = false;
                exitPrompt = false;
            } else if (keyCode == -7) {
                paused = false;
                exitPrompt = false;
            }
            return;
        }
        if (keyCode == -7) {
            exitPrompt = true;
            return;
        }
        // A key sets the facing only on its first press. player[6] becomes 2 for up, 1 for left, 0
        // for right and 3 for down, which drawPlayer uses as the sheet row and firePlayerBullet as
        // the direction.
        switch (getGameAction(keyCode)) {
            case UP:
                if (!keyDown[0]) {
                    keyDown[0] = true;
                    player[6] = 2;
                }
                break;
            case LEFT:
                if (!keyDown[2]) {
                    keyDown[2] = true;
                    player[6] = 1;
                }
                break;
            case RIGHT:
                if (!keyDown[3]) {
                    keyDown[3] = true;
                    player[6] = 0;
                }
                break;
            case DOWN:
                if (!keyDown[1]) {
                    keyDown[1] = true;
                    player[6] = 3;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The left soft key or FIRE activates the current item; any other key navigates. The right
     * soft key closes any open panel, returns the selection to item 0 and clears `settingChosen`.
     * LEFT/RIGHT move among items 0 to 4 only when no panel is open, and UP/DOWN move the
     * difficulty line only inside an unlocked settings panel.
     */
    private void menuKeyPressed(int keyCode) {
        if (keyCode != -6 && getGameAction(keyCode) != FIRE) {
            if (keyCode == -7) {
                menuIndex = 0;
                showAbout = false;
                showSettings = false;
                showHelp = false;
                settingChosen = false;
            } else if (getGameAction(keyCode) == LEFT) {
                if (!showAbout && !showSettings && !showHelp && menuIndex > 0) {
                    menuIndex--;
                }
            } else if (getGameAction(keyCode) == RIGHT) {
                if (!showAbout && !showSettings && !showHelp && menuIndex < 4) {
                    menuIndex++;
                }
            } else if (showSettings) {
                if (getGameAction(keyCode) == UP) {
                    if (settingIndex > 0 && !settingChosen) {
                        settingIndex--;
                    }
                } else if (getGameAction(keyCode) == DOWN && (settingIndex < 2 && !settingChosen)) {
                    settingIndex++;
                }
            }
        } else {
            // Activation acts on `menuIndex` even while a panel is open, so pressing inside help
            // or about just sets that panel's flag again.
            switch (menuIndex) {
                case 0:
                    menuImage = null;
                    gameState = 3;
                    break;
                case 1:
                    // The first press on settings only opens the panel. A later left soft key
                    // locks the highlighted line, and FIRE does not lock it.
                    if (!showSettings) {
                        showSettings = true;
                        break;
                    }
                    if (showSettings && keyCode == -6) {
                        settingChosen = true;
                    }
                    break;
                case 2:
                    showHelp = true;
                    break;
                case 3:
                    showAbout = true;
                    break;
                // Quitting stops the repaint loop, drops the images and ends the MIDlet, in that
                // order.
                case 4:
                    running = false;
                    display = null;
                    gameThread = null;
                    releaseImages();
                    midlet.notifyDestroyed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes key presses by game state; states 0 and 6 ignore keys. Codes -6 and -7 are the
     * FullCanvas left and right soft keys.
     */
    protected void keyPressed(int keyCode) {
        switch (gameState) {
            case 1:
                menuKeyPressed(keyCode);
                break;
            case 2:
                gameKeyPressed(keyCode);
                break;
            case 3:
                // Character select: the left soft key or FIRE starts play with the highlighted
                // character. The right soft key goes back to the menu and frees the select images.
                // LEFT/RIGHT keep `selectedChar` within 0 to 2.
                if (keyCode != -6 && getGameAction(keyCode) != FIRE) {
                    if (keyCode == -7) {
                        gameState = 1;
                        choiceImage = null;
                        charSelectImage = null;
                        selectedChar = 0;
                        break;
                    }
                    if (getGameAction(keyCode) == LEFT) {
                        if (selectedChar > 0) {
                            selectedChar--;
                        }
                        break;
                    }
                    if (getGameAction(keyCode) == RIGHT && selectedChar < 2) {
                        selectedChar++;
                    }
                    break;
                }
                // `startGame` loads the images and the stage before the switch to state 2, so the
                // first play frame finds the player, enemies and map.
                startGame();
                gameState = 2;
                choiceImage = null;
                charSelectImage = null;
                break;
            case 4:
                // In state 4 the right soft key returns to play. The left soft key reloads the
                // menu images, clears the stage and goes to the menu with score 0.
                if (keyCode == -7) {
                    gameState = 2;
                    break;
                }
                if (keyCode == -6) {
                    loadMenuImages();
                    resetGame();
                    gameState = 1;
                    score = 0;
                    selectedChar = 0;
                }
                break;
            case 5:
                // In game over, only the right soft key leaves, and it resets the score and the
                // stage; resetGame has already run in drawExplosions.
                if (keyCode == -7) {
                    loadMenuImages();
                    gameState = 1;
                    score = 0;
                    stage = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any key release clears every held direction, so two keys pressed together stop when either
     * is released.
     */
    protected void keyReleased(int keyCode) {
        clearKeys();
    }

    /**
     * Draws the screen for the current state and, in play, also advances the simulation, since the
     * game has no separate update step. `frameCounter` rises at the end of every call except a
     * play frame that ends early because an explosion changed the state.
     */
    public void paint(Graphics graphics) {
        switch (gameState) {
            case 0:
                drawLogo(graphics);
                break;
            case 1:
                drawMenu(graphics);
                break;
            case 2:
                randomValue = Math.abs(random.nextInt());
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                // The background image for the stage is drawn first, and the map tiles go on top
                // of it.
                graphics.drawImage(backgroundImage, 0, 0, 0);
                drawMap(graphics);
                drawEnemies(graphics);
                drawPlayer(graphics);
                if (playerBullets != null) {
                    drawPlayerBullets(graphics);
                    // Hits are tested after the bullets have moved and been drawn this frame, so a
                    // bullet is removed one frame after its last drawn position.
                    checkPlayerBulletHits();
                }
                if (enemyBullets != null) {
                    drawEnemyBullets(graphics);
                    // While the exit prompt is up, enemy bullets are still drawn but cannot hurt
                    // the player.
                    if (!exitPrompt) {
                        checkEnemyBulletHits();
                    }
                }
                if (explosions != null) {
                    drawExplosions(graphics);
                    // `drawExplosions` can switch to game over, which also runs `resetGame` and
                    // nulls the player and enemies, or to stage clear. Returning here keeps the
                    // status bar and overlay code from reading that data.
                    if (gameState != 2) {
                        return;
                    }
                }
                drawStatusBar(graphics);
                // Occluding tiles are drawn after the sprites so they appear in front of them.
                if (drawOverlays) {
                    // Each queued overlay's screen position was stored by `drawMap`'s tile loop,
                    // which skipped drawing that tile, so it appears exactly once and in front of
                    // the sprites.
                    for (int n = 0; n < overlayCount; n++) {
                        graphics.drawImage(tileImages[mapTiles[overlays[n][0]] - 1], overlays[n][1], overlays[n][2],
                                Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                // `hideNotify` sets both flags, and the pause dialog takes priority. Its labels
                // match the soft-key roles in `gameKeyPressed`.
                if (paused) {
                    drawPauseDialog(graphics);
                    break;
                }
                if (exitPrompt) {
                    drawExitDialog(graphics);
                    break;
                }
                if (!exitPrompt) {
                    graphics.setColor(16763904);
                    graphics.drawString("\u83dc\u5355", getWidth() - 37, getHeight() - 21, 0);
                }
                break;
            // Character select loads its text and images on first paint after entry, detected by
            // `choiceImage` being null.
            case 3:
                if (choiceImage == null) {
                    loadCharSelect();
                }
                drawCharSelect(graphics);
                break;
            // The labels match state 4 in `keyPressed`: left soft key confirms the return to the
            // menu, right soft key goes back to play.
            case 4:
                graphics.setColor(16763904);
                graphics.drawString("\u56de\u4e3b\u83dc\u5355", getWidth() / 2 - 16, getHeight() / 2, 0);
                graphics.drawString("\u786e\u8ba4", 0, getHeight() - 16, 0);
                graphics.drawString("\u8fd4\u56de", getWidth() - 30, getHeight() - 16, 0);
                break;
            // Game over only offers the right soft key, which `keyPressed` handles in state 5.
            case 5:
                graphics.setColor(16763904);
                graphics.drawString("\u6e38\u620f\u7ed3\u675f", 60, 80, 0);
                graphics.drawString("\u611f\u8c22\u8d4f\u73a9", 60, 110, 0);
                graphics.drawString("\u8fd4\u56de", getWidth() - 30, getHeight() - 16, 0);
                break;
            case 6:
                drawStageClear(graphics);
                break;
            default:
                break;
        }
        frameCounter++;
    }

    /**
     * Each explosion shows one 28-pixel-wide frame of a horizontal strip, selected by shifting the
     * image left by frame × 28 under a 28x28 clip. The frame advances every third painted frame
     * unless the exit prompt is open, so six frames take 18 frames, about 0.9 s at 50 ms.
     */
    private void drawExplosions(Graphics graphics) {
        for (int n = 0; n < explosions.length; n++) {
            if (explosions[n][0] == 1) {
                graphics.setClip(explosions[n][1], explosions[n][2], 28, 28);
                graphics.drawImage(explosionImage, explosions[n][1] - explosions[n][3] * 28, explosions[n][2], 0);
                if (!exitPrompt && (explosions[n][3] < 6 && frameCounter % 3 == 0)) {
                    explosions[n][3]++;
                    if (explosions[n][3] == 6) {
                        explosions[n][0] = 0;
                        // Whichever explosion finishes first while the player is dead spends a
                        // life and rebuilds the player with the same starting values as the stage
                        // builders, including full health of 54.
                        if (player[0] == 0) {
                            lives--;
                            if (lives < 0) {
                                gameOver = true;
                                gameState = 5;
                                resetGame();
                                return;
                            }
                            player = new int[]{1, selectedChar, 70, 75, 0, 5, 2, 54, 10, 0, 25, 35};
                        }
                    }
                }
            }
        }
        // The stage is cleared when the enemies' remaining life counts sum to zero. With four
        // stage-1 enemies of 2 each, that takes 8 kills. The check runs only in frames where the
        // explosion list exists.
        int remaining = 0;
        for (int n = 0; n < enemies.length; n++) {
            remaining += enemies[n][21];
        }
        if (remaining <= 0) {
            allCleared = true;
            gameState = 6;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Moves each live player bullet 8 pixels across and 4 vertically per frame along its facing,
     * drops it once it leaves the screen on the side it travels toward, and then applies the same
     * shift the map gets from a held direction key. The bullet image is a 2x2 grid: the clip shows
     * one quarter, and the per-direction offset chooses which.
     */
    private void drawPlayerBullets(Graphics graphics) {
        int offsetX = 0;
        int offsetY = 0;
        for (int n = 0; n < playerBullets.length; n++) {
            // Both half sizes are read before the active check, from the image chosen by the
            // bullet's type, so every entry's type must be a valid image index.
            int halfWidth = playerBulletImages[playerBullets[n][4]].getWidth() / 2;
            int halfHeight = playerBulletImages[playerBullets[n][4]].getHeight() / 2;
            if (playerBullets[n][0] == 1) {
                // Direction 0 travels (+8, −4), 1 (−8, +4), 2 (−8, −4), 3 (+8, +4), matching the
                // facings set for RIGHT, LEFT, UP and DOWN.
                if (playerBullets[n][3] == 0) {
                    if (!exitPrompt) {
                        playerBullets[n][1] += bulletSpeedX;
                        playerBullets[n][2] -= bulletSpeedY;
                    }
                    offsetX = -halfWidth;
                    offsetY = 0;
                    if (playerBullets[n][1] > getWidth()) {
                        playerBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        // This compensation mirrors `drawMap`. Up moves sprites (+4, +2), down
                        // (−4, −2), left (+4, −2) and right (−4, +2), because those keys move the
                        // origin the opposite way.
                        if (keyDown[0]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] += scrollDy;
                        }
                    }
                } else if (playerBullets[n][3] == 1) {
                    if (!exitPrompt) {
                        playerBullets[n][1] -= bulletSpeedX;
                        playerBullets[n][2] += bulletSpeedY;
                    }
                    offsetX = 0;
                    offsetY = -halfHeight;
                    if (playerBullets[n][1] < -20) {
                        playerBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] += scrollDy;
                        }
                    }
                } else if (playerBullets[n][3] == 2) {
                    if (!exitPrompt) {
                        playerBullets[n][1] -= bulletSpeedX;
                        playerBullets[n][2] -= bulletSpeedY;
                    }
                    offsetX = 0;
                    offsetY = 0;
                    if (playerBullets[n][2] < -13) {
                        playerBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] += scrollDy;
                        }
                    }
                } else if (playerBullets[n][3] == 3) {
                    if (!exitPrompt) {
                        playerBullets[n][1] += bulletSpeedX;
                        playerBullets[n][2] += bulletSpeedY;
                    }
                    offsetX = -halfWidth;
                    offsetY = -halfHeight;
                    if (playerBullets[n][2] > getHeight()) {
                        playerBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            playerBullets[n][1] += scrollDx;
                            playerBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            playerBullets[n][1] -= scrollDx;
                            playerBullets[n][2] += scrollDy;
                        }
                    }
                }
                // The clip is a quarter of the image, placed at the bullet's point. With a 20x20
                // image, for example, direction 0 draws 10 pixels to the left, showing the
                // top-right quarter.
                graphics.setClip(playerBullets[n][1], playerBullets[n][2], halfWidth, halfHeight);
                graphics.drawImage(playerBulletImages[playerBullets[n][4]], playerBullets[n][1] + offsetX,
                        playerBullets[n][2] + offsetY, 0);
            }
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Left soft key resumes, right soft key leaves, as handled in the paused branch of
     * `gameKeyPressed`.
     */
    private void drawPauseDialog(Graphics graphics) {
        graphics.setColor(16763904);
        graphics.drawString("\u6682\u505c", getWidth() / 2 - 16, getHeight() / 2 - 8, 0);
        graphics.drawString("\u7ee7\u7eed", 0, getHeight() - 24, 0);
        graphics.drawString("\u9000\u51fa", getWidth() - 32, getHeight() - 24, 0);
    }

    /**
     * The portrait image holds three characters side by side. A clip one third wide shows the one
     * at `selectedChar × width / 3`; with a 150-pixel image, character 2 is shifted 100 pixels.
     * The two 15x15 arrows are the left and right halves of `choiceImage`.
     */
    private void drawCharSelect(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.drawImage(rimImage, 0, 0, 0);
        int x = getWidth() / 2 - charSelectImage.getWidth() / 3 - 10;
        int y = getHeight() / 2 - charSelectImage.getHeight() / 2;
        graphics.setClip(x, y, charSelectImage.getWidth() / 3, charSelectImage.getHeight());
        graphics.drawImage(charSelectImage, x - selectedChar * charSelectImage.getWidth() / 3, y, 0);
        graphics.setClip(getWidth() / 2 - 55, getHeight() - 20, 15, 15);
        graphics.drawImage(choiceImage, getWidth() / 2 - 55, getHeight() - 20, 0);
        graphics.setClip(getWidth() / 2 + 30, getHeight() - 20, 15, 15);
        graphics.drawImage(choiceImage, getWidth() / 2 + 30 - 15, getHeight() - 20, 0);
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16763904);
        graphics.drawString("\u9009\u62e9\u4eba\u7269", getWidth() / 2 - 34, getHeight() - 20, 0);
        graphics.drawString("\u8fd4\u56de", getWidth() - 30, getHeight() - 16, 0);
        int textY = 20;
        graphics.setColor(16386251);
        for (int n = 0; n < descriptions[selectedChar].length; n++) {
            graphics.drawString(descriptions[selectedChar][n].toString(), getWidth() / 2 + 2, textY, 0);
            textY += 20;
        }
    }

    /**
     * Moves, animates, draws and fires each active or respawning enemy. On scrolling frames an
     * enemy's motion goes into its scroll offsets `[19]`/`[20]`; otherwise active enemies step
     * their own position every second frame by speed/2 across and speed/4 down, 2 and 1 pixels for
     * speed 4. Patrol counters `[15]`–`[18]` count every frame and flip the direction at fixed
     * distances.
     */
    private void drawEnemies(Graphics graphics) {
        int dy = 0;
        int dx = 0;
        // `drawMap` records `lastOriginX` before it scrolls, so a difference here means the origin
        // moved during this frame.
        if (lastOriginX == originX) {
            mapScrolled = false;
        } else {
            lastOriginX = originX;
            mapScrolled = true;
        }
        for (int n = 0; n < enemies.length; n++) {
            if (enemies[n][0] == 1 || enemies[n][0] == 2) {
                // Type-dependent sheet layout: types 0 to 2 select their facing by row (Y offset)
                // and their walk frame by column, while other types select their facing by column
                // (X offset).
                if (enemies[n][1] < 3) {
                    enemyFrameX = 0;
                } else {
                    enemyFrameY = 0;
                }
                if (!exitPrompt) {
                    // Facing to sheet frame: direction 0 uses frame 2, 1 uses 3, 2 uses 1 and 3
                    // uses 0, counted in frame heights for types below 3 and in frame widths for
                    // the rest.
                    switch (enemies[n][6]) {
                        case 0:
                            if (enemies[n][1] < 3) {
                                enemyFrameY = enemies[n][12] * 2;
                            } else {
                                enemyFrameX = enemies[n][11] * 2;
                            }
                            // A respawning enemy (state 2) also gets these scroll shifts, so it
                            // stays in place on the ground while it waits; only active enemies
                            // walk on their own.
                            if (mapScrolled) {
                                if (keyDown[0]) {
                                    dx = scrollDx - enemies[n][13] / 2;
                                    dy = scrollDy - enemies[n][13] / 4;
                                } else if (keyDown[1]) {
                                    dx = -scrollDx - enemies[n][13] / 2;
                                    dy = -scrollDy - enemies[n][13] / 4;
                                } else if (keyDown[2]) {
                                    dx = scrollDx - enemies[n][13] / 2;
                                    dy = -scrollDy - enemies[n][13] / 4;
                                    enemies[n][17] -= 2;
                                    enemies[n][18] -= 2;
                                } else if (keyDown[3]) {
                                    dx = -scrollDx - enemies[n][13] / 2;
                                    dy = scrollDy - enemies[n][13] / 4;
                                    enemies[n][17] += 2;
                                    enemies[n][18] += 2;
                                }
                                enemies[n][19] += dx;
                                enemies[n][20] += dy;
                            } else if (enemies[n][0] == 1 && frameCounter % 2 == 0) {
                                enemies[n][2] -= enemies[n][13] / 2;
                                enemies[n][3] -= enemies[n][13] / 4;
                                enemies[n][17] -= 2;
                                enemies[n][18] -= 2;
                            }
                            // `[15]` and `[16]` fall by 1 every frame. With no scrolling, the
                            // second stage-1 enemy (y 82, `[15]` 76) starts 170 above the turn
                            // threshold of −176 + y. The gap closes by 1 − ½ per frame, so it
                            // turns after about 340 frames.
                            enemies[n][15]--;
                            enemies[n][16]--;
                            // The threshold follows the enemy's current y, so scrolling frames,
                            // which leave y alone, make it turn sooner.
                            if (enemies[n][15] <= -176 + enemies[n][3]) {
                                enemies[n][6] = 1;
                                System.out.println(enemies[n][2] + "   " + enemies[n][3]);
                                System.out.println(enemies[n][15] + "  " + enemies[n][16]);
                            }
                            break;
                        case 1:
                            if (enemies[n][1] < 3) {
                                enemyFrameY = enemies[n][12] * 3;
                            } else {
                                enemyFrameX = enemies[n][11] * 3;
                            }
                            if (mapScrolled) {
                                if (keyDown[0]) {
                                    dx = scrollDx + enemies[n][13] / 2;
                                    dy = scrollDy + enemies[n][13] / 4;
                                } else if (keyDown[1]) {
                                    dx = -scrollDx + enemies[n][13] / 2;
                                    dy = -scrollDy + enemies[n][13] / 4;
                                } else if (keyDown[2]) {
                                    dx = scrollDx + enemies[n][13] / 2;
                                    dy = -scrollDy + enemies[n][13] / 4;
                                    enemies[n][17] -= 2;
                                    enemies[n][18] -= 2;
                                } else if (keyDown[3]) {
                                    dx = -scrollDx + enemies[n][13] / 2;
                                    dy = scrollDy + enemies[n][13] / 4;
                                    enemies[n][17] += 2;
                                    enemies[n][18] += 2;
                                }
                                enemies[n][19] += dx;
                                enemies[n][20] += dy;
                            } else if (enemies[n][0] == 1 && frameCounter % 2 == 0) {
                                enemies[n][2] += enemies[n][13] / 2;
                                enemies[n][3] += enemies[n][13] / 4;
                                enemies[n][17] += 2;
                                enemies[n][18] += 2;
                            }
                            enemies[n][16]++;
                            enemies[n][15]++;
                            // The down-right leg ends when `[16]` has climbed to 170 above the
                            // current y, and the enemy then turns back to direction 0.
                            if (enemies[n][16] >= 170 + enemies[n][3]) {
                                enemies[n][6] = 0;
                                System.out.println(enemies[n][2] + "   " + enemies[n][3]);
                                System.out.println(enemies[n][15] + "  " + enemies[n][16]);
                            }
                            break;
                        case 2:
                            if (enemies[n][1] < 3) {
                                enemyFrameY = enemies[n][12];
                            } else {
                                enemyFrameX = enemies[n][11];
                            }
                            if (mapScrolled) {
                                if (keyDown[0]) {
                                    dx = scrollDx - enemies[n][13] / 2;
                                    dy = scrollDy + enemies[n][13] / 4;
                                    enemies[n][16]--;
                                    enemies[n][15]--;
                                } else if (keyDown[1]) {
                                    dx = -scrollDx - enemies[n][13] / 2;
                                    dy = -scrollDy + enemies[n][13] / 4;
                                    enemies[n][16]++;
                                    enemies[n][15]++;
                                } else if (keyDown[2]) {
                                    dx = scrollDx - enemies[n][13] / 2;
                                    dy = -scrollDy + enemies[n][13] / 4;
                                } else if (keyDown[3]) {
                                    dx = -scrollDx - enemies[n][13] / 2;
                                    dy = scrollDy + enemies[n][13] / 4;
                                }
                                enemies[n][19] += dx;
                                enemies[n][20] += dy;
                            } else if (enemies[n][0] == 1 && frameCounter % 2 == 0) {
                                enemies[n][2] -= enemies[n][13] / 2;
                                enemies[n][3] += enemies[n][13] / 4;
                                enemies[n][16]++;
                                enemies[n][15]++;
                            }
                            enemies[n][17] -= 2;
                            enemies[n][18] -= 2;
                            // Directions 2 and 3 patrol with `[17]`/`[18]`, which change by 2 per
                            // frame against a threshold of 320 from the current x. Held left/right
                            // keys also shift these counters in the scrolling branches.
                            if (enemies[n][17] <= -320 + enemies[n][2]) {
                                enemies[n][6] = 3;
                                System.out.println(enemies[n][2] + "   " + enemies[n][3]);
                                System.out.println(enemies[n][17] + "   " + enemies[n][18]);
                            }
                            break;
                        case 3:
                            if (enemies[n][1] < 3) {
                                enemyFrameY = 0;
                            } else {
                                enemyFrameX = 0;
                            }
                            if (mapScrolled) {
                                if (keyDown[0]) {
                                    dx = scrollDx + enemies[n][13] / 2;
                                    dy = scrollDy - enemies[n][13] / 4;
                                    enemies[n][16]--;
                                    enemies[n][15]--;
                                } else if (keyDown[1]) {
                                    dx = -scrollDx + enemies[n][13] / 2;
                                    dy = -scrollDy - enemies[n][13] / 4;
                                    enemies[n][16]++;
                                    enemies[n][15]++;
                                } else if (keyDown[2]) {
                                    dx = scrollDx + enemies[n][13] / 2;
                                    dy = -scrollDy - enemies[n][13] / 4;
                                } else if (keyDown[3]) {
                                    dx = -scrollDx + enemies[n][13] / 2;
                                    dy = scrollDy - enemies[n][13] / 4;
                                }
                                enemies[n][19] += dx;
                                enemies[n][20] += dy;
                            } else if (enemies[n][0] == 1 && frameCounter % 2 == 0) {
                                enemies[n][2] += enemies[n][13] / 2;
                                enemies[n][3] -= enemies[n][13] / 4;
                                enemies[n][16]--;
                                enemies[n][15]--;
                            }
                            enemies[n][17] += 2;
                            enemies[n][18] += 2;
                            if (enemies[n][18] >= 320 + enemies[n][2]) {
                                enemies[n][6] = 2;
                                System.out.println(enemies[n][2] + "   " + enemies[n][3]);
                                System.out.println(enemies[n][17] + "   " + enemies[n][18]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Only active enemies are drawn here. The clip is one frame cell at the drawn
                // position, and the walk frame `[9]` moves the source by whole frame widths.
                if (enemies[n][0] == 1) {
                    graphics.setClip(enemies[n][2] + enemies[n][19], enemies[n][3] + enemies[n][20], enemies[n][11],
                            enemies[n][12]);
                    graphics.drawImage(enemyImages[enemies[n][1]],
                            enemies[n][2] - enemyFrameX - enemies[n][9] * enemies[n][11] + enemies[n][19],
                            enemies[n][3] - enemyFrameY + enemies[n][20], 0);
                    // Only types 0 to 2 animate, cycling frames 0, 1, 2 every sixth painted frame;
                    // the other types always show frame 0.
                    if (enemies[n][9] < 3 && enemies[n][1] < 3) {
                        if (frameCounter % 6 == 0 && !exitPrompt) {
                            enemies[n][9]++;
                        }
                        if (enemies[n][9] == 3) {
                            enemies[n][9] = 0;
                        }
                    }
                    // `[5]` is the firing interval in painted frames; 24 gives one shot about
                    // every 1.2 s at 50 ms. The shot starts at the drawn position and travels the
                    // way the enemy faces.
                    if (frameCounter % enemies[n][5] == 0) {
                        fireEnemyBullet(enemies[n][2] + enemies[n][19], enemies[n][3] + enemies[n][20], enemies[n][6], 1);
                    }
                }
            }
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
        // 重生中的敌人闪烁显示
        int blinked = 0;
        // Respawn countdown: `[22]` starts at 40 and falls each frame unless the exit prompt is
        // open. After 30 frames it reaches 10, and from then on the enemy flickers on even frames.
        // It goes active on the first even frame with the timer at or below 0, so a zero reached
        // on an odd frame waits one more frame.
        for (int n = 0; n < enemies.length; n++) {
            if (enemies[n][0] == 2) {
                if (!exitPrompt) {
                    enemies[n][22]--;
                }
                if (enemies[n][22] <= 10 && frameCounter % 2 == 0) {
                    graphics.setClip(enemies[n][2] + enemies[n][19], enemies[n][3] + enemies[n][20], enemies[n][11],
                            enemies[n][12]);
                    graphics.drawImage(enemyImages[enemies[n][1]], enemies[n][2] - enemies[n][9] * enemies[n][11]
                            + enemies[n][19], enemies[n][3] - enemyFrameY + enemies[n][20], 0);
                    blinked++;
                    if (enemies[n][22] <= 0) {
                        enemies[n][0] = 1;
                    }
                }
            }
        }
        // The clip is reset only if some enemy was drawn in the flicker loop, the only code since
        // the last reset that narrows it.
        if (blinked != 0) {
            graphics.setClip(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Moves each live enemy bullet 6 across and 3 vertically per frame in the enemy's patrol
     * direction: 0 (−6, −3), 1 (+6, +3), 2 (−6, +3), 3 (+6, −3). Each direction has its own
     * off-screen test that removes the bullet. The same held-key scroll shift as the player
     * bullets keeps shots fixed to the ground.
     */
    private void drawEnemyBullets(Graphics graphics) {
        int offsetX = 0;
        int offsetY = 0;
        for (int n = 0; n < enemyBullets.length; n++) {
            if (enemyBullets[n][0] == 1) {
                if (enemyBullets[n][3] == 0) {
                    if (!exitPrompt) {
                        enemyBullets[n][1] -= enemyBulletSpeedX;
                        enemyBullets[n][2] -= enemyBulletSpeedY;
                    }
                    offsetX = 0;
                    offsetY = 0;
                    if (enemyBullets[n][1] < 0) {
                        enemyBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        }
                    }
                } else if (enemyBullets[n][3] == 1) {
                    if (!exitPrompt) {
                        enemyBullets[n][1] += enemyBulletSpeedX;
                        enemyBullets[n][2] += enemyBulletSpeedY;
                    }
                    offsetX = -15;
                    offsetY = -10;
                    if (enemyBullets[n][1] > getHeight()) {
                        enemyBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        }
                    }
                } else if (enemyBullets[n][3] == 2) {
                    if (!exitPrompt) {
                        enemyBullets[n][1] -= enemyBulletSpeedX;
                        enemyBullets[n][2] += enemyBulletSpeedY;
                    }
                    offsetX = 0;
                    offsetY = -10;
                    if (enemyBullets[n][1] < -20) {
                        enemyBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        }
                    }
                } else if (enemyBullets[n][3] == 3) {
                    if (!exitPrompt) {
                        enemyBullets[n][1] += enemyBulletSpeedX;
                        enemyBullets[n][2] -= enemyBulletSpeedY;
                    }
                    offsetX = -15;
                    offsetY = 0;
                    if (enemyBullets[n][2] < 0) {
                        enemyBullets[n][0] = 0;
                    } else if (!exitPrompt) {
                        if (keyDown[0]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        } else if (keyDown[1]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[2]) {
                            enemyBullets[n][1] += scrollDx;
                            enemyBullets[n][2] -= scrollDy;
                        } else if (keyDown[3]) {
                            enemyBullets[n][1] -= scrollDx;
                            enemyBullets[n][2] += scrollDy;
                        }
                    }
                }
                // A 20x13 clip at the bullet's point, together with the per-direction offsets (0
                // or −15 across, 0 or −10 down), picks one region of the single bullet image for
                // each direction.
                graphics.setClip(enemyBullets[n][1], enemyBullets[n][2], 20, 13);
                graphics.drawImage(enemyBulletImages[0], enemyBullets[n][1] + offsetX, enemyBullets[n][2] + offsetY, 0);
            }
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Shown for 30 painted frames, at least 1.5 s at the 50 ms frame delay. After stages 1 and 2
     * it loads the next stage and resumes play; after stage 3 it returns to the main menu with
     * stage 1 and score 0 for the next start.
     */
    private void drawStageClear(Graphics graphics) {
        graphics.setColor(16763904);
        graphics.drawString("\u606d\u559c\u60a8!!!", getWidth() / 2 - 20, getHeight() / 2 - 20, 0);
        if (stage < 3) {
            graphics.drawString("\u987a\u5229\u8fc7\u5173", getWidth() / 2 - 20, getHeight() / 2 + 10, 0);
            graphics.drawString("\u5f97\u5206" + String.valueOf(score), getWidth() / 2 - 20, getHeight() / 2 + 40, 0);
            stageTimer--;
            // When the timer runs out, the finished stage is cleared, `stage` goes up by one, and
            // the next stage is built from the images already loaded by `startGame`. Play then
            // resumes with fresh keys and a new 30-frame timer.
            if (stageTimer == 0) {
                resetGame();
                clearKeys();
                stage++;
                initKeysAndStateBar();
                loadStage();
                stageTimer = 30;
                gameState = 2;
            }
        } else {
            graphics.setColor(16763904);
            graphics.drawString("\u987a\u5229\u901a\u5173", getWidth() / 2 - 20, getHeight() / 2 + 30, 0);
            graphics.drawString("\u611f\u8c22\u652f\u6301", getWidth() / 2 - 20, getHeight() / 2 + 60, 0);
            stageTimer--;
            // After the last stage, the menu follows with stage 1 and score 0. `menuImage` is
            // still loaded, since only character select nulls it.
            if (stageTimer <= 0) {
                gameState = 1;
                resetGame();
                stage = 1;
                score = 0;
                clearKeys();
                stageTimer = 30;
            }
        }
    }

    /**
     * Shows two splash images for 10 painted frames each on a white screen. Frame 10 swaps in the
     * second image; frame 20 loads the menu images, switches to the menu and resets
     * `frameCounter`, so menu timing starts from 0.
     */
    private void drawLogo(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (logoImage == null) {
            try {
                logoImage = Image.createImage("/logo.png");
            } catch (IOException e) {}
        }
        if (frameCounter < 10) {
            graphics.drawImage(logoImage, getWidth() / 2 - logoImage.getWidth() / 2,
                    getHeight() / 2 - logoImage.getHeight() / 2, 0);
        } else if (frameCounter < 20) {
            graphics.drawImage(logoImage, getWidth() / 2 - logoImage.getWidth() / 2,
                    getHeight() / 2 - logoImage.getHeight() / 2, 0);
        }
        if (frameCounter == 10) {
            logoImage = null;
            try {
                logoImage = Image.createImage("/bbox50.png");
            } catch (IOException e) {}
        } else if (frameCounter == 20) {
            loadMenuImages();
            logoImage = null;
            gameState = 1;
            frameCounter = 0;
        }
    }

    /**
     * Does four jobs in order: finds the player's map cell from the scroll offsets and tests it
     * against obstacles, queues tiles that must cover the player or an enemy, draws the isometric
     * tiles, and finally scrolls for a held direction. Because scrolling comes last, the tiles
     * drawn this frame use the previous origin.
     */
    private void drawMap(Graphics graphics) {
        // The overlay list and flag describe this frame only, and `paint` reads them after the
        // sprites are drawn.
        overlayCount = 0;
        drawOverlays = false;
        int column = 1;
        int row = 1;
        // Vertical movement (up/down) changes the column and horizontal movement the row. Ten up
        // frames make `upOffset` −20, and −20 / 8 truncates to −2, so the column becomes 9. Five
        // right frames make `rightOffset` 20, giving −20 / 16 = −1 and row 10.
        int verticalOffset = upOffset + downOffset;
        int horizontalOffset = -rightOffset - leftOffset;
        lastOriginX = originX;
        int columnShift = verticalOffset / 8;
        int rowShift = horizontalOffset / 16;
        int playerRow = baseRow + rowShift;
        int playerColumn = baseColumn + columnShift;
        // 玩家所在格与障碍物的碰撞及遮挡
        for (int n = 0; n < obstacles.length; n++) {
            // Each obstacle stores its blocking cells with 1-based columns, hence `playerColumn +
            // 1`. Down and left matches also queue the obstacle's tile, because from those cells
            // the tile stands in front of the player.
            if (playerRow == obstacles[n][0][0] && playerColumn + 1 == obstacles[n][0][1]
                    || playerRow == obstacles[n][0][2] && playerColumn + 1 == obstacles[n][0][3]) {
                canMoveUp = false;
            }
            if (playerRow == obstacles[n][1][0] && playerColumn + 1 == obstacles[n][1][1]
                    || playerRow == obstacles[n][1][2] && playerColumn + 1 == obstacles[n][1][3]) {
                canMoveDown = false;
                drawOverlays = true;
                overlays[overlayCount] = new int[3];
                overlays[overlayCount][0] = obstacles[n][0][4];
                overlayCount++;
            }
            if (playerRow == obstacles[n][2][0] && playerColumn + 1 == obstacles[n][2][1]
                    || playerRow == obstacles[n][2][2] && playerColumn + 1 == obstacles[n][2][3]) {
                canMoveLeft = false;
                drawOverlays = true;
                overlays[overlayCount] = new int[3];
                overlays[overlayCount][0] = obstacles[n][0][4];
                overlayCount++;
            }
            if (playerRow == obstacles[n][3][0] && playerColumn + 1 == obstacles[n][3][1]
                    || playerRow == obstacles[n][3][2] && playerColumn + 1 == obstacles[n][3][3]) {
                canMoveRight = false;
            }
        }
        // Only the first matching entry among the first `length − 1` occluders is queued, so one
        // tile covers the player per frame from this list.
        int index = 0;
        while (index < occluders.length - 1) {
            if (playerRow != occluders[index][0] || playerColumn + 1 != occluders[index][1]) {
                index++;
                continue;
            }
            drawOverlays = true;
            overlays[overlayCount] = new int[3];
            overlays[overlayCount][0] = occluders[index][2];
            overlayCount++;
            break;
        }
        debugBaseY = 0;
        debugBaseX = 0;
        lastOriginX = originX;
        // The distances feed the enemy cell formulas. `distY` is minus the absolute horizontal
        // offset and `distX` the absolute vertical offset, both from the player's scroll.
        int distY = -Math.abs(rightOffset + leftOffset);
        int distX = Math.abs(downOffset + upOffset);
        // 敌人所在格与遮挡格
        for (int n = 0; n < enemies.length; n++) {
            // An active enemy's cell comes from its base cell `[23]`/`[24]` plus how far its
            // patrol counter has moved from the reference values in `[25]`–`[28]`. Directions 0
            // and 1 count columns in steps of 8, and directions 2 and 3 count rows in steps of 16.
            // A matching occluder queues its tile so the enemy passes behind it.
            if (enemies[n][0] == 1) {
                int enemyRow = 0;
                int enemyColumn = 0;
                if (enemies[n][6] == 0) {
                    int cells = (enemies[n][15] - enemies[n][25] - enemies[n][3] + distY / 16) / 8;
                    enemyRow = enemies[n][23];
                    enemyColumn = enemies[n][24] + cells;
                } else if (enemies[n][6] == 1) {
                    int cells = (enemies[n][16] - enemies[n][26] - enemies[n][3] + distY / 16) / 8;
                    enemyRow = enemies[n][23];
                    enemyColumn = enemies[n][24] + cells;
                } else if (enemies[n][6] == 2) {
                    int cells = (enemies[n][27] - enemies[n][17] + enemies[n][2] - distX / 8) / 16;
                    enemyRow = enemies[n][23] + cells;
                    enemyColumn = enemies[n][24];
                } else if (enemies[n][6] == 3) {
                    int cells = (enemies[n][28] - enemies[n][18] + enemies[n][2] - distX / 8) / 16;
                    enemyRow = enemies[n][23] + cells;
                    enemyColumn = enemies[n][24];
                }
                for (int k = 0; k < occluders.length - 1; k++) {
                    if (enemyRow == occluders[k][0] && enemyColumn + 1 == occluders[k][1]) {
                        drawOverlays = true;
                        overlays[overlayCount] = new int[3];
                        overlays[overlayCount][0] = occluders[k][2];
                        overlayCount++;
                        break;
                    }
                }
            }
        }
        // Matches here set the player's movement flags from the player's cell, as the obstacles
        // test above does. A right-side match ends the loop.
        if (bigObstacles != null) {
            // Three cells per direction are tested here instead of the two used for `obstacles`.
            for (int n = 0; n < bigObstacles.length; n++) {
                if (playerRow == bigObstacles[n][0][0] && playerColumn + 1 == bigObstacles[n][0][1]
                        || playerRow == bigObstacles[n][0][2] && playerColumn + 1 == bigObstacles[n][0][3]
                        || playerRow == bigObstacles[n][0][4] && playerColumn + 1 == bigObstacles[n][0][5]) {
                    canMoveUp = false;
                }
                if (playerRow == bigObstacles[n][1][0] && playerColumn + 1 == bigObstacles[n][1][1]
                        || playerRow == bigObstacles[n][1][2] && playerColumn + 1 == bigObstacles[n][1][3]
                        || playerRow == bigObstacles[n][1][4] && playerColumn + 1 == bigObstacles[n][1][5]) {
                    canMoveDown = false;
                    drawOverlays = true;
                    overlays[overlayCount] = new int[3];
                    overlays[overlayCount][0] = bigObstacles[n][0][6];
                    overlayCount++;
                }
                if (playerRow == bigObstacles[n][2][0] && playerColumn + 1 == bigObstacles[n][2][1]
                        || playerRow == bigObstacles[n][2][2] && playerColumn + 1 == bigObstacles[n][2][3]
                        || playerRow == bigObstacles[n][2][4] && playerColumn + 1 == bigObstacles[n][2][5]) {
                    canMoveLeft = false;
                    drawOverlays = true;
                    overlays[overlayCount] = new int[3];
                    overlays[overlayCount][0] = bigObstacles[n][0][6];
                    overlayCount++;
                }
                if (playerRow == bigObstacles[n][3][0] && playerColumn + 1 == bigObstacles[n][3][1]
                        || playerRow == bigObstacles[n][3][2] && playerColumn + 1 == bigObstacles[n][3][3]
                        || playerRow == bigObstacles[n][3][4] && playerColumn + 1 == bigObstacles[n][3][5]) {
                    canMoveRight = false;
                    break;
                }
            }
        }
        // 斜 45 度地图，每行 24 格
        int stepX = 16;
        int stepY = 8;
        // Tiles are laid out isometrically: screen x = `originX` + (column − row) × 16, screen y =
        // (column + row) × 8 − `originY`, with row and column starting at 1 here. Tile 0 lands at
        // (84, −72) at the start origin, and tile 25 (row 2, column 2) at (84, −56).
        for (int t = 0; t < mapTiles.length; t++) {
            int covered = 0;
            if (t % 24 == 0 && t != 0) {
                column = 1;
                row++;
            }
            int drawX = originX + column * stepX - row * stepX;
            int drawY = column * stepY + row * stepY;
            // A tile queued as an overlay gets its screen position recorded and is not drawn now;
            // `paint` draws it after the sprites. This applies only while the player is alive,
            // otherwise queued tiles are drawn in the normal order.
            if (drawOverlays && player[0] == 1) {
                for (int m = 0; m < overlayCount; m++) {
                    if (t == overlays[m][0]) {
                        overlays[m][1] = drawX;
                        overlays[m][2] = drawY - originY;
                        m = overlayCount;
                        column++;
                        covered = 1;
                    }
                }
                if (covered == 1) {
                    continue;
                }
            }
            // Only values 6 to 18 are drawn as tiles here; the other values are left to whatever
            // the stage background image shows.
            if (mapTiles[t] > 5 && mapTiles[t] < 19) {
                graphics.drawImage(tileImages[mapTiles[t] - 1], drawX, drawY - originY,
                        Graphics.HCENTER | Graphics.BOTTOM);
            }
            column++;
        }
        // Scrolling for the held key. A blocked direction only turns the other three back on and
        // returns. Otherwise the opposite direction is re-enabled and the origin moves one step
        // within the step bounds; for example, holding up from the start takes 44 frames to reach
        // `upSteps` −44, by which time `originX` has grown by 176.
        if (keyDown[0]) {
            if (!canMoveUp) {
                canMoveDown = true;
                canMoveLeft = true;
                canMoveRight = true;
                return;
            }
            canMoveDown = true;
            if (upSteps > -44 && downSteps == 0) {
                originY -= scrollDy;
                originX += scrollDx;
                upSteps--;
                upOffset -= 2;
                if (upSteps <= -44) {
                    upSteps = -44;
                }
            } else if (upSteps == 0 && downSteps > 0) {
                originY -= scrollDy;
                originX += scrollDx;
                downSteps--;
                downOffset -= 2;
                if (downSteps <= 0) {
                    downSteps = 0;
                }
            }
        } else if (keyDown[1]) {
            if (!canMoveDown) {
                canMoveUp = true;
                canMoveLeft = true;
                canMoveRight = true;
                return;
            }
            canMoveUp = true;
            if (downSteps < 42 && upSteps == 0) {
                originY += scrollDy;
                originX -= scrollDx;
                downSteps++;
                downOffset += 2;
                if (downSteps >= 42) {
                    downSteps = 42;
                }
            } else if (upSteps < 0 && downSteps == 0) {
                originY += scrollDy;
                originX -= scrollDx;
                upSteps++;
                upOffset += 2;
                if (upSteps >= 0) {
                    upSteps = 0;
                }
            }
        } else if (keyDown[2]) {
            if (!canMoveLeft) {
                canMoveUp = true;
                canMoveRight = true;
                canMoveDown = true;
                return;
            }
            canMoveRight = true;
            // Left and right count their steps in twos and their offsets in fours, so the −80 and
            // 88 bounds are reached after 40 and 44 frames.
            if (leftSteps > -80 && rightSteps == 0) {
                originY += scrollDy;
                originX += scrollDx;
                leftSteps -= 2;
                leftOffset -= 4;
                if (leftSteps <= -80) {
                    leftSteps = -80;
                }
            } else if (leftSteps <= 0 && rightSteps > 0) {
                rightSteps -= 2;
                originY += scrollDy;
                originX += scrollDx;
                rightOffset -= 4;
                if (rightSteps <= 0) {
                    rightSteps = 0;
                }
            }
        } else if (keyDown[3]) {
            if (!canMoveRight) {
                canMoveUp = true;
                canMoveDown = true;
                canMoveLeft = true;
                return;
            }
            canMoveLeft = true;
            if (leftSteps == 0 && rightSteps < 88) {
                originY -= scrollDy;
                originX -= scrollDx;
                rightSteps += 2;
                rightOffset += 4;
                if (rightSteps >= 88) {
                    rightSteps = 88;
                }
            } else if (leftSteps < 0 && rightSteps == 0) {
                leftSteps += 2;
                originY -= scrollDy;
                originX -= scrollDx;
                leftOffset += 4;
                if (leftSteps >= 0) {
                    leftSteps = 0;
                }
            }
        }
    }

    /**
     * Draws either one of the three text panels over `panelImage` or the main menu. Each panel
     * draws its labels and returns early, so only one panel shows even if several flags are set,
     * in the order settings, help, about.
     */
    private void drawMenu(Graphics graphics) {
        if (menuImage == null) {
            loadMenuImages();
        }
        int textOffset = 0;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(16763904);
        if (showSettings) {
            graphics.drawImage(panelImage, 0, 0, 0);
            graphics.drawString("\u8bbe\u7f6e", 70, 10, 0);
            for (int n = 0; n < RobortMidlet.difficultyLevels.length; n++) {
                // The selected difficulty line is drawn in black and the others in the label
                // colour.
                if (n == settingIndex) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(16763904);
                }
                graphics.drawString(RobortMidlet.difficultyLevels[n].toString(), settingsTextPos[0],
                        settingsTextPos[1] + textOffset, 0);
                textOffset += 20;
            }
            graphics.setColor(16763904);
            graphics.drawString("\u8fd4\u56de", getWidth() - 32, getHeight() - 16, 0);
            graphics.drawString("\u9009\u5b9a", 0, getHeight() - 16, 0);
            return;
        }
        if (showHelp) {
            graphics.drawImage(panelImage, 0, 0, 0);
            // The default font is restored before the labels.
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString("\u5e2e\u52a9", 80, 5, 0);
            for (int n = 0; n < RobortMidlet.introLines.length; n++) {
                graphics.drawString(RobortMidlet.introLines[n].toString(), helpTextPos[0], helpTextPos[1] + textOffset, 0);
                textOffset += 18;
            }
            graphics.setFont(Font.getDefaultFont());
            graphics.drawString("\u8fd4\u56de", getWidth() - 32, getHeight() - 16, 0);
            return;
        }
        if (showAbout) {
            graphics.drawImage(panelImage, 0, 0, 0);
            for (int n = 0; n < RobortMidlet.serviceContacts.length; n++) {
                graphics.drawString(RobortMidlet.serviceContacts[n].toString(), aboutTextPos[0],
                        aboutTextPos[1] + textOffset, 0);
                textOffset += 20;
            }
            graphics.drawString("\u8fd4\u56de", getWidth() - 32, getHeight() - 16, 0);
            return;
        }
        // The menu strip holds 28-pixel items side by side. The centre slot at x 70 shifts the
        // strip by `menuIndex × 28`; for item 2 the strip starts at 14, so the clip 70–98 shows
        // strip pixels 56–84. The two side slots use fixed shifts that show strip pixels 140–168
        // and 168–196.
        graphics.drawImage(menuImage, 0, 0, 0);
        graphics.setClip(40, 160, 28, 13);
        graphics.drawImage(menuItemsImage, -100, 160, 0);
        graphics.setClip(100, 160, 28, 13);
        graphics.drawImage(menuItemsImage, -68, 160, 0);
        graphics.setClip(70, 160, 28, 13);
        graphics.drawImage(menuItemsImage, 70 - menuIndex * 28, 160, 0);
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16750848);
        graphics.drawString("\u9009\u62e9", 0, getHeight() - 16, 0);
    }

    /**
     * Left soft key confirms leaving, right soft key cancels, as handled in the `exitPrompt`
     * branch of `gameKeyPressed`.
     */
    private void drawExitDialog(Graphics graphics) {
        graphics.setColor(16763904);
        graphics.drawString("\u56de\u4e3b\u83dc\u5355", getWidth() / 2 - 32, getHeight() / 2 - 8, 0);
        graphics.drawString("\u786e\u5b9a", 0, getHeight() - 24, 0);
        graphics.drawString("\u53d6\u6d88", getWidth() - 32, getHeight() - 24, 0);
    }

    /**
     * Draws one 25x35 cell of the player sheet: the row is the facing and the column the walk
     * frame. Facing 2, frame 3 reads from (75, 70). Frames cycle 0 to 3 every third painted frame
     * only while a direction key is held. The player also fires automatically every 10 frames,
     * about twice a second, unless the exit prompt is open.
     */
    private void drawPlayer(Graphics graphics) {
        if (player[0] <= 0) {
            return;
        }
        playerFrameWidth = player[10];
        graphics.setClip(player[2], player[3], player[10], player[11]);
        // Facing values come from `gameKeyPressed`: 0 right, 1 left, 2 up, 3 down. Each value
        // selects one 35-pixel sheet row.
        switch (player[6]) {
            case 0:
                playerFrameY = 0;
                break;
            case 1:
                playerFrameY = player[11] * 1;
                break;
            case 2:
                playerFrameY = player[11] * 2;
                break;
            case 3:
                playerFrameY = player[11] * 3;
                break;
            default:
                break;
        }
        graphics.drawImage(playerImage, player[2] - player[9] * playerFrameWidth, player[3] - playerFrameY, 0);
        if ((keyDown[0] || keyDown[1] || keyDown[2] || keyDown[3]) && (player[9] < 4 && !exitPrompt)) {
            if (frameCounter % 3 == 0) {
                player[9]++;
            }
            if (player[9] == 4) {
                player[9] = 0;
            }
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
        if (frameCounter % 10 == 0 && !exitPrompt) {
            firePlayerBullet(player[2], player[3], player[6], player[1]);
        }
    }

    /**
     * Counts the remaining enemy lives by image group, draws an icon and a number for each nonzero
     * group, one life icon every 13 pixels, and a red health bar whose width in pixels is
     * `player[7]`. Full health draws 54 pixels, and each hit shortens it by 5.
     */
    private void drawStatusBar(Graphics graphics) {
        if (stateBarImage == null) {
            return;
        }
        graphics.drawImage(stateBarImage, 0, stateBarY, 0);
        enemyCounts[0] = 0;
        enemyCounts[1] = 0;
        for (int n = 0; n < enemies.length; n++) {
            if (enemies[n][1] < 3) {
                enemyCounts[0] += enemies[n][21];
            } else if (enemies[n][1] < 7) {
                enemyCounts[1] += enemies[n][21];
            }
        }
        int spacing = 15;
        int x = 70;
        int y = stateBarY + 8;
        graphics.setColor(16763904);
        // `enemyIcon` holds two 17-pixel icons side by side. The first group shows the left one at
        // x 85 with its count at 100. The second group draws shifted by −17 to show the right one,
        // 15 pixels after whatever came before.
        if (enemyCounts[0] != 0) {
            int iconX = x + spacing;
            graphics.setClip(iconX, y, 17, 17);
            graphics.drawImage(enemyIcon, iconX, y, 0);
            graphics.setClip(0, 0, getWidth(), getHeight());
            x = iconX + spacing;
            graphics.drawString(String.valueOf(enemyCounts[0]), x, y, 0);
        }
        if (enemyCounts[1] != 0) {
            int iconX = x + spacing;
            graphics.setClip(iconX, y, 17, 17);
            graphics.drawImage(enemyIcon, iconX - 17, y, 0);
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.drawString(String.valueOf(enemyCounts[1]), iconX + spacing, y, 0);
        }
        int lifeX = 8;
        for (int n = 0; n < lives; n++) {
            graphics.drawImage(lifeImage, lifeX, y + 4, 0);
            lifeX += 13;
        }
        graphics.drawImage(hpBarImage, 0, 2, 0);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(17, 5, player[7], 3);
    }

    /**
     * Draws a 4-pixel red dot at the marker position, which starts at the initial origin.
     */
    private void drawMarker(Graphics graphics) {
        graphics.setColor(255, 0, 0);
        graphics.fillArc(markerX, markerY, 4, 4, 0, 360);
    }

    /**
     * Each pass requests a full repaint and waits for it with `serviceRepaints`, so `paint`, and
     * with it the game logic, finishes before the timing is taken. It then sleeps for what is left
     * of the delay: a 20 ms paint sleeps 30 ms, and a paint over 50 ms does not sleep. Game speed
     * therefore slows when painting takes longer.
     */
    public void run() {
        int delay = frameDelay;
        while (running) {
            long start = System.currentTimeMillis();
            repaint(0, 0, getWidth(), getHeight());
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < delay) {
                try {
                    Thread.sleep(delay - elapsed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the same held-direction scroll step and collision-flag handling as the end of
     * `drawMap`, without drawing anything.
     */
    private void movePlayer() {
        if (keyDown[0]) {
            if (!canMoveUp) {
                canMoveDown = true;
                canMoveLeft = true;
                canMoveRight = true;
                return;
            }
            canMoveDown = true;
            if (upSteps > -44 && downSteps == 0) {
                originY -= scrollDy;
                originX += scrollDx;
                upSteps--;
                upOffset -= 2;
                if (upSteps <= -44) {
                    upSteps = -44;
                }
            } else if (upSteps == 0 && downSteps > 0) {
                originY -= scrollDy;
                originX += scrollDx;
                downSteps--;
                downOffset -= 2;
                if (downSteps <= 0) {
                    downSteps = 0;
                }
            }
        } else if (keyDown[1]) {
            if (!canMoveDown) {
                canMoveUp = true;
                canMoveLeft = true;
                canMoveRight = true;
                return;
            }
            canMoveUp = true;
            if (downSteps < 42 && upSteps == 0) {
                originY += scrollDy;
                originX -= scrollDx;
                downSteps++;
                downOffset += 2;
                if (downSteps >= 42) {
                    downSteps = 42;
                }
            } else if (upSteps < 0 && downSteps == 0) {
                originY += scrollDy;
                originX -= scrollDx;
                upSteps++;
                upOffset += 2;
                if (upSteps >= 0) {
                    upSteps = 0;
                }
            }
        } else if (keyDown[2]) {
            if (!canMoveLeft) {
                canMoveUp = true;
                canMoveRight = true;
                canMoveDown = true;
                return;
            }
            canMoveRight = true;
            if (leftSteps > -80 && rightSteps == 0) {
                originY += scrollDy;
                originX += scrollDx;
                leftSteps -= 2;
                leftOffset -= 4;
                if (leftSteps <= -80) {
                    leftSteps = -80;
                }
            } else if (leftSteps <= 0 && rightSteps > 0) {
                rightSteps -= 2;
                originY += scrollDy;
                originX += scrollDx;
                rightOffset -= 4;
                if (rightSteps <= 0) {
                    rightSteps = 0;
                }
            }
        } else if (keyDown[3]) {
            if (!canMoveRight) {
                canMoveUp = true;
                canMoveDown = true;
                canMoveLeft = true;
                return;
            }
            canMoveLeft = true;
            if (leftSteps == 0 && rightSteps < 88) {
                originY -= scrollDy;
                originX -= scrollDx;
                rightSteps += 2;
                rightOffset += 4;
                if (rightSteps >= 88) {
                    rightSteps = 88;
                }
            } else if (leftSteps < 0 && rightSteps == 0) {
                leftSteps += 2;
                originY -= scrollDy;
                originX -= scrollDx;
                leftOffset += 4;
                if (leftSteps >= 0) {
                    leftSteps = 0;
                }
            }
        }
    }

    /**
     * Drops the references to play and menu images so they can be collected. The play images are
     * touched only if `tileImages` was loaded, while the menu images are always cleared.
     */
    public void releaseImages() {
        try {
            if (tileImages != null) {
                tileImages[0] = null;
                tileImages[1] = null;
                tileImages[2] = null;
                tileImages[3] = null;
                tileImages[4] = null;
                tileImages[5] = null;
                tileImages[6] = null;
                tileImages[7] = null;
                tileImages[8] = null;
                tileImages[9] = null;
                tileImages[10] = null;
                tileImages[11] = null;
                tileImages[12] = null;
                tileImages[13] = null;
                tileImages[14] = null;
                tileImages[15] = null;
                tileImages[16] = null;
                tileImages[17] = null;
                backgroundImage = null;
                playerImage = null;
                enemyImages[0] = null;
                enemyImages[1] = null;
                enemyImages[2] = null;
                enemyImages[3] = null;
                enemyImages[4] = null;
                stateBarImage = null;
                enemyIcon = null;
                playerBulletImages[0] = null;
                playerBulletImages[1] = null;
                explosionImage = null;
                tileImages = null;
                enemyImages = null;
                playerBulletImages = null;
            }
            menuImage = null;
            menuItemsImage = null;
            panelImage = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh eight-slot overlay list, loads the background named after the stage number,
     * and builds that stage's map, obstacles, player and enemies. Stages above 3 build nothing.
     */
    private void loadStage() {
        overlays = new int[8][];
        backgroundImage = null;
        try {
            backgroundImage = Image.createImage("/back" + stage + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (stage) {
            case 1:
                buildStage1();
                break;
            case 2:
                buildStage2();
                break;
            case 3:
                buildStage3();
                break;
            default:
                break;
        }
    }

    /**
     * Builds stage 1 from a 24-wide tile grid framed by border values: 17 and 15 along the top, 16
     * at both ends of each row, 15 and 18 along the bottom. It then derives obstacle and occluder
     * cells from the tile values, adds one large three-by-three block, and places the player and
     * four enemies.
     */
    private void buildStage1() {
        mapTiles = new int[]{17, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                16, 1, 12, 1, 2, 1, 12, 1, 2, 1, 12, 1, 2, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 16, 16, 1, 1, 1, 2, 1, 1, 1, 2,
                1, 1, 1, 2, 3, 3, 2, 1, 1, 1, 1, 1, 1, 2, 16, 16, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 9, 1,
                1, 9, 1, 2, 16, 16, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 1, 1, 1, 1, 1, 2, 16, 16, 2, 2, 2,
                2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 16, 16, 2, 2, 2, 10, 2, 2, 2, 7, 2, 2, 7, 2, 3,
                3, 2, 1, 1, 1, 1, 1, 1, 2, 16, 16, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 2, 1, 9, 1, 1, 9, 1, 2, 16,
                16, 2, 2, 6, 2, 2, 2, 6, 2, 2, 2, 2, 2, 3, 3, 2, 1, 1, 1, 1, 1, 1, 2, 16, 16, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                6, 2, 2, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 16, 16, 2, 2, 7, 2, 2, 2, 2, 6, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3,
                3, 3, 3, 16, 16, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 16, 16, 2, 2, 2, 2,
                2, 2, 6, 2, 2, 2, 6, 2, 3, 3, 2, 1, 1, 1, 2, 1, 1, 1, 16, 16, 2, 2, 6, 2, 2, 2, 2, 2, 6, 2, 2, 2, 3, 3,
                2, 1, 8, 1, 2, 1, 8, 1, 16, 16, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 2, 1, 1, 1, 2, 1, 1, 1, 16,
                16, 2, 2, 2, 10, 2, 2, 2, 7, 2, 2, 7, 2, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 16, 16, 2, 2, 2, 2, 2, 2, 2, 2,
                2, 2, 2, 2, 3, 3, 2, 1, 1, 1, 2, 1, 1, 1, 16, 16, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 8, 1,
                2, 1, 8, 1, 16, 16, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 2, 1, 1, 1, 2, 1, 1, 1, 16, 16, 4, 4, 4,
                4, 4, 4, 8, 4, 4, 8, 4, 4, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 16, 16, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3,
                3, 2, 1, 1, 1, 2, 1, 1, 1, 16, 16, 4, 4, 4, 13, 4, 4, 8, 4, 4, 8, 4, 4, 3, 3, 2, 1, 8, 1, 2, 1, 8, 1,
                16, 16, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 2, 1, 1, 1, 2, 1, 1, 1, 16, 15, 15, 15, 15, 15, 15,
                15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 18};
        // The obstacle table is allocated only while null, so it survives within a stage.
        // `resetGame` nulls it so each new stage gets a fresh one.
        if (obstacles == null) {
            obstacles = new int[29][4][5];
        }
        int column = 1;
        int row = 0;
        int obstacleCount = 0;
        int occluderCount = 0;
        occluders = new int[250][3];
        for (int t = 0; t < mapTiles.length; t++) {
            if (t % 24 == 0 && t != 0) {
                column = 1;
                row++;
            }
            // Tile values 7 to 14 are obstacles. With builder row r and column c counted from 1,
            // up is blocked from (r, c) and (r−1, c), down from column c−1, left from row r−1, and
            // right from row r. `drawMap` compares these with the player's cell and column + 1.
            if (mapTiles[t] > 6 && mapTiles[t] < 15) {
                obstacles[obstacleCount][0][0] = row;
                obstacles[obstacleCount][0][1] = column;
                obstacles[obstacleCount][0][2] = row - 1;
                obstacles[obstacleCount][0][3] = column;
                obstacles[obstacleCount][0][4] = t;
                obstacles[obstacleCount][1][0] = row;
                obstacles[obstacleCount][1][1] = column - 1;
                obstacles[obstacleCount][1][2] = row - 1;
                obstacles[obstacleCount][1][3] = column - 1;
                obstacles[obstacleCount][2][0] = row - 1;
                obstacles[obstacleCount][2][1] = column;
                obstacles[obstacleCount][2][2] = row - 1;
                obstacles[obstacleCount][2][3] = column - 1;
                obstacles[obstacleCount][3][0] = row;
                obstacles[obstacleCount][3][1] = column;
                obstacles[obstacleCount][3][2] = row;
                obstacles[obstacleCount][3][3] = column - 1;
                // A tall tile covers cells behind it. The loop runs image height / 16 times and
                // adds three cells each time: left, up, and diagonal, at distance k + 1. A
                // 48-pixel tile runs 3 times and adds 9 entries reaching 3 cells away.
                int extraHeight = tileImages[mapTiles[t] - 1].getHeight() / 16 - 2;
                // Tile value 13 does not use the height rule and instead gets a fixed set of 43
                // covered cells in rows 13 to 21.
                if (mapTiles[t] != 13) {
                    for (int k = 0; k < extraHeight + 2; k++) {
                        occluders[occluderCount][0] = row - 1;
                        occluders[occluderCount][1] = column - 1 - (k + 1);
                        occluders[occluderCount][2] = t;
                        occluderCount++;
                        occluders[occluderCount][0] = row - 1 - (k + 1);
                        occluders[occluderCount][1] = column - 1;
                        occluders[occluderCount][2] = t;
                        occluderCount++;
                        occluders[occluderCount][0] = row - 1 - (k + 1);
                        occluders[occluderCount][1] = column - 1 - (k + 1);
                        occluders[occluderCount][2] = t;
                        occluderCount++;
                    }
                } else {
                    occluders[occluderCount] = new int[]{13, -3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{13, -2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{13, -1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{14, -3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{14, -2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{14, -1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{14, 0, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{15, -3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{15, -2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{15, -1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{15, 0, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{15, 1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{15, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{16, -2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{16, -1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{16, 0, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{16, 1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{16, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{16, 3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{17, -1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{17, 0, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{17, 1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{17, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{17, 3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{17, 4, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, -1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, 0, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, 1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, 3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, 4, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{18, 5, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{19, 0, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{19, 1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{19, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{19, 3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{19, 4, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{19, 5, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{20, 1, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{20, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{20, 3, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{21, 2, t};
                    occluderCount++;
                    occluders[occluderCount] = new int[]{21, 3, t};
                    occluderCount++;
                }
                obstacleCount++;
            }
            column++;
        }
        // A single block named by tile index 508, which in a 24-wide grid is builder row 21,
        // column 5 (508 % 24 = 4, plus 1). Its blocking cells span rows 19–21 and columns 3–5.
        bigObstacles = new int[1][4][7];
        bigObstacles[0][0] = new int[]{21, 5, 20, 5, 19, 5, 508};
        bigObstacles[0][3] = new int[]{21, 5, 21, 4, 21, 3, 508};
        bigObstacles[0][1] = new int[]{21, 3, 20, 3, 19, 3, 508};
        bigObstacles[0][2] = new int[]{19, 5, 19, 4, 19, 3, 508};
        // Player slots: alive, character, x 70, y 75, facing 2, health 54, frame 0, frame size
        // 25x35.
        player = new int[]{1, selectedChar, 70, 75, 0, 5, 2, 54, 10, 0, 25, 35};
        // Enemy rows hold 29 values. Here each has health 100, firing interval 24, 2 lives, a
        // respawn timer of 40, speed 4, scroll offsets starting at the start origin 84/88, base
        // cell (11, 11), and in `[25]`–`[28]` the reference counter values that `drawMap` measures
        // patrol progress from.
        enemies = new int[][]{{1, 0, -176, -88, 0, 24, 1, 100, 0, 0, 0, 25, 30, 4, 13, -264, -88, -146, 146, 84, 88, 2, 40,
                11, 11, -88, 88, -146, 146},
                {1, 1, 164, 82, 0, 24, 0, 100, 0, 0, 0, 25, 30, 4, 13, 76, 252, -146, 146, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 2, 176, -88, 0, 24, 2, 100, 0, 0, 0, 25, 30, 4, 11, -88, 88, 204, 496, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 1, -172, 86, 0, 24, 3, 100, 0, 0, 0, 25, 30, 4, 13, -88, 88, -492, -200, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146}};
    }

    /**
     * Builds stage 2 with the same grid rules as stage 1, but with the height rule for every
     * obstacle and no large block. Because `resetGame` left `bigObstacles` null, `drawMap` skips
     * that test here. The eight enemies use all seven images, and frame sizes vary by image, such
     * as 30x20 for image 5.
     */
    private void buildStage2() {
        mapTiles = new int[]{17, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                16, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 21, 21, 22, 23, 23, 22, 22, 22, 22, 22, 22, 22, 16, 16, 23,
                6, 23, 23, 23, 23, 23, 23, 6, 23, 21, 21, 22, 23, 23, 22, 22, 22, 22, 22, 22, 22, 16, 16, 23, 23, 23,
                23, 23, 23, 8, 23, 23, 23, 21, 21, 22, 23, 23, 23, 12, 23, 23, 22, 12, 22, 16, 16, 23, 23, 8, 23, 6, 23,
                23, 23, 23, 23, 21, 21, 22, 22, 22, 22, 22, 23, 22, 22, 22, 22, 16, 16, 23, 23, 23, 23, 23, 23, 23, 23,
                23, 23, 21, 21, 22, 14, 22, 22, 22, 22, 22, 22, 22, 22, 16, 16, 23, 23, 23, 23, 23, 8, 23, 23, 6, 23,
                21, 21, 22, 22, 22, 8, 22, 22, 23, 6, 23, 22, 16, 16, 23, 6, 23, 23, 23, 23, 23, 23, 23, 23, 21, 21, 22,
                22, 22, 22, 22, 23, 23, 23, 23, 23, 16, 16, 22, 22, 23, 6, 23, 23, 23, 23, 23, 23, 21, 21, 22, 12, 22,
                22, 23, 23, 22, 7, 23, 23, 16, 16, 22, 22, 22, 22, 22, 23, 23, 6, 23, 22, 21, 21, 22, 22, 22, 22, 6, 22,
                22, 22, 22, 23, 16, 16, 22, 22, 6, 22, 22, 22, 22, 22, 22, 22, 21, 21, 23, 22, 22, 22, 22, 22, 22, 22,
                22, 22, 16, 16, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 21, 21, 23, 23, 22, 22, 22, 22, 22, 22, 22, 22,
                16, 16, 22, 22, 22, 22, 22, 10, 22, 22, 11, 22, 21, 21, 23, 6, 23, 7, 22, 23, 23, 23, 8, 22, 16, 16, 22,
                22, 6, 22, 22, 22, 22, 22, 22, 22, 21, 21, 23, 23, 23, 22, 22, 23, 6, 23, 23, 22, 16, 16, 21, 21, 21,
                21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 23, 22, 22, 22, 23, 23, 23, 23, 16, 16, 21, 21, 21, 21, 21,
                21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 22, 22, 22, 23, 23, 6, 23, 16, 16, 23, 23, 22, 22, 22, 23, 6,
                23, 6, 23, 23, 23, 21, 21, 22, 22, 22, 23, 6, 23, 23, 23, 16, 16, 23, 22, 22, 22, 22, 22, 23, 23, 23,
                23, 23, 23, 21, 21, 22, 22, 10, 22, 23, 23, 23, 23, 16, 16, 22, 22, 7, 22, 22, 7, 22, 22, 22, 6, 23, 23,
                21, 21, 22, 22, 22, 22, 22, 23, 23, 6, 16, 16, 22, 22, 22, 23, 23, 22, 22, 22, 22, 22, 22, 23, 21, 21,
                21, 21, 21, 21, 21, 23, 23, 23, 16, 16, 22, 22, 22, 22, 23, 22, 22, 22, 22, 22, 22, 22, 21, 21, 21, 21,
                21, 21, 21, 22, 23, 23, 16, 16, 22, 22, 12, 22, 23, 12, 22, 23, 22, 22, 22, 22, 22, 22, 22, 22, 22, 21,
                21, 22, 22, 23, 16, 16, 22, 22, 22, 23, 23, 22, 22, 23, 23, 10, 22, 22, 8, 23, 22, 8, 22, 21, 21, 22, 8,
                22, 16, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 18};
        if (obstacles == null) {
            obstacles = new int[29][4][5];
        }
        int column = 1;
        int row = 0;
        int obstacleCount = 0;
        int occluderCount = 0;
        occluders = new int[250][3];
        for (int t = 0; t < mapTiles.length; t++) {
            if (t % 24 == 0 && t != 0) {
                column = 1;
                row++;
            }
            if (mapTiles[t] > 6 && mapTiles[t] < 15) {
                obstacles[obstacleCount][0][0] = row;
                obstacles[obstacleCount][0][1] = column;
                obstacles[obstacleCount][0][2] = row - 1;
                obstacles[obstacleCount][0][3] = column;
                obstacles[obstacleCount][0][4] = t;
                obstacles[obstacleCount][1][0] = row;
                obstacles[obstacleCount][1][1] = column - 1;
                obstacles[obstacleCount][1][2] = row - 1;
                obstacles[obstacleCount][1][3] = column - 1;
                obstacles[obstacleCount][2][0] = row - 1;
                obstacles[obstacleCount][2][1] = column;
                obstacles[obstacleCount][2][2] = row - 1;
                obstacles[obstacleCount][2][3] = column - 1;
                obstacles[obstacleCount][3][0] = row;
                obstacles[obstacleCount][3][1] = column;
                obstacles[obstacleCount][3][2] = row;
                obstacles[obstacleCount][3][3] = column - 1;
                int extraHeight = tileImages[mapTiles[t] - 1].getHeight() / 16 - 2;
                for (int k = 0; k < extraHeight + 2; k++) {
                    occluders[occluderCount][0] = row - 1;
                    occluders[occluderCount][1] = column - 1 - (k + 1);
                    occluders[occluderCount][2] = t;
                    occluderCount++;
                    occluders[occluderCount][0] = row - 1 - (k + 1);
                    occluders[occluderCount][1] = column - 1;
                    occluders[occluderCount][2] = t;
                    occluderCount++;
                    occluders[occluderCount][0] = row - 1 - (k + 1);
                    occluders[occluderCount][1] = column - 1 - (k + 1);
                    occluders[occluderCount][2] = t;
                    occluderCount++;
                }
                obstacleCount++;
            }
            column++;
        }
        player = new int[]{1, selectedChar, 70, 75, 0, 5, 2, 54, 10, 0, 25, 35};
        enemies = new int[][]{{1, 3, -176, -88, 0, 24, 1, 100, 0, 0, 0, 25, 25, 4, 13, -264, -88, -146, 146, 84, 88, 2, 40,
                11, 11, -88, 88, -146, 146},
                {1, 4, 164, 82, 0, 24, 0, 100, 0, 0, 0, 25, 25, 4, 13, 76, 252, -146, 146, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 5, 176, -88, 0, 24, 2, 100, 0, 0, 0, 30, 20, 4, 11, -88, 88, 204, 496, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 6, -172, 86, 0, 24, 3, 100, 0, 0, 0, 22, 22, 4, 13, -88, 88, -492, -200, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 0, 130, -65, 0, 24, 1, 100, 0, 0, 0, 25, 30, 4, 11, -153, 23, 112, 404, 84, 88, 2, 40, 11, 11, -88,
                88, 112, 404},
                {1, 1, -174, -87, 0, 24, 3, 100, 0, 0, 0, 25, 30, 4, 11, -262, -86, -320, -28, 84, 88, 2, 40, 11, 2,
                -262, -86, -146, 146},
                {1, 2, -96, 48, 0, 24, 0, 100, 0, 0, 0, 25, 30, 4, 11, -40, 136, -340, -48, 84, 88, 2, 40, 11, 2, -88,
                88, -340, -48},
                {1, 3, 118, 59, 0, 24, 3, 100, 0, 0, 0, 25, 30, 4, 11, 30, 206, -28, 264, 84, 88, 2, 40, 11, 2, 30, 206,
                -146, 146}};
    }

    /**
     * Builds stage 3 with the same grid rules and no large block, and places eight enemies that
     * cover all seven images with the same patrol data as stage 2.
     */
    private void buildStage3() {
        mapTiles = new int[]{17, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                16, 19, 8, 19, 19, 8, 19, 19, 8, 19, 19, 20, 19, 19, 20, 19, 19, 20, 19, 19, 19, 19, 19, 16, 16, 19, 19,
                19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 10, 19, 16, 16, 21, 21, 21, 21,
                21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 19, 19, 19, 16, 16, 21, 21, 21, 21, 21, 21,
                21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 19, 19, 19, 16, 16, 19, 19, 19, 19, 19, 19, 19, 19,
                19, 19, 20, 21, 19, 19, 19, 19, 19, 21, 21, 19, 8, 19, 16, 16, 12, 19, 19, 19, 19, 19, 19, 19, 19, 19,
                20, 21, 19, 8, 19, 8, 19, 21, 21, 19, 19, 19, 16, 16, 19, 19, 19, 19, 19, 19, 19, 19, 14, 19, 19, 21,
                19, 19, 19, 19, 19, 21, 21, 19, 19, 19, 16, 16, 19, 8, 19, 19, 19, 10, 19, 19, 19, 19, 19, 21, 19, 19,
                19, 19, 19, 21, 21, 19, 19, 7, 16, 16, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 21, 19, 19, 10, 19,
                19, 21, 21, 19, 19, 19, 16, 16, 19, 8, 19, 19, 19, 19, 19, 19, 19, 19, 20, 21, 19, 19, 19, 19, 19, 21,
                21, 19, 19, 19, 16, 16, 19, 19, 19, 19, 19, 19, 19, 20, 19, 19, 19, 21, 19, 8, 19, 8, 19, 21, 21, 19, 7,
                19, 16, 16, 12, 19, 19, 19, 19, 10, 19, 19, 19, 20, 19, 21, 19, 19, 19, 19, 19, 21, 21, 19, 19, 19, 16,
                16, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 16, 16, 19,
                19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 16, 16, 19, 19, 19,
                19, 20, 19, 20, 19, 19, 19, 19, 21, 19, 19, 19, 19, 19, 21, 21, 19, 19, 19, 16, 16, 21, 21, 21, 21, 21,
                21, 21, 21, 19, 19, 20, 21, 19, 19, 20, 19, 20, 21, 21, 19, 11, 19, 16, 16, 19, 19, 19, 19, 19, 19, 19,
                21, 19, 19, 19, 21, 19, 19, 19, 19, 19, 21, 21, 19, 19, 19, 16, 16, 19, 20, 19, 19, 19, 19, 19, 21, 19,
                19, 19, 21, 19, 19, 19, 11, 19, 21, 21, 20, 19, 20, 16, 16, 19, 19, 19, 19, 20, 19, 19, 21, 19, 20, 19,
                21, 19, 20, 19, 19, 19, 21, 21, 19, 19, 19, 16, 16, 19, 7, 19, 19, 19, 19, 19, 21, 19, 19, 19, 21, 19,
                19, 19, 19, 19, 21, 21, 19, 19, 19, 16, 16, 19, 19, 19, 19, 19, 8, 19, 21, 19, 21, 21, 21, 19, 20, 19,
                19, 20, 21, 21, 19, 10, 19, 16, 16, 19, 19, 19, 19, 20, 19, 19, 21, 19, 21, 19, 19, 19, 19, 19, 19, 19,
                21, 21, 19, 19, 19, 16, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
                15, 15, 15, 18};
        if (obstacles == null) {
            obstacles = new int[29][4][5];
        }
        int column = 1;
        int row = 0;
        int obstacleCount = 0;
        int occluderCount = 0;
        occluders = new int[250][3];
        for (int t = 0; t < mapTiles.length; t++) {
            if (t % 24 == 0 && t != 0) {
                column = 1;
                row++;
            }
            if (mapTiles[t] > 6 && mapTiles[t] < 15) {
                obstacles[obstacleCount][0][0] = row;
                obstacles[obstacleCount][0][1] = column;
                obstacles[obstacleCount][0][2] = row - 1;
                obstacles[obstacleCount][0][3] = column;
                obstacles[obstacleCount][0][4] = t;
                obstacles[obstacleCount][1][0] = row;
                obstacles[obstacleCount][1][1] = column - 1;
                obstacles[obstacleCount][1][2] = row - 1;
                obstacles[obstacleCount][1][3] = column - 1;
                obstacles[obstacleCount][2][0] = row - 1;
                obstacles[obstacleCount][2][1] = column;
                obstacles[obstacleCount][2][2] = row - 1;
                obstacles[obstacleCount][2][3] = column - 1;
                obstacles[obstacleCount][3][0] = row;
                obstacles[obstacleCount][3][1] = column;
                obstacles[obstacleCount][3][2] = row;
                obstacles[obstacleCount][3][3] = column - 1;
                int extraHeight = tileImages[mapTiles[t] - 1].getHeight() / 16 - 2;
                for (int k = 0; k < extraHeight + 2; k++) {
                    occluders[occluderCount][0] = row - 1;
                    occluders[occluderCount][1] = column - 1 - (k + 1);
                    occluders[occluderCount][2] = t;
                    occluderCount++;
                    occluders[occluderCount][0] = row - 1 - (k + 1);
                    occluders[occluderCount][1] = column - 1;
                    occluders[occluderCount][2] = t;
                    occluderCount++;
                    occluders[occluderCount][0] = row - 1 - (k + 1);
                    occluders[occluderCount][1] = column - 1 - (k + 1);
                    occluders[occluderCount][2] = t;
                    occluderCount++;
                }
                obstacleCount++;
            }
            column++;
        }
        player = new int[]{1, selectedChar, 70, 75, 0, 5, 2, 54, 10, 0, 25, 35};
        enemies = new int[][]{{1, 0, -176, -88, 0, 24, 1, 100, 0, 0, 0, 25, 30, 4, 13, -264, -88, -146, 146, 84, 88, 2, 40,
                11, 11, -88, 88, -146, 146},
                {1, 1, 164, 82, 0, 24, 0, 100, 0, 0, 0, 25, 30, 4, 13, 76, 252, -146, 146, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 2, 176, -88, 0, 24, 2, 100, 0, 0, 0, 25, 30, 4, 11, -88, 88, 204, 496, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 1, -172, 86, 0, 24, 3, 100, 0, 0, 0, 25, 30, 4, 13, -88, 88, -492, -200, 84, 88, 2, 40, 11, 11, -88,
                88, -146, 146},
                {1, 3, 130, -65, 0, 24, 1, 100, 0, 0, 0, 25, 25, 4, 11, -153, 23, 112, 404, 84, 88, 2, 40, 11, 11, -88,
                88, 112, 404},
                {1, 4, -174, -87, 0, 24, 3, 100, 0, 0, 0, 25, 25, 4, 11, -262, -86, -320, -28, 84, 88, 2, 40, 11, 2,
                -262, -86, -146, 146},
                {1, 5, -96, 48, 0, 24, 0, 100, 0, 0, 0, 30, 20, 4, 11, -40, 136, -340, -48, 84, 88, 2, 40, 11, 2, -88,
                88, -340, -48},
                {1, 6, 118, 59, 0, 24, 3, 100, 0, 0, 0, 22, 22, 4, 11, 30, 206, -28, 264, 84, 88, 2, 40, 11, 2, 30, 206,
                -146, 146}};
    }

    /**
     * Recomputes every enemy's cell with the same formulas as `drawMap`, including inactive
     * enemies, and prints the results every 20 frames.
     */
    private void debugEnemyCells() {
        debugBaseY = 0;
        debugBaseX = 0;
        lastOriginX = originX;
        debugDistY = -Math.abs(rightOffset + leftOffset);
        debugDistX = Math.abs(downOffset + upOffset);
        for (int n = 0; n < enemies.length; n++) {
            int enemyRow = 0;
            int enemyColumn = 0;
            if (enemies[n][6] == 0) {
                int cells = (debugBaseY - enemies[n][25] + enemies[n][15] - enemies[n][3] + debugDistY / 16) / 8;
                enemyRow = enemies[n][23];
                enemyColumn = enemies[n][24] + cells;
            } else if (enemies[n][6] == 1) {
                int cells = (debugBaseY - enemies[n][26] + enemies[n][16] - enemies[n][3] + debugDistY / 16) / 8;
                enemyRow = enemies[n][23];
                enemyColumn = enemies[n][24] + cells;
            } else if (enemies[n][6] == 2) {
                int cells = (debugBaseX + enemies[n][27] - enemies[n][17] + enemies[n][2] - debugDistX / 8) / 16;
                enemyRow = enemies[n][23] + cells;
                enemyColumn = enemies[n][24];
            } else if (enemies[n][6] == 3) {
                int cells = (debugBaseX + enemies[n][28] - enemies[n][18] + enemies[n][2] - debugDistX / 8) / 16;
                enemyRow = enemies[n][23] + cells;
                enemyColumn = enemies[n][24];
            }
            if (frameCounter % 20 == 0) {
                System.out.println("intEnemy[" + n + "]\u7684row=  " + enemyRow + "   lie= " + enemyColumn);
            }
        }
    }
}
