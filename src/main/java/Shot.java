/*
 * Moves a projectile in a straight line and checks it against the other side: ecalc tests enemy
 * shots against player ships, and pcalc the reverse. Both return true once the shot leaves the -10
 * to 810 by -10 to 610 box or hits a ship.
 */
import java.util.ArrayList;

public class Shot {

	public int shotType, size, damage;
	public double x, y, xspeed, yspeed;
	
	public Shot(int shotType, double x, double y, double xspeed, double yspeed, int size, int damage){
		this.shotType = shotType;
		this.x = x;
		this.y = y;
		this.xspeed = xspeed;
		this.yspeed = yspeed;
		this.size = size;
		this.damage = damage;
	}
	
	public boolean ecalc(int time, ArrayList<pSquad> pSquads){ //By eSquads, Returns true if it hits anything or leaves the field
		x += xspeed*time;
		y += yspeed*time;
		if(x < -10 || x > 810 || y < -10 || y > 610)
			return true;
		
		for(pSquad s: pSquads)
			for(Ship sh: s.ships){
				double sx = s.x+sh.osx,sy = s.y+sh.osy;
				// Circles overlap when the centre distance is at most the mean of the two sizes,
				// so a size 5 shot hits a size 15 ship within 10. Only the first ship found takes
				// damage.
				if((x-sx)*(x-sx)+(y-sy)*(y-sy)<=(((size+sh.size)/2.)*((size+sh.size)/2.))){
					sh.health -= damage;
					return true;
				}
			}
		
		return false;
	}
	public boolean pcalc(int time, ArrayList<eSquad> eSquads){ //By pSquads, Returns true if it hits anything or leaves the field
		x += xspeed*time;
		y += yspeed*time;
		if(x < -10 || x > 810 || y < -10 || y > 610)
			return true;
		
		for(eSquad s: eSquads)
			for(Ship sh: s.ships){
				double sx = s.x+sh.osx,sy = s.y+sh.osy;
				if((x-sx)*(x-sx)+(y-sy)*(y-sy)<=(((size+sh.size)/2.)*((size+sh.size)/2.))){
					sh.health -= damage;
					return true;
				}
			}
		
		return false;
	}
}
