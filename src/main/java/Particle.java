/**
 * Moves one effect point. The constructor starts it five velocity steps out and slows its own
 * velocity fiftyfold, and calc moves it by the elapsed time until duration drops below zero, then
 * returns true.
 */
public class Particle {
	
	public double x,y,xspeed,yspeed,shipxspeed,shipyspeed;
	public int size, type, duration;
	
	public Particle(int type, double startx, double starty, double xspeed, double yspeed, int duration, double shipxspeed,double shipyspeed){
		this.type = type;
		x = startx+xspeed*5;
		y = starty+yspeed*5;
		this.xspeed = xspeed/50;
		this.yspeed = yspeed/50;
		this.duration = duration;
		this.shipxspeed = shipxspeed;
		this.shipyspeed = shipyspeed;
	}
	public boolean calc(int time){
		duration -= time;
		if(duration < 0)
			return true;
		x += xspeed*time + shipxspeed*time;
		y += yspeed*time + shipyspeed*time;
		shipxspeed *= .8+.2*Math.random();
		shipyspeed *= .8+.2*Math.random();
		return false;
	}
}
