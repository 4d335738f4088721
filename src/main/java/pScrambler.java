/*
 * Defines a light, fragile player ship with 10 health and a shot delay of 2000, moved and fired
 * the same way as pResilient. pSquad calls calc every tick with the elapsed time t. calc drifts
 * the ship around its formation offset, then fires along the squad heading at the first enemy ship
 * it lines up with.
 */
import java.awt.geom.Line2D;

public class pScrambler extends Ship{
    public static int svalue = 100;
    public pScrambler(double x, double y){
        health = 10;
        maxhealth = health;
        turnSpeed = 0.004;
        size = 10;
        speed = 0.1;
        shotDelay = 2000;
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
        driftx = driftx + (Math.random()-0.5) * factor * t;
        drifty = drifty + (Math.random()-0.5) * factor * t;
        driftx *= 0.95;
        drifty *= 0.95;
        driftx = driftx - (osx - offsetx) * 0.005;
        drifty = drifty - (osy - offsety) * 0.005;
        osx += driftx;
        osy += drifty;
        
        // The pause keeps growing while no target is lined up, so the ship fires on the first tick
        // a target appears.
        shotPause += t;
        if (shotPause >= shotDelay){
            double sX = squad.x + osx;
            double sY = squad.y + osy;
            double sR = squad.r;
            double distance = 10000;
            Line2D.Double shotLine = new Line2D.Double(sX, sY, Math.sin(sR)*distance + sX, Math.cos(sR)*-distance+sY);
            for (eSquad eS : battle.eSquads){
                for (int s = 0; s < eS.ships.size(); s++){
                    Ship eSh = eS.ships.get(s);
                    double eX = eS.x + eSh.osx;
                    double eY = eS.y + eSh.osy;
                    double size = 0.8*eSh.size;
                    // Resetting shotPause makes this check fail for every later ship, so at most
                    // one shot leaves per tick.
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
