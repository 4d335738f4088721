/*
 * Defines a durable player ship that a pSquad places at a formation slot and updates each tick
 * through calc. calc lets the ship wobble around that slot. Once the shot delay has built up, it
 * fires along the squad heading, but only if that line crosses an enemy ship. Returning true marks
 * the ship dead.
 */
import java.awt.geom.Line2D;

public class pResilient extends Ship{
    public static int svalue = 200;
    public pResilient(double x, double y){
        health = 150;
        maxhealth = health;
        turnSpeed = 0.002;
        size = 20;
        speed = 0.07;
        shotDelay = 750;
        explosionPower = 2;
        value = svalue;
        this.offsetx = x;
        this.offsety = y;
        osx = this.offsetx;
        osy = this.offsety;
    }
    @Override
    public boolean calc(Battle battle, Squad squad, int t){
        if (health <= 0){
            return true;
        }
        // Jiggle
        double factor = 0.01;
        // The random push grows with t, decays by 0.95 and is pulled back toward the slot, so a
        // ship 4 units off its slot gets -0.02 added to its drift per tick.
        driftx = driftx + (Math.random()-0.5) * factor * t;
        drifty = drifty + (Math.random()-0.5) * factor * t;
        driftx *= 0.95;
        drifty *= 0.95;
        driftx = driftx - (osx - offsetx) * 0.005;
        drifty = drifty - (osy - offsety) * 0.005;
        osx += driftx;
        osy += drifty;
        
        shotPause += t;
        if (shotPause >= shotDelay){
            double sX = squad.x + osx;
            double sY = squad.y + osy;
            double sR = squad.r;
            double distance = 10000;
            // The aim line points along (sin r, -cos r), the same direction as the shot velocity
            // below.
            Line2D.Double shotLine = new Line2D.Double(sX, sY, Math.sin(sR)*distance + sX, Math.cos(sR)*-distance+sY);
            for (eSquad eS : battle.eSquads){
                for (int s = 0; s < eS.ships.size(); s++){
                    Ship eSh = eS.ships.get(s);
                    double eX = eS.x + eSh.osx;
                    double eY = eS.y + eSh.osy;
                    double size = 0.8*eSh.size;
                    if (shotPause >= shotDelay && shotLine.intersects(eX-size/2,eY-size/2,size,size)){
                        battle.pShots.add(new Shot(1, sX, sY, Math.cos(sR-(Math.PI/2)) *0.2, Math.sin(sR-(Math.PI/2)) * 0.2, 5 , 1));
                        shotPause = 0;
                    }
                }
            }
        }
        return false;
    }
}
