/*
 * Player bomber that wobbles around its formation slot and drops one heavy shot, damage 50, when
 * an enemy ship lies within a short 200-unit sight ray along the squad heading.
 */
import java.awt.geom.Line2D;

public class pBomber extends Ship{
	
	public static int svalue = 250;
	
	public pBomber(double offsetx, double offsety){
		health = 25;
		maxhealth = health;
		turnSpeed = .0015;
		size = 15;
		speed = .07;
		shotDelay = 4000;
		explosionPower = 1.5;
		value = svalue;
		
		this.offsetx = offsetx;
		this.offsety = offsety;
		osx = offsetx;
		osy = offsety;
	}

	public boolean calc(Battle b, Squad s, int time) {
		if(health <= 0)
			return true;
		
		// Drift is random jitter scaled by the elapsed time, damped by 5% each call and pulled
		// back by 0.005 of the distance from home. A ship 4 units right of its slot therefore
		// loses 0.02 of x drift per call.
		driftx += (Math.random()-.5)*.01*time;
		drifty += (Math.random()-.5)*.01*time;
		driftx *= .95;
		drifty *= .95;
		driftx -= .005*(osx-offsetx);
		drifty -= .005*(osy-offsety);
		osx += driftx;
		osy += drifty;
		
		shotPause += time;
		
		if(shotPause >= shotDelay){
			double sx = s.x+osx, sy = s.y+osy;
			double angle = s.r;
			Line2D.Double sight = new Line2D.Double(sx,sy,sx+Math.sin(angle)*200,sy+Math.cos(angle)*-200);
			for(eSquad es: b.eSquads)
				for(Ship t: es.ships){
					double tx = es.x+t.osx, ty = es.y+t.osy;
					double tsize = t.size*.8;
					if(shotPause >= shotDelay && sight.intersects(tx-tsize/2,ty-tsize/2,tsize,tsize)){
						b.pShots.add(new Shot(2, sx, sy, Math.cos(angle-Math.PI/2)*.15, Math.sin(angle-Math.PI/2)*.15, 10, 50));
						// The reset stops other ships on the line from adding more shots in this call.
						shotPause = 0;
					}
				}
		}
		
		return false;
	}

}
