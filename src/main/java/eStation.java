/*
 * Enemy station: a stationary, tough ship that fires one light shot every 100 time units while its
 * sight ray, cast along the squad heading, crosses a player ship.
 */
import java.awt.geom.Line2D;

public class eStation extends Ship{
	
	public static int svalue = 600;
	
	public eStation(double osx, double osy){
		health = 500;
		maxhealth = health;
		turnSpeed = .001;
		size = 40;
		speed = 0;
		shotDelay = 100;
		explosionPower = 5;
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
					// The ray is 10000 long, well past the 800 by 600 field that Shot uses, so any
					// player ship ahead counts whatever its distance.
					if(shotPause >= shotDelay && sight.intersects(tx-tsize/2,ty-tsize/2,tsize,tsize)){
						b.eShots.add(new Shot(1, sx, sy, Math.cos(angle-Math.PI/2)*.2, Math.sin(angle-Math.PI/2)*.2, 5, 1));
						// The reset stops other ships on the line from adding more shots in this call.
						shotPause = 0;
					}
				}
		}
		
		return false;
	}

}
