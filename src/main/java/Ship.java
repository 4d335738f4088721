/**
 * Shared stats for one ship, placed by offsets from its squad; calc returns true when the ship
 * should be removed.
 */
public abstract class Ship {
	
	public double offsetx, offsety, osx, osy, driftx = 0, drifty = 0;
	public int health, maxhealth, value;
	public double turnSpeed;
	public int size;
	public double speed;
	public int shotDelay, shotPause = 0, timeLocked = 0;
	
	public double explosionPower = 1;
	
	abstract boolean calc(Battle b, Squad s, int time); // True to remove
}
