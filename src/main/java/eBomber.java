/*
 * Enemy bomber: once the cooldown reaches shotDelay, it fires one slow heavy shot if a ray along
 * the squad heading crosses any player ship.
 */
import java.awt.geom.Line2D;

public class eBomber extends Ship{
	
	public static int svalue = 250;
	
	public eBomber(double osx, double osy){
		health = 50;
		maxhealth = health;
		turnSpeed = .001;
		size = 20;
		speed = .03;
		shotDelay = 5000;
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
			// The ray points along (sin r, -cos r), the same direction as the shot's velocity.
			// Each target box is 80% of the ship's size, so a size 15 fighter gives a 12 by 12
			// square.
			Line2D.Double sight = new Line2D.Double(sx,sy,sx+Math.sin(angle)*10000,sy+Math.cos(angle)*-10000);
			for(pSquad ps: b.pSquads)
				for(Ship t: ps.ships){
					double tx = ps.x+t.osx, ty = ps.y+t.osy;
					double tsize = t.size*.8;
					if(shotPause >= shotDelay && sight.intersects(tx-tsize/2,ty-tsize/2,tsize,tsize)){
						b.eShots.add(new Shot(2, sx, sy, Math.cos(angle-Math.PI/2)*.15, Math.sin(angle-Math.PI/2)*.15, 10, 75));
						// The reset stops other ships on the line from adding more shots in this call.
						shotPause = 0;
					}
				}
		}
		
		return false;
	}

}
