import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules under the battle that the job tests in AspGameTest do not pin down. */
public class BattleRulesTest {

    @Test
    public void shotHitsWithinHalfTheSummedSizesAndEndsOffTheField() {
        ArrayList<eSquad> squads = new ArrayList<>();
        squads.add(new eSquad(400, 300, 1, null));
        Ship first = squads.get(0).ships.get(0); // at (380, 280), size 15
        // a size-5 shot hits within 10 units of the ship's centre
        assertTrue(new Shot(1, 370, 280, 0, 0, 5, 3).pcalc(10, squads));
        assertEquals(first.maxhealth - 3, first.health);
        assertFalse(new Shot(1, 369.9, 280, 0, 0, 5, 3).pcalc(10, squads));
        // leaving the field ends a shot without a hit
        assertTrue(new Shot(1, 805, 300, 1, 0, 5, 3).pcalc(10, squads));
        assertFalse(new Shot(1, 805, 300, 0, 0, 5, 3).pcalc(10, squads));

        ArrayList<pSquad> players = new ArrayList<>();
        players.add(new pSquad(400, 300, 5, Color.RED, null)); // one size-50 ship
        Ship asp = players.get(0).ships.get(0);
        assertTrue(new Shot(3, 400, 330, 0, 0, 10, 100).ecalc(10, players));
        assertEquals(asp.maxhealth - 100, asp.health);
        assertTrue(new Shot(1, 400, 620, 0, 0, 5, 1).ecalc(10, players));
    }

    @Test
    public void enemyKeepsItsTargetUnlessAnotherIsCloserByTheMargin() {
        Battle b = new Battle();
        eSquad enemy = new eSquad(400, 100, 5, null); // a cannon, which does not move
        b.eSquads.add(enemy);
        pSquad far = new pSquad(400, 400, 2, Color.RED, null);
        b.pSquads.add(far);
        enemy.calc(b, 10);
        assertSame(far, enemy.targeted);
        pSquad near = new pSquad(150, 100, 2, Color.BLUE, null); // 250 away: not close enough
        b.pSquads.add(near);
        enemy.calc(b, 10);
        assertSame(far, enemy.targeted);
        near.x = 177; // 223 away: within the margin
        enemy.calc(b, 10);
        assertSame(near, enemy.targeted);
        assertEquals("a cannon's shot timer runs once a tick", 30, enemy.ships.get(0).shotPause);
    }

    @Test
    public void playerDropsWaypointsWithinTurningRadiusAndTurnsTheShorterWay() {
        Battle b = new Battle();
        pSquad squad = new pSquad(400, 300, 2, Color.RED, null); // radius 0.075/0.002 = 37.5
        Waypoint kept = new Waypoint(400, 262);
        squad.waypoints.add(kept);
        squad.calc(b, 1);
        assertEquals(1, squad.waypoints.size());
        squad.waypoints.add(0, new Waypoint(400, 263));
        squad.calc(b, 1);
        assertEquals(1, squad.waypoints.size());
        assertSame(kept, squad.waypoints.get(0));

        // heading pi - 0.01, bearing -3: the shorter way runs up across +pi, then wraps
        squad.r = Math.PI - 0.01;
        squad.waypoints.set(0, new Waypoint(squad.x - 100 * Math.sin(3), squad.y - 100 * Math.cos(3)));
        squad.calc(b, 10);
        assertEquals(-Math.PI + 0.01, squad.r, 1e-9);
        // heading -3, bearing 3: the shorter way runs down across -pi
        squad.r = -3;
        squad.waypoints.set(0, new Waypoint(squad.x + 100 * Math.sin(3), squad.y - 100 * Math.cos(3)));
        squad.calc(b, 10);
        assertEquals(-3.02, squad.r, 1e-9);
        // with no waypoint left the squad circles where it is through a whole turn
        squad.waypoints.clear();
        double startX = squad.x, startY = squad.y, farthest = 0;
        for (long time = 0; time < b.turnLength; time += 16) {
            squad.calc(b, 16);
            farthest = Math.max(farthest, Math.hypot(squad.x - startX, squad.y - startY));
        }
        // within the circle's diameter, give or take one tick's step
        assertTrue("went " + farthest + " away", farthest <= 2 * squad.speed / squad.turnSpeed + squad.speed * 16);
    }

    /** Readies ship 0 of the squad, lines a column of targets up 100 ahead, and counts its shots. */
    static int shotsAtAColumn(Battle b, Squad squad, Squad column, List<Shot> shots) {
        Ship ship = squad.ships.get(0);
        column.x = squad.x + ship.osx - column.ships.get(0).osx;
        column.y = squad.y + ship.osy - 100 * Math.cos(squad.r);
        ship.shotPause = ship.shotDelay;
        int before = shots.size();
        ship.calc(b, squad, 0);
        return shots.size() - before;
    }

    @Test
    public void eachShipFiresOnceAtAWholeColumnInLine() {
        for (int type = 1; type <= 5; type++) {
            Battle b = new Battle();
            pSquad player = new pSquad(400, 400, type, Color.RED, null);
            b.pSquads.add(player);
            b.eSquads.add(new eSquad(0, 0, 1, null)); // columns of three fighters
            assertEquals("player type " + type, type == 5 ? 2 : 1, shotsAtAColumn(b, player, b.eSquads.get(0), b.pShots));
            b.pSquads.set(0, new pSquad(0, 0, 1, Color.RED, null)); // columns of four scramblers
            b.eSquads.set(0, new eSquad(400, 100, type, null));
            assertEquals("enemy type " + type, type == 3 ? 2 : 1, shotsAtAColumn(b, b.eSquads.get(0), b.pSquads.get(0), b.eShots));
        }
    }

    @Test
    public void particleExpiresWithoutALastStep() {
        Particle p = new Particle(1, 0, 0, 50, 0, 100, 0, 0);
        assertFalse(p.calc(60));
        assertEquals(250 + 60, p.x, 1e-9);
        assertFalse(p.calc(40));
        assertTrue(p.calc(1));
        assertEquals(250 + 100, p.x, 1e-9);
    }
}
