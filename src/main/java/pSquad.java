/*
 * Moves a player formation of ships along a queue of waypoints and drives each ship in it. The
 * constructor fills the formation from shipType, then sets derived values. calc, called each tick
 * with elapsed time t, pops reached waypoints, turns the heading r toward the next one and moves
 * forward. It then updates every ship and removes dead ones with an explosion, returning true once
 * no ships remain.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class pSquad extends Squad{
    public ArrayList<Waypoint> waypoints = new ArrayList<>();
    Waypoint currentWpt; 
    public boolean selected = false;
    public Color color;
    public Color tColor;
    
    public double waypointDistance = 0;
    
    public pSquad(int x, int y, int shipType, Color c, BufferedImage ship){
        r = 0;
        this.x = x;
        this.y = y;
        this.shipType= shipType;
        this.color = c;
        shipImage = ship;
        initShips();
        super.initVars();
        tColor = new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), 64);
        // This is the squared turning radius speed/turnSpeed, compared with a squared distance in
        // calc. For example, speed 0.1 and turnSpeed 0.004 give a radius of 25, so a waypoint
        // counts as reached within 25 units. It reads speed and turnSpeed after initVars runs.
        waypointDistance = (speed/turnSpeed) * (speed/turnSpeed);
    }
    
    private void initShips(){
        switch (shipType){
            case 1 : 
                for (int s = 0; s < 16; s++){
                // Builds a 4 by 4 grid with ships 15 apart, centred on the squad; s = 5 gives the
                // offset (-7.5, -7.5).
                ships.add(new pScrambler((s % 4)*15-22.5,(s / 4)*15-22.5));
                }
                break;
            case 2 :
                for (int s = 0; s < 9; s++){
                    ships.add(new pFighter((s % 3)*20-20,(s / 3)*20-20));
                }
                break;
            case 3 :
                for (int s = 0; s < 4; s++){
                    ships.add(new pBomber((s%2)*20 - 10, (s/2)*20 - 10));
                }
                break;
            case 4 :
                for (int s = 0; s < 4; s++){
                    ships.add(new pResilient((s%2)*30 - 15, (s/2)*30 - 15));
                }
                break;
            case 5 :  
                ships.add(new pAsp(0,0));
                break;
            default:
                break;
        }
        
    }
    @Override
    public boolean calc(Battle battle, int t){
        if (ships.size() <= 0){return true;}
        
        // turnSpeed: radians per tick
        double wX;
        double wY;
        try{
            Waypoint wpt = waypoints.get(0);
            wX = wpt.x;
            wY = wpt.y;
            if ((x-wX)*(x-wX) + (y-wY)*(y-wY) <= waypointDistance){
                waypoints.remove(0);
            }
        } catch (Exception e){
            // With no waypoint left, get(0) throws and a point one unit beside the heading is used
            // instead, so a squad without orders circles where it is.
            wX = x + Math.cos(r);
            wY = y + Math.sin(r);
        }
        // The angle is measured from negative y toward positive x, matching the ship aim line (sin
        // r, -cos r).
        double targAngle = Math.atan2(wX - x, y - wY);
        
        // Turn toward the target angle along the shorter way round
        if ((Math.abs(targAngle - r) < turnSpeed*t)){
            r = targAngle;
        } else if (Math.abs(targAngle - r) <=Math.PI){
            if (r > targAngle){
                r -= turnSpeed*t;
            } else {
                r += turnSpeed*t;
            }
        } else{
            // A difference over PI means the short way crosses the ±PI seam, so the turn goes the
            // other way. Turning from r = 3.0 toward -3.0 increases r, which is wrapped below.
            if (r > targAngle){
                r += turnSpeed*t;
            } else {
                r -= turnSpeed*t;
            }
        }
        
        x = x + speed *t* Math.cos(r-(Math.PI/2));
        y = y + speed *t* Math.sin(r-(Math.PI/2));
        
        for (int s = 0; s < ships.size(); s++){
            Ship sh = ships.get(s);
            if (sh.calc(battle, this, t)){
                battle.explode(0, (int) (10*sh.explosionPower * sh.explosionPower), x + sh.osx, y + sh.osy, 0.5 * Math.sqrt(sh.explosionPower), (int) (1000*Math.sqrt(sh.explosionPower)), r - (Math.PI/2), speed);
                ships.remove(s);
                // Steps back so the ship shifted into slot s is not skipped.
                s--;
            }
        }
        
        // Wrap r back into [-PI, PI]
        if (r > Math.PI){
            r-=2*(Math.PI);
        }
        if (r < -Math.PI){
            r+=2*(Math.PI);
        }


        return false;
    }
}
