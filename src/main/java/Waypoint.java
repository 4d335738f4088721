/**
 * A point with a flag for whether it has been reached.
 */
public class Waypoint {
	
	public double x, y;
	public boolean reached = false;
	
	public Waypoint(double x, double y){
		this.x = x;
		this.y = y;
	}
}
