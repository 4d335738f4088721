/*
 * Enemy elite: fires a pair of light shots whenever its 300-unit cooldown has run out and its
 * sight ray along the squad heading crosses a player ship.
 */
import java.awt.geom.Line2D;

public class eElite extends Ship{
	
	public static int svalue = 250;
	
	public eElite(double osx, double osy){
		health = 30;
		maxhealth = health;
		turnSpeed = .004;
		size = 20;
		speed = .075;
		shotDelay = 300;
		explosionPower = 2;
		value = svalue;
		
		this.osx = osx;
		this.osy = osy;
	}

	public boolean calc(Battle b, Squad s, int time) {
		if(health <= 0)
			return true;
		shotPause += time;
		
		if(shotPause >= shotDelay){
			double sx = s.x+osx, sy = s.y+osy;
			double angle = s.r;
			Line2D.Double sight = new Line2D.Double(sx,sy,sx+Math.sin(angle)*10000,sy+Math.cos(angle)*-10000);
			for(pSquad ps: b.pSquads)
				for(Ship t: ps.ships){
					double tx = ps.x+t.osx, ty = ps.y+t.osy;
					double tsize = t.size*.8;
					if(shotPause >= shotDelay && sight.intersects(tx-tsize/2,ty-tsize/2,tsize,tsize)){
						// (cos r, sin r) is at right angles to the heading (sin r, -cos r), so the
						// two shots start 5 units either side of the ship and fly parallel.
						b.eShots.add(new Shot(1, sx+5*Math.cos(angle), sy+5*Math.sin(angle), Math.cos(angle-Math.PI/2)*.2, Math.sin(angle-Math.PI/2)*.2, 5, 1));
						b.eShots.add(new Shot(1, sx-5*Math.cos(angle), sy-5*Math.sin(angle), Math.cos(angle-Math.PI/2)*.2, Math.sin(angle-Math.PI/2)*.2, 5, 1));
						// The reset stops other ships on the line from adding more pairs in this call.
						shotPause = 0;
					}
				}
		}
		
		return false;
	}

}
