import java.awt.image.BufferedImage;
import java.util.ArrayList;

public abstract class Squad {
	
	public int shipType;
	public double x = 100, y = 100, r = .5; // X, Y and rotation in radians
	public int size = 100;
	public int value;
	public double turnSpeed = 0, speed = 0;
	public ArrayList<Ship> ships = new ArrayList<Ship>();
	public BufferedImage shipImage;
	
	/**
	 * Copies stats from the first ship. ships must be non-empty or get(0) throws.
	 */
	protected void initVars(){
		turnSpeed = ships.get(0).turnSpeed;
		size = ships.get(0).size;
		speed = ships.get(0).speed;
		value = ships.get(0).value;
	}
	
	// Returns Whether it's dead or not
	abstract boolean calc(Battle b, int time);
}
