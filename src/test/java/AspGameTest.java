/*
 * Drives an AspGame through its screens and fights from the JUnit thread, sending every call on
 * the window through onEdt so that Swing state is touched only on the event thread and any failure
 * comes back to the test. The helpers build on each other: mouse and key dispatch raw events,
 * click and key each end with one tick so the game reacts before the next assertion, and
 * toMainMenu and toFirstBattle replay the menu route most tests begin with. Squads, shots and
 * timers are read and changed through the static AspGame.b. Each test gets a fresh window from
 * start, and close disposes of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of the game, driven through a real AspGame window: its Timer is stopped and each
 * tick runs through the Timer's own listener, with key and mouse events dispatched to the frame.
 */
public class AspGameTest {

    // y positions inside the menu hit bands, top to bottom
    static final int ROW1 = 190, ROW2 = 240, ROW3 = 290, ROW4 = 340, ROW5 = 390, ROW6 = 440;

    /**
     * Rebuilt before every test and only touched inside onEdt.
     */
    AspGame game;

    /**
     * Like Runnable, but may throw a checked exception, which onEdt passes back to the caller.
     */
    interface EdtAction {
        void run() throws Exception;
    }

    /**
     * Runs the action on the event thread and blocks until it ends. An exception caught there is
     * kept in a one-element array, because the lambda cannot assign a local, and is rethrown on
     * the test thread.
     */
    static void onEdt(EdtAction action) throws Exception {
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    @Before
    public void start() throws Exception {
        onEdt(() -> {
            game = new AspGame();
            game.t.stop();
        });
    }

    @After
    public void close() throws Exception {
        onEdt(() -> game.dispose());
    }

    /**
     * Invokes the first registered listener directly with a null event, so one call is exactly one
     * tick and it runs on the event thread like a real one.
     */
    void tick() throws Exception {
        onEdt(() -> game.t.getActionListeners()[0].actionPerformed(null));
    }

    void ticks(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /**
     * Builds an event with no modifiers, a click count of 1 and no popup trigger, and dispatches
     * it to the frame synchronously.
     */
    void mouse(int id, int x, int y, int button) throws Exception {
        onEdt(() -> game.dispatchEvent(new MouseEvent(game, id, System.currentTimeMillis(), 0, x, y, 1, false, button)));
    }

    /**
     * Move, press, release and then one tick, so that the game has acted on the click before the
     * caller asserts anything.
     */
    void click(int x, int y, int button) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON);
        mouse(MouseEvent.MOUSE_PRESSED, x, y, button);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, button);
        tick();
    }

    /**
     * x 400 is the middle of the 800-wide window.
     */
    void click(int y) throws Exception {
        click(400, y, MouseEvent.BUTTON1);
    }

    /**
     * Sends a press only, with no release or typed event, then ticks once.
     */
    void key(int code) throws Exception {
        onEdt(() -> game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
        tick();
    }

    void toMainMenu() throws Exception {
        // After one tick the title screen is showing, as the first test checks; a click at y 300
        // then opens the main menu.
        tick();
        click(300);
    }

    /** Plays the campaign from the main menu up to its first battle. */
    void toFirstBattle() throws Exception {
        toMainMenu();
        // ROW1 starts the campaign at STORY11. Three clicks step through STORY12 and STORY13 into
        // the first battle.
        click(ROW1);
        click(300);
        click(300);
        click(300);
    }

    /** Sets every ship of the squads to 0 health and ticks until the removed squads are gone. */
    void wipeOut(List<? extends Squad> squads) throws Exception {
        for (Squad s : squads) {
            for (Ship sh : s.ships) {
                sh.health = 0;
            }
        }
        // Health is zeroed directly instead of through shots. Since the list is typed as ? extends
        // Squad, either side can be wiped out.
        ticks(3);
    }

    void win() throws Exception {
        // Space starts the turn, so the enemies die while it is running.
        key(KeyEvent.VK_SPACE);
        wipeOut(AspGame.b.eSquads);
        assertEquals("VICTORY", game.title);
        assertTrue(game.battleMenu);
    }

    /**
     * A full first-battle enemy squad sums to 9 * 20 = 180.
     */
    static int health(Squad squad) {
        return squad.ships.stream().mapToInt(s -> s.health).sum();
    }

    static int spent(List<? extends Squad> squads) {
        return squads.stream().mapToInt(s -> s.value).sum();
    }

    @Test
    public void startsOnTitleAndClickShowsMainMenu() throws Exception {
        assertTrue(game.isVisible());
        assertEquals(800, game.getWidth());
        assertEquals(600, game.getHeight());
        tick();
        assertEquals(AspGame.MenuScreen.TITLE, game.screen);
        click(300);
        assertEquals(AspGame.Mode.MAINMENU, game.mode);
        assertEquals(AspGame.MenuScreen.MAINMENU, game.screen);
    }

    void assertOpensAndReturns(int row, AspGame.MenuScreen screen) throws Exception {
        toMainMenu();
        click(row);
        assertEquals(screen, game.screen);
        click(300);
        assertEquals(AspGame.MenuScreen.MAINMENU, game.screen);
    }

    @Test
    public void gameInfoOpensAndClickReturns() throws Exception {
        assertOpensAndReturns(ROW3, AspGame.MenuScreen.GAMEINFO);
    }

    @Test
    public void creditsOpenAndClickReturns() throws Exception {
        assertOpensAndReturns(ROW5, AspGame.MenuScreen.CREDITS);
    }

    @Test
    public void skirmishRandomBattleSpendsItsBudget() throws Exception {
        toMainMenu();
        click(ROW2);
        assertEquals(AspGame.MenuScreen.SKIRMISH, game.screen);
        click(ROW6);
        assertEquals(AspGame.MenuScreen.MAINMENU, game.screen);
        click(ROW2);
        click(ROW1);
        assertEquals(AspGame.Mode.BATTLE, game.mode);
        assertTrue(AspGame.b.paused);
        int player = spent(AspGame.b.pSquads), enemy = spent(AspGame.b.eSquads);
        // Both sides get a budget of 750. The player may leave less than one pScrambler's svalue
        // unspent, and the enemy less than one eFighter's.
        assertTrue(player <= 750 && player >= 750 - pScrambler.svalue);
        assertTrue(enemy <= 750 && enemy >= 750 - eFighter.svalue);
    }

    static void assertAllOfType(List<pSquad> squads, int count, int type) {
        assertEquals(count, squads.size());
        for (pSquad s : squads) {
            assertEquals(type, s.shipType);
        }
    }

    @Test
    public void theManyAreScoutsAndTheFewAreQueens() throws Exception {
        toMainMenu();
        click(ROW2);
        // ROW4 fields 14 squads of type 1 and ROW5 fields 3 squads of type 5. Escape and then ROW2
        // quits a battle back to the main menu.
        click(ROW4);
        assertAllOfType(AspGame.b.pSquads, 14, 1);
        key(KeyEvent.VK_ESCAPE);
        click(ROW2);
        assertEquals(AspGame.Mode.MAINMENU, game.mode);
        click(ROW2);
        click(ROW5);
        assertAllOfType(AspGame.b.pSquads, 3, 5);
        assertFalse(AspGame.b.eSquads.isEmpty());
    }

    @Test
    public void campaignStepsThroughStoriesAndFiveBattles() throws Exception {
        toMainMenu();
        click(ROW1);
        assertEquals(AspGame.Mode.STORY, game.mode);
        assertEquals(AspGame.StoryScene.STORY11, game.scene);
        click(300);
        assertEquals(AspGame.StoryScene.STORY12, game.scene);
        click(300);
        assertEquals(AspGame.StoryScene.STORY13, game.scene);
        AspGame.StoryScene[] next = { AspGame.StoryScene.STORY21, AspGame.StoryScene.STORY31,
            AspGame.StoryScene.STORY41, AspGame.StoryScene.STORY51, AspGame.StoryScene.STORY61 };
        for (AspGame.StoryScene scene : next) {
            click(300);
            assertEquals(AspGame.Mode.BATTLE, game.mode);
            assertFalse(AspGame.b.pSquads.isEmpty());
            win();
            // After a victory, ROW2 on the battle menu continues to the next story scene. In a
            // running battle the same row quits instead.
            click(ROW2);
            assertEquals(AspGame.Mode.STORY, game.mode);
            assertEquals(scene, game.scene);
        }
        // The click after STORY61 ends the campaign and clears its flag.
        click(300);
        assertEquals(AspGame.Mode.MAINMENU, game.mode);
        assertFalse(game.campaign);
    }

    @Test
    public void tutorialRunsItsFiveStages() throws Exception {
        toMainMenu();
        click(ROW4);
        assertEquals(AspGame.Mode.BATTLE, game.mode);
        assertEquals(1, game.tutorial);
        click(300);
        assertEquals("a click while paused does not skip", 1, game.tutorial);
        key(KeyEvent.VK_SPACE);
        click(300);
        assertEquals(2, game.tutorial);
        key(KeyEvent.VK_SPACE);
        // Sets the turn timer close to its end, so that the two ticks finish the turn, which is
        // what stage 2 waits for.
        AspGame.b.pauseTimer = 9990;
        ticks(2);
        assertEquals("a turn's end moves on", 3, game.tutorial);
        key(KeyEvent.VK_SPACE);
        click(300);
        assertEquals(4, game.tutorial);
        // In stage 4, a left click sets a waypoint on the selected squad.
        click(250, 300, MouseEvent.BUTTON1);
        pSquad selected = AspGame.b.pSquads.get(game.currentSquadNum);
        assertEquals(1, selected.waypoints.size());
        assertEquals(250, selected.waypoints.get(0).x, 0);
        key(KeyEvent.VK_SPACE);
        click(300);
        assertEquals(5, game.tutorial);
        click(300);
        assertEquals(AspGame.Mode.MAINMENU, game.mode);
        assertEquals(0, game.tutorial);
    }

    @Test
    public void ordersBetweenTurns() throws Exception {
        toFirstBattle();
        List<pSquad> squads = AspGame.b.pSquads;
        assertEquals(4, squads.size());
        assertEquals(0, game.currentSquadNum);
        click(300, 250, MouseEvent.BUTTON1);
        click(100, 200, MouseEvent.BUTTON1);
        // This is a live reference to squad 0's list, so it keeps showing squad 0 after the
        // selection moves.
        List<Waypoint> waypoints = squads.get(0).waypoints;
        assertEquals(2, waypoints.size());
        assertEquals(100, waypoints.get(1).x, 0);
        assertEquals(200, waypoints.get(1).y, 0);
        // Backspace drops the last waypoint and keeps the first one.
        key(KeyEvent.VK_BACK_SPACE);
        assertEquals(1, waypoints.size());
        assertEquals(300, waypoints.get(0).x, 0);
        // Left from squad 0 wraps to the last squad, 3, and right from 3 wraps back to 0.
        key(KeyEvent.VK_LEFT);
        assertEquals(3, game.currentSquadNum);
        key(KeyEvent.VK_RIGHT);
        assertEquals(0, game.currentSquadNum);
        key(KeyEvent.VK_RIGHT);
        assertEquals(1, game.currentSquadNum);
        assertTrue(squads.get(1).selected);
        // A right click at this point picks squad 2 and adds no waypoint to any squad.
        click(440, 490, MouseEvent.BUTTON3);
        assertEquals(2, game.currentSquadNum);
        assertEquals("orders go to the selected squad only", 1, waypoints.size());
    }

    @Test
    public void turnMovesSquadsAndEndsAfterTenSeconds() throws Exception {
        toFirstBattle();
        pSquad squad = AspGame.b.pSquads.get(0);
        double x = squad.x, y = squad.y;
        click(50, 400, MouseEvent.BUTTON1);
        Waypoint way = squad.waypoints.get(0);
        double before = Math.hypot(way.x - x, way.y - y);
        // Three paused ticks must leave x unchanged.
        ticks(3);
        assertEquals("nothing moves while paused", x, squad.x, 0);
        key(KeyEvent.VK_SPACE);
        assertFalse(AspGame.b.paused);
        ticks(10);
        // After ten running ticks the squad is left of and above its start and nearer the
        // waypoint.
        assertTrue(squad.x < x && squad.y < y);
        assertTrue(Math.hypot(way.x - squad.x, way.y - squad.y) < before);
        // At 9990 one more tick ends the turn: the battle pauses and the timer goes back to 0.
        AspGame.b.pauseTimer = 9990;
        tick();
        assertTrue(AspGame.b.paused);
        assertEquals(0, AspGame.b.pauseTimer);
    }

    @Test
    public void squadInfoShowsWhileRightButtonHeld() throws Exception {
        toFirstBattle();
        pSquad squad = AspGame.b.pSquads.get(1);
        // Moves squad 1 under the cursor, which is 5 right of and 5 below its position.
        squad.x = 30;
        squad.y = 120;
        mouse(MouseEvent.MOUSE_PRESSED, 35, 125, MouseEvent.BUTTON3);
        tick();
        // Holding the right button over a squad that is not selected shows nothing. A full right
        // click first selects the squad, and only then does the held button show its info panel,
        // at (0, 170).
        assertFalse("only on the selected squad", game.displaySquadInfo);
        click(35, 125, MouseEvent.BUTTON3);
        assertEquals(1, game.currentSquadNum);
        mouse(MouseEvent.MOUSE_PRESSED, 35, 125, MouseEvent.BUTTON3);
        tick();
        assertTrue(game.displaySquadInfo);
        assertEquals(0, game.displaySquadX);
        assertEquals(170, game.displaySquadY);
        mouse(MouseEvent.MOUSE_RELEASED, 35, 125, MouseEvent.BUTTON3);
        tick();
        assertFalse(game.displaySquadInfo);
    }

    @Test
    public void battleMenuBackRestartAndQuit() throws Exception {
        toFirstBattle();
        // Records each squad's position and type so that Restart can be checked against them.
        List<double[]> start = new ArrayList<>();
        for (pSquad s : AspGame.b.pSquads) {
            start.add(new double[] { s.x, s.y, s.shipType });
        }
        key(KeyEvent.VK_SPACE);
        key(KeyEvent.VK_ESCAPE);
        assertTrue(game.battleMenu);
        assertTrue(AspGame.b.paused);
        // ROW4 is Back. The turn was running before Escape, so it runs again.
        click(ROW4);
        assertFalse(game.battleMenu);
        assertFalse("Back restores the running turn", AspGame.b.paused);
        ticks(5);
        // Damages a ship, drops a squad and calls explode so that there is state for Restart to
        // undo.
        AspGame.b.pSquads.get(0).ships.get(0).health = 1;
        AspGame.b.pSquads.remove(3);
        AspGame.b.explode(0, 3, 100, 100, 1, 1000, 0, 0);
        key(KeyEvent.VK_ESCAPE);
        // ROW3 is Restart. The battle rebuilds paused with its timer at 0, no shots and no
        // particles, with the starting squads in their places and the first ship back at full
        // health.
        click(ROW3);
        assertFalse(game.battleMenu);
        assertTrue(AspGame.b.paused);
        assertEquals(0, AspGame.b.pauseTimer);
        assertTrue(AspGame.b.pShots.isEmpty() && AspGame.b.particles.isEmpty());
        assertEquals(start.size(), AspGame.b.pSquads.size());
        for (int i = 0; i < start.size(); i++) {
            pSquad s = AspGame.b.pSquads.get(i);
            assertEquals(start.get(i)[0], s.x, 0);
            assertEquals(start.get(i)[1], s.y, 0);
            assertEquals(start.get(i)[2], s.shipType, 0);
        }
        Ship first = AspGame.b.pSquads.get(0).ships.get(0);
        assertEquals(first.maxhealth, first.health);
        key(KeyEvent.VK_ESCAPE);
        click(ROW2);
        assertEquals(AspGame.Mode.MAINMENU, game.mode);
        assertEquals(AspGame.MenuScreen.MAINMENU, game.screen);
    }

    @Test
    public void shipsFireAndTheBattleEndsInVictoryOrDefeat() throws Exception {
        toFirstBattle();
        eSquad enemy = AspGame.b.eSquads.get(0);
        // Moves the enemy squad to x 350. The loop then runs up to 400 ticks and stops at the
        // first damage the squad takes.
        enemy.x = 350;
        key(KeyEvent.VK_SPACE);
        for (int i = 0; i < 400 && health(enemy) == 9 * 20; i++) {
            tick();
        }
        assertTrue("a ship on the line of sight is hit", health(enemy) < 9 * 20);
        Ship target = enemy.ships.get(0);
        int ships = enemy.ships.size(), particles = AspGame.b.particles.size();
        // Zeroing one ship's health removes it within a single tick and adds particles.
        target.health = 0;
        tick();
        assertEquals(ships - 1, enemy.ships.size());
        assertTrue(AspGame.b.particles.size() > particles);
        win();
        // ROW3 on the victory menu restarts the battle, so enemies are back. Wiping out the player
        // side then gives DEFEAT.
        click(ROW3);
        assertFalse(game.battleMenu);
        assertNotEquals(0, AspGame.b.eSquads.size());
        key(KeyEvent.VK_SPACE);
        wipeOut(AspGame.b.pSquads);
        assertEquals("DEFEAT", game.title);
        assertTrue(game.battleMenu);
    }
}
