/*
 * Player heavy ship: it holds its formation slot without drift. When its cooldown has reached 50
 * time units and its sight ray crosses any enemy ship, it adds a pair of light shots to the player
 * shot list.
 */
import java.awt.geom.Line2D;

public class pAsp extends Ship{
	
	public static int svalue = 500;
	
	public pAsp(double offsetx, double offsety){
		health = 500;
		maxhealth = health;
		turnSpeed = .0015;
		size = 50;
		speed = .05;
		shotDelay = 50;
		explosionPower = 5;
		value = svalue;
		
		// offsetx and offsety keep the home slot, while osx and osy are used for aiming and hits.
		// Here they stay equal, since calc never moves them.
		this.offsetx = offsetx;
		this.offsety = offsety;
		osx = offsetx;
		osy = offsety;
	}

	public boolean calc(Battle b, Squad s, int time) {
		if(health <= 0)
			return true;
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
						b.pShots.add(new Shot(1, sx+8*Math.cos(angle), sy+8*Math.sin(angle), Math.cos(angle-Math.PI/2)*.2, Math.sin(angle-Math.PI/2)*.2, 5, 1));
						b.pShots.add(new Shot(1, sx-8*Math.cos(angle), sy-8*Math.sin(angle), Math.cos(angle-Math.PI/2)*.2, Math.sin(angle-Math.PI/2)*.2, 5, 1));
						// The reset stops other ships on the line from adding more pairs in this call.
						shotPause = 0;
					}
				}
		}
		
		return false;
	}

}
