/*
 * Player fighter: drifts loosely around its formation slot and fires one light shot at whatever
 * enemy ship its long sight ray along the squad heading meets, at most once every 400 time units.
 */
import java.awt.geom.Line2D;

public class pFighter extends Ship{
	
	public static int svalue = 150;
	
	public pFighter(double offsetx, double offsety){
		health = 20;
		maxhealth = health;
		turnSpeed = .002;
		size = 15;
		speed = .075;
		shotDelay = 400;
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
		
		driftx += (Math.random()-.5)*.01*time;
		drifty += (Math.random()-.5)*.01*time;
		driftx *= .95;
		drifty *= .95;
		// This spring term keeps the drift bounded: the farther osx strays from offsetx, the
		// harder it is pushed back. Shot's hit tests use osx, so the wobble also shifts where the
		// ship can be hit.
		driftx -= .005*(osx-offsetx);
		drifty -= .005*(osy-offsety);
		osx += driftx;
		osy += drifty;
		
		shotPause += time;
		
		if(shotPause >= shotDelay){
			double sx = s.x+osx, sy = s.y+osy;
			double angle = s.r;
			Line2D.Double sight = new Line2D.Double(sx,sy,sx+Math.sin(angle)*10000,sy+Math.cos(angle)*-10000);
			for(eSquad es: b.eSquads)
				for(Ship t: es.ships){
					double tx = es.x+t.osx, ty = es.y+t.osy;
					double tsize = t.size*.8;
					if(shotPause >= shotDelay && sight.intersects(tx-tsize/2,ty-tsize/2,tsize,tsize)){
						b.pShots.add(new Shot(1, sx, sy, Math.cos(angle-Math.PI/2)*.2, Math.sin(angle-Math.PI/2)*.2, 5, 1));
						// The reset stops other ships on the line from adding more shots in this call.
						shotPause = 0;
					}
				}
		}
		
		return false;
	}

}
