/*
 * Enemy squad that chases a player squad. calc picks a target, turns the heading toward it by at
 * most turnSpeed times the elapsed time, and moves forward. It then updates each ship and removes
 * destroyed ones with an explosion; ships follow the squad through fixed offsets.
 */
import java.awt.image.BufferedImage;

public class eSquad extends Squad{
	
	public pSquad targeted;
	
	public eSquad(int x, int y, int type, BufferedImage image){
		r = Math.PI;
		
		this.x = x;
		this.y = y;
		shipType = type;
		shipImage = image;
		initShips();
		initVars();
	}
	private void initShips(){
		// Type 1 builds a 3 by 3 fighter grid with ships 20 apart, so i = 5 sits at (20, 0). Types
		// 2 and 3 build a 2 by 2 grid at ±15, and types 4 and 5 place one ship at the centre.
		switch(shipType){
		case 1:
			for(int i = 0; i < 9; i ++)
				ships.add(new eFighter(i%3*20-20, i/3*20-20));
			break;
		case 2:
			for(int i = 0; i < 4; i ++)
				ships.add(new eBomber(i%2*30-15, i/2*30-15));
			break;
		case 3:
			for(int i = 0; i < 4; i ++)
				ships.add(new eElite(i%2*30-15, i/2*30-15));
			break;
		case 4:
			ships.add(new eStation(0,0));
			break;
		case 5:
			ships.add(new eCannon(0,0));
			break;
		}
	}

	public boolean calc(Battle b, int time) {
		double dist, pdist, odist;
		pdist = 1E10;
		pSquad ptarget = targeted;
		
		if(ships.size() <= 0)
			return true;
		
		if(targeted == null || targeted.ships.size() <= 0)
			odist = 1E9;
		else
			odist = (x-targeted.x)*(x-targeted.x)+(y-targeted.y)*(y-targeted.y);
		for(pSquad p: b.pSquads){
			dist = (x-p.x)*(x-p.x)+(y-p.y)*(y-p.y);
			if(dist <= pdist){
				pdist = dist;
				ptarget = p;
			}
		}
		// Distances are squared, so a current target 300 away (90000) loses to one 200 away (40000
		// ≤ 50000).
		if(pdist <= odist-200*200){
			dist = pdist;
			targeted = ptarget;
		}
		
		double bearing = Math.atan2(targeted.x-x, y-targeted.y);
		// The heading snaps to the bearing within one step; otherwise it turns the short way,
		// reversing direction when the gap exceeds π across the wrap.
		if(Math.abs(bearing-r) < turnSpeed*time)
			r = bearing;
		else if(Math.abs(bearing-r) <= Math.PI)
			if(r > bearing)
				r -= turnSpeed*time;
			else
				r += turnSpeed*time;
		else
			if(r > bearing)
				r += turnSpeed*time;
			else
				r -= turnSpeed*time;
		
		x += Math.cos(r-Math.PI/2)*(speed*time);
		y += Math.sin(r-Math.PI/2)*(speed*time);
		
		// Removing by index and stepping i back keeps the next ship from being skipped, and the
		// branch order calls each ship's calc exactly once.
		for(int i = 0; i < ships.size(); i ++){
			Ship s = ships.get(i);
			if(shipType >= 4 && s.calc(b, this, time)){
				b.explode(4, (int)(s.explosionPower*20), x+s.osx, y+s.osy, s.explosionPower*.37, (int)(s.explosionPower*500), r-Math.PI/2, speed);
				ships.remove(i);
				i--;
			}else if(shipType < 4 && s.calc(b, this, time)){
				b.explode(1, (int)(s.explosionPower*s.explosionPower*10), x+s.osx, y+s.osy, .5*Math.sqrt(s.explosionPower), (int)(500*Math.sqrt(s.explosionPower)), r-Math.PI/2, speed);
				ships.remove(i);
				i--;
			}
		}
		
		if(r > Math.PI)
			r -= 2*Math.PI;
		if(r < -Math.PI)
			r += 2*Math.PI;
		
		return false;
	}
}
